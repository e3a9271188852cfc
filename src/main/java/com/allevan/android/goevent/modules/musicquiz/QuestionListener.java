package com.allevan.android.goevent.modules.musicquiz;

/**
 * What QuizAudioEngine tells its screen about the question in play.
 */
public interface QuestionListener {

    /**
     * The current question was answered; the engine's score includes it.
     */
    void onCurrentQuestionDone();

    /**
     * The current question's track could not be played.
     */
    void onCurrentQuestionFailed();

    /**
     * The current question's listening time is over (or its track ended).
     */
    void onEndOfTrack();

    /**
     * The current question's track has played for this many seconds.
     */
    void onQuestionProgress(int playerPosition);

    /**
     * The question's track has started: it can be answered.
     */
    void onQuestionReady(Question question);
}
