/*
 * Small stand-in replacement of the xUtils HTTP library (not served by any registry here),
 * written from this app's callers: only the members the app calls.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request off the main thread and calls back on the main thread: a 2xx answer goes to
 * onSuccess with the body as text, anything else to onFailure.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 5000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing here, while xUtils' send returns an HttpHandler that can cancel the request.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String query = params.getQueryString();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    int code = conn.getResponseCode();
                    final String body = read(code < 300 ? conn.getInputStream() : conn.getErrorStream());
                    if (code >= 200 && code < 300) {
                        post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<T>((T) body));
                            }
                        });
                    } else {
                        fail(callBack, new HttpException(code + " " + conn.getResponseMessage()), body);
                    }
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), String.valueOf(e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
