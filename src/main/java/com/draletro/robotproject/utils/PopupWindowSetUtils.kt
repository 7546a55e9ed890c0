/*
 * Shows a settings dialog built from R.layout.pop_set through one shared instance. getInstance
 * creates that instance lazily. getShareDialog stores the context and callback, then creates and
 * shows a full-width CustomCommonDialog that can be cancelled by the back key or an outside tap.
 * setDismiss closes the dialog if it is showing. The dialog inflates its layout and looks up its
 * views in onCreateView. In setUiBeforShow it makes a tap on li_pop close the dialog and gives
 * li_pop2 a listener that does nothing.
 */
package com.draletro.robotproject.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.flyco.dialog.utils.CornerUtils
import com.flyco.dialog.widget.base.BaseDialog
import com.draletro.robotproject.R

/**
 * description 有关popupwindow的工具类
 */

class PopupWindowSetUtils {
    /**
     * Replaced on each getShareDialog call.
     */
    private var callBack: PopupWindowSetUtils.PopupYearWindowCallBack? = null
    private var activity:Context? = null
        /**
         * Holds only the latest dialog, and calling getShareDialog again replaces it, so
         * setDismiss reaches only the newest one.
         */
        var dialog: CustomCommonDialog? = null

    companion object {
        private var singleton: PopupWindowSetUtils? = null
        /**
         * Synchronized so that threads calling at the same time get the same instance.
         */
        @Synchronized
        fun getInstance(): PopupWindowSetUtils {
            if (singleton == null) {
                singleton = PopupWindowSetUtils()
            }
            return singleton!!
        }
    }
    interface PopupYearWindowCallBack {
        fun doWork()
    }

    fun getShareDialog(v: Context?,callBack: PopupWindowSetUtils.PopupYearWindowCallBack?){
        this.activity = v
        this.callBack=callBack
        dialog = CustomCommonDialog(v)
        // A width scale of 1 makes the dialog span the full screen width.
        dialog!!.widthScale(1f)
        dialog!!.show()
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.setCancelable(true)
    }

    fun setDismiss() {
        // Does nothing before any dialog exists or when it is already hidden.
        if (dialog!=null){
            if (dialog!!.isShowing){
                dialog!!.dismiss()
            }
        }
    }


    /**
     * An inner class, so it belongs to the outer instance; its view fields stay null until
     * onCreateView runs.
     */
    inner class CustomCommonDialog(context: Context?) : BaseDialog<CustomCommonDialog>(context) {
        var seekbarset:SeekBar?=null
        var li_set_bd:LinearLayout?=null
        var li_set_hd:LinearLayout?=null
        var li_set_connect:LinearLayout?=null
        var li_set_disconnect:LinearLayout?=null
        var tv_set_bd:TextView?=null
        var tv_set_hd:TextView?=null
        var tv_set_connect:TextView?=null
        var tv_set_disconnect:TextView?=null
        var tv_set_resconnect:TextView?=null
        var li_set_reconnect: LinearLayout?=null
        var li_pop:LinearLayout?=null
        var li_pop2:LinearLayout?=null
        override fun onCreateView(): View {
            val inflate = View.inflate(mContext, R.layout.pop_set, null)
            // Gives the view a white background with 5 dp rounded corners.
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5f)))
            // Each cast throws if the layout lacks the id or holds a different view type there.
            seekbarset=inflate.findViewById<View>(R.id.seekbar_set) as SeekBar
            li_set_bd = inflate.findViewById<View>(R.id.li_set_bd) as LinearLayout
            tv_set_bd=inflate.findViewById<View>(R.id.tv_set_bd) as TextView
            li_set_hd = inflate.findViewById<View>(R.id.li_set_hd) as LinearLayout
            tv_set_hd=inflate.findViewById<View>(R.id.tv_set_hd) as TextView
            li_set_connect = inflate.findViewById<View>(R.id.li_set_connect) as LinearLayout
            tv_set_connect=inflate.findViewById<View>(R.id.tv_set_connect) as TextView
            li_set_disconnect = inflate.findViewById<View>(R.id.li_set_disconnect) as LinearLayout
            tv_set_disconnect=inflate.findViewById<View>(R.id.tv_set_disconnect) as TextView
            li_set_reconnect=inflate.findViewById<View>(R.id.li_set_reconnect) as LinearLayout
            li_pop=inflate.findViewById<View>(R.id.li_pop) as LinearLayout
            li_pop2=inflate.findViewById<View>(R.id.li_pop2) as LinearLayout
            tv_set_resconnect=inflate.findViewById<View>(R.id.tv_set_resconnect) as TextView

            return inflate

        }

        /**
         * Relies on onCreateView having set li_pop and li_pop2; the !! throws otherwise.
         */
        override fun setUiBeforShow() {
            li_pop!!.setOnClickListener{dismiss()}
            // The empty listener makes li_pop2 clickable, so taps on it are consumed there and do
            // nothing.
            li_pop2!!.setOnClickListener{}
        }
    }
}
