/*
 * Callback pair that HttpResponseListener forwards to; failures carry only the request's what
 * code.
 */
package com.draletro.robotproject.nohttp;

import com.yolanda.nohttp.rest.Response;

public interface HttpListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what);
}
