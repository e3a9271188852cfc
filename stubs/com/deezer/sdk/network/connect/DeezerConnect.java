// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): nobody is signed in and every request fails with "not connected", unless a test
// sets a session (setTestSession) and the answers it wants (setTestResponse).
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

import java.util.HashMap;
import java.util.Map;

public class DeezerConnect {

    private static String testAccessToken;
    private static final Map<String, String> testResponses = new HashMap<>();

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

    public String requestSync(DeezerRequest request) throws DeezerError {
        String response = isSessionValid() ? testResponses.get(request.getPath()) : null;
        if (response == null) {
            throw new DeezerError("not connected: no answer for " + request.getPath());
        }
        return response;
    }

    /** Answers later on the main thread, as the real request does. */
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(requestSync(request), request);
                } catch (DeezerError e) {
                    listener.onException(e, request);
                }
            }
        });
    }

    // Stand-in only, for tests.

    /** The access token a sign-in gets from now on; null makes sign-in fail again. */
    public static void setTestSession(String accessToken) {
        testAccessToken = accessToken;
    }

    /** The answer (JSON text) that a signed-in request on this API path gets. */
    public static void setTestResponse(String path, String response) {
        testResponses.put(path, response);
    }
}
