// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): a failed request.
package com.deezer.sdk.network.request.event;

public class DeezerError extends Exception {

    public DeezerError(String message) {
        super(message);
    }
}
