package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's Facebook session: the SDK's current access token, the SDK's login, and listeners told
 * when the user connects or disconnects. The SDK works only once it is initialised with the app's
 * Facebook id; until then nobody is connected and no login can start.
 */
public class GOFacebook {

    private static final String LOG_TAG = GOFacebook.class.getSimpleName();

    private static final List<String> LOGIN_PERMISSIONS = Collections.singletonList("public_profile");

    private static final int PICTURE_SIZE = 200;

    private static GOFacebook instance;

    private final Context context;

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    private final List<FacebookUserListener> listeners = new ArrayList<>();

    /** The task waiting for the answer of the login it started. */
    private FacebookSessionTask pendingTask;

    private GOFacebook(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback());
        }
    }

    public static GOFacebook from(Context context) {
        if (instance == null) {
            instance = new GOFacebook(context);
        }
        return instance;
    }

    public boolean isConnected() {
        return FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null;
    }

    public boolean isTokenExpired() {
        return isConnected() && AccessToken.getCurrentAccessToken().isExpired();
    }

    /**
     * To be called by the activities with their results: the SDK's login answers through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds the listener and tells it at once whether the user is connected.
     */
    public void registerUserListener(Context context, FacebookUserListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (isConnected()) {
            listener.onUserConnected(context);
        } else {
            listener.onUserNotConnected(context);
        }
    }

    public void unregisterUserListener(FacebookUserListener listener) {
        listeners.remove(listener);
    }

    /**
     * Logs the user out, forgets the account tied to the Facebook user and tells the listeners.
     */
    public void disconnect(Context context) {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        GOAccountManager.from(context).onFacebookLoggedOff();
        for (FacebookUserListener listener : new ArrayList<>(listeners)) {
            listener.onUserDisconnected(context);
        }
    }

    /**
     * Runs the task in a session: at once when the user is connected, else after the login this
     * starts (sessionClosed when it fails or cannot start).
     */
    public void execute(FragmentActivity activity, FacebookSessionTask task) {
        if (isConnected()) {
            task.sessionOpened(activity);
        } else if (FacebookSdk.isInitialized() && activity != null) {
            pendingTask = task;
            LoginManager.getInstance().logInWithReadPermissions(activity, LOGIN_PERMISSIONS);
        } else {
            Log.w(LOG_TAG, "Facebook SDK not initialised; no login");
            task.sessionClosed(activity != null ? activity : context);
        }
    }

    /**
     * Puts the connected user's profile picture into the view.
     */
    public static void loadFacebookUserImage(ImageView imageView) {
        Profile profile = FacebookSdk.isInitialized() ? Profile.getCurrentProfile() : null;
        if (profile != null) {
            Uri pictureUri = profile.getProfilePictureUri(PICTURE_SIZE, PICTURE_SIZE);
            GOImageManager.from(imageView.getContext()).setImage(pictureUri.toString(), imageView);
        }
    }

    /**
     * Answer of a login started through the SDK (by this class or anyone else).
     */
    private class LoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult result) {
            FacebookSessionTask task = pendingTask;
            pendingTask = null;
            if (task != null) {
                List<String> asked = new ArrayList<>(task.requestedPermissions);
                task.requestedPermissions.clear();
                if (!asked.isEmpty()) {
                    if (result.getAccessToken().getPermissions().containsAll(asked)) {
                        task.permissionsEnsured(context);
                    } else {
                        task.permissionsDenied(context);
                    }
                } else {
                    task.sessionOpened(context);
                }
            }
            for (FacebookUserListener listener : new ArrayList<>(listeners)) {
                listener.onUserConnected(context);
            }
        }

        @Override
        public void onCancel() {
            onNoLogin();
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(LOG_TAG, "login failed", error);
            onNoLogin();
        }

        private void onNoLogin() {
            FacebookSessionTask task = pendingTask;
            pendingTask = null;
            if (task != null) {
                boolean askedPermissions = !task.requestedPermissions.isEmpty();
                task.requestedPermissions.clear();
                if (askedPermissions) {
                    task.permissionsDenied(context);
                } else {
                    task.sessionClosed(context);
                }
            }
            if (!isConnected()) {
                for (FacebookUserListener listener : new ArrayList<>(listeners)) {
                    listener.onUserNotConnected(context);
                }
            }
        }
    }

    public interface FacebookUserListener {
        void onUserConnected(Context context);

        void onUserDisconnected(Context context);

        void onUserNotConnected(Context context);
    }

    /**
     * Work that needs a Facebook session (see execute). It can ask for more read permissions; the
     * answer comes to permissionsEnsured or permissionsDenied.
     */
    public abstract static class FacebookSessionTask {

        protected final GOFacebook facebook;

        /** Permissions asked for by ensureReadPermissions, waiting for the answer. */
        final List<String> requestedPermissions = new ArrayList<>();

        public FacebookSessionTask(GOFacebook facebook) {
            this.facebook = facebook;
        }

        public abstract void sessionOpened(Context context);

        public abstract void sessionClosed(Context context);

        public abstract void permissionsEnsured(Context context);

        public abstract void permissionsDenied(Context context);

        /**
         * True when the session already has these permissions; otherwise asks the user for the
         * missing ones (from the activity, when there is one) and returns false.
         */
        public boolean ensureReadPermissions(FragmentActivity activity, List<String> permissions) {
            AccessToken token = facebook.isConnected() ? AccessToken.getCurrentAccessToken() : null;
            List<String> missing = new ArrayList<>(permissions);
            if (token != null) {
                missing.removeAll(token.getPermissions());
            }
            if (missing.isEmpty()) {
                return true;
            }
            if (activity != null && FacebookSdk.isInitialized()) {
                requestedPermissions.clear();
                requestedPermissions.addAll(missing);
                facebook.pendingTask = this;
                LoginManager.getInstance().logInWithReadPermissions(activity, missing);
            }
            return false;
        }
    }
}
