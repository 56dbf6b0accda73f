/*
 * Sends one account-server call per request. The params map becomes a JSON body, a shared thread
 * pool posts it with post, and the reply is parsed on that worker thread and handed to the
 * listener on the main looper. The listener gets onSuccess with the data object. Otherwise it gets
 * onErrorDataReceived with either a network error and a null result, or the server's code and msg
 * together with the whole reply.
 */
package com.caltanix.sdk.account;

import android.os.Handler;
import android.os.Looper;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the account server (settings key account_server): the params are posted as JSON;
 * the reply is {"code": 0, "msg": ..., "data": {...}} or a non-zero code with its msg.
 */
public class RequestHelper {

    public interface OnRequestListenerErrorDataReceived {
        void onSuccess(JSONObject data);

        void onErrorDataReceived(CGError error, JSONObject result);
    }

    /**
     * The limit applies separately to connecting and to reading, so a stalled request can take up
     * to about twice this before it fails.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool makes threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Posts off the main thread and answers on the main thread. Every caller passes flag false; nothing reads it. */
    public static void requestUrlErrorDataReceived(final Map<String, Object> params, boolean flag,
                                                   final OnRequestListenerErrorDataReceived listener) {
        final String body = new JSONObject(params).toString();
        // The server is read on each call, so a settings change applies to the next request. A
        // missing key gives "", which makes new URL throw MalformedURLException, an IOException
        // that is reported as a network error.
        final String server = CGDataControl.getSettings().optString("account_server");
        // Both callbacks are posted to the main looper, so listeners may touch views.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    reply = new JSONObject(post(server, body));
                } catch (IOException | JSONException e) {
                    final CGError error = new CGError(CGError.NETWORK_ERROR, "network error");
                    error.setExtra(e.toString());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onErrorDataReceived(error, null);
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A reply with no code gives -1 and takes the error path; for example,
                        // {"code":1003,"msg":"bad"} becomes CGError(1003, "bad") passed with the
                        // reply.
                        int code = reply.optInt("code", -1);
                        if (code == 0) {
                            JSONObject data = reply.optJSONObject("data");
                            // A success without data still gets an empty object, so listeners need
                            // no null check.
                            listener.onSuccess(data != null ? data : new JSONObject());
                        } else {
                            listener.onErrorDataReceived(new CGError(code, reply.optString("msg")), reply);
                        }
                    }
                });
            }
        });
    }

    private static String post(String server, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return CGDataControl.readString(in);
            }
        } finally {
            // Disconnecting in finally releases the connection even when the write or the read
            // throws.
            connection.disconnect();
        }
    }
}
