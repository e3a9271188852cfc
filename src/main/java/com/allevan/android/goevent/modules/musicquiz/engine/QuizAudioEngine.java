package com.allevan.android.goevent.modules.musicquiz.engine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.audio.player.PlayerState;
import com.allevan.android.goevent.modules.musicquiz.Question;
import com.allevan.android.goevent.modules.musicquiz.QuestionListener;
import com.allevan.android.goevent.modules.musicquiz.QuizAudioFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Runs the music quiz over a playlist's tracks: each question plays one track not played yet
 * through the audio service (GOAudioManager) and offers it among other tracks by other artists.
 * The player's states (managePlayerState) tell when the question is ready, how far the track is,
 * and when its listening time (TIME_TO_PLAY seconds) is over. Good answers add to the score.
 */
public class QuizAudioEngine {

    private final Activity activity;
    private final ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
    /**
     * The session of the quiz's tracks (from the playlist URL); player states of others are
     * ignored.
     */
    private final int sessionId;
    private final Random random = new Random();
    private final Set<GOAudioTrackItem> playedTracks = new HashSet<>();

    private QuestionListener listener;
    private Question currentQuestion;
    private int score;
    /**
     * True from a question's start until its track is over, stopped or failed.
     */
    private boolean playing;
    private boolean questionReady;
    private boolean paused;

    public QuizAudioEngine(Activity activity, ArrayList tracks, int sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
        if (tracks != null) {
            for (Object track : tracks) {
                if (track instanceof GOAudioTrackItem && !TextUtils.isEmpty(((GOAudioTrackItem) track).getArtistName())) {
                    this.tracks.add((GOAudioTrackItem) track);
                }
            }
        }
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public int getCurrentScore() {
        return score;
    }

    public Question getCurrentQuestion() {
        return currentQuestion;
    }

    public boolean isPlayingQuiz() {
        return playing;
    }

    /**
     * Makes the next question with numberOfAnswers cards and starts its track; the listener hears
     * onQuestionReady once it plays.
     *
     * @throws IllegalStateException when the playlist has no unplayed track or too few artists
     */
    public void getNextQuestion(int numberOfAnswers) {
        List<GOAudioTrackItem> candidates = new ArrayList<>();
        for (GOAudioTrackItem track : tracks) {
            if (!playedTracks.contains(track)) {
                candidates.add(track);
            }
        }
        if (candidates.isEmpty()) {
            throw new IllegalStateException("No track left to play");
        }
        GOAudioTrackItem correct = candidates.get(random.nextInt(candidates.size()));

        // Other tracks, one per artist, none by the playing track's artist.
        List<GOAudioTrackItem> others = new ArrayList<>(tracks);
        Collections.shuffle(others, random);
        List<GOAudioTrackItem> answers = new ArrayList<>();
        Set<String> artists = new HashSet<>();
        answers.add(correct);
        artists.add(correct.getArtistName());
        for (GOAudioTrackItem track : others) {
            if (answers.size() < numberOfAnswers && artists.add(track.getArtistName())) {
                answers.add(track);
            }
        }
        if (answers.size() < numberOfAnswers) {
            throw new IllegalStateException("Not enough artists for a question");
        }
        Collections.shuffle(answers, random);

        playedTracks.add(correct);
        currentQuestion = new Question(answers, answers.indexOf(correct));
        questionReady = false;
        paused = false;
        playing = true;
        Bundle args = new Bundle();
        args.putString(GOAudioConstants.ARGS_AUDIO_URL, correct.getExtraURL());
        GOAudioManager.from(activity).playItem(correct, args);
    }

    /**
     * Follows the audio service for the question in play.
     */
    public void managePlayerState(PlayerState state) {
        if (state.getSessionID() != sessionId || currentQuestion == null || !playing) {
            return;
        }
        if (GOAudioConstants.ACTION_PLAYBACK_PROGRESS.equals(state.getAction())) {
            setReady();
            int seconds = state.getArguments().getInt(GOAudioConstants.ARGS_PROGRESS, 0) / 1000;
            if (listener != null) {
                listener.onQuestionProgress(seconds);
            }
            if (seconds >= QuizAudioFragment.TIME_TO_PLAY) {
                endOfTrack();
            }
        } else if (state.getStatus() == GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING) {
            setReady();
        } else if (state.getStatus() == GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR) {
            playing = false;
            if (listener != null) {
                listener.onCurrentQuestionFailed();
            }
        } else if (state.getStatus() == GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE && questionReady && !paused) {
            // The track ended before its listening time.
            endOfTrack();
        }
    }

    /**
     * Records the answer (index -1: none) with the seconds left and adds its score.
     *
     * @return the question, or null when none is open
     */
    public Question answerCurrentQuestion(int index, int remainingTime) {
        if (currentQuestion == null || currentQuestion.isAnswered()) {
            return null;
        }
        currentQuestion.answer(index, remainingTime);
        score += currentQuestion.computeQuestionScore();
        if (listener != null) {
            listener.onCurrentQuestionDone();
        }
        return currentQuestion;
    }

    /**
     * The question's time is over: its track stops.
     */
    public void timeOut() {
        stop();
    }

    public void stop() {
        playing = false;
        paused = false;
        GOAudioManager.from(activity).stop();
    }

    public void pause() {
        if (playing && !paused) {
            paused = true;
            GOAudioManager.from(activity).togglePlayStop();
        }
    }

    public void resume() {
        if (playing && paused) {
            paused = false;
            GOAudioManager.from(activity).togglePlayStop();
        }
    }

    /**
     * Stops the track and lets the audio service go.
     */
    public void release(Activity activity) {
        playing = false;
        paused = false;
        GOAudioManager.from(activity).release(activity);
    }

    /**
     * A new game over the same tracks: score 0, no question.
     */
    public void reset() {
        if (playing) {
            stop();
        }
        score = 0;
        currentQuestion = null;
        playedTracks.clear();
    }

    private void setReady() {
        if (!questionReady) {
            questionReady = true;
            if (listener != null) {
                listener.onQuestionReady(currentQuestion);
            }
        }
    }

    private void endOfTrack() {
        playing = false;
        if (listener != null) {
            listener.onEndOfTrack();
        }
    }
}
