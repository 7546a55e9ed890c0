/*
 * Builds a horizontal-bar progress dialog with no title bar that outside touches can't close,
 * showing a fixed please-wait message.
 */
package com.draletro.robotproject.nohttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class WaitDialog
        extends ProgressDialog
{
    public WaitDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setProgressStyle(STYLE_HORIZONTAL);
        setMessage("正在请求，请稍候…");
    }
}
