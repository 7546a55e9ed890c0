/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener: success and failure are forwarded
 * to the callback, and when loading is set a CustomProgress wait dialog is shown in onStart and
 * dismissed in onFinish. Cancelling that dialog cancels the request it was built for. Each
 * construction also stores the new listener in a static instance slot.
 */
package com.draletro.robotproject.nohttp;

import android.content.Context;
import android.content.DialogInterface;

import com.draletro.robotproject.R;
import com.draletro.robotproject.views.CustomProgress;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

public class HttpResponseListener<T>
        implements OnResponseListener<T>
{
    /**
     * Holds the most recently constructed listener, so getInstance returns that one even while an
     * older request is still running.
     */
    static HttpResponseListener instance;
    private HttpListener<T> callback;
    Context mcontext;
    private boolean isLoading;
    private Request<?> mRequest;
    private CustomProgress mWaitDialog;

    public static HttpResponseListener getInstance() {
        return instance;
    }

    public HttpResponseListener(Context context, Request<?> request, HttpListener<T> httpCallback, boolean cancelable, boolean loading)
    {
        instance=this;
        this.mRequest = request;
        // Without a context or with loading off, no dialog exists and the show and dismiss paths
        // return early.
        if ((context != null) && (loading)) {
            this.mWaitDialog = CustomProgress.setDialog(context, context.getString(R.string.wait), null);
            this.mWaitDialog.setCancelable(cancelable);
            this.mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    HttpResponseListener.this.mRequest.cancel();
                }
            });
        }
        this.callback = httpCallback;
        this.isLoading = loading;
        this.mcontext=context;
    }

    public void onStart(int what)
    {
        if (this.isLoading) {
            if ((this.mWaitDialog == null) || (this.mWaitDialog.isShowing())) {
                return;
            }
            this.mWaitDialog.show();
        }
    }
    /**
     * Same dismissal as onFinish, callable from outside the request's lifecycle, e.g. through
     * getInstance.
     */
    public void setDialogDissmiss(){
        if (this.isLoading) {
            if ((this.mWaitDialog == null) || (!this.mWaitDialog.isShowing())) {
                return;
            }
            this.mWaitDialog.dismiss();
        }

    }
    public void onFinish(int what)
    {
        if (this.isLoading) {
            if ((this.mWaitDialog == null) || (!this.mWaitDialog.isShowing())) {
                return;
            }
            this.mWaitDialog.dismiss();
        }
    }

    public void onSucceed(int what, Response<T> response)
    {
        if (this.callback != null) {
            this.callback.onSucceed(what, response);
        }
    }
    public void onFailed(int what, Response<T> response) {
        if (this.callback != null) {
            this.callback.onFailed(what);
        }
        // Dismissing here means a later onFinish finds the dialog hidden and returns.
        setDialogDissmiss();

    }
}
