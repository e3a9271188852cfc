/*
 * Runs a four-choice audio quiz screen on top of an audio player fragment. The track provider is
 * resolved from the URL argument. When the base class delivers loaded track data during loading, a
 * QuizAudioEngine is built over it, and it reports question readiness, playback progress, end of
 * track and failures back through the listener callbacks here. Most screen changes go through
 * showState, which records an integer state in mState and toggles the welcome, countdown,
 * answer-card, score and final-score views; mState survives view recreation, so onCreateView
 * replays it. Card clicks are scored by the engine and revealed with ribbons, sound and vibration,
 * and the final state stores a best score and sends one completion metric per game.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSoundUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.audio.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData;
import com.allevan.android.goevent.modules.musicquiz.engine.QuizAudioEngine;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements QuestionListener so the engine can push question lifecycle events (ready, progress,
 * done, failed, end of track) into this fragment once onShowData registers it.
 */
public class QuizAudioFragment extends GOAudioPlayerFragment implements GCDetachableResultReceiver.Receiver, QuestionListener {

    /**
     * Cached by getTrackProvider from the ARGS_URL argument; null until first resolved or when the
     * URL maps to no provider, in which case onCreateView shows the error screen.
     */
    private QuizAudioTrackProvider trackProvider;

    /**
     * Set through setListener and told false when the view is destroyed.
     */
    QuizStatusListener statusListener;

    public interface QuizStatusListener {
        void isPlayingQuiz(boolean isPlaying);
    }

    static final String LOG_TAG = QuizAudioFragment.class.getName();

    /**
     * Argument key for the quiz URL; it is read both to pick the track provider and to derive the
     * audio session id handed to the engine.
     */
    public static final String ARGS_URL = "com.allevan.android.goevent.quizaudio.engine.URL";

    /**
     * Number of answer cards; it sizes every per-card array in QuizViews and bounds every card
     * loop in showState, so it must match the four artist views bound in onCreateView.
     */
    public static final int NUMBER_OF_RESPONSES = 4;

    /**
     * Denominator of the question counter, e.g. the third question shows "3/6".
     */
    public static final int TOTAL_TRACK_IN_GAME = 6;
    /**
     * Countdown length per question: remainingTime is this minus the player position, and the
     * countdown progress is this minus remainingTime.
     */
    public static final int TIME_TO_PLAY = 30;

    /**
     * Created in onShowData once track data arrives; null before that and after onDestroy.
     * Callbacks that only run after creation use it without a null check.
     */
    QuizAudioEngine engine;

    /**
     * View holder rebuilt in each onCreateView and cleared in onDestroyView; showState and
     * showErrorState skip all view work while it is null.
     */
    QuizViews views;

    /**
     * Current screen state set by showState, -1 before any state. It is kept across view
     * recreation so onCreateView can redraw the same screen, and onResume and onShowData branch on
     * it.
     */
    int mState = -1;
    /**
     * Set in onPause only when an engine exists, so onResume knows playback was paused and can
     * resume it.
     */
    private boolean mPaused = false;
    /**
     * Keeps state 8 from sending the completion metric and stopping the timing twice when the
     * final screen is redrawn; cleared when a new engine is built or the quiz restarts.
     */
    private boolean mCompletionSent = false;

    private Drawable defaultCover;

    private ImageView logoImage;
    private ImageView backgroundImage;

    /**
     * Countdown value in TIME_TO_PLAY units; it is also passed to the engine as the answer time
     * when a card is clicked, and forced to 0 at end of track.
     */
    private int remainingTime = TIME_TO_PLAY;
    /**
     * Zero-based index of the current question; the counter displays it as questionIndex + 1.
     */
    int questionIndex = 0;

    private Animations animations = new Animations();

    private PlayerStateLiveData playerStateLiveData;
    /**
     * Fetched once from the activity and reused across view recreations; a wrong answer vibrates
     * it for 1000 milliseconds.
     */
    private Vibrator vibrator;

    /**
     * Holds the animation instances built by initAnimations, which runs again on every
     * onCreateView.
     */
    private class Animations {
        private Animation welcomeBottomText;
        private Animation welcomeTopText;
        private Animation coverZoomIn;
        private Animation coverZoomOut;
        private Animation answerSlideIn;
        private Animation scoreFadeIn;
        private Animation animationIn;
        private Animation animationOut;
    }

    @Override
    public String getMetricsViewName() {
        // Yields "/game/audioquiz"; the format is pinned to Locale.US.
        return String.format(Locale.US, "/game/%s", "audioquiz");
    }

    /**
     * Returns the provider's design logo, or null when no provider resolves from the arguments or
     * the provider is the one nested subtype excluded here. It reads the trackProvider field
     * directly because getTrackProvider has just cached it there.
     */
    public Drawable getImageLogo(Context context) {
        QuizAudioTrackProvider provider = getTrackProvider();
        return (provider != null && !(provider instanceof QuizAudioTrackProvider.DeezerTrackProvider)) ? GOImageManager.from(context).getDesignDrawable(trackProvider.getImageLogo()) : null;
    }

