package com.allevan.android.goevent.goframework.manager.rate;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Applies fetched aggregates. A failure resets lastRequestTime so that the next update() retries.
 */
class FetchCallback implements Callback {

    final GORatingManager manager;

    FetchCallback(GORatingManager ratingManager) {
        manager = ratingManager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        manager.lastRequestTime = 0;// Reset last request date, to allow a new request at the next update
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Bodies of non-success responses are parsed too. If parsing fails, lastRequestTime is
        // reset.
        manager.parseResponse(response.body());
    }
}
