// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): nobody is signed in unless a test sets a session (setTestSession). API
// requests (https://api.deezer.com/PATH?PARAMS) go to the local stand-in server named by the
// "goevent.server" property (as http://SERVER/api.deezer.com/PATH?PARAMS); without it they fail
// with "not connected".
package com.deezer.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class DeezerConnect {

    private static final String API_HOST = "api.deezer.com";

    private static String testAccessToken;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String accessToken;

    public DeezerConnect(Context context, String appId) {
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    String getAccessToken() {
        return accessToken;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Signs in with the test session if one is set; otherwise answers "not connected". */
    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        final String token = testAccessToken;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    listener.onException(new DeezerError("not connected: no Deezer service here"));
                } else {
                    accessToken = token;
                    Bundle values = new Bundle();
                    values.putString("access_token", token);
                    listener.onComplete(values);
                }
            }
        });
    }

    public void logout(Context context) {
        accessToken = null;
    }

    /** The API's answer (JSON text); an answer holding "error" fails as the SDK's does. */
    public String requestSync(DeezerRequest request) throws DeezerError, IOException {
        String server = System.getProperty("goevent.server");
        if (server == null || server.isEmpty()) {
            throw new DeezerError("not connected: no Deezer service here");
        }
        StringBuilder url = new StringBuilder(server).append('/').append(API_HOST).append('/').append(request.getPath());
        char separator = '?';
        Bundle params = request.getParams();
        if (params != null) {
            for (String key : params.keySet()) {
                url.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(params.get(key))));
                separator = '&';
            }
        }
        if (accessToken != null) {
            url.append(separator).append("access_token=").append(encode(accessToken));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new DeezerError("HTTP " + connection.getResponseCode() + " for " + request.getPath());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String response = body.toString("UTF-8");
            if (response.trim().startsWith("{\"error\"")) {
                throw new DeezerError(response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    /** Sends the request on a thread of its own and answers on the main thread, as the real request does. */
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                Exception error = null;
                try {
                    response = requestSync(request);
                } catch (DeezerError | IOException e) {
                    error = e;
                }
                final String answer = response;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onComplete(answer, request);
                        } else {
                            listener.onException(failure, request);
                        }
                    }
                });
            }
        }, "DeezerConnect").start();
    }

    // Stand-in only, for tests.

    /** The access token a sign-in gets from now on; null makes sign-in fail again. */
    public static void setTestSession(String accessToken) {
        testAccessToken = accessToken;
    }
}
