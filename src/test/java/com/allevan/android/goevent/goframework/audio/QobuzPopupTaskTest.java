package com.allevan.android.goevent.goframework.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J11: when the audio service's Qobuz popup time comes, the screen is asked (local broadcast) to
 * show the Qobuz popup, and it is not asked again in this run of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QobuzPopupTaskTest {

    @Test
    public void qobuzPopupIsAskedForOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Intent> asked = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                asked.add(intent);
            }
        }, new IntentFilter(GOAudioConstants.ACTION_STREAMING_QOBUZ_POPUP));
        QobuzUtils.setIsFirstQobuzPopup(true);
        GOAudioService service = Robolectric.buildService(GOAudioService.class).create().get();

        new QobuzPopupTask(service).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, asked.size());
        assertFalse(QobuzUtils.isFirstQobuzPopup());
    }
}
