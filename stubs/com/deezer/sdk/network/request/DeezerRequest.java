// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): plain data, an API path and its parameters.
package com.deezer.sdk.network.request;

import android.os.Bundle;

public class DeezerRequest {

    private final String path;
    private final Bundle params;

    public DeezerRequest(String path, Bundle params) {
        this.path = path;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "DeezerRequest(" + path + ")";
    }
}
