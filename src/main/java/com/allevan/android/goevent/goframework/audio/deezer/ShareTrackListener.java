/*
 * Turns the JSON answer of a Deezer playlist request into a plain-text share chooser, with the
 * playlist title as subject and its share or plain link as text, then records a partner metrics
 * event under the given hierarchy title. A response that does not parse as JSON goes to
 * onException, which logs it and reports it to Crashlytics.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.deezer.sdk.network.request.event.RequestListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the Deezer playlist asked for by GODeezer.shareDeezerPlaylist: its title and link go to
 * the apps that share text.
 */
class ShareTrackListener implements RequestListener {

  private static final String TAG = "ShareTrackListener";

  final GODeezer deezer;
  final FragmentActivity activity;
  final String hierarchyTitle;

  ShareTrackListener(GODeezer deezer, FragmentActivity activity, String hierarchyTitle) {
    this.deezer = deezer;
    this.activity = activity;
    this.hierarchyTitle = hierarchyTitle;
  }

  @Override
  public void onComplete(String response, Object requestId) {
    try {
      JSONObject playlist = new JSONObject(response);
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_SUBJECT, playlist.optString("title"));
      // The "share" field wins; without it the "link" field is used, and without both the text is
      // empty.
      intent.putExtra(Intent.EXTRA_TEXT, playlist.optString("share", playlist.optString("link")));
      activity.startActivity(Intent.createChooser(intent, null));

      // Sent only once the chooser has started, so a failed parse records no share event.
      GOMetricsManager.from(deezer.context).sendEvent("partner", "deezer", "/share/".concat(hierarchyTitle), null);
    } catch (JSONException e) {
      onException(e, requestId);
    }
  }

  @Override
  public void onException(Exception exception, Object requestId) {
    Log.e(TAG, "Playlist request failed", exception);
    Crashlytics.logException(exception);
  }
}
