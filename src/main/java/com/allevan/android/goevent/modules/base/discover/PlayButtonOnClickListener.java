/*
 * Handles a tap on a cell's play button, tracking the playing cell in the adapter's
 * playingCellPosition. A tap on the playing cell sets its button to idle and asks the listener to
 * toggle the current playback. A tap on another cell idles the old one, marks the new one as
 * waiting, records its position and asks the listener to start its audio. The tag holds the cell's
 * index in adapter.models, and that model must be a CellModel.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.view.View;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;

class PlayButtonOnClickListener implements View.OnClickListener {
	final DiscoverAdapter adapter;

	PlayButtonOnClickListener(DiscoverAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		Integer tag = (Integer) view.getTag();

		if (adapter.playingCellPosition != null) {
			// Both are Integer objects, so equals compares their values rather than their
			// identity.
			if (adapter.playingCellPosition.equals(tag)) {
				adapter.setCellPlayerButtonStatus(adapter.playingCellPosition, GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE);

				if (adapter.playButtonListener != null) {
					adapter.playButtonListener.onToggleCurrent();
				}
			} else {
				adapter.setCellPlayerButtonStatus(adapter.playingCellPosition, GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE);
				adapter.setCellPlayerButtonStatus(tag, GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING);
				adapter.playingCellPosition = tag;

				if (adapter.playButtonListener != null) {
					adapter.playButtonListener.onStartNew(((CellModel) adapter.models.get(adapter.playingCellPosition)));
				}
			}
		} else {
			adapter.setCellPlayerButtonStatus(tag, GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING);
			adapter.playingCellPosition = tag;

			if (adapter.playButtonListener != null) {
				adapter.playButtonListener.onStartNew(((CellModel) adapter.models.get(adapter.playingCellPosition)));
			}
		}
	}
}
