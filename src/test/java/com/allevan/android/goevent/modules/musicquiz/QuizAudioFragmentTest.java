/*
 * Opens QuizAudioFragment in a GOOneFragmentActivity and hands it eight tracks through
 * onResultReceived, as a finished sync reports them. The test then clicks the welcome button and
 * advances time with AppStart.idle. It reads the fragment's mState field and its engine's current
 * question, and it reads the score view. @Before builds the screen and the audio service, and
 * @After destroys that service.
 */
package com.allevan.android.goevent.modules.musicquiz;

import static com.allevan.android.goevent.AppStart.idle;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/**
 * A question of the music quiz over a Deezer playlist whose tracks are handed to the screen;
 * the app's audio service plays them (Robolectric's MediaPlayer, 40-second tracks). A track left
 * unanswered ends its question with no points. (A whole game from the app's start:
 * AudioJobsFromStartTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuizAudioFragmentTest {

    /**
     * The same URL serves as the fragment's argument and as the source of every track.
     */
    private static final String URL = "https://www.deezer.com/playlist/1234";

    private Context context;
    private GOOneFragmentActivity activity;
    private QuizAudioFragment fragment;
    private ServiceController<GOAudioService> audioService;

    @Before
    public void openQuiz() {
        context = RuntimeEnvironment.getApplication();
        // Sound effects off: the test is about the score.
        new SecureSharedPreferences(GOUtils.SHARED_PREFS, context).edit().putBoolean(GOUtils.getSound(), false).apply();
        Bundle args = new Bundle();
        args.putString(QuizAudioFragment.ARGS_URL, URL);
        activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, QuizAudioFragment.class, args)).setup().get();
        fragment = (QuizAudioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // The audio service is only created, not started. It exists for the whole test and is
        // destroyed in stopAudio.
        audioService = Robolectric.buildService(GOAudioService.class).create();
        ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
        String[] artists = {"Aurora Lane", "The Night Owls", "Blue Harbor", "Echo Valley", "Neon Parade", "Silver Foxes", "Velvet Static", "Zephyr"};
        for (String artist : artists) {
            GOAudioTrackItem track = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeDeezerPlaylist, URL);
            track.setArtistName(artist);
            track.setTrackName(artist + " song");
            track.setTrackUrl("/music/" + artist + ".mp3");
            // Registers each track URL with a 40 000 ms duration and a 0 ms preparation delay, so
            // the shadow MediaPlayer can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getTrackUrl()), new ShadowMediaPlayer.MediaInfo(40000, 0));
            tracks.add(track);
        }
        Bundle result = new Bundle();
        // The tracks go into the result bundle under this key, passed as a parcelable list.
        result.putParcelableArrayList("com.allevan.android.goevent.service.RESULT", tracks);
        // Reports RUNNING before FINISHED, the order in which a sync reports its progress.
        fragment.onResultReceived(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);
        fragment.onResultReceived(GCSyncService.STATUS_FINISHED, result);
    }

    @After
    public void stopAudio() {
        audioService.destroy();
    }

    @Test
    public void unansweredTrackEndsTheQuestionWithNoPoints() {
        // One second after the click, mState must be 3.
        activity.findViewById(R.id.quiz_welcome_button).performClick();
        idle(1000);
        assertEquals(3, fragment.mState);

        // By 31 s after the click, which is less than a track's 40 s, mState must have moved to 4.
        idle(30000);

        assertEquals(4, fragment.mState);
        // The current question holds -1 at index 1 of its response array, and the total score
        // shows "0".
        assertEquals(-1, fragment.engine.getCurrentQuestion().getResponseTab()[1]);
        assertEquals("0", text(R.id.quiz_score_total_score));
    }

    /**
     * Looks up a view by id and reads its text; the cast fails if that view is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
