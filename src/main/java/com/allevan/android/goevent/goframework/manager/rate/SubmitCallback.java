package com.allevan.android.goevent.goframework.manager.rate;

import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the result of a submit. The body is parsed for aggregates in the same way as a fetch.
 */
class SubmitCallback implements Callback {

    final GORatingManager manager;

    SubmitCallback(GORatingManager ratingManager) {
        manager = ratingManager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        manager.lastRequestTime = 0;// Reset last request date, to allow a new request at the next update
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A successful response marks the sent ratings as submitted before the
        // body is parsed.
        synchronized (manager) {
            if (response.isSuccessful() && manager.pendingRatings != null) {
                for (Rating rating : manager.pendingRatings) {
                    rating.submitted = true;
                }
                // Cleared so that no later response marks these ratings again.
                manager.pendingRatings.clear();
            }
        }

        manager.parseResponse(response.body());
    }
}
