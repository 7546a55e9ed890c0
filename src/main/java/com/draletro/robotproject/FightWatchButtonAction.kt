/*
 * Shows the row's action button as a start-fight image when status is "0" and as a watch image
 * when it is "1". Otherwise it hides the button with INVISIBLE, which keeps its layout space so
 * neighbouring views do not shift.
 */
package com.draletro.robotproject

import android.view.View
import android.widget.ImageView
import com.draletro.robotproject.model.DeviceM
import net.idik.lib.slimadapter.viewinjector.IViewInjector

internal class FightWatchButtonAction(private val data: DeviceM.DataBean.ListBean) : IViewInjector.Action<ImageView> {

    override fun action(view: ImageView) {
        if (data.status == "0") {
            view.visibility = View.VISIBLE
            view.setBackgroundResource(R.mipmap.startfight)
        } else if (data.status == "1") {
            view.visibility = View.VISIBLE
            view.setBackgroundResource(R.mipmap.watch)
        } else {
            view.visibility = View.INVISIBLE
        }
    }
}
