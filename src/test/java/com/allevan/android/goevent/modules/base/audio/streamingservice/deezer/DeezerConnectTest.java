package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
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
 * J41: the Deezer button connects the user's Deezer account (sign-in, then the user's profile from
 * the Deezer API is kept); disconnecting forgets it. Without Deezer's sign-in the button reports an
 * error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeezerConnectTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    private final Bundle completed = new Bundle();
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
    public void connectKeepsTheUserThenDisconnectForgetsIt() throws Exception {
        DeezerConnect.setTestSession("token-1");
        rule.server.publishDeezerUser("token-1", 5, "Ann", "Lee", "ann@example.org", 1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeDeezerPlaylist, listener).onClick(null);
        for (int i = 0; i < 100 && completed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Ann", completed.getString("firstname"));
        assertEquals("Ann", new SecureSharedPreferences(GOUtils.getDeezer(), activity).getString("firstname", null));
        assertTrue(AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeDeezerPlaylist));
        assertNotNull(AudioUtils.getStreamingServiceImageId(activity, AudioType.AudioTypeDeezerPlaylist));

        GODeezer.from(activity).disconnectFromDeezer(activity);
        assertFalse(AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeDeezerPlaylist));
    }

    @Test
    public void connectWithoutDeezerReportsAnError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeDeezerPlaylist, listener).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors);
        assertFalse(AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeDeezerPlaylist));
    }
}
