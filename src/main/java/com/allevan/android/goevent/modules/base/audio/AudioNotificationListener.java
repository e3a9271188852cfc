package com.allevan.android.goevent.modules.base.audio;

/**
 * Told of the audio service's broadcasts while its AudioLifecycleObserver is started.
 */
public interface AudioNotificationListener {

	/**
	 * One of GOAudioConstants.AudioStatus.
	 */
	void onAudioStatusChanged(int status);

	/**
	 * Position in the current track, in milliseconds.
	 */
	void onAudioStatusProgress(int progress);
}
