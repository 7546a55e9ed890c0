/*
 * Sets the power icon from a device's color: only the yellow name selects power2. Blue, black and
 * every other value, null included, select power1, so the last three branches give the same
 * result.
 */
package com.draletro.robotproject

import android.widget.ImageView
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class PowerIconAction(private val data: DeviceM.DataBean.ListBean) : IViewInjector.Action<ImageView> {

    override fun action(view: ImageView) {
        if (data.color == "黄色") {
            view.setBackgroundResource(R.mipmap.power2)
        } else if (data.color == "蓝色") {
            view.setBackgroundResource(R.mipmap.power1)
        } else if (data.color == "黑色") {
            view.setBackgroundResource(R.mipmap.power1)
        } else {
            view.setBackgroundResource(R.mipmap.power1)
        }
    }
}
