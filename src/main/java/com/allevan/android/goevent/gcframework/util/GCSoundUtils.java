package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * Short sound effects, played only while the "sounds in the app" setting (GOUtils.getSound(), on by
 * default) is on.
 */
public final class GCSoundUtils {

    public enum SoundEffect {
        QuizOK(R.raw.gc_quiz_ok),
        QuizKO(R.raw.gc_quiz_ko);

        final int resId;

        SoundEffect(int resId) {
            this.resId = resId;
        }
    }

    private GCSoundUtils() {
    }

    public static void playSound(Context context, SoundEffect effect) {
        if (!new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getBoolean(GOUtils.getSound(), true)) {
            return;
        }
        // null when the device cannot play it
        MediaPlayer player = MediaPlayer.create(context, effect.resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
