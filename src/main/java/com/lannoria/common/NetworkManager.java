/*
 * Both public methods funnel into request, where a null form means a GET and a non-null form
 * becomes a URL-encoded POST body. addJsonObjectRequest wraps its listener, so a body that doesn't
 * parse as a JSON object is reported through onError with the raw text. One shared instance owns a
 * cached pool that reuses idle threads and starts new ones as needed.
 */
package com.lannoria.common;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * HTTP requests on a background thread; the answer reaches the listener on the main thread.
 */
public class NetworkManager {

    public interface StringRequestListener {
        void onFinished(String response);

        void onError(String error);
    }

    public interface JsonRequestListener {
        void onFinished(JSONObject response);

        void onError(String error);
    }

    private static final NetworkManager sInstance = new NetworkManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static NetworkManager getInstance() {
        return sInstance;
    }

    /**
     * @description GET请求，结果为JSON
     */
    public void addJsonObjectRequest(String url, final JsonRequestListener listener) {
        // With a null listener no wrapper is made, and request then drops the outcome.
        request(url, null, listener == null ? null : new StringRequestListener() {
            @Override
            public void onFinished(String response) {
                JSONObject json = BaseHelper.string2JSON(response);
                if (json != null) {
                    listener.onFinished(json);
                } else {
                    listener.onError(response);
                }
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * @description POST请求，参数为表单
     */
    public void addStringPostRequest(String url, Map<String, String> params, StringRequestListener listener) {
        // Each entry is percent-encoded and joined with &, so {a=1, b=2} gives a body like
        // "a=1&b=2", in the map's iteration order.
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        request(url, form.build().getEncodedQuery(), listener);
    }

    private void request(final String url, final String form, final StringRequestListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each time out after 10 seconds; a timeout arrives as
                    // an IOException and becomes the error text.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (form != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(form.getBytes("UTF-8"));
                        }
                    }
                    int code = conn.getResponseCode();
                    // Codes below 400 read the normal body and all others the error body;
                    // getErrorStream can return null, which the check below turns into an empty
                    // body.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    if (code < 400) {
                        response = body.toString("UTF-8");
                    } else {
                        // An error code keeps its body in the message, e.g. 404 with body "nf"
                        // gives "HTTP 404 nf".
                        error = "HTTP " + code + " " + body.toString("UTF-8");
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                // Copied into final locals so the main-thread runnable can capture them; exactly
                // one of response and error is non-null, and a non-null error wins.
                final String finalResponse = response;
                final String finalError = error;
                if (listener != null) {
                    AndroidUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalError == null) {
                                listener.onFinished(finalResponse);
                            } else {
                                listener.onError(finalError);
                            }
                        }
                    });
                }
            }
        });
    }
}
