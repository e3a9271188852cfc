package com.allevan.android.goevent.goframework.manager.rate;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Requests of the rating server. Both answer the aggregates by plural type name:
 * {"artists": [{"object_id", "average", "count"}], ...}.
 */
public class RatingRequestHelper {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private RatingRequestHelper() {
    }

    public static Request getRequestFetch(Context context) {
        return new Request.Builder().url(GOWebServiceUtils.RATING_UPDATE_URL).build();
    }

    /**
     * Posts the user's new ratings, payload {"artists": [{"object_id", "rating"}], ...}, as a JSON
     * body.
     */
    public static Request getRequestSubmit(Context context, JSONObject payload) {
        return new Request.Builder()
                .url(GOWebServiceUtils.RATING_ADD_URL)
                .post(RequestBody.create(JSON, payload.toString()))
                .build();
    }
}
