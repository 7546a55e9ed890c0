/*
 * Maps a device's status code to its list icon: "0" to the idle image, "1" to the fighting image,
 * and any other code, null included, to the offline image.
 */
package com.draletro.robotproject

import android.widget.ImageView
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class StatusIconAction(private val data: DeviceM.DataBean.ListBean) : IViewInjector.Action<ImageView> {

    override fun action(view: ImageView) {
        if (data.status == "0") {
            view.setBackgroundResource(R.mipmap.easy)
        } else if (data.status == "1") {
            view.setBackgroundResource(R.mipmap.fighting)
        } else {
            view.setBackgroundResource(R.mipmap.unline)
        }
    }
}
