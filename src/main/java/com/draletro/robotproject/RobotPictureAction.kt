/*
 * Chooses the robot image matching a device's color name, giving yellow, blue and black each their
 * own image and using red for any unrecognised or null color, in the same branch order as
 * CardBackgroundAction.
 */
package com.draletro.robotproject

import android.widget.ImageView
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class RobotPictureAction(private val data: DeviceM.DataBean.ListBean) : IViewInjector.Action<ImageView> {

    override fun action(view: ImageView) {
        if (data.color == "黄色") {
            view.setBackgroundResource(R.mipmap.yellow)
        } else if (data.color == "蓝色") {
            view.setBackgroundResource(R.mipmap.blue)
        } else if (data.color == "黑色") {
            view.setBackgroundResource(R.mipmap.black)
        } else {
            view.setBackgroundResource(R.mipmap.red)
        }
    }
}
