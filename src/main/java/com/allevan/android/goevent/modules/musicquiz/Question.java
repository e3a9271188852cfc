package com.allevan.android.goevent.modules.musicquiz;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.util.List;

/**
 * One quiz question: the tracks shown as answer cards, one of which plays. The response table
 * holds the correct card's index in slot 0 and the user's pick in slot 1 (-1 for no answer).
 */
public class Question {

    /**
     * Points for a good answer given at once; a good answer given at the last second gets half.
     */
    static final int MAX_SCORE = 100;

    private final List<GOAudioTrackItem> answers;
    private final int[] responseTab;
    private int remainingTime;
    private boolean answered;

    public Question(List<GOAudioTrackItem> answers, int correctIndex) {
        this.answers = answers;
        this.responseTab = new int[] {correctIndex, -1};
    }

    public GOAudioTrackItem getAnswer(int index) {
        return answers.get(index);
    }

    /**
     * The track that plays: the correct answer.
     */
    public GOAudioTrackItem getTrack() {
        return answers.get(responseTab[0]);
    }

    public int[] getResponseTab() {
        return responseTab;
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * Records the user's pick (-1: none) with the seconds that were left.
     */
    public void answer(int index, int remainingTime) {
        responseTab[1] = index;
        this.remainingTime = Math.max(0, Math.min(remainingTime, QuizAudioFragment.TIME_TO_PLAY));
        answered = true;
    }

    /**
     * 0 unless answered right; then from MAX_SCORE / 2 to MAX_SCORE, by the time that was left.
     */
    public int computeQuestionScore() {
        if (!answered || responseTab[1] != responseTab[0]) {
            return 0;
        }
        return MAX_SCORE / 2 + (MAX_SCORE / 2) * remainingTime / QuizAudioFragment.TIME_TO_PLAY;
    }
}
