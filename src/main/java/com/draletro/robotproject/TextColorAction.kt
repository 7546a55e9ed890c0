/*
 * Sets a row's text color from the device's color name: black text only for the yellow name, and
 * white for blue, black and any other value, null included.
 */
package com.draletro.robotproject

import android.widget.TextView
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class TextColorAction(private val activity: MainActivity, private val data: DeviceM.DataBean.ListBean) : IViewInjector.Action<TextView> {

    override fun action(view: TextView) {
        // Each color is read from the activity's resources every time the action runs, so the
        // constructor needs a live MainActivity.
        if (data.color == "黄色") {
            view.setTextColor(activity.resources.getColor(R.color.black))
        } else if (data.color == "蓝色") {
            view.setTextColor(activity.resources.getColor(R.color.white))
        } else if (data.color == "黑色") {
            view.setTextColor(activity.resources.getColor(R.color.white))
        } else {
            view.setTextColor(activity.resources.getColor(R.color.white))
        }
    }
}
