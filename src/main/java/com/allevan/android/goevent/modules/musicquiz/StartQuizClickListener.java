/*
 * Starts the quiz on click. It sends a game start event, starts a play timer, asks the engine for
 * the first question, refreshes the options menu, shows state 2 and tells an optional status
 * listener that play began. Any exception from these steps is logged and the fragment switches to
 * its error state.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.Locale;

class StartQuizClickListener implements View.OnClickListener {

    final QuizAudioFragment fragment;

    StartQuizClickListener(QuizAudioFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {

        try {

            // Metrics
            GOMetricsManager.from(this.fragment.getActivity()).sendEvent(String.format(Locale.US, "game_%s", "audioquiz"), "start", null, null);
            GOMetricsManager.from(this.fragment.getActivity()).startTiming(String.format(Locale.US, "game_%s", "audioquiz"), "play", null);

            // Next question
            this.fragment.engine.getNextQuestion(QuizAudioFragment.NUMBER_OF_RESPONSES);

            this.fragment.getActivity().invalidateOptionsMenu();

            this.fragment.showState(2);

            // statusListener may be null, in which case the callback is skipped.
            if (this.fragment.statusListener != null) {
                this.fragment.statusListener.isPlayingQuiz(true);
            }
        }
        catch (final Exception e) {

            Log.e(QuizAudioFragment.LOG_TAG, "Unable to load question", e);

            this.fragment.showErrorState();
        }
    }
}
