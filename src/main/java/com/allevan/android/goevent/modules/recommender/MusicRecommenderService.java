package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import org.json.JSONArray;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the music recommender server for MusicRecommenderAnalysisFragment.
 * FETCH_FB_LIKES answers the user's Facebook likes (names) with code 1 and LIKES.
 * FETCH_RECOMMENDATIONS sends likes and favourite artist ids, tells code 3 once the request is
 * under way, stores the recommended artists (see getResults) and answers code 2. Any failure
 * answers code 0.
 */
public class MusicRecommenderService extends GOAccountService {

	private static final String TAG = MusicRecommenderService.class.getSimpleName();

	public static final String ACTION_FETCH_FB_LIKES = "com.allevan.android.goevent.action.FETCH_FB_LIKES";
	public static final String ACTION_FETCH_RECOMMENDATIONS = "com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS";

	public static final String EXTRA_USE_FACEBOOK = "com.allevan.android.goevent.extra.USE_FACEBOOK";
	public static final String EXTRA_LIKES = "com.allevan.android.goevent.extra.LIKES";
	public static final String EXTRA_FAVORITES = "com.allevan.android.goevent.extra.FAVORITES";
	public static final String RESULT_LIKES = "com.allevan.android.goevent.result.LIKES";

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_LIKES_FETCHED = 1;
	public static final int RESULT_RECOMMENDATIONS_STORED = 2;
	public static final int RESULT_REQUEST_STARTED = 3;

	/**
	 * Preference ("goevent") holding the last recommendations: the server's JSON array of
	 * {"object_id", "title", "score"}, best first.
	 */
	private static final String PREF_RESULTS = "music_recommender_results";

	public MusicRecommenderService() {
		super(TAG);
	}

	/**
	 * The last stored recommendations, best first; empty when there are none.
	 */
	public static JSONArray getResults(Context context) {
		try {
			return new JSONArray(new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getString(PREF_RESULTS, "[]"));
		} catch (Exception e) {
			Log.e(TAG, "Stored recommendations unreadable", e);
			return new JSONArray();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra(GCSyncService.STATUS_RECEIVER);
		try {
			if (ACTION_FETCH_FB_LIKES.equals(intent.getAction())) {
				Bundle result = new Bundle();
				result.putStringArray(RESULT_LIKES, fetchLikes());
				send(receiver, RESULT_LIKES_FETCHED, result);
			} else if (ACTION_FETCH_RECOMMENDATIONS.equals(intent.getAction())) {
				send(receiver, RESULT_REQUEST_STARTED, null);
				fetchRecommendations(intent);
				send(receiver, RESULT_RECOMMENDATIONS_STORED, null);
			}
		} catch (Exception e) {
			Log.e(TAG, "Music recommender request failed", e);
			send(receiver, RESULT_ERROR, null);
		}
	}

	/**
	 * The names the user likes on Facebook, as the recommender server holds them for the user's
	 * account (logged in first when no account id is stored yet).
	 */
	private String[] fetchLikes() throws Exception {
		int projectId = userProjectId();
		if (projectId == -1) {
			throw new IllegalStateException("No user account");
		}
		FormBody.Builder builder = new FormBody.Builder();
		addBasePostParams(builder);
		JSONArray likes = new JSONArray(post(String.format(Locale.US, GOWebServiceUtils.MR_FB_LIKES, projectId), builder));
		String[] names = new String[likes.length()];
		for (int i = 0; i < likes.length(); i++) {
			names[i] = likes.getString(i);
		}
		return names;
	}

	/**
	 * With Facebook the user's own endpoint is asked (it knows the likes), else the anonymous one.
	 */
	private void fetchRecommendations(Intent intent) throws Exception {
		FormBody.Builder builder = new FormBody.Builder();
		String url = GOWebServiceUtils.MR_RECOMMENDATIONS;
		if (intent.getBooleanExtra(EXTRA_USE_FACEBOOK, false)) {
			int projectId = userProjectId();
			if (projectId == -1) {
				throw new IllegalStateException("No user account");
			}
			url = String.format(Locale.US, GOWebServiceUtils.MR_USER_RECOMMENDATIONS, projectId);
			addBasePostParams(builder);
		}
		builder.add("likes", toJson(intent.getStringArrayExtra(EXTRA_LIKES)));
		builder.add("favorites", toJson(intent.getStringArrayExtra(EXTRA_FAVORITES)));
		String answer = post(url, builder);
		// Parsed before it is stored, so that a bad answer keeps the previous results.
		new JSONArray(answer);
		new SecureSharedPreferences(GOUtils.SHARED_PREFS, this).edit()
				.putString(PREF_RESULTS, answer)
				.putBoolean(GOUtils.getMusicRecommenderHasResults(), true)
				.apply();
	}

	private int userProjectId() {
		GOAccountManager accountManager = GOAccountManager.from(this);
		if (accountManager.getUserProjectId() == -1) {
			doGCLogin();
		}
		return accountManager.getUserProjectId();
	}

	private String post(String url, FormBody.Builder builder) throws Exception {
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		Response response = getHttpClient().newCall(request).execute();
		try {
			if (!response.isSuccessful()) {
				response.close();
				throw new IllegalStateException("Http error " + response.code() + " " + response.message());
			}
			return response.body().string();
		} finally {
			response.close();
		}
	}

	private static String toJson(String[] values) {
		JSONArray array = new JSONArray();
		if (values != null) {
			for (String value : values) {
				array.put(value);
			}
		}
		return array.toString();
	}

	private static void send(ResultReceiver receiver, int code, Bundle data) {
		if (receiver != null) {
			receiver.send(code, data);
		}
	}
}
