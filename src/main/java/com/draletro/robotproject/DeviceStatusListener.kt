/*
 * Checks one device's latest status before MainActivity enters fight or watch mode for it. The
 * response list is scanned for entries matching id, and statue selects the fight branch ("战斗") or
 * the watch branch ("围观"). Status "0" or "1" then decides between opening a screen, starting the
 * activity's connect flow through onShowDialog and done, or showing a toast and refreshing the
 * activity's list. onFinally works the same way as in DeviceListListener: it stops the refresh
 * spinner and toasts messages whose code is not "100".
 */
package com.draletro.robotproject

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.draletro.robotproject.activity.FightingActivity
import com.draletro.robotproject.activity.WatchingNewActivity
import com.draletro.robotproject.model.DeviceM
import com.draletro.robotproject.nohttp.CustomHttpListener
import com.draletro.robotproject.utils.ToastUtils
import com.yolanda.nohttp.rest.Request
import org.json.JSONObject

class DeviceStatusListener(private val mainActivity: MainActivity, private val id: String, private val statue: String, context: Context, request: Request<*>, b: Boolean, jsonClass: Class<*>) : CustomHttpListener(context, request, b, jsonClass) {


    override fun doWork(resultJson: Any, isFromCache: Boolean) {

        val t = resultJson as DeviceM

        val list = t.data.list

        // Every matching entry is handled, so a response listing the same deviceId twice runs the
        // branch twice; a statue other than the two names does nothing.
        for (listBean in list) {

            if (listBean.deviceId != id) {
                continue
            }
            if("战斗" == statue) {
                // Status "0" is idle. With tag 1, FightingActivity opens straight away with the
                // device's IP and id. Any other tag flags a pending fight connection and hands off
                // to the activity's dialog and done().
                if (listBean.status == "0") {
                    if (mainActivity.tag == 1) {
                        val intent = Intent(mainActivity, FightingActivity::class.java)
                        intent.putExtra("deviceIp", listBean.deviceIp)
                        intent.putExtra("deviceId", listBean.deviceId)
                        mainActivity.startActivity(intent)
                    } else {
                        mainActivity.isFightClickConnecting = true
                        mainActivity.onShowDialog()
                        mainActivity.done()
                    }

                } else if (listBean.status == "1") {
                    ToastUtils.show(mainActivity.baseContext, "当先设备已在战斗中！")
                    // Refilling list_Data in place and notifying the adapter shows the newer
                    // statuses from this response, so the row icons match the refusal toast.
                    mainActivity.list_Data.clear()
                    mainActivity.list_Data.addAll(t.data.list)
                    mainActivity.mAdapter!!.notifyDataSetChanged()
                } else {
                    ToastUtils.show(mainActivity.baseContext, "当先设备已离线！")
                    mainActivity.list_Data.clear()
                    mainActivity.list_Data.addAll(t.data.list)
                    mainActivity.mAdapter!!.notifyDataSetChanged()
                }
            } else if ("围观" == statue) {
                if (listBean.status == "0") {
                    ToastUtils.show(mainActivity.baseContext, "当先设备空闲中！")
                    mainActivity.list_Data.clear()
                    mainActivity.list_Data.addAll(t.data.list)
                    mainActivity.mAdapter!!.notifyDataSetChanged()
                } else if (listBean.status == "1") {
                    // Status "1" means a fight is running. With tag 1, WatchingNewActivity opens
                    // with the liveAddress the activity already holds; DeviceListListener sets
                    // that address, and this listener never updates it. Tag 2 refuses with a
                    // toast, and other tags start the watch connection flow.
                    if (mainActivity.tag == 1) {
                        val intent = Intent(mainActivity, WatchingNewActivity::class.java).putExtra("liveAddress", mainActivity.liveAddress)
                        mainActivity.startActivity(intent)
                    } else if (mainActivity.tag == 2) {
                        Toast.makeText(mainActivity, "设备不在线", Toast.LENGTH_SHORT).show()
                    } else {
                        mainActivity.isWatchClickConnecting = true
                        mainActivity.onShowDialog()
                        mainActivity.done()

                    }

                } else {
                    ToastUtils.show(mainActivity.baseContext, "当先设备已离线！")
                    mainActivity.list_Data.clear()
                    mainActivity.list_Data.addAll(t.data.list)
                    mainActivity.mAdapter!!.notifyDataSetChanged()
                }
            }
        }


    }

    override fun onFinally(tJson: JSONObject) {
        super.onFinally(tJson)
        mainActivity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setRefreshing(false)
        if ("100" != tJson.getString("code")) {
            ToastUtils.show(mainActivity.baseContext, tJson.getString("message"))
        }
    }
}
