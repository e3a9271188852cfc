/*
 * Passes playback-state changes from the player to the discover adapter so that the playing cell's
 * button follows them; null data and any other action are ignored.
 */
package com.allevan.android.goevent.modules.base.discover;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.allevan.android.goevent.modules.base.audio.player.PlayerState;

class PlayerStateObserver implements Observer<PlayerState> {
	final DiscoverFragment fragment;

	PlayerStateObserver(DiscoverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onChanged(@Nullable PlayerState data) {
		if (data != null && "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(data.getAction())) {
			fragment.adapter.setPlayingCellPlayerButtonState(data.getStatus());
		}
	}
}
