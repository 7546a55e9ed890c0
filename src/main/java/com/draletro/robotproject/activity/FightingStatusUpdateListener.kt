/*
 * Handles the response to a status update sent from the fighting screen, and the status string
 * given at construction appears only in log messages. Whatever the result, the pull-to-refresh
 * spinner is stopped, and any code other than "100" shows the server's message as a toast.
 */
package com.draletro.robotproject.activity

import android.content.Context
import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draletro.robotproject.R
import com.draletro.robotproject.model.CommonM
import com.draletro.robotproject.nohttp.CustomHttpListener
import com.draletro.robotproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class FightingStatusUpdateListener(private val activity: FightingActivity,private val status: String, context: Context?, request: Request<*>?, showDialog: Boolean, clazz: Class<*>) : CustomHttpListener(context, request, showDialog, clazz) {
    override fun doWork(data: Any, isOne: Boolean) {
        val s: CommonM = data as CommonM
        Log.i("更新状态==",s.data+status)
    }

    override fun onFinally(obj: JSONObject) {
        // The spinner is cleared before the code check, so it stops on failure as well as on
        // success.
        val mSwipeRefreshLayout = activity.findViewById<SwipeRefreshLayout >(R.id.swipe_refresh)
        mSwipeRefreshLayout.isRefreshing= false
        val code = obj.getString("code")
        if ("100" != code) {
            Log.i("更新状态==","失败"+status)
            ToastUtils.show(activity.baseContext, obj.getString("message"))
        }
    }
}
