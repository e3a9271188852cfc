/*
 * Passes a token swap result on to a GOSpotifyListener: failure reports a failed connection with
 * code 0, and success starts GOSpotify.UserFetchTask.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;

final class TokenSwapCallback implements GOSpotify.TokenSwapListener {

    final Context context;
    final GOSpotifyListener playerListener;

    TokenSwapCallback(Context context, GOSpotifyListener listener) {
        this.context = context;
        this.playerListener = listener;
    }

    @Override
    public void onFailure() {
        playerListener.onConnectionFailed(0);
    }

    @Override
    public void onSwapped() {
        new GOSpotify.UserFetchTask(this.context, this.playerListener).execute();
    }

}