    /*
     * Fragment initialization
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player state LiveData is only built when a context is available; onShowData later
        // observes it when the engine is created.
        if (getContext() != null) {
            playerStateLiveData = new PlayerStateLiveData(getContext());
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int textLightColor = Color.WHITE;
        int textDarkColor = Color.BLACK;
        // White text on a dark theme background, black otherwise; the same colour goes to the
        // welcome texts and the artist names.
        int textColor = GOColorManager.from(getContext()).isBackgroundDark() ? textLightColor : textDarkColor;
        // Fetched only on the first view creation and kept afterwards; requires an attached
        // activity at this point.
        if (vibrator == null)
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        GOTextManager textManager = GOTextManager.from(getContext());
        // Animations are rebuilt before any view is bound because showState, called at the end of
        // this method, can start them.
        initAnimations();
        views = new QuizViews();
        views.root = (FrameLayout) inflater.inflate(R.layout.musicquiz, container, false);

        // Uses the retained mState, so a recreated view keeps the colour of the state it was in.
        updateBackground();

        // Stateful view
        views.statefulView = views.root.findViewById(R.id.stateful_view);
        // Configures the error screen that showErrorState later reveals.
        views.statefulView.setErrorImageResource("design_general_empty");
        views.statefulView.setErrorTitle(textManager.getString(103302));
        // Views
        views.quizGame = views.root.findViewById(R.id.quiz_game);
        views.gameScore = views.root.findViewById(R.id.game_score);
        // On a fresh start the error view is hidden. On restore it is left as restored, but the
        // showState call below hides it again if it is visible.
        if (savedInstanceState == null)
            views.statefulView.setVisibility(View.GONE);
        views.bottomText = views.root.findViewById(R.id.quiz_text_bottom);
        views.bottomText.setTextColor(textColor);
        // Joins two localized strings on separate lines.
        String extra = String.format("%s\n%s", textManager.getString(103304), textManager.getString(103305));
        views.bottomText.setText(extra);
        views.titleText = views.root.findViewById(R.id.quiz_text_top_title);
        views.titleText.setTextColor(textColor);
        // Title and top text both fill a localized template with the project name.
        views.titleText.setText(String.format(Locale.US, textManager.getString(103306), GOAppInfo.INSTANCE.getProjectName(getContext())));
        views.topText = views.root.findViewById(R.id.quiz_text_top);
        views.topText.setTextColor(textColor);
        views.topText.setText(String.format(Locale.US, textManager.getString(103300), GOAppInfo.INSTANCE.getProjectName(getContext())));
        // Puts the provider logo below the top text; a null logo leaves no drawable there.
        views.topText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getImageLogo(getContext()));
        backgroundImage = views.root.findViewById(R.id.quiz_background_image);
        logoImage = views.root.findViewById(R.id.quiz_logo_image);
        // getTrackProvider is called for its caching side effect, then the cached field is read.
        if (getTrackProvider() != null)
            logoImage.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(trackProvider.getImageLogo()));

        views.startLayout = views.root.findViewById(R.id.quiz_start_layout);
        Button quizGoButton = views.startLayout.findViewById(R.id.quiz_welcome_button);
        quizGoButton.setBackgroundColor(GOColorManager.from(getContext()).getColor("button_background"));
        quizGoButton.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
        // The start label is upper-cased with the app's locale rather than the device default.
        quizGoButton.setText(GOTextManager.from(getContext()).getString(103301).toUpperCase(GOLocaleManager.Companion.from(getActivity()).getLocale()));
        // The start button's listener receives this fragment.
        quizGoButton.setOnClickListener(new StartQuizClickListener(this));
        views.progressBar = views.root.findViewById(R.id.progress);
        views.countdown = views.root.findViewById(R.id.quiz_countdown);
        views.countdown.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
        // Draws the countdown from the retained remainingTime, e.g. 30 shows "30" with progress 0.
        updateCountdown(remainingTime);
        // Music quiz extra layout
        views.nextButton = views.root.findViewById(R.id.quiz_next);
        views.nextButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        // The next button uses the theme's button drawable and text colour state list, and is
        // shown only in the reveal states 4 and 5.
        GCViewUtils.setBackground(views.nextButton, GOColorManager.from(getContext()).getButtonBackgroundDrawable(1));
        views.nextButton.setText(GOTextManager.from(getContext()).getString(143).toUpperCase(GOLocaleManager.Companion.from(getActivity()).getLocale()));
        views.nextButton.setOnClickListener(new NextQuestionClickListener(this));

        // Score layout
        views.scoreLayout = views.root.findViewById(R.id.quiz_score);
        GCViewUtils.setBackground(views.scoreLayout, GOImageManager.from(getContext()).getDesignDrawable("quizaudio_footer_background"));
        ((TextView) views.scoreLayout.findViewById(R.id.quiz_score_total_score_text)).setText(textManager.getString(104200));
        views.totalScore = views.root.findViewById(R.id.quiz_score_total_score);
        views.totalScore.setTextColor(GOColorManager.from(getContext()).getColor("audioquiz_big_score_text"));
        // With an existing engine (view recreated mid-game) the running score is shown, otherwise
        // 0.
        if (engine != null)
            views.totalScore.setText(String.valueOf(engine.getCurrentScore()));
        else
            views.totalScore.setText(String.valueOf(0));
        views.questionCount = views.root.findViewById(R.id.quiz_score_count_questions);
        // The counter shows questionIndex + 1 mid-game and 1 before any engine exists.
        if (engine != null)
            setQuestionCount(questionIndex + 1);
        else
            setQuestionCount(1);
        views.currentQuestion = views.root.findViewById(R.id.quiz_score_current_question);
        // Drops any score fade left from the previous view.
        views.currentQuestion.clearAnimation();

        // Binds the four cards; the index passed here is the answer index sent to the engine on
        // click and used with Question.getAnswer when drawing.
        bindArtist(0, R.id.artist_1);
        bindArtist(1, R.id.artist_2);
        bindArtist(2, R.id.artist_3);
        bindArtist(3, R.id.artist_4);
        defaultCover = GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_default");

        // Every card starts with the default cover until state 3 loads the question's covers.
        views.artistCovers[0].setImageDrawable(defaultCover);
        views.artistCovers[1].setImageDrawable(defaultCover);
        views.artistCovers[2].setImageDrawable(defaultCover);
        views.artistCovers[3].setImageDrawable(defaultCover);

        views.artistNames[0].setTextColor(textColor);
        views.artistNames[1].setTextColor(textColor);
        views.artistNames[2].setTextColor(textColor);
        views.artistNames[3].setTextColor(textColor);

        // Replays the retained state with the engine's current question, so a view recreated
        // mid-question redraws the cards; with no engine the question is null.
        showState(mState, engine != null ? engine.getCurrentQuestion() : null);

        // Runs after showState because showState hides the error view; a missing provider must
        // leave the error screen showing.
        if (trackProvider == null) {
            showErrorState();
        }

        return views.root;
    }

    @Override
    public void onCurrentQuestionDone() {
        // Update score
        views.totalScore.setText(String.valueOf(engine.getCurrentScore()));
    }

    @Override
    public void onCurrentQuestionFailed() {
        // A failed question replaces the game and score areas with the error screen.
        showErrorState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the engine only if it is still playing, then drops it so onResume and onPause skip
        // engine work.
        if (engine != null) {
            if (engine.isPlayingQuiz())
                engine.stop();
            engine = null;
        }
        // Metrics timing is stopped here as well as on completion in state 8.
        stopGameTiming();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the views makes showState stop touching detached views.
        views = null;
        // Tells the status listener the quiz is no longer playing.
        if (statusListener != null)
            statusListener.isPlayingQuiz(false);
    }

    /*
     * Events
     */
    @Override
    public void onEndOfTrack() {
        // question failed
        remainingTime = 0;
        // Forces the countdown to 0 with full progress before the question is settled.
        updateCountdown(remainingTime);
        // An unanswered question is recorded with response -1 and zero time, then revealed as a
        // miss in state 4 with the failure sound. A question already answered by a click is left
        // as is, and engine.timeOut runs in both cases.
        if (engine.getCurrentQuestion() != null && !engine.getCurrentQuestion().isAnswered()) {
            engine.answerCurrentQuestion(-1, 0);
            showState(4, engine.getCurrentQuestion());
            GCSoundUtils.playSound(getContext(), GCSoundUtils.SoundEffect.QuizKO);
        }
        engine.timeOut();
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
    }

