/*
 * Builds a bare FragmentActivity, clicks the listener AudioUtils returns for the Deezer playlist
 * type, and counts the callbacks it sends. With no Deezer session set, one error and no connection
 * are expected. Teardown clears the Deezer test session, the Deezer singleton and the user
 * session, so nothing carries into the next test.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.deezer.sdk.network.connect.DeezerConnect;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Error path: without Deezer's sign-in the Deezer button reports an error and nothing is
 * connected. (Connecting and disconnecting from the app's start: AudioJobsFromStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerConnectTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    /**
     * Values from onComplete collect here; the test checks only the error count.
     */
    private final Bundle completed = new Bundle();
    /**
     * Incremented by onError each time it is called; the test needs it to end at exactly 1.
     */
    private int errors;

    private final AudioServiceConnectionListener listener = new AudioServiceConnectionListener() {
        @Override
        public void onComplete(Bundle values) {
            completed.putAll(values);
        }

        @Override
        public void onError() {
            errors++;
        }
    };

    @After
    public void tearDown() {
        DeezerConnect.setTestSession(null);
        GODeezer.clear();
        GOUserSession.clear();
    }

    @Test
    public void connectWithoutDeezerReportsAnError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The listener is driven without a real button, so onClick gets null for the view.
        AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeDeezerPlaylist, listener).onClick(null);
        // Runs the work the click posted to the main looper, so the error callback has fired
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors);
        assertFalse(AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeDeezerPlaylist));
    }
}
