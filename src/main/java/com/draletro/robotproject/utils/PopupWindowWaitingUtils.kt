/*
 * Shows a waiting dialog that can't be cancelled, with a 31-second countdown, and runs the
 * caller's callback when the user taps the start view or when the countdown ends. getShareDialog
 * stores the callback, builds and shows the dialog, then starts or restarts the timer. The timer's
 * onTick writes the remaining seconds into tv_time, which is bound in onCreateView. All callers
 * share one instance through the companion getter, so they share the dialog, the timer and the
 * callback.
 */
package com.draletro.robotproject.utils

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import com.flyco.dialog.widget.base.BaseDialog
import com.draletro.robotproject.R

class PopupWindowWaitingUtils {
    var tv_time: TextView? = null
    var tv_start: TextView? = null
    var dialog: CustomCommonDialog? = null
    private var callBack: PopupYearWindowCallBack? = null
    private var activity: Context? = null
    private var time: TimeCount? = null
    interface PopupYearWindowCallBack {
        fun doWork()
    }

    inner class CustomCommonDialog(context: Context) : BaseDialog<CustomCommonDialog>(context) {

        override fun onCreateView(): View {
            val view = View.inflate(mContext, R.layout.pop_waiting, null)
            tv_time=view.findViewById<View>(R.id.tv_time) as TextView
            tv_start=view.findViewById<View>(R.id.tv_start) as TextView
            return view
        }
        override fun setUiBeforShow() {
            // Cancelling the timer before calling doWork keeps onFinish from running the callback
            // a second time.
            tv_start !!.setOnClickListener(View.OnClickListener() {
                dismiss()
                time?.cancel()
                callBack!!.doWork()
            })
        }
    }

    inner class TimeCount(//倒计时总数，时间间隔，调用onTick和onFinish需要的间隔时间
        millisInFuture: Long,
        countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * The callback runs before the dialog is hidden.
         */
        override fun onFinish() {//计时器结束的时间为0
            callBack!!.doWork()
            setDismiss()
            time!!.cancel()
        }

        override fun onTick(millisUntilFinished: Long) {//在规定的时间内计时器每秒执行的倒计时
            // Integer division truncates, so 30500 ms left shows "30".
            tv_time!!.text=(millisUntilFinished / 1000).toString()
        }
    }

    fun getShareDialog(context: Context, callBack: PopupYearWindowCallBack) {
        activity = context
        this.callBack = callBack
        dialog = CustomCommonDialog(context)
        dialog!!.widthScale(0.8f)
        dialog!!.show()
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        // An existing timer is not rebuilt; cancel stops any running countdown, then start begins
        // again from the full 31 seconds.
        if (time != null) {
            time!!.cancel()
            time!!.start()
        } else {
            // 31000 ms with a 1000 ms tick.
            time = TimeCount(31 * 1000, 1000)
            time!!.start()
        }

    }

    //隐藏对话框
    fun setDismiss() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    companion object {
        private var singleton: PopupWindowWaitingUtils? = null
        //同步获取单例
        val instance: PopupWindowWaitingUtils?
            @Synchronized get() {
                if (singleton == null) {
                    singleton = PopupWindowWaitingUtils()
                }
                return singleton
            }
    }
}
