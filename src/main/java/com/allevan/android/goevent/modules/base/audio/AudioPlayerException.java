package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Thrown by a playlist service when a URL cannot be loaded for a known reason (e.g. a streaming
 * account must be connected). It carries an error code and the ids of the texts the player shows;
 * AbstractAudioPlaylistService hands them to the screen.
 */
public class AudioPlayerException extends Exception {

	private final int errorCode;
	private final int errorTitleId;
	private final int errorSubtitleId;

	public AudioPlayerException(final String message, final int errorCode, final int errorTitleId, final int errorSubtitleId) {
		super(message);
		this.errorCode = errorCode;
		this.errorTitleId = errorTitleId;
		this.errorSubtitleId = errorSubtitleId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorTitle(final Context context) {
		return GOTextManager.from(context).getString(errorTitleId);
	}

	public String getErrorSubtitle(final Context context) {
		return GOTextManager.from(context).getString(errorSubtitleId);
	}
}
