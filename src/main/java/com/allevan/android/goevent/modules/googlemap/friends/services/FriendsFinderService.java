package com.allevan.android.goevent.modules.googlemap.friends.services;

import android.content.Intent;
import android.util.Log;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the friends-finder web service for FriendsFinderManager, one request per intent
 * (extra ff_request_type): 0 fetches the friends' positions and hands them to the manager, 1 posts
 * the user's position (extras ff_request_user_latitude / _longitude), 2 deletes it. Requests are
 * made for the account's user (logged in first when there is no account yet) and carry the
 * account's auth fields.
 */
public class FriendsFinderService extends GOAccountService {

    private static final String TAG = FriendsFinderService.class.getSimpleName();

    public static final String EXTRA_REQUEST_TYPE = "ff_request_type";
    public static final String EXTRA_USER_LATITUDE = "ff_request_user_latitude";
    public static final String EXTRA_USER_LONGITUDE = "ff_request_user_longitude";

    public static final int REQUEST_FRIENDS = 0;
    public static final int REQUEST_POST_LOCATION = 1;
    public static final int REQUEST_DELETE_LOCATION = 2;

    /**
     * The error code handed to the manager when no HTTP status is known (no account, network or
     * parse failure).
     */
    public static final int ERROR_NO_STATUS = -1;

    public FriendsFinderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_FRIENDS);
        GOAccountManager accountManager = GOAccountManager.from(this);
        if (accountManager.getUserProjectId() == -1 && !doGCLogin()) {
            fail(requestType, ERROR_NO_STATUS);
            return;
        }
        int userProjectId = accountManager.getUserProjectId();

        FormBody.Builder form = new FormBody.Builder();
        addBasePostParams(form);
        Request.Builder request = new Request.Builder();
        switch (requestType) {
            case REQUEST_POST_LOCATION:
                form.add("latitude", String.valueOf(intent.getDoubleExtra(EXTRA_USER_LATITUDE, 0)));
                form.add("longitude", String.valueOf(intent.getDoubleExtra(EXTRA_USER_LONGITUDE, 0)));
                request.url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, userProjectId)).post(form.build());
                break;
            case REQUEST_DELETE_LOCATION:
                request.url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, userProjectId)).delete(form.build());
                break;
            case REQUEST_FRIENDS:
            default:
                request.url(String.format(Locale.US, GOWebServiceUtils.FF_FRIENDS_LIST, userProjectId)).post(form.build());
                break;
        }

        try {
            Response response = getHttpClient().newCall(request.build()).execute();
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                fail(requestType, response.code());
            } else if (requestType == REQUEST_FRIENDS) {
                FriendsFinderManager.from(this).onFriendListRecieved(new JSONObject(body));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "friends finder request " + requestType + " failed", e);
            fail(requestType, ERROR_NO_STATUS);
        }
    }

    /**
     * Only a failed friends fetch is reported; a lost position update is simply sent again with
     * the next fix.
     */
    private void fail(int requestType, int code) {
        if (requestType == REQUEST_FRIENDS) {
            FriendsFinderManager.from(this).onFriendListUpdateError(code);
        }
    }
}