    @Override
    public void onFragmentInactive() {
        super.onFragmentInactive();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only with an engine: keep-screen-on is released and mPaused set, and playback is paused
        // only while the quiz is playing.
        if (engine != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mPaused = true;
            if (engine.isPlayingQuiz())
                engine.pause();
        }
    }

    @Override
    public void onQuestionProgress(int playerPosition) {
        // Clamped at 0: position 12 gives 18, and position 35 gives 0 rather than -5.
        remainingTime = Math.max(0, TIME_TO_PLAY - playerPosition);
        updateCountdown(remainingTime);
    }

    @Override
    public void onQuestionReady(Question q) {
        // Only acts while a view exists, so without one the state does not move to 3. Otherwise
        // the countdown is reset to the full TIME_TO_PLAY and the cards are shown.
        if (getView() != null) {
            remainingTime = TIME_TO_PLAY;
            updateCountdown(remainingTime);
            showState(3, q);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (engine != null) {
            // Keeps the screen on while an engine exists; resuming before data has loaded does
            // nothing.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // In states 2, 3 and 7 an engine that is no longer playing is released, and the
            // question is settled as if its track had ended, so the miss is shown and timeOut is
            // sent.
            if (!engine.isPlayingQuiz() && (mState == 3 || mState == 7 || mState == 2)) {
                engine.release(getActivity());
                onEndOfTrack();
            } else if (mPaused && (mState == 3 || mState == 7 || mState == 2)) {
                // Otherwise, if paused in one of those states, playback continues; in other states
                // only mPaused is cleared.
                engine.resume();
            }
            mPaused = false;
        }
    }

    @Override
    protected Intent getSyncingIntent() {
        // Returns null when no provider resolves from the arguments.
        return (getTrackProvider() != null ? trackProvider.getSyncingIntent(getActivity()) : null);
    }

    @Override
    protected void onShowData(boolean changed, Bundle data) {
        super.onShowData(changed, data);

        // The engine is only built for new data while still in loading state 0, so later
        // deliveries after the quiz has moved on do not replace it mid-game.
        if (changed && getActivity() != null && mState == 0) {
            // Create audio tracks
            ArrayList result = data.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
            engine = new QuizAudioEngine(getActivity(), result, GOAudioUtils.getSessionID(getArguments().getString(ARGS_URL)));
            engine.setListener(this);
            mCompletionSent = false;
            // Moves to the welcome screen with the start button.
            showState(1);
            // Observes the shared player state with this fragment as lifecycle owner, so the
            // observer ends with the fragment's lifecycle.
            playerStateLiveData.observe(this, new PlayerStateObserver(this));
        }
    }

    @Override
    protected void onShowError(boolean changed, Bundle data) {
        super.onShowError(changed, data);
        // Shows the error screen only when the error state is newly entered.
        if (changed) {
            showErrorState();
        }
    }

    @Override
    protected void onShowLoading(boolean changed, Bundle data) {
        super.onShowLoading(changed, data);
        // State 0 shows the welcome progress instead of the start button, and it is the state
        // onShowData waits for before building the engine.
        if (changed) {
            showState(0);
        }
    }

    /*
     * Listeners
     */

    /**
     * Specific listener implementation for when the user click on an answer.
     */
    private class AnswerClickListener implements View.OnClickListener {

        /**
         * Card index 0 to 3, set by bindArtist.
         */
        private int answerIndex;

        public AnswerClickListener(int resultIndex) {
            answerIndex = resultIndex;
        }

        @Override
        public void onClick(View v) {
            // Sends the chosen index and the remaining countdown to the engine, which returns the
            // answered question, or null when there is none.
            Question q = engine.answerCurrentQuestion(answerIndex, remainingTime);
            if (q == null) {
                Log.e(LOG_TAG, "Answered to an unknown question");
            } else {
                // responseTab[0] holds the correct index and [1] the user's choice, as showState
                // also reads them. For example, correct 2 and chosen 2 shows state 5, while chosen
                // 1 shows state 4.
                boolean isGoodAnswer = q.getResponseTab()[0] == q.getResponseTab()[1];
                // Only a wrong answer vibrates.
                if (!isGoodAnswer) // Vibrate
                    vibrator.vibrate(1000);
                showState(isGoodAnswer ? 5 : 4, q);
                GCSoundUtils.playSound(getContext(), isGoodAnswer ? GCSoundUtils.SoundEffect.QuizOK : GCSoundUtils.SoundEffect.QuizKO);
            }
        }
    }

    /**
     * Shows the error screen over the game and score areas. Does nothing when the fragment is
     * detached or its views are gone.
     */
    void showErrorState() {
        // Callbacks that run with no activity or no view do nothing here.
        if (getActivity() != null && views != null) {
            // Display error state
            views.root.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
            views.statefulView.setState(StatefulView.STATE_ERROR);
            views.statefulView.setVisibility(View.VISIBLE);
            // Hide everything else
            views.quizGame.setVisibility(View.GONE);
            views.gameScore.setVisibility(View.GONE);
        }
    }

    private QuizAudioTrackProvider getTrackProvider() {
        // Resolved from the ARGS_URL argument on first use and cached; a null result is looked up
        // again on the next call. Requires the fragment to have arguments.
        if (trackProvider == null) {
            trackProvider = QuizAudioTrackProvider.providerForUrl(getArguments().getString(ARGS_URL));
        }
        return trackProvider;
    }

    /*
     * Views
     */
    class QuizViews {
        /**
         * quizGame is the game screen and gameScore the final-score screen; each handled state in
         * showState shows one and hides the other, and the error screen hides both.
         */
        public View quizGame;
        public View gameScore;

        public FrameLayout scoreLayout;

        /**
         * The four card arrays are parallel and indexed by answer index; bindArtist fills the same
         * index in each.
         */
        public ImageView[] artistCovers = new ImageView[NUMBER_OF_RESPONSES];
        public TextView[] artistNames = new TextView[NUMBER_OF_RESPONSES];

        public TextView bottomText;

        public TextView topText;

        public TextView titleText;

        public StatefulView statefulView;
        public FrameLayout root;

        public CountDownProgressView countdown;
        public ViewGroup[] artistContainers = new ViewGroup[NUMBER_OF_RESPONSES];

        public ImageView[] artistResponses = new ImageView[NUMBER_OF_RESPONSES];

        public Button nextButton;

        public TextView currentQuestion;

        public TextView questionCount;

        public TextView totalScore;

        public ProgressBar progressBar;

        public FrameLayout startLayout;
    }

    /*
     * Helpers
     */
    private void initAnimations() {
        // The welcome texts slide vertically by dimension-resource offsets over one second with an
        // anticipate-overshoot curve, and fillAfter keeps them at the end position.
        animations.welcomeBottomText = new TranslateAnimation(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_bottom_text));
        animations.welcomeBottomText.setDuration(1000);
        animations.welcomeBottomText.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.welcomeBottomText.setFillAfter(true);
        animations.welcomeTopText = new TranslateAnimation(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_top_text));
        animations.welcomeTopText.setDuration(1000);
        animations.welcomeTopText.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.welcomeTopText.setFillAfter(true);
        // The cover zooms scale about the card centre to 110% or 90% over half a second and hold
        // there; the reveal states zoom in the highlighted card and zoom out the rest.
        animations.coverZoomIn = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animations.coverZoomIn.setDuration(500);
        animations.coverZoomIn.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.coverZoomIn.setFillAfter(true);
        animations.coverZoomOut = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animations.coverZoomOut.setDuration(500);
        animations.coverZoomOut.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.coverZoomOut.setFillAfter(true);
        // Alpha 0 to 1, repeated once in reverse, so the score label fades in and back out over
        // two seconds in total.
        animations.scoreFadeIn = new AlphaAnimation(0, 1);
        animations.scoreFadeIn.setDuration(1000);
        animations.scoreFadeIn.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
        animations.scoreFadeIn.setRepeatMode(Animation.REVERSE);
        animations.scoreFadeIn.setRepeatCount(1);
        animations.scoreFadeIn.setFillAfter(true);
        // Slides 100 pixels up into place over one second.
        animations.answerSlideIn = new TranslateAnimation(0, 0, 100, 0);
        animations.answerSlideIn.setDuration(1000);
        // The card enter and exit animations come from XML; only the exit one keeps its final
        // frame, so in state 7 the cards stay in their exited pose while still VISIBLE.
        animations.animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.animation_in_quiz);
        animations.animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.animation_out_quiz);
        animations.animationOut.setFillAfter(true);
    }

    private void updateBackground() {
        // States -1, 0, 1 and 8 (loading, welcome and final score) use the theme background; the
        // question states use white.
        switch (mState) {
            case -1:
            case 1:
            case 0:
            case 8:
                views.root.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
                break;
            default:
                views.root.setBackgroundColor(Color.WHITE);
                break;
        }
    }

    void restartQuiz() {
        // Resets the question index, allows a new completion metric, resets the engine and returns
        // to the welcome screen; requires an engine.
        questionIndex = 0;
        mCompletionSent = false;
        engine.reset();
        showState(1);
    }

    private void stopGameTiming() {
        // Stops timing for action "game_audioquiz" in category "play"; called on completion and
        // again on destroy.
        String action = String.format(Locale.US, "game_%s", "audioquiz");
        String category = "play";
        GOMetricsManager.from(getActivity()).stopTiming(action, category, null);
    }

    @SuppressLint("SetTextI18n")
    private void updateCountdown(int timeRemaining) {
        // Text shows what is left and the bar shows what has elapsed: 18 left gives progress 12.
        // Needs bound views.
        views.countdown.setText(String.valueOf(timeRemaining));
        views.countdown.setProgress(TIME_TO_PLAY - timeRemaining);
    }

    private void loadCover(ImageView artistImage, String coverUrl) {
        String imageResName;
        // A null or empty URL falls back to the default cover resource; otherwise the URL itself
        // is passed to the image manager as the image name.
        if (TextUtils.isEmpty(coverUrl))
            imageResName = "quizaudio_cover_default";
        else
            imageResName = coverUrl;

        GOImageManager.from(getContext()).setImage(imageResName, artistImage);
    }

    private void bindArtist(int i, @IdRes int id) {
        // The container is found by layout id, its image gets a two-drawable state-list
        // background, and the container gets an AnswerClickListener for index i.
        views.artistContainers[i] = (ViewGroup) views.root.findViewById(id);
        ImageView artistImage = views.artistContainers[i].findViewById(R.id.artist_image);
        GCViewUtils.setBackground(artistImage, GOImageManager.from(getContext())
                .getStateListDrawable("quizaudio_cover_background_normal", "quizaudio_cover_background_alt"));
        views.artistContainers[i].setOnClickListener(new AnswerClickListener(i));
        views.artistCovers[i] = artistImage;
        views.artistNames[i] = views.artistContainers[i].findViewById(R.id.artist_name);
        views.artistResponses[i] = views.artistContainers[i].findViewById(R.id.artist_response);
    }

    void showState(int state) {
        // Overload with no question; states that draw cards from a question leave the covers and
        // names as they are when it is null.
        showState(state, null);
    }

    private void setQuestionCount(int currentQuestion) {
        // One-based index over TOTAL_TRACK_IN_GAME, e.g. "3/6".
        String counts = String.format("%s/%s", currentQuestion, TOTAL_TRACK_IN_GAME);
        views.questionCount.setText(counts);
    }

    private void showState(int state, Question question) {
        // Stored before the views check, so a state reached with no view is redrawn by the next
        // onCreateView.
        mState = state;
        if (views != null) {
            // Any state change dismisses a visible error screen; mState already holds the new
            // state, so updateBackground picks the new state's colour.
            if (views.statefulView.getVisibility() == View.VISIBLE) {
                views.statefulView.setVisibility(View.GONE);
                updateBackground();
            }
            int i;
            switch (state) {
                // Initializing
                case -1:
                // Loading: the welcome block shows its progress indicator instead of the start
                // button, and the cards and score bar are hidden.
                case 0:
                    // Show preparing
                    logoImage.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.VISIBLE);

                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.VISIBLE);
                    views.startLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.GONE);
                    views.startLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.VISIBLE);
                    views.progressBar.setVisibility(View.GONE);
                    views.titleText.setVisibility(View.VISIBLE);
                    views.topText.setVisibility(View.VISIBLE);
                    views.bottomText.setVisibility(View.VISIBLE);
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        views.artistContainers[i].setVisibility(View.GONE);
                    }
                    views.scoreLayout.setVisibility(View.GONE);

                    break;
                // Welcome / ready to go
                case 1:
                    // Welcome: the start button replaces the progress, leftover slide animations
                    // on the welcome texts are cleared, the total score resets to 0 and the
                    // counter shows questionIndex + 1.
                    logoImage.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.VISIBLE);
                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.VISIBLE);
                    views.startLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.VISIBLE);
                    views.startLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.titleText.setVisibility(View.VISIBLE);
                    views.titleText.clearAnimation();
                    views.topText.setVisibility(View.VISIBLE);
                    views.topText.clearAnimation();
                    views.bottomText.setVisibility(View.VISIBLE);
                    views.bottomText.clearAnimation();
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        views.artistContainers[i].setVisibility(View.GONE);
                    }
                    views.totalScore.setText(String.valueOf(0));

                    setQuestionCount(questionIndex + 1);
                    views.scoreLayout.setVisibility(View.GONE);
                    views.currentQuestion.setVisibility(View.INVISIBLE);

                    break;

                // Starts the welcome texts' slides, then hides those texts and the start block and
                // shows the progress bar with the cards and score bar hidden.
                case 2:
                    logoImage.setVisibility(View.VISIBLE);
                    backgroundImage.setVisibility(View.VISIBLE);
                    // Animate out logo and text
                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.bottomText.startAnimation(animations.welcomeBottomText);
                    // Title and top text share one Animation instance, so they move in step.
                    views.titleText.startAnimation(animations.welcomeTopText);
                    views.topText.startAnimation(animations.welcomeTopText);

                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.VISIBLE);
                    views.titleText.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        // Hide cards
                        views.artistContainers[i].setVisibility(View.GONE);
                    }
                    views.scoreLayout.setVisibility(View.GONE);
                    break;

                case 3:
                    // Question: logo and background image hide and the countdown shows. Each card
                    // is filled from the question's answer at its index, slid in, made clickable
                    // again, and has its result ribbon hidden. A null question keeps the previous
                    // covers and names.
                    logoImage.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);

                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.VISIBLE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.titleText.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        if (question != null) {
                            loadCover(views.artistCovers[i], question.getAnswer(i).getAlbumImageURL());
                            views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                        }
                        views.artistContainers[i].clearAnimation();
                        views.artistContainers[i].startAnimation(animations.animationIn);
                        views.artistContainers[i].setVisibility(View.VISIBLE);
                        views.artistContainers[i].setClickable(true);
                        views.artistResponses[i].setVisibility(View.GONE);
                    }
                    views.scoreLayout.setVisibility(View.VISIBLE);

                    // Counter refreshed for the newly shown question.
                    setQuestionCount(questionIndex + 1);
                    break;

                case 4:
                    // Miss or timeout reveal: the next button appears and every card stops
                    // accepting clicks.
                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.VISIBLE);
                    views.nextButton.setVisibility(View.VISIBLE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.titleText.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);


                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        if (question != null) {
                            loadCover(views.artistCovers[i], question.getAnswer(i).getAlbumImageURL());
                            views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                            // Score!
                            int score = question.computeQuestionScore();
                            views.currentQuestion.setVisibility(View.VISIBLE);
                            views.currentQuestion.setText(GOTextManager.from(getContext()).getStringQuantity(20018, score, score));
                            views.currentQuestion.clearAnimation();
                            views.currentQuestion.startAnimation(animations.scoreFadeIn);
                        }
                        // The correct card gets the good ribbon, or its timeout variant when
                        // responseTab[1] is -1, which onEndOfTrack records for no answer.
                        if (question != null && question.getResponseTab()[0] == i) {
                            // Correct answer
                            // Check if no answer was given
                            if (question.getResponseTab()[1] == -1) {
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good_timeout"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                            } else {
                                views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good"));
                                views.artistResponses[i].setVisibility(View.VISIBLE);
                            }
                        }
                        // The user's chosen card zooms in with the bad ribbon and every other
                        // card, the correct one included, zooms out. On a timeout no index equals
                        // -1, so all four zoom out.
                        if (question != null && question.getResponseTab()[1] == i) {
                            // Wrong user response
                            // Zoom in
                            views.artistContainers[i].startAnimation(animations.coverZoomIn);
                            // Put ribbon
                            views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_bad"));
                            views.artistResponses[i].setVisibility(View.VISIBLE);
                        } else {
                            // Zoom out
                            views.artistContainers[i].startAnimation(animations.coverZoomOut);
                        }
                        views.artistContainers[i].setVisibility(View.VISIBLE);
                        // Cards stay visible but stop accepting clicks, so the revealed question
                        // cannot be answered again from the screen.
                        views.artistContainers[i].setClickable(false);
                    }
                    views.scoreLayout.setVisibility(View.VISIBLE);
                    break;

                case 5:
                    // Correct reveal: same layout as state 4, but the correct card, which is also
                    // the user's pick, zooms in with the good ribbon.
                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.VISIBLE);
                    views.nextButton.setVisibility(View.VISIBLE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.GONE);
                    views.titleText.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);

                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        if (question != null) {
                            loadCover(views.artistCovers[i], question.getAnswer(i).getAlbumImageURL());
                            views.artistNames[i].setText(question.getAnswer(i).getArtistName());
                            // Score!
                            int score = question.computeQuestionScore();
                            views.currentQuestion.setVisibility(View.VISIBLE);
                            views.currentQuestion.setText(GOTextManager.from(getContext()).getStringQuantity(20018, score, score));
                            views.currentQuestion.clearAnimation();
                            views.currentQuestion.startAnimation(animations.scoreFadeIn);
                        }
                        if (question != null && question.getResponseTab()[0] == i) {
                            // Correct answer
                            // Zoom in
                            views.artistContainers[i].startAnimation(animations.coverZoomIn);
                            // Put ribbon
                            views.artistResponses[i].setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_good"));
                            views.artistResponses[i].setVisibility(View.VISIBLE);
                        } else {
                            // Zoom out
                            views.artistContainers[i].startAnimation(animations.coverZoomOut);
                        }
                        views.artistContainers[i].setVisibility(View.VISIBLE);
                        views.artistContainers[i].setClickable(false);
                    }
                    views.scoreLayout.setVisibility(View.VISIBLE);
                    break;

                case 6:
                    // Cards and ribbons are hidden with their animations cleared, the progress bar
                    // shows, and the score bar stays visible.
                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.VISIBLE);
                    views.titleText.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        // Hide cards
                        views.artistContainers[i].clearAnimation();
                        views.artistContainers[i].setVisibility(View.GONE);
                        views.artistResponses[i].setVisibility(View.GONE);
                    }
                    views.scoreLayout.setVisibility(View.VISIBLE);
                    break;

                case 7:
                    // With no question the cards play the exit animation and stay visible so it
                    // can be seen; with a question they are hidden at once. The progress bar shows
                    // meanwhile.
                    logoImage.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);

                    views.quizGame.setVisibility(View.VISIBLE);
                    views.gameScore.setVisibility(View.GONE);

                    views.countdown.setVisibility(View.GONE);
                    views.nextButton.setVisibility(View.GONE);
                    views.startLayout.setVisibility(View.GONE);
                    views.progressBar.setVisibility(View.VISIBLE);
                    views.titleText.setVisibility(View.GONE);
                    views.topText.setVisibility(View.GONE);
                    views.bottomText.setVisibility(View.GONE);
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        if (question == null) {
                            views.artistContainers[i].clearAnimation();
                            views.artistContainers[i].startAnimation(animations.animationOut);
                            views.artistContainers[i].setVisibility(View.VISIBLE);
                        } else {
                            views.artistContainers[i].clearAnimation();
                            views.artistContainers[i].setVisibility(View.GONE);
                        }
                        views.artistResponses[i].setVisibility(View.GONE);
                    }
                    views.scoreLayout.setVisibility(View.VISIBLE);
                    break;

                case 8:
                    // Final score: the game area is swapped for the score screen and all cards are
                    // hidden.
                    logoImage.setVisibility(View.GONE);
                    backgroundImage.setVisibility(View.GONE);
                    // Completion is reported once per game; onShowData and restartQuiz clear the
                    // flag.
                    if (!mCompletionSent) {
                        mCompletionSent = true;
                        GOMetricsManager.from(getActivity()).sendEvent(String.format(Locale.US, "game_%s", "audioquiz"), "complete", null, null);
                        stopGameTiming();
                    }
                    GOColorManager colorManager = GOColorManager.from(getContext());
                    views.root.setBackgroundColor(colorManager.getColor("application_general_background"));
                    views.quizGame.setVisibility(View.GONE);
                    views.gameScore.setVisibility(View.VISIBLE);
                    for (i = 0; i < NUMBER_OF_RESPONSES; i++) {
                        // Hide cards
                        views.artistContainers[i].clearAnimation();
                        views.artistContainers[i].setVisibility(View.GONE);
                        views.artistResponses[i].setVisibility(View.GONE);
                    }
                    // Show the final score
                    // Store high score
                    final SharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", getContext());
                    // Integer.MIN_VALUE means no stored score. Stored 120 with current 150 stores
                    // 150, current 90 keeps 120, and a first game stores its own score.
                    int bestScore = sharedPreferences.getInt(GOUtils.getAudioQuizBestScore(), Integer.MIN_VALUE);
                    int currentScore = engine.getCurrentScore();
                    if (bestScore == Integer.MIN_VALUE || currentScore > bestScore) {
                        // Replace best score
                        bestScore = engine.getCurrentScore();
                        sharedPreferences.edit().putInt(GOUtils.getAudioQuizBestScore(), bestScore).apply();
                    }

                    // The score screen texts use list-cell colours from the same colour manager.
                    GOTextManager textManager = GOTextManager.from(getContext());
                    // Bind views
                    ((ImageView) views.gameScore.findViewById(R.id.game_logo_provider)).setImageDrawable(getImageLogo(getContext()));
                    // Your score
                    ((TextView) views.gameScore.findViewById(R.id.game_your_score_text)).setText(textManager.getString(104201));
                    ((TextView) views.gameScore.findViewById(R.id.game_your_score_text)).setTextColor(colorManager.getColor("list_cell_text"));
                    ((TextView) views.gameScore.findViewById(R.id.game_your_score_value)).setText(Integer.toString(currentScore));
                    ((TextView) views.gameScore.findViewById(R.id.game_your_score_value)).setTextColor(colorManager.getColor("list_cell_title"));
                    // Your best score
                    ((TextView) views.gameScore.findViewById(R.id.game_your_best_score)).setText(String.format(Locale.US, textManager.getString(104202), bestScore,
                            600));
                    ((TextView) views.gameScore.findViewById(R.id.game_your_best_score)).setTextColor(colorManager.getColor("list_cell_text"));
                    // Contest
                    ((TextView) views.gameScore.findViewById(R.id.game_contest_text)).setText(textManager.getString(502302));
                    ((TextView) views.gameScore.findViewById(R.id.game_contest_text)).setTextColor(colorManager.getColor("list_cell_text"));
                    // The contest listener gets this fragment plus the current and best score.
                    Button contestButton = views.gameScore.findViewById(R.id.game_contest);
                    contestButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_contest_icon"), null, null, null);
                    contestButton.setText(textManager.getString(502306));
                    contestButton.setTextColor(colorManager.getButtonTextColorStateList());
                    GCViewUtils.setBackground(contestButton, colorManager.getButtonBackgroundRectDrawable(true));
                    contestButton.setOnClickListener(new ContestClickListener(this, currentScore, bestScore));
                    // Retry
                    Button retryButton = views.gameScore.findViewById(R.id.game_retry);
                    // The retry button's clicks go to ActionClickListener with this fragment.
                    retryButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("game_replay_icon"), null, null, null);
                    retryButton.setText(textManager.getString(104205));
                    retryButton.setTextColor(colorManager.getButtonTextColorStateList());
                    GCViewUtils.setBackground(retryButton, colorManager.getButtonBackgroundRectDrawable(true));
                    retryButton.setOnClickListener(new ActionClickListener(this));
                    break;

                // Other values only record mState.
                default:
                    break;
            }
        }
    }

    public void setListener(QuizStatusListener listener) {
        // Keeps a single status listener, replacing any earlier one.
        statusListener = listener;
    }
}
