/*
 * Runs GONativePlayer's periodic work on its looper thread using two message codes: one launches a
 * LiveInfoTask and one reports the playback position. Each case reposts its own code after a
 * delay, forming a loop that lasts until the player's stopUpdates removes the messages or the
 * case's condition fails. It reads the player's current item, listener and media player directly.
 */
package com.allevan.android.goevent.goframework.audio.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;

class PlayerHandler extends Handler {

  final GONativePlayer player;

  PlayerHandler(final GONativePlayer player) {
    super();
    this.player = player;
  }

  @Override
  public void handleMessage(Message msg) {

    switch (msg.what) {
      case 65261: { // live info polling
        // An empty extra URL skips the task and the repost, so live polling ends for this item.
        if (!TextUtils.isEmpty(player.mCurrentItem.getExtraURL())) {
          GONativePlayer.LiveInfoTask liveInfoTask = new GONativePlayer.LiveInfoTask(player.mListener, player.mCurrentItem);
          liveInfoTask.execute((Void) null); // doInBackground needs one parameter; the URL comes from the track
          sendEmptyMessageDelayed(65261, GONativePlayer.LIVE_POLL_DELAY);
        }
      }
      break;

      case 291: { // progress polling
        // Once release has nulled the player nothing is reposted, which ends the progress loop.
        if (player.mediaPlayer != null) {
          long nowPosition = player.mediaPlayer.getCurrentPosition();

          // Report the current playback position
          Bundle bundle = new Bundle();
          // The position in milliseconds goes under the PROGRESS key of the bundle sent with the
          // progress status.
          bundle.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", (int) nowPosition);
          player.notifyService(GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS, player.mCurrentItem.getSessionId(), bundle);

          sendEmptyMessageDelayed(291, GONativePlayer.PROGRESS_DELAY);
        }
      }
      break;
    }
  }
}
