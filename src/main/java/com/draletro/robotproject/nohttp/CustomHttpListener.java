/*
 * Parses each successful response body as JSON and passes it to the subclass's doWork, either as
 * the JSONObject or, when isGson is set, as a Gson-built instance of the model class. doWork runs
 * only when the body's code is "100"; onFinally then runs for any parsed body whose code isn't
 * "401". Failures only show a network-unstable toast.
 */
package com.draletro.robotproject.nohttp;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.draletro.robotproject.utils.ToastUtils;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CustomHttpListener implements HttpListener<String> {

    private Context context;
    private Class<?> dataM;
    private boolean isGson;
    private Request mrequest;
    private JSONObject object;

    public CustomHttpListener(Context context ,Request request, boolean isGson, Class<?> dataModel) {

        this.context = context;
        this.isGson = isGson;
        this.dataM = dataModel;
        this.mrequest = request;
    }

    @Override

    public void onSucceed(int what, Response<String> response) {
        Log.i("onSucceed", "请求成功：\n" + response.get());
        try {
            object = new JSONObject(response.get());

            System.out.println(object.toString());

            if("100".equals(object.getString("code"))){
                if (isGson) {
                    if (dataM != null) {
                        Gson gson = new Gson();
                        // With isGson set but no model class, nothing reaches doWork.
                        Object json = gson.fromJson(object.toString(), dataM);
                        doWork(json, true);

                        Log.i("isGo", "true");
                    }
                } else {
                    doWork(object, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                // A body without a code key throws here and is caught below, so onFinally is
                // skipped for it.
                if(!"401".equals(object.getString("code"))){
                    onFinally(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onFinally(JSONObject object) throws JSONException {
    }

    /**
     * Its flag is true on every call shown.
     */
    public abstract void doWork(Object jsonObject, boolean success);

    @Override
    public void onFailed(int what) {
        ToastUtils.show(context, "网络不稳定");
    }


}
