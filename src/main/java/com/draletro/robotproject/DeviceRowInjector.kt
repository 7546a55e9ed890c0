/*
 * Binds one device record to a list row. Styling of each view is handed to separate action
 * objects, the type label is filled in, and the yellow button asks the main activity for device
 * status in a mode chosen from the record's status.
 */
package com.draletro.robotproject

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class DeviceRowInjector(private val activity: MainActivity) : SlimInjector<DeviceM.DataBean.ListBean> {
    override fun onInject(data: DeviceM.DataBean.ListBean, injector: IViewInjector<IViewInjector<*>>) {

        injector.with(R.id.li_background, CardBackgroundAction(data))
        injector.with(R.id.imv_pic, RobotPictureAction(data))
        injector.with(R.id.imv_power1, PowerIconAction(data))
        injector.with(R.id.tv_power1, TextColorAction(activity, data))
        injector.with(R.id.tv_type1, TextColorAction(activity, data))
        injector.with(R.id.imv_statue1, StatusIconAction(data))
        injector.with(R.id.imv_yellow, FightWatchButtonAction(data))
        injector.text(R.id.tv_type1, "类型：" + data.deviceType)
        // Camera credentials are copied into the activity on every click, even when the status
        // matches neither branch and no request is made.
        injector.clicked(R.id.imv_yellow, View.OnClickListener {

            activity.strUser = data.cameraUser
            activity.strPwd = data.cameraPwd
            activity.strDID = data.cameraStr

            // Status "0" also stores the device IP and ID on the activity before requesting with
            // "战斗". Status "1" requests with "围观" and leaves those fields unchanged.
            if (data.status == "0") {
                activity.deviceIp = data.deviceIp
                activity.deviceId = data.deviceId
                activity.getDeviceStatueData(true, data.deviceId, "战斗")
            } else if (data.status == "1") {
                activity.getDeviceStatueData(true, data.deviceId, "围观")
            }
        }
        )
    }
}
