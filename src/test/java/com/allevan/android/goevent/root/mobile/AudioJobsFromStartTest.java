package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launch;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static com.allevan.android.goevent.AppStart.prefs;
import static com.allevan.android.goevent.AppStart.sqlDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsListFragment;
import com.allevan.android.goevent.modules.musicquiz.FormContestFragment;
import com.allevan.android.goevent.stubs.server.LocalServer;
import com.deezer.sdk.network.connect.DeezerConnect;
import com.spotify.sdk.android.player.Spotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The audio jobs as a user reaches them from the app's start (GoeventApplication, then the
 * launcher activity): the audio service's queue, the streaming services, their partner popups,
 * the music quiz and the music recommender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioJobsFromStartTest {

    private static final String[] ARTISTS = {"Aurora Lane", "The Night Owls", "Blue Harbor", "Echo Valley", "Neon Parade", "Silver Foxes", "Velvet Static", "Zephyr"};

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    private ServiceController<GOAudioService> audioService;

    /** Starts the manifest's content providers, as Android does at start; the audio service runs. */
    @Before
    public void setUp() throws Exception {
        AppStart.startContentProviders();
        audioService = Robolectric.buildService(GOAudioService.class).create();
    }

    @After
    public void tearDown() {
        audioService.destroy();
        GOAudioManager.clear();
        DeezerConnect.setTestSession(null);
        Spotify.setTestSession(null);
        GODeezer.clear();
        GOUserSession.clear();
        QobuzUtils.setIsFirstQobuzPopup(true);
    }

    /** Tracks of the given length (s), published on the stand-in API; their files play for that long. */
    private static List<LocalServer.Track> tracks(int count, int seconds) {
        List<LocalServer.Track> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String audio = "http://audio.example/" + seconds + "/" + i + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
            tracks.add(new LocalServer.Track(100 + i, ARTISTS[i % ARTISTS.length] + " song", ARTISTS[i % ARTISTS.length], "Live", seconds,
                    "http://img.example/" + i + ".png", audio));
        }
        return tracks;
    }

    /** Launches the app with the feature as the home screen (a newer home row than AppStart's). */
    private static MainMobileActivity launchWithHome(String feature) {
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
                "INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)",
                new Object[] {sqlDate(System.currentTimeMillis() - 1800000), feature});
        return launch(null, true).get();
    }

    private static GOAudioManager audioManager() {
        return GOAudioManager.from(RuntimeEnvironment.getApplication());
    }

    private static String text(Dialog screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The audio service, a Deezer radio and the menu-bar player button: with nothing played
     * yet, the button's popup player opens the full player on the sample's festival radio (a
     * Deezer radio), which plays the radio's tracks from the Deezer API in turn; both players show
     * the track, its state and its progress; the button stays on the next screen.
     */
    @Test
    public void radioFromThePlayerButtonPlaysTheRadiosTracksInTurn() throws Exception {
        localServer.server.publishPlaylist("deezer", "radio", "37151", "Festival radio", tracks(2, 3));
        MainMobileActivity activity = launchHome();

        ImageView playerButton = ReflectionHelpers.getField(activity, "playerButton");
        playerButton.performClick();
        View miniPlayer = activity.findViewById(R.id.popup_audio_player);
        assertTrue(miniPlayer.isShown());
        miniPlayer.findViewById(R.id.player_bottom_open).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        GOBlurModalOneFragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, opened).setup().get();
        LocalServerRule.runStartedServices();
        idle(1500);

        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager().getPlayerStatus());
        assertEquals("Aurora Lane song", text(player, R.id.player_full_title));
        assertEquals("Aurora Lane song", text(miniPlayer, R.id.player_bottom_title));
        assertTrue(((ProgressBar) player.findViewById(R.id.player_full_progress)).getProgress() > 0);
        assertTrue(((ProgressBar) miniPlayer.findViewById(R.id.player_bottom_progress)).getProgress() > 0);
        activity.findViewById(R.id.left_drawer).findViewWithTag("discover").performClick();
        assertTrue(playerButton.isShown());

        idle(3000);
        assertEquals(1, audioManager().getPosition());
        assertEquals("The Night Owls song", text(player, R.id.player_full_title));
        assertEquals("The Night Owls song", text(miniPlayer, R.id.player_bottom_title));
        idle(3000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, audioManager().getPlayerStatus());
    }

    /**
     * The play button of a Discover cell loads and plays the playlist of its artist's link,
     * whichever streaming service's link it is, from that service's API. Then the full player's
     * Deezer bar connects the Deezer account (the bar goes), and the settings' Deezer row, with the
     * Deezer logo, disconnects it (the row goes).
     */
    @Test
    public void discoverPlaysEachServicesLinkThenDeezerConnectsAndDisconnects() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GOSpotify.getPreferences(app).edit().putString(GOUtils.getSpotifyAccessToken(), "token")
                .putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 3600000L).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/1.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        String[][] links = {
                {"spotify", "album", "4aawyAB", "https://open.spotify.com/album/4aawyAB"},
                {"tidal", "album", "77", "https://listen.tidal.com/album/77"},
                {"applemusic", "album", "1440857781", "https://music.apple.com/fr/album/live/1440857781"},
                {"qobuz", "album", "0060253780968", "https://open.qobuz.com/album/0060253780968"},
                {"soundcloud", "playlist", "https://soundcloud.com/theband/sets/live", "https://soundcloud.com/theband/sets/live"},
                {"deezer", "playlist", "42", "https://www.deezer.com/playlist/42"},
                {"deezer", "radio", "37151", "https://www.deezer.com/radio-37151"}};
        MainMobileActivity activity = launchHome();
        View miniPlayer = activity.findViewById(R.id.bottom_player);

        for (String[] link : links) {
            localServer.server.publishPlaylist(link[0], link[1], link[2], "Live", List.of(new LocalServer.Track(1, link[0] + " opening",
                    "The Band", "Live", 600, "http://img.example/1.png", "http://audio.example/1.mp3")));
            // The Night Owls (show 7, on air) get the link; Discover opens anew from the left menu.
            GOSQLiteProvider.getInstance(app).getDatabase().execSQL("UPDATE Artists SET link1 = ? WHERE _id = 2", new Object[] {link[3]});
            activity.findViewById(R.id.left_drawer).findViewWithTag("network").performClick();
            idle(1000);
            activity.findViewById(R.id.left_drawer).findViewWithTag("discover").performClick();
            idle(1000);
            Fragment discover = current(activity);
            waitFor(() -> playButton(discover, link[3]) != null);
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            playButton(discover, link[3]).performClick();
            LocalServerRule.runStartedServices();
            idle(1000);
            assertEquals(link[0] + " opening", audioManager().getCurrentTrack().getTrackName());
            assertEquals(link[0] + " opening", text(miniPlayer, R.id.player_bottom_title));
            assertEquals(View.GONE, miniPlayer.findViewById(R.id.player_bottom_waiting).getVisibility());
        }

        shadowOf(activity).clearNextStartedActivities();
        miniPlayer.findViewById(R.id.player_bottom_open).performClick();
        GOBlurModalOneFragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LocalServerRule.runStartedServices();
        idle(1000);
        View deezerBar = player.findViewById(R.id.player_full_service_bar);
        assertEquals(View.VISIBLE, deezerBar.getVisibility());
        DeezerConnect.setTestSession("token-1");
        localServer.server.publishDeezerUser("token-1", 5, "Ann", "Lee", "ann@example.org", 1);
        player.findViewById(R.id.player_full_connect).performClick();
        waitFor(() -> deezerBar.getVisibility() == View.GONE);

        activity.showRightMenu();
        idle(1000);
        activity.findViewById(R.id.right_drawer).findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1000);
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        Preference deezerRow = list.findPreference(settings.getString(R.string.pref_deezer));
        assertNotNull(deezerRow.getIcon());
        deezerRow.performClick();
        assertNull(deezerRow.getParent());
        assertFalse(AudioUtils.isStreamingServiceConnected(settings, GOAudioConstants.AudioType.AudioTypeDeezerPlaylist));
    }

    /**
     * A Discover cell's Spotify playlist opens the full player, which lists the playlist;
     * a tapped track plays with its progress, the share button hands its link to Facebook's share
     * screen, and a downward fling closes the player.
     */
    @Test
    public void fullPlayerFromDiscoverPlaysATappedTrackSharesAndClosesOnAFling() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GOSpotify.getPreferences(app).edit().putString(GOUtils.getSpotifyAccessToken(), "token")
                .putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 3600000L).commit();
        Spotify.setTestSession("token");
        localServer.server.publishPlaylist("spotify", "playlist", "37i9dQ", "Live", tracks(2, 60));
        String link = "https://open.spotify.com/playlist/37i9dQ";
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("UPDATE Artists SET link1 = ? WHERE _id = 2", new Object[] {link});
        MainMobileActivity activity = launchWithHome("discover");
        Fragment discover = current(activity);
        waitFor(() -> playButton(discover, link) != null);
        playButton(discover, link).performClick();
        GOBlurModalOneFragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LocalServerRule.runStartedServices();
        idle(1000);

        ListView playlist = player.findViewById(R.id.player_full_playlist);
        assertEquals(2, playlist.getAdapter().getCount());
        playlist.performItemClick(null, 1, 1);
        idle(3000);
        assertEquals("The Night Owls song", text(player, R.id.player_full_title));
        assertTrue(((ProgressBar) player.findViewById(R.id.player_full_progress)).getProgress() > 0);

        // Android grants INTERNET (a normal permission) at install; Facebook's share dialog checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        player.findViewById(R.id.player_full_share).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", share.getComponent().getClassName());
        assertEquals("https://open.spotify.com/track/101", share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));

        View root = ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 600, 0));
        assertTrue(player.isFinishing());
    }

    /** A live stream has no artist or track name until its live info comes; the audio manager plays it. */
    @Test
    public void liveStreamWithoutNamesPlays() {
        String stream = "http://radio.example/live.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
        GOAudioTrackItem live = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeLive, stream);
        live.setTrackUrl(stream);

        audioManager().playItem(live, null);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_WAITING, audioManager().getPlayerStatus());
    }

    /**
     * A Spotify track stopped by a short loss of the audio focus (a call) plays again when the
     * focus comes back.
     */
    @Test
    public void spotifyTrackPlaysAgainAfterAShortFocusLoss() {
        GOSpotify.getPreferences(RuntimeEnvironment.getApplication()).edit().putString(GOUtils.getSpotifyAccessToken(), "token")
                .putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 3600000L).commit();
        Spotify.setTestSession("token");
        GOAudioTrackItem track = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify, "https://open.spotify.com/track/101");
        track.setArtistName("Aurora Lane");
        track.setTrackName("Aurora Lane song");
        track.setTrackUrl("spotify:track:101");
        AudioManager.OnAudioFocusChangeListener focus = playThenLoseTheFocusShortly(track);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager().getPlayerStatus());
    }

    /** A short loss of the audio focus (a call) stops what plays; it plays again when the focus comes back. */
    @Test
    public void playbackResumesWhenTheFocusComesBackAfterAShortLoss() {
        LocalServer.Track track = tracks(1, 60).get(0);
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, track.audioUrl);
        item.setArtistName(track.artist);
        item.setTrackName(track.title);
        item.setTrackUrl(track.audioUrl);
        AudioManager.OnAudioFocusChangeListener focus = playThenLoseTheFocusShortly(item);
        // The system gives the focus back only to a listener that has not abandoned it.
        AudioManager system = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertNotEquals(focus, shadowOf(system).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager().getPlayerStatus());
    }

    /**
     * Plays item, then hands the focus listener the service registered a short loss of the focus
     * (a call): what plays stops. Returns that listener.
     */
    private static AudioManager.OnAudioFocusChangeListener playThenLoseTheFocusShortly(GOAudioTrackItem item) {
        audioManager().playItem(item, null);
        idle(1000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager().getPlayerStatus());
        AudioManager system = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(system).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(1000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, audioManager().getPlayerStatus());
        return focus;
    }

    /** The play button of The Night Owls' cell in the Discover grid once the cell has the link; else null. */
    private static View playButton(Fragment discover, String link) {
        RecyclerView grid = discover.getView().findViewById(R.id.grid);
        List<?> models = ReflectionHelpers.getField(grid.getAdapter(), "models");
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i) instanceof CellModel && "The Night Owls".equals(((CellModel) models.get(i)).title)
                    && link.equals(((CellModel) models.get(i)).audioUrl)) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 4000);
                return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.discover_cell_player_button);
            }
        }
        return null;
    }

    /**
     * When the audio service asks (its popup timers, run at once here), the Qobuz popup shows
     * on the main screen and its button opens the partner's link; the Deezer popup shows, and a
     * tap on it connects the Deezer account, then offers the Deezer app.
     */
    @Test
    public void partnerPopupsShowWhenTheAudioServiceAsks() throws Exception {
        MainMobileActivity activity = launchHome();
        assertEquals(View.INVISIBLE, activity.streamingPopupView.getVisibility());

        askFromTheAudioService("QobuzPopupTask");
        assertEquals(View.VISIBLE, activity.streamingPopupView.getVisibility());
        activity.findViewById(R.id.streaming_popup_button).performClick();
        assertEquals(View.INVISIBLE, activity.streamingPopupView.getVisibility());
        assertEquals("http://localhost/qobuz", shadowOf(activity).getNextStartedActivity().getDataString());

        DeezerConnect.setTestSession("token-1");
        localServer.server.publishDeezerUser("token-1", 5, "Ann", "Lee", "ann@example.org", 1);
        askFromTheAudioService("DeezerPopupTask");
        PopupWindow deezer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(deezer.isShowing());
        assertTrue(prefs().getBoolean(GOUtils.getDeezerPopupShown(), false));
        deezer.getContentView().performClick();
        waitFor(() -> !deezer.isShowing());
        assertEquals("Ann", new SecureSharedPreferences(GOUtils.getDeezer(), activity).getString("firstname", null));
        Dialog install = ShadowDialog.getLatestDialog();
        assertTrue(install.isShowing());
        assertEquals(GOTextManager.from(activity).getString(502310), text(install, android.R.id.message));
    }

    /** Runs the audio service's popup task at once, as its timer does after a while of listening. */
    private void askFromTheAudioService(String task) throws Exception {
        ((Runnable) ReflectionHelpers.callConstructor(Class.forName("com.allevan.android.goevent.goframework.audio." + task),
                ReflectionHelpers.ClassParameter.from(GOAudioService.class, audioService.get()))).run();
        idle(100);
    }

    /**
     * The workshop's description links to the quiz on a Deezer playlist; six right answers
     * give the score, kept as the best score; the contest form gets it; a retry with wrong answers
     * scores nothing and leaves the best score.
     */
    @Test
    public void quizFromTheWorkshopsLinkScoresSixQuestionsAndKeepsTheBest() throws Exception {
        localServer.server.publishPlaylist("deezer", "playlist", "42", "Quiz", tracks(8, 40));
        prefs().edit().putBoolean(GOUtils.getSound(), false).apply();
        MainMobileActivity activity = launchWithHome("events");

        ListView events = loadedList(current(activity).getView());
        for (int i = 1; i < events.getAdapter().getCount(); i++) {
            Object event = events.getAdapter().getItem(i);
            if (event instanceof GODatabaseHashMap && ((GODatabaseHashMap) event).getInt("Id") == 2) {
                events.performItemClick(null, i, i);
            }
        }
        idle(1000);
        assertEquals("Songwriting Workshop", text(current(activity).getView(), R.id.title_text_view));
        TextView description = current(activity).getView().findViewById(R.id.description_text_view);
        Spanned html = (Spanned) description.getText();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        html.getSpans(0, html.length(), ClickableSpan.class)[0].onClick(description);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        GOOneFragmentActivity quiz = Robolectric.buildActivity(GOOneFragmentActivity.class, opened).setup().get();
        LocalServerRule.runStartedServices();
        idle(1000);

        int score = playQuiz(quiz, true);
        assertTrue(score > 0);
        assertEquals(String.valueOf(score), text(quiz, R.id.game_your_score_value));
        assertEquals(score, prefs().getInt(GOUtils.getAudioQuizBestScore(), -1));

        quiz.findViewById(R.id.game_contest).performClick();
        Intent form = shadowOf(quiz).getNextStartedActivity();
        assertEquals(FormContestFragment.class.getName(), form.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals(score, form.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getInt(FormContestFragment.ARGS_SCORE));

        quiz.findViewById(R.id.game_retry).performClick();
        assertEquals(0, playQuiz(quiz, false));
        assertEquals(score, prefs().getInt(GOUtils.getAudioQuizBestScore(), -1));
        assertTrue(text(quiz, R.id.game_your_best_score).contains(String.valueOf(score)));
    }

    /**
     * Starts a game and answers its six questions, each with the artist of the track that plays
     * (or another); the countdown runs while a track plays. Returns the score shown.
     */
    private static int playQuiz(GOOneFragmentActivity quiz, boolean right) {
        quiz.findViewById(R.id.quiz_welcome_button).performClick();
        int[] cards = {R.id.artist_1, R.id.artist_2, R.id.artist_3, R.id.artist_4};
        for (int question = 0; question < 6; question++) {
            idle(3000);
            String countdown = text(quiz, R.id.quiz_countdown);
            idle(1000);
            assertNotEquals(countdown, text(quiz, R.id.quiz_countdown));
            String playing = audioManager().getCurrentTrack().getArtistName();
            View answer = null;
            for (int card : cards) {
                if (playing.equals(text(quiz.findViewById(card), R.id.artist_name)) == right) {
                    answer = quiz.findViewById(card);
                }
            }
            answer.performClick();
            quiz.findViewById(R.id.quiz_next).performClick();
        }
        return Integer.parseInt(text(quiz, R.id.game_your_score_value));
    }

    /**
     * The right menu's button opens the recommender; with the favourites as source, the
     * analysis gets the local server's recommendations, listed; the same button later shows these
     * results again.
     */
    @Test
    public void recommenderFromTheRightMenuListsResultsThenShowsThemAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Show 7 is The Night Owls (rock).
        GOFavoriteManager.from(app).edit().addBaseObject(GOUtils.BaseType.SHOW, 7, "The Night Owls").commit();
        MainMobileActivity activity = launchHome();

        GOOneFragmentActivity recommender = openRecommender(activity);
        assertTrue(((CheckBox) recommender.findViewById(R.id.check_favorites)).isChecked());
        ((CheckBox) recommender.findViewById(R.id.check_facebook)).setChecked(false);
        recommender.findViewById(R.id.btn_mr).performClick();
        recommender.findViewById(R.id.btn_mr).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        LocalServerRule.runStartedServices();
        waitFor(() -> recommender.findViewById(android.R.id.list) != null);
        List<String> results = listed(recommender);
        assertTrue(results.containsAll(List.of("Blue Harbor", "Silver Foxes")));
        assertFalse(results.contains("The Night Owls"));

        assertEquals(results, listed(openRecommender(activity)));
    }

    /** Taps the recommender's button in the right menu; the screen it opens. */
    private static GOOneFragmentActivity openRecommender(MainMobileActivity activity) {
        activity.showRightMenu();
        idle(1000);
        ArrayList<View> buttons = new ArrayList<>();
        activity.findViewById(R.id.right_drawer).findViewsWithText(buttons, "Music recommendations", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        GOOneFragmentActivity opened = Robolectric.buildActivity(GOOneFragmentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1000);
        return opened;
    }

    private static List<String> listed(GOOneFragmentActivity screen) {
        ListView list = loadedList(screen);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return shown;
    }

    /** Lets time pass for background work and the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
