/*
 * A base background service that logs the Facebook-linked user into the account web service and
 * stores the reply in GOAccountManager. doGCLogin first copies the current Facebook user id and
 * token into the account manager when a session exists. It stops unless user JSON is present, then
 * posts that JSON, the auth type and the stored user id as a form, and reads the project id and
 * the sharing flag from the JSON reply. It returns true only when every step succeeds; failures
 * are logged and give false. Subclasses use addBasePostParams to put the same token and type
 * fields in their own requests.
 */
package com.allevan.android.goevent.goframework;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class GOAccountService extends GCSyncService {

	public static final String POST_PARAM_TYPE = "auth_type";
	public static final String POST_PARAM_TOKEN = "auth_token";
	public static final String POST_PARAM_TYPE_VALUE_FACEBOOK = "facebook-mobile";

	private static final String LOG_TAG = GOAccountService.class.getSimpleName();

	public GOAccountService(String name) {
		super(name);
	}

	protected void addBasePostParams(FormBody.Builder builder) {
		builder.add(POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON());
		builder.add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK);
	}

	protected boolean doGCLogin() {
		GOAccountManager accountManager = GOAccountManager.from(this);
		if (GOFacebook.from(this).isConnected()) {
			accountManager.setFacebookUserId(AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken());
		}
		// Without user JSON there is nothing to authenticate with, so it returns before any
		// network call.
		if (TextUtils.isEmpty(accountManager.getGCUserJSON())) {
			return false;
		}

		SecureSharedPreferences preferences = new SecureSharedPreferences("goevent", this);
		// If no id is stored, an empty string is sent.
		String gcUserId = preferences.getString(GOUtils.getGcUserIdKey(), "");

		FormBody.Builder builderPost = new FormBody.Builder();
		builderPost.add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK);
		builderPost.add(POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON());
		builderPost.add("gc_user_id",  gcUserId);

		FormBody formBody = builderPost.build();

		Request request = new Request.Builder()
				.url(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE)
				.post(formBody)
				.build();

		try {
			// execute is synchronous, so this blocks the calling thread until the reply arrives.
			Response response = this.getHttpClient().newCall(request).execute();
			if (!response.isSuccessful()) {
				response.close();
				// The thrown exception is caught below, so an HTTP error ends in a logged false
				// rather than a crash.
				throw new RuntimeException("Http error " + response.code() + " " + response.message());
			}
			JSONObject userInfo = new JSONObject(response.body().string());
			// getInt and getString throw when a key is missing. Both are read before either setter
			// runs, so a partial reply leaves the account manager unchanged.
			int upId = userInfo.getInt("upid");
			String goApiEnableFavoritesShare = userInfo.getString("share_favorites");
			// Sharing is on when the value is the text "null" or "1". For example "0" turns it
			// off.
			accountManager.setFavoriteSharingEnable(goApiEnableFavoritesShare.equals("null") || goApiEnableFavoritesShare.equals("1"));
			accountManager.setUserProjectId(upId);
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "exception", e);
		}
		return false;
	}
}
