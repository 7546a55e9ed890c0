/*
 * Handles the device-list response for MainActivity: doWork copies the live address and device
 * list into the activity and redraws its adapter, while onFinally stops the pull-to-refresh
 * spinner and toasts the server message for any code other than "100".
 */
package com.draletro.robotproject

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draletro.robotproject.model.DeviceM
import com.draletro.robotproject.nohttp.CustomHttpListener
import com.draletro.robotproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class DeviceListListener(private val mainActivity: MainActivity, context: Context, request: Request<*>, b: Boolean, jsonClass: Class<*>) : CustomHttpListener(context, request, b, jsonClass) {


    override fun doWork(resultJson: Any, isFromCache: Boolean) {

        val t = resultJson as DeviceM

        val liveAddress = t.data.liveAddress
        mainActivity.liveAddress = liveAddress

        // Clearing and refilling the same list object keeps the reference handed to the adapter
        // valid; mAdapter must already be set when a response arrives, or the !! throws.
        mainActivity.list_Data.clear()
        mainActivity.list_Data.addAll(t.data.list)

        mainActivity.mAdapter!!.updateData(mainActivity.list_Data).notifyDataSetChanged()


    }

    override fun onFinally(tJson: JSONObject) {
        super.onFinally(tJson)
        mainActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setRefreshing(false)
        if ("100" != tJson.getString("code")) {
            ToastUtils.show(mainActivity.baseContext, tJson.getString("message"))
        }
    }
}
