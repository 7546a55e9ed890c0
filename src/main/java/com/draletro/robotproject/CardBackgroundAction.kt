/*
 * Picks a card background image for one device row from its color field: the Chinese names for
 * yellow, blue and black each select their own image, and any other value, null included, falls
 * back to the red background.
 */
package com.draletro.robotproject

import android.widget.LinearLayout
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class CardBackgroundAction(private val data: DeviceM.DataBean.ListBean) : IViewInjector.Action<LinearLayout> {

    override fun action(view: LinearLayout) {
        if (data.color == "黄色") {
            view.setBackgroundResource(R.mipmap.back_yellow)
        } else if (data.color == "蓝色") {
            view.setBackgroundResource(R.mipmap.back_blue)
        } else if (data.color == "黑色") {
            view.setBackgroundResource(R.mipmap.back_gray)
        } else {
            view.setBackgroundResource(R.mipmap.back_red)
        }
    }
}
