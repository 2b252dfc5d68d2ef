/*
 * Sends form-encoded POST requests through one shared client. httpPost encodes the parameters on
 * the caller's thread, then opens the connection, writes the body and reads the answer on a cached
 * thread pool. It posts the outcome to the main looper through a single Handler. A 200 answer
 * passes its UTF-8 body as a String to onSucceed. An empty url, any other status or any exception
 * becomes an HttpClientError through deliverFailure. getAppendUrl uses the same encoder to build
 * query strings.
 */
package com.zensatra.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zensatra.common.log.JLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form-encoded POST client. Requests run on a background pool; answers come back on the main
 * thread.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final String CHARSET = "UTF-8";
    /**
     * This value is used for both the connect and the read timeout, so a stalled server can hold a
     * pool thread for up to 15 s in each phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process,
     * together with its pool and handler.
     */
    private static HttpClient mInstance;

    /**
     * A cached pool starts a thread for each request that runs at the same time as others and
     * reuses idle threads.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every listener call, whether success or failure, runs on the UI
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface HttpResponseListener {
        /**
         * The response body as a String, on HTTP 200.
         */
        void onSucceed(Object data);

        void onFailed(HttpClientError error);
    }

    public static synchronized HttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    /**
     * Returns at once. The listener may be null, in which case the request still runs and its
     * outcome is dropped.
     */
    public void httpPost(Context context, final String url, final Map<String, Object> params,
                         final HttpResponseListener listener) {
        if (TextUtils.isEmpty(url)) {
            deliverFailure(listener, "empty url");
            return;
        }
        // The parameters are encoded before the task starts, so changes made to params after this
        // call do not reach the body.
        final String body = encodeParams(params);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=" + CHARSET);
                    byte[] out = body.getBytes(StandardCharsets.UTF_8);
                    // Content-Length is the byte count of the UTF-8 body, not its character count:
                    // "é" counts as 2.
                    conn.setFixedLengthStreamingMode(out.length);
                    OutputStream os = conn.getOutputStream();
                    os.write(out);
                    os.close();
                    int code = conn.getResponseCode();
                    // Only 200 counts as success. A 201 or 204 goes to onFailed with "http status
                    // 201" or "http status 204".
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The body is read on the worker thread, and only the finished text is
                        // handed to the main thread.
                        final String text = readAll(conn.getInputStream());
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSucceed(text);
                                }
                            }
                        });
                    } else {
                        deliverFailure(listener, "http status " + code);
                    }
                } catch (Exception e) {
                    JLog.e(TAG, "post " + url + " failed", e);
                    deliverFailure(listener, e.toString());
                } finally {
                    // Runs on every path, so the connection is released after success, a failure
                    // status and an exception alike.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * url?k=v&k2=v2 with URL-encoded values; "&" is used when url already has a query.
     */
    public static String getAppendUrl(String url, Map<String, Object> params) {
        // For example, url "/p?a=1" with params {b: "x y"} gives "/p?a=1&b=x+y". Null or empty
        // params return the url unchanged.
        String query = encodeParams(params);
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url != null && url.contains("?") ? "&" : "?") + query;
    }

    /**
     * Pairs follow the map's own iteration order. A null value gives "k=". Keys and values are
     * URL-encoded, with a space written as "+".
     */
    private static String encodeParams(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object value = entry.getValue();
            sb.append(encode(entry.getKey())).append('=').append(encode(value == null ? "" : value.toString()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The stream is closed in finally even when a read fails. The bytes are decoded as UTF-8
     * whatever charset the server named.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The call goes through the handler, so even a failure found on the caller's thread, such as
     * an empty url, reaches the listener later and on the main thread, just like network failures.
     */
    private void deliverFailure(final HttpResponseListener listener, final String message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(new HttpClientError(message));
                }
            }
        });
    }
}
