// Stand-in for NoHttp's RequestQueue (the library is not served by any registry): runs each request on a worker thread
// with HttpURLConnection and reports onStart, onSucceed or onFailed, then onFinish on the main looper.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        main.post(() -> listener.onStart(what));
        executor.execute(() -> {
            Response<T> response;
            boolean ok;
            try {
                response = (Response<T>) execute(request);
                ok = response.responseCode() >= 200 && response.responseCode() < 300;
            } catch (IOException e) {
                response = new Response<>(-1, null, e);
                ok = false;
            }
            if (request.isCanceled()) {
                return;
            }
            final Response<T> result = response;
            final boolean succeeded = ok;
            main.post(() -> {
                if (succeeded) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        });
    }

    private static Response<String> execute(Request<?> request) throws IOException {
        String url = request.url();
        String body = request.formBody();
        boolean post = request.getRequestMethod() == RequestMethod.POST;
        if (!post && !body.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + body;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = stream.read(buf)) > 0) bytes.write(buf, 0, n);
            }
        }
        conn.disconnect();
        return new Response<>(code, new String(bytes.toByteArray(), StandardCharsets.UTF_8), null);
    }
}
