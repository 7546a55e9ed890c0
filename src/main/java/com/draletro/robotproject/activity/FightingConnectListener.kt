/*
 * Reacts to socket connection state strings for the fighting screen, running each reaction on the
 * UI thread because it touches dialogs, views or the activity lifecycle. On reconnect it shows a
 * dialog and connects again, and on disconnect it posts a failure event and closes the screen. A
 * successful connection refreshes device data, and any other state is ignored.
 */
package com.draletro.robotproject.activity

import android.util.Log
import com.draletro.robotproject.event.PayEven
import com.draletro.robotproject.utils.SocketUtils
import org.greenrobot.eventbus.EventBus

class FightingConnectListener(private val activity: FightingActivity) :SocketUtils.ConnectListener{

    override fun onConnectChanged(state: String?) {
      if(state == "重连"){
          activity.runOnUiThread{
              activity.onShowDialog()
              Log.i("ConnectListener====","FightingActivity==进行Socket重连")
              activity.connectSocket()
          }
      }else if(state == "断开"){
          activity.runOnUiThread{
              activity.onDissmissDialog()
              EventBus.getDefault().post(PayEven("服务器连接失败"))
              activity.finish()
          }
          Log.i("ConnectListener====","FightingActivity==断开1")
      }else if(state == "连接成功"){
          activity.runOnUiThread{
              activity.refreshDeviceData(false,"1")
              // waitFor runs only on the first successful connection, and clearing the flag keeps
              // later reconnects from calling it again.
              if(activity.isFirstDialog){
                  activity.waitFor()
                  activity.isFirstDialog = false
              }
              activity.onDissmissDialog()
              Log.i("ConnectListener====","FightingActivity==连接成功")
          }
      }
    }
}
