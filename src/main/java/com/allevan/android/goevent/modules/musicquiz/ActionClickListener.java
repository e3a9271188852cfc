package com.allevan.android.goevent.modules.musicquiz;

import android.view.View;

/**
 * Hands every click to the fragment's restartQuiz; the clicked view is ignored.
 */
class ActionClickListener implements View.OnClickListener {

    final QuizAudioFragment fragment;

    ActionClickListener(QuizAudioFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {

        this.fragment.restartQuiz();
    }
}
