package com.allevan.android.goevent.goframework.audio.deezer;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.deezer.sdk.network.request.event.RequestListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Ends adding a mix to the user's Deezer favourites (GODeezer.addMixToFavorites): the outcome
 * goes to the metrics, and a failure is told in the same dialog as a request that cannot be sent.
 */
class AddToFavoritesListener implements RequestListener {

  final GODeezer deezer;
  final FragmentActivity activity;

  AddToFavoritesListener(GODeezer deezer, FragmentActivity activity) {
    this.deezer = deezer;
    this.activity = activity;
  }

  @Override
  public void onComplete(String response, Object requestId) {
    GOMetricsManager.from(deezer.context).sendEvent("partner", "deezer", "/addmixtofavorites", null);
  }

  @Override
  public void onException(Exception exception, Object requestId) {
    GOMetricsManager.from(deezer.context).sendEvent("partner", "deezer", "/addmixtofavorites", 1L);
    final GOTextManager textManager = GOTextManager.from(deezer.context);

    new AlertDialog.Builder(activity).setTitle(textManager.getString(112))
      .setMessage(textManager.getString(502330))
      .setNeutralButton(textManager.getString(100), null)
      .show();
  }
}
