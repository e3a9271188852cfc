// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): told how a request ended.
package com.deezer.sdk.network.request.event;

public interface RequestListener {

    void onComplete(String response, Object requestId);

    void onException(Exception exception, Object requestId);
}
