/*
 * Reports the device's current connection type to a listener each time this broadcast receiver is
 * triggered. onReceive reads the active network from the connectivity service and maps it to a
 * label. It stores the label in typeName and passes it to the callback set through
 * setCallBackNetWork.
 */
package com.draletro.robotproject.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

class NetworkChangeReceiver : BroadcastReceiver() {
    private var typeName: String = ""
    private val TAG = "NetworkChangeReceiver"

    /**
     * Null until setCallBackNetWork is called, so broadcasts before then only update typeName and
     * notify no one.
     */
    private var callBackNetWork: CallBackNetWork? = null

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // With no active network the label "NO" is sent and the method returns before the type
        // checks.
        if (networkInfo==null){
            typeName="NO"
            callBackNetWork?.callBack(typeName)
            Log.e(TAG,"NO")
            return
        }

        // Wifi and mobile get their own names; any other type reports the system's name for it.
        if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            typeName="WIFI"
        } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
            typeName="4G"
        } else {
            typeName=networkInfo.typeName
        }
        callBackNetWork?.callBack(typeName)
    }

    fun setCallBackNetWork(callBackNetWork: CallBackNetWork?) {
        this.callBackNetWork = callBackNetWork
    }

    public interface CallBackNetWork {
        fun callBack(type: String)
    }
}
