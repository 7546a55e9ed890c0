package com.draletro.robotproject.nohttp;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitDialog
        extends ProgressDialog
{
    public WaitDialog(Context context)
    {
        super(context);
        // 1 is Window.FEATURE_NO_TITLE; setProgressStyle(1) is the horizontal bar style.
        requestWindowFeature(1);
        setCanceledOnTouchOutside(false);
        setProgressStyle(1);
        setMessage("正在请求，请稍候…");
    }
}
