/*
 * Loads an audio track list for a URL in the background and reports the outcome to an optional
 * ResultReceiver taken from the intent. onHandleIntent sends STATUS_RUNNING, asks the subclass's
 * getGCAudioTrackItems for the tracks, then sends STATUS_FINISHED with the list under RESULT. Any
 * Throwable is logged, turned into a STATUS_ERROR bundle by the sendErrorToReceiver overloads, and
 * reported to metrics.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.ArrayList;

public abstract class AbstractAudioPlaylistService extends GCSyncService {

	/**
	 * Extra key for the playlist URL; AudioUtils.getSyncingIntent sets it on every intent it
	 * builds.
	 */
	public static final String EXTRA_URL = "com.allevan.android.goevent.service.URL";
	/**
	 * Key of the track list in the STATUS_FINISHED bundle.
	 */
	public static final String RESULT = "com.allevan.android.goevent.service.RESULT";

	private static final String TAG = "AbstractAudioPlaylistService";

	public AbstractAudioPlaylistService(String name) {
		super(name);
	}

    /**
     * Default for subclasses: no URL needs a login.
     */
    protected boolean isLoginRequired(String url) {
		return false;
	}
    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is optional, and every send below checks for null, so the load still runs
        // when nobody listens.
        final ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

		if (receiver != null) {
			receiver.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);
		}

		try {
			final String url = intent.getStringExtra(EXTRA_URL);
            // If the intent has no EXTRA_URL, the subclass receives null.
            final ArrayList<GOAudioTrackItem> audioTracks = getGCAudioTrackItems(url);

			/* Update UI: Service is finished, send result */
			if (receiver != null) {
				final Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(RESULT, audioTracks);

				receiver.send(GCSyncService.STATUS_FINISHED, bundle);
			}
		} catch (final Throwable t) {
			if (receiver != null) {
				Log.e(TAG, "An error occured while retrieving podcasts", t);

				sendErrorToReceiver(receiver, t);
			}

            // The exception metric is sent even when there is no receiver.
            GOMetricsManager.from(this).sendException("AbstractAudioPlaylistService Service - error - " + t.getMessage(), false);
		}
	}

	protected void sendErrorToReceiver(final ResultReceiver receiver, final Throwable t) {
		// An AudioPlayerException supplies its own code, title and subtitle. Any other error
		// passes -1 and nulls, so the overload below fills in the defaults.
		if (t instanceof AudioPlayerException) {
			final AudioPlayerException exception = (AudioPlayerException) t;
			sendErrorToReceiver(receiver, t.getMessage(), exception.getErrorCode(), exception.getErrorTitle(getApplicationContext()), exception.getErrorSubtitle(getApplicationContext()));
		} else {
			sendErrorToReceiver(receiver, t.getMessage(), -1, null, null);
		}
	}

	/**
	 * An errorCode of -1 means there is no code, so ERROR_ID is left out. A null title or subtitle
	 * is replaced by a default string from GOTextManager.
	 */
	protected void sendErrorToReceiver(final ResultReceiver receiver, final String errorDescription, final int errorCode, final String errorTitle, final String errorSubtitle) {
		final Bundle bundle ;

		if (receiver != null) {
			bundle = new Bundle();

			bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", errorDescription);

			if (errorCode != -1) {
				bundle.putInt("com.allevan.android.goevent.util.GCSyncService.ERROR_ID", errorCode);
			}

			bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", (errorTitle == null ? GOTextManager.from(this).getString(101105) : errorTitle));
			bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", (errorSubtitle == null ? GOTextManager.from(this).getString(101106) : errorSubtitle));

			receiver.send(GCSyncService.STATUS_ERROR, bundle);
		}
	}

	public abstract ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception;

}
