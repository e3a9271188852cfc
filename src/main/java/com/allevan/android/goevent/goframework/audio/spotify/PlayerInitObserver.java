/*
 * Completes GOSpotifyPlayer setup when the SDK finishes initialising the player asynchronously,
 * and reports an error for the item being started if initialisation fails.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.spotify.sdk.android.player.SpotifyPlayer;

class PlayerInitObserver implements SpotifyPlayer.InitializationObserver {

    final GOSpotifyPlayer player;
    final Context context;
    final GOAudioTrackItem item;

    PlayerInitObserver(GOSpotifyPlayer player, Context context, GOAudioTrackItem item){
        this.player = player; this.context = context; this.item = item;
    }

    @Override
    public void onInitialized(SpotifyPlayer spotifyPlayer) {
        // The field is assigned first because the following calls go through it; connectivity is
        // taken from the current network before the callbacks are registered.
        this.player.spotifyPlayer = spotifyPlayer;
        this.player.spotifyPlayer.setConnectivityStatus(player, player.getConnectivity(this.context));
        this.player.spotifyPlayer.addNotificationCallback(player);
        this.player.spotifyPlayer.addConnectionStateCallback(player);
    }

    @Override
    public void onError(Throwable throwable) {
        // Uses the item captured at construction, not the player's current item.
        player.notifyService(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, item.getSessionId());
    }

}
