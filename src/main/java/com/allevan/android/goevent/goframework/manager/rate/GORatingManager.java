/*
 * Keeps a single in-memory cache of object ratings, keyed first by object type and then by object
 * id, and syncs it with a rating web service. The cache is loaded from SecureSharedPreferences as
 * Gson JSON when the instance is built and written back after every local rating and every parsed
 * response. A refresh first sends any unsubmitted user ratings and fetches aggregates only when
 * nothing is pending. FetchCallback and SubmitCallback feed server replies back through
 * parseResponse, reset lastRequestTime on failure, and share pendingRatings under the manager's
 * lock.
 */
package com.allevan.android.goevent.goframework.manager.rate;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GORatingManager implements GOManager {

    /**
     * Built lazily by from; the context passed on the first call is kept for the life of the
     * process.
     */
    private static GORatingManager instance = null;

    /**
     * Minimum gap between requests started by update; a forced refresh ignores it.
     */
    private static final long refreshIntervalMillis = 10 * Time.GD_MINUTE;

    public enum RatingState {
        NO_RATING,
        NOT_ENOUGH_RATING,
        RATING
    }

    /**
     * Only these type keys are read from a server response; other keys in the reply are ignored.
     */
    private static int[] objectTypes = {0, 2, 4};

    private Context context;

    /**
     * Outer key is object type, inner key is object id; all reads and writes go through
     * synchronized methods.
     */
    private HashMap<Integer, HashMap<Integer, Rating>> ratings = null;

    /**
     * Filled by buildSubmitPayload with the exact Rating objects sent, so SubmitCallback can flag
     * those same instances as submitted after a successful reply.
     */
    ArrayList<Rating> pendingRatings = new ArrayList<>();

    /**
     * Set each time a request is queued and reset to 0 by the callbacks on failure, which makes
     * the next update stale.
     */
    long lastRequestTime = 0;

    private GORatingManager(Context context) {
        this.context = context;
        if (ratings == null) {
            SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);
            String ratingsJson = prefs.getString(GOUtils.getRatingsKey(), "");

            Gson gson = new Gson();
            ratings = gson.fromJson(ratingsJson, new RatingLoadTypeToken(this).getType());
            // Gson returns null for the empty default string, so a first run starts with an empty
            // map.
            if(ratings == null) {
                ratings = new HashMap<>();
            }
        }
        // Forced, so a new instance sends pending ratings or fetches aggregates even though
        // lastRequestTime is 0 anyway.
        refreshIfStale(true);
    }


    public static GORatingManager from(Context c) {
        if (instance == null) {
            instance = new GORatingManager(c);
        }
        return instance;
    }

    @NonNull
    public Rating getRating(int objectType, int objectId) {
        // Returns the live cached instance when one exists; the default is a new object that is
        // not stored.
        return getOrDefaultRating(objectType, objectId, new Rating(Rating.NO_RATING_DEFAULT_VALUE));
    }

    public int getUserRating(int objectType, int objectId) {
        Rating rating = getRating(objectType, objectId);
        return (rating != null) ? rating.getUserRating() : Rating.NO_RATING_DEFAULT_VALUE;
    }

    /**
     * Saves locally before sending, so the rating is kept even if the request fails. It then sends
     * at once, without the staleness check.
     */
    public void submitRating(int objectType, int objectId, int stars) {
        setUserRating(objectType, objectId, stars);
        saveRatings();
        submitPendingRatings();
    }

    public void update() {
        refreshIfStale(false);
    }

    private void refreshIfStale(boolean forceRefresh) {
        // Example: a request queued at T makes every update before T plus 10 minutes a no-op; with
        // lastRequestTime at 0 this is always true.
        boolean isStale = (lastRequestTime + refreshIntervalMillis) <= System.currentTimeMillis();
        if (forceRefresh || isStale) {
            // Submitting and fetching never both run. Aggregates still arrive after a submit
            // because SubmitCallback parses its response body as well.
            boolean pushedPendingRatings = submitPendingRatings();
            if (!pushedPendingRatings) {
                fetchRatings();
            }
        }
    }

    private void fetchRatings() {
        Request request = RatingRequestHelper.getRequestFetch(context);
        enqueueRequest(request, new FetchCallback(this));
    }


    private boolean submitPendingRatings() {
        JSONObject payload = buildSubmitPayload();
        if (payload.length() > 0) {
            Request request = RatingRequestHelper.getRequestSubmit(context, payload);
            enqueueRequest(request, new SubmitCallback(this));
            return true;
        }
        return false;
    }


    private void enqueueRequest(Request request, Callback callback) {
        // Stamped before the config check, so with rating disabled nothing is sent but update
        // still waits a full interval.
        lastRequestTime = System.currentTimeMillis();
        boolean enabled = GOConfigManager.from(context).getBoolean("object_rating_enabled");
        if (!enabled) {
            return;
        }
        GCSyncService.getHttpClient(context).newCall(request).enqueue(callback);
    }

    private synchronized void setUserRating(int objectType, int objectId, int stars) {
        // An existing entry keeps its aggregate values; only a missing one gets the new default,
        // which is stored below.
        Rating rating = getOrDefaultRating(objectType, objectId, new Rating(stars));
        rating.userRating = stars;
        // Flags it for the next buildSubmitPayload.
        rating.submitted = false;
        storeRating(objectType, objectId, rating);
    }

    private synchronized void setAggregate(int objectType, int objectId, float average, int count) {
        // Updating aggregates on an existing entry leaves its user rating and submitted flag
        // untouched.
        Rating rating = getOrDefaultRating(objectType, objectId, new Rating(average, count));
        rating.setAverageRating(average);
        rating.setVoterCount(count);
        storeRating(objectType, objectId, rating);
    }

    private synchronized void storeRating(int objectType, int objectId, @NonNull Rating rating) {
        HashMap<Integer, Rating> objectTypeRatings = ratings.get(objectType);
        if (objectTypeRatings == null) {
            // Put back into the outer map below, so a type seen for the first time gets its own
            // inner map.
            objectTypeRatings = new HashMap<>();
        }
        objectTypeRatings.put(objectId, rating);
        ratings.put(objectType, objectTypeRatings);
    }

    @NonNull
    private synchronized Rating getOrDefaultRating(int objectType, int objectId, Rating defaultRating ) {
        HashMap<Integer, Rating> objectTypeRatings = ratings.get(objectType);
        if (objectTypeRatings == null) {
            // Lookup only: neither this temporary map nor the default is stored here.
            objectTypeRatings = new HashMap<>();
        }
        Rating rating = objectTypeRatings.get(objectId);
        if (rating == null) {
            rating = defaultRating;
        }
        return rating;
    }

    private synchronized void saveRatings() {
        Gson gson = new Gson();
        String ratingsJson = gson.toJson(ratings, new RatingSaveTypeToken(this).getType());
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);
        prefs.edit().putString(GOUtils.getRatingsKey(), ratingsJson).apply();
    }



    // Parsing
    private synchronized JSONObject buildSubmitPayload() {
        JSONObject postValues = new JSONObject();
        // Cleared on every build, so only ratings in the newest payload are flagged by a later
        // successful submit.
        pendingRatings.clear();

        for (Integer type : ratings.keySet()) {
            HashMap<Integer, Rating> objectTypeRatings = ratings.get(type);
            JSONArray pulralJSONArray = new JSONArray();

            Set<Integer> keys = objectTypeRatings.keySet();
            for (Integer key : keys) {
                Rating rating = objectTypeRatings.get(key);
                // Sends only entries the user has rated that are not yet confirmed by a successful
                // submit.
                if (!rating.submitted && rating.getUserRating() != Rating.NO_RATING_DEFAULT_VALUE) {
                    JSONObject singleRating = buildRatingJson(key, rating);
                    // An empty object means building the JSON failed, so that rating is neither
                    // sent nor tracked as pending.
                    if (singleRating.length() > 0) {
                        pulralJSONArray.put(singleRating);
                        pendingRatings.add(rating);
                    }
                }
            }

            if (pulralJSONArray.length() > 0) {
                try {
                    // Resulting shape: each type's plural name maps to an array such as
                    // [{"object_id": 12, "rating": 4}].
                    postValues.put(GOUtils.getPluralNameForType(type), pulralJSONArray);
                } catch (JSONException e) {
                    Log.d(GORatingManager.class.getSimpleName(), e.getMessage());
                }
            }
        }
        return postValues;
    }

    private JSONObject buildRatingJson(Integer id, Rating rating) {
        JSONObject singleRating = new JSONObject();
        if (rating != null) {
            try {
                singleRating.put("object_id", id);
                singleRating.put("rating", rating.getUserRating());
            } catch (JSONException e) {
                Log.d(GORatingManager.class.getSimpleName(), e.getMessage());
            }
        }
        return singleRating;
    }

    void parseResponse(ResponseBody body) {
        String responseString = null;
        try {
            responseString = body.string();
            JSONObject json = new JSONObject(responseString);
            // An empty reply leaves the cache and stored preferences unchanged.
            if (json.length() > 0) {
                for (int type : objectTypes) {
                    // Check that the json object has the key
                    String pluralName = GOUtils.getPluralNameForType(type);
                    if (!json.has(pluralName)) {
                        continue;
                    }
                    // Check that the value for the key is a JSONArray
                    JSONArray ratingArray;
                    try {
                        // A bad entry stops the rest of this type's array, but entries already
                        // applied stay, and later types are still read.
                        ratingArray = json.getJSONArray(pluralName);
                        // Iterate in the json to get the id, average rating and voter count
                        for (int j = 0; j < ratingArray.length(); j++) {
                            JSONObject ratingJson = ratingArray.getJSONObject(j);
                            int id = ratingJson.getInt("object_id");
                            float average = (float)ratingJson.getDouble("average");
                            int count = ratingJson.getInt("count");
                            setAggregate(type, id, average, count);
                        }
                    } catch (JSONException e) {
                        Log.d(getClass().getSimpleName(), e.getMessage());
                    }
                }
                // Saved once after all types are merged, rather than once per entry.
                saveRatings();
            }
        } catch (JSONException | IOException e) {
            Log.d(GORatingManager.class.getSimpleName(), e.getMessage());
            // Unreadable or non-JSON bodies make the next update stale again.
            lastRequestTime = 0;// Reset last request date, to allow a new request at the next update
        }
    }

    /**
     * No work is done here; the cache is saved as it changes.
     */
    @Override
    public void flush(Context context) {

    }
}
