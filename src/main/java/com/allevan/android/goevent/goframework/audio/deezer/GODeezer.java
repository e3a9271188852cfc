/*
 * Keeps one process-wide DeezerConnect for the app and wraps login, logout, API requests and
 * account-status checks around it. Login calls authorize with the base permissions plus any
 * extras; LoginDialogListener saves the session and requests the user's profile, and
 * LoginResponseListener stores that profile in SecureSharedPreferences, dispatches the account
 * level to the store, notifies the caller, sends metrics and broadcasts the connected status.
 * disconnectFromDeezer logs out, blanks the stored profile, clears the session and broadcasts the
 * disconnected status. The stored integer status drives the VIP checks.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.deezer.sdk.network.connect.SessionStore;
import com.deezer.sdk.network.connect.event.DialogListener;
import com.deezer.sdk.network.request.DeezerRequest;
import com.deezer.sdk.network.request.DeezerRequestFactory;
import com.deezer.sdk.network.request.event.DeezerError;
import com.deezer.sdk.network.request.event.RequestListener;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOApps;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.store.SetCustomValue;
import com.allevan.android.goevent.modules.store.StoreManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GODeezer {

  /**
   * The action, category and boolean extra are sent together: true after a successful login, false
   * after logout.
   */
  public static final String ACTION_DEEZER_CHANGE_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS";
  public static final String CATEGORY_DEEZER_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.category.DEEZER_STATUS";

  public static final String DEEZER_EXTRA_CONNECT_STATUS = "com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS";
  /**
   * Key under which the account level name is dispatched to the store after login.
   */
  public static final String DEEZER_ACCOUNT_LEVEL = "deezer_account_level";
  private static final String DEEZER_APP_ID = "YOUR_DEEZER_APP_ID";
  /**
   * Always requested; extra permissions are appended after these.
   */
  private static final String[] BASE_PERMISSIONS = new String[] {"basic_access", "offline_access"};

  /**
   * Shared instance built by from and dropped by clear.
   */
  private static GODeezer instance;
  private final DeezerConnect connect;

  public DeezerLogo logo = new DeezerLogo();
  /**
   * Always an application context when set through updateContext, so the singleton does not hold
   * an activity.
   */
  Context context;
  private static final String TAG = "GODeezer";

  public class DeezerLogo {
    public String getImageLogo() {
      // The logo resource name follows the background: white on dark, black otherwise.
      return GOColorManager.from(context).isBackgroundDark() ? "deezer_logo_white" : "deezer_logo_black";
    }

    public Drawable getImageLogoDrawable() {
      return GOImageManager.from(context).getDesignDrawable(getImageLogo());
    }
  }

  public GODeezer(Context context) {
    connect = new DeezerConnect(context, DEEZER_APP_ID);
    updateContext(context);
    // updateContext must run first because restoreSession reads this.context.
    restoreSession();
  }

  private void restoreSession() {
    SessionStore mSessionStore = new SessionStore();
    mSessionStore.restore(this.connect, context);
  }

  /**
   * The next call to from builds a new instance, with a new DeezerConnect and a freshly restored
   * session.
   */
  public static void clear() {
    instance = null;
  }

  /**
   * The first call builds the instance from the application context and later calls only refresh
   * the stored context. With an empty app id nothing is built or updated and the stored instance
   * is returned, which is null if none exists.
   */
  public static GODeezer from(final Context context) {
    if (!TextUtils.isEmpty(DEEZER_APP_ID)) {
      if (instance == null) {
        GODeezer.instance = new GODeezer(context.getApplicationContext());
      } else {
        instance.updateContext(context);
      }
    }

    return instance;
  }


  public void addMixToFavorites(final FragmentActivity activity, final String mixId,
                                final AudioServiceConnectionListener listener) {
    // Without a valid session this sends a metric with value 0 and starts a login that asks for
    // manage_library, plus email for the Deezer partner; the mix is not added in this call.
    if (!isSessionValid()) {
      final GOMetricsManager metricsManager = GOMetricsManager.from(context);
      metricsManager.sendEvent("partner", "deezer", "/addmixtofavorites", 0L);
      if (PartnerManager.Companion.getInstance().isDeezerPartner()) {
        connectToDeezerWithAdditionalPermissions(activity, listener, new String[] {"manage_library", "email"});
      } else {
        connectToDeezerWithAdditionalPermissions(activity, listener, new String[] {"manage_library"});
      }
    } else {
      try {
        // The mix id is turned into a radio id; only exceptions thrown while building or
        // submitting the request reach the catch, which sends the metric with value 1 and shows an
        // alert, while the request's result goes to AddToFavoritesListener.
        executeAsyncRequest(DeezerRequestFactory.requestCurrentUserAddRadio(DeezerUtils.getRadioId(mixId)), new AddToFavoritesListener(this, activity));
      } catch (Exception e) {
        final GOMetricsManager metricsManager = GOMetricsManager.from(context);
        metricsManager.sendEvent("partner", "deezer", "/addmixtofavorites", 1L);
        final GOTextManager textManager = GOTextManager.from(context);

        new AlertDialog.Builder(activity).setTitle(textManager.getString(112))
          .setMessage(textManager.getString(502330))
          .setNeutralButton(textManager.getString(100), null)
          .show();
      }
    }
  }

  public void connectToDeezer(final FragmentActivity activity, final AudioServiceConnectionListener listener) {
    if (PartnerManager.Companion.getInstance().isDeezerPartner()) {
      connectToDeezerWithAdditionalPermissions(activity, listener, new String[] {"email"});
    } else {
      connectToDeezerWithAdditionalPermissions(activity, listener, null);
    }
  }

  public void connectToDeezerWithAdditionalPermissions(final FragmentActivity activity, final AudioServiceConnectionListener listener,
                                                       final String[] permissions) {
    if (permissions != null) {
      // Extras are appended after the base set without removing duplicates. Example: extras
      // manage_library and email give basic_access, offline_access, manage_library, email.
      String[] fullPermission = new String[BASE_PERMISSIONS.length + permissions.length];
      System.arraycopy(BASE_PERMISSIONS, 0, fullPermission, 0, BASE_PERMISSIONS.length);
      System.arraycopy(permissions, 0, fullPermission, BASE_PERMISSIONS.length, permissions.length);
      // The login outcome arrives in LoginDialogListener, which goes on to fetch the user profile.
      connect.authorize(activity, fullPermission, new LoginDialogListener(activity, listener));
    } else {
      connect.authorize(activity, BASE_PERMISSIONS, new LoginDialogListener(activity, listener));
    }
  }

  public void disconnectFromDeezer(final FragmentActivity activity) {
    if (this.connect != null) {
      this.connect.logout(activity);
    }

    // Profile fields are overwritten with blanks rather than removed; status is not written here,
    // so getAccountStatus keeps returning the last stored level after logout.
    SharedPreferences.Editor editor = new SecureSharedPreferences(GOUtils.getDeezer(), activity).edit();
    editor.putString("id", "");
    editor.putString("lastname", "");
    editor.putString("firstname", "");
    editor.putString("email", "");
    editor.putInt("old", 0);
    editor.apply();

    SessionStore mSessionStore = new SessionStore();
    // Clearing the saved session means a later restoreSession finds no login.
    mSessionStore.clear(activity);

    Intent intent = new Intent(ACTION_DEEZER_CHANGE_STATUS);
    intent.putExtra(DEEZER_EXTRA_CONNECT_STATUS, false);
    intent.addCategory(CATEGORY_DEEZER_STATUS);
    activity.sendBroadcast(intent);

    GOMetricsManager.from(activity).sendEvent("user_deezer", "logout", null, null);
  }

  public void executeAsyncRequest(DeezerRequest request, RequestListener listener) {
    this.connect.requestAsync(request, listener);
  }

  /**
   * Waits for the response and returns the raw response string; SDK and network errors surface as
   * DeezerError or IOException.
   */
  public String executeRequest(final String path, final Bundle params) throws DeezerError, IOException {
    DeezerRequest request = new DeezerRequest(path, params);
    String response = this.connect.requestSync(request);
    return response;
  }

  public String executeSyncRequest(DeezerRequest request) throws DeezerError, IOException {
    String response = this.connect.requestSync(request);
    return response;
  }

  public Intent getDeezerAppIntent(GOAudioManager audioManager, String hierarchyTitle) {
    Intent intent = null;
    String deezerURI;

    if (GOApps.Companion.isAppInstalled(context, "deezer.android.app")) {
      if (audioManager.getCurrentTrack() != null) {

        // Click -> open deezer app
        long albumId = audioManager.getCurrentTrack().getAlbumId();
        deezerURI = (albumId != 0) ? String.format(Locale.US, "deezer://www.deezer.com/album/%d", albumId) : "deezer://www.deezer.com/";

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deezerURI));
        final GOMetricsManager metricsManager = GOMetricsManager.from(context);
        metricsManager.sendEvent("partner", "deezer", "/redirect_app/".concat(hierarchyTitle), null);
      }
    } else {
      String deezerUrl = GOApps.Companion.getDeezerPlayUtmUrl(context);
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deezerUrl));
      final GOMetricsManager metricsManager = GOMetricsManager.from(context);
      metricsManager.sendEvent("partner", "deezer", "/redirect_store/".concat(hierarchyTitle), null);
    }

    return intent;
  }

  public DeezerConnect getDeezerInstance() {
    return connect;
  }

  public boolean isSessionValid() {
    return this.connect != null && this.connect.isSessionValid();
  }

  /**
   * Stored status 1, 2 or 3 is eligible; 0 and -1, which covers no context or no stored value, are
   * not.
   */
  public boolean isUserEligibleVip() {
    int accountStatus = getAccountStatus();
    return (accountStatus == 1) || (accountStatus == 2) || (accountStatus == 3);
  }

  /**
   * Promotes a stored status of 1 or 2 to 3 and returns true; status 3, any other value or a null
   * context returns false without writing.
   */
  public boolean setUserStatusHasVip() {
    if(context != null) {
      boolean result = false;
      SecureSharedPreferences mPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), context);
      int accountStatus = getAccountStatus();
      if(accountStatus == 1 || accountStatus == 2) {
        mPreferences.edit().putInt("status", 3).apply();
        result = true;
      }

      return result;
    }

    return false;
  }

  public void shareDeezerPlaylist(FragmentActivity activity, String searchTerm, String mCurrentHierarchyTitle) {
    executeAsyncRequest(DeezerRequestFactory.requestPlaylist(DeezerUtils.getPlaylistId(searchTerm)),
      new ShareTrackListener(this, activity, mCurrentHierarchyTitle));
  }

  // Internal
  //==============================================================================================

  private static String accountLevelName(int accountStatus) {
    // Status 2 gives account_level_premium_plus; any value without a case, including 3, gives
    // account_level_none.
    switch (accountStatus) {
      case -1:
        return "account_level_none";

      case 0:
        return "account_level_freemium";

      case 1:
        return "account_level_premium";

      case 2:
        return "account_level_premium_plus";

      default:
        return "account_level_none";
    }
  }

  private int getAccountStatus() {
    // -1 is returned when there is no context or nothing stored under status.
    int accountStatus = -1;

    if (context != null) {
      SecureSharedPreferences mPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), context);
      accountStatus = mPreferences.getInt("status", -1);
    }

    return accountStatus;
  }

  private void updateContext(Context context) {
    // A null context is ignored, keeping the previous one.
    if (context != null) {
      this.context = context.getApplicationContext();
    }
  }

  /**
   * Same as executeAsyncRequest but builds the request from a path and parameters.
   */
  private void sendRequest(String path, Bundle params, RequestListener listener) {
    DeezerRequest request = new DeezerRequest(path, params);
    this.connect.requestAsync(request, listener);
  }

  // Listener
  // //////////////////////////////////////////////////////////////////////
  // LoginDialogListener
  // /////////////////////////////////////////////////////////////////////

  class LoginDialogListener implements DialogListener {

    /**
     * Both references are strong, so the activity is held until the login dialog reports back.
     */
    private AudioServiceConnectionListener listener;
    private FragmentActivity activity;

    private LoginDialogListener(final FragmentActivity activity, final AudioServiceConnectionListener listener) {
      this.listener = listener;
      this.activity = activity;
    }

    @Override
    public void onCancel() {
      if (listener != null) {
        listener.onError();
      }
    }

    @Override
    public void onComplete(Bundle values) {
      SessionStore mSessionStore = new SessionStore();
      // The session is saved before the profile request so a later restoreSession finds this
      // login.
      mSessionStore.save(GODeezer.this.connect, activity);

      Bundle mCurrentRequestParams = new Bundle();
      // The profile request needs no parameters; its response is handled by LoginResponseListener.
      sendRequest(DeezerUtils.getDeezerMeUrl(), mCurrentRequestParams, new LoginResponseListener(activity, listener));
    }

    @Override
    public void onException(Exception e) {
      Log.e(TAG, "LoginDialogListener onException -", e);
      Crashlytics.logException(e);
      if (listener != null) {
        listener.onError();
      }
    }
  }

  // Listener
  // //////////////////////////////////////////////////////////////////////
  // ResponseListener
  // /////////////////////////////////////////////////////////////////////

  private class LoginResponseListener implements RequestListener {
    /**
     * Held weakly so an activity closed during the request is not kept alive; later steps check it
     * before use.
     */
    private WeakReference<FragmentActivity> activityRef;
    private AudioServiceConnectionListener listener;

    public LoginResponseListener(final FragmentActivity activity, final AudioServiceConnectionListener listener) {
      activityRef = new WeakReference<>(activity);
      this.listener = listener;
    }


    private void storeUserInfo(Bundle values) {
      // Bundle.getInt gives 0 for a missing key. If the activity has been collected, nothing is
      // stored, but onComplete still dispatches the level and notifies the caller.
      int status = values.getInt("status");
      String id = values.getString("id");
      String lastname = values.getString("lastname");
      String firstname = values.getString("firstname");
      String email = values.getString("email");
      int old = values.getInt("old");

      Context mContext = activityRef.get();
      if (mContext != null) {
        SecureSharedPreferences mPreferences = new SecureSharedPreferences(GOUtils.getDeezer(), mContext);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt("status", status).apply();
        mEditor.putString("id", id).apply();
        mEditor.putString("lastname", lastname).apply();
        mEditor.putString("firstname", firstname).apply();
        mEditor.putString("email", email).apply();
        mEditor.putInt("old", old).apply();
      }
    }

    @Override
    public void onComplete(String response, Object requestId) {
      try {
        JSONObject jo = new JSONObject(response);
        Bundle values = DeezerUtils.computeJSONMe(jo);

        storeUserInfo(values);

        int status = values.getInt("status");
        // The level name comes from the numeric status, for example 1 gives account_level_premium.
        SetCustomValue action = new SetCustomValue(DEEZER_ACCOUNT_LEVEL, GODeezer.accountLevelName(status));
        // Uses the singleton's application context, so the dispatch runs even if the activity is
        // gone.
        StoreManager.Companion.from(context).getStore().dispatch(action);

        if (listener != null) {
          // The caller is told of success before the metric and broadcast, which need the activity
          // still alive.
          listener.onComplete(values);
        }

        Context mContext = activityRef.get();
        if (mContext != null) {
          // <EVENT - DEEZER>

          String fragmentName = null;
          // The metrics view name comes from the fragment in the R.id.fragment container when it
          // is a GOFragment, otherwise null is sent.
          Fragment frag = activityRef.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
          if (frag != null && frag instanceof GOFragment) {
            fragmentName = ((GOFragment) frag).getMetricsViewName();
          }
          final GOMetricsManager metricsManager = GOMetricsManager.from(mContext);
          metricsManager.sendEvent("user_deezer", "login", fragmentName, null);

          Intent intent = new Intent(ACTION_DEEZER_CHANGE_STATUS);
          intent.putExtra(DEEZER_EXTRA_CONNECT_STATUS, true);
          intent.addCategory(CATEGORY_DEEZER_STATUS);
          mContext.sendBroadcast(intent);
        }

      } catch (JSONException e) {
        // A response that cannot be parsed as JSON is logged and reported through onError.
        Crashlytics.logException(e);
        if (listener != null) {
          listener.onError();
        }
      }
    }

    @Override
    public void onException(Exception e, Object requestId) {
      // Request failures are logged and reported through onError; nothing is stored or broadcast.
      Crashlytics.logException(e);
      if (listener != null) {
        listener.onError();
      }
    }
  }
}
