package com.allevan.android.goevent.goframework.audio;

import android.content.Context;
import android.os.Bundle;

public abstract class GOAbstractAudioPlayer {

    /**
     * Starts idle and changes only through notifyService.
     */
    private int status = GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
    public GOAudioPlayerListener mListener;
    public GOAudioTrackItem mCurrentItem;

    /**
     * Method which initialize the player with the audio track item.
     * @param context context
     * @param item track item
     * @throws Exception in case of error
     */
    public abstract void play( Context context, GOAudioTrackItem item ) throws Exception;

    /**
     * Method which resume the player.
     */
    public abstract void resume();

    /**
     * Method which pause the player.
     */
    public abstract void pause();

    /**
     * Method which release the player.
     */
    public abstract void release();

    /**
     * Return true if the player is currently playing, else false.
     * @return status of playing is true
     */
    public abstract boolean isPlaying();


    /**
     * Return true if the player is currently waiting for a resume action,
     * else false.
     * @return status of pause
     */
    public abstract boolean isHandlingPause();

    public int getPlayerStatus() { return status; }

    public void notifyService( int status, int sessionId ){
        // Passes Bundle.EMPTY so listeners always receive a non-null extras bundle.
        notifyService( status, sessionId, Bundle.EMPTY );
    }

    public void setCurrentItem(GOAudioTrackItem item) {
        mCurrentItem = item;
    }

    public void setListener(GOAudioPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Method used to notify the listener whenever an audio status changed.
     * @param status new audio status
     * @param sessionId id of the currently played item
     * @param extras bundle containing extra data
     */
    public void notifyService( int status, int sessionId, Bundle extras ){
        // End of track is stored as idle, and progress leaves the stored status alone. So
        // getPlayerStatus never returns a progress or end-of-track value.
        if (status == GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_END_OF_TRACK) {
            this.status = GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE;
        }
        else if (status != GOAudioConstants.AudioStatusExtended.AUDIO_STATUS_PROGRESS) {
            this.status = status;
        }
        // The listener is told of every status, including progress, and must have been set through
        // setListener first.
        mListener.onGCAudioPlayerAudioStateChanged( status, sessionId, extras );
    }
}
