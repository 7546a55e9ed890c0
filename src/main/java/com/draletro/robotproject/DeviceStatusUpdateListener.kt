/*
 * Handles the response to a device status update. A successful result is logged and triggers a
 * fresh device list load on the main activity, and a non-success code is shown to the user as a
 * toast.
 */
package com.draletro.robotproject

import android.content.Context
import android.util.Log
import com.draletro.robotproject.model.CommonM
import com.draletro.robotproject.nohttp.CustomHttpListener
import com.draletro.robotproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class DeviceStatusUpdateListener(private val activity: MainActivity, context: Context?, request: Request<*>?, showDialog: Boolean, clazz: Class<*>) : CustomHttpListener(context, request, showDialog, clazz) {
    override fun doWork(data: Any, isOne: Boolean) {
        // Throws ClassCastException if the parsed result is not a CommonM.
        val s: CommonM = data as CommonM
        Log.i("更新状态==", s.data + "0")
        activity.getDeviceData(true)
    }

    override fun onFinally(obj: JSONObject) {
        super.onFinally(obj)
        val code = obj.getString("code")
        // Any code other than "100" shows the server's "message" field as a toast.
        if ("100" != code) {
            Log.i("更新状态==", "失败0")
            ToastUtils.show(activity.baseContext, obj.getString("message"))
        }
    }
}
