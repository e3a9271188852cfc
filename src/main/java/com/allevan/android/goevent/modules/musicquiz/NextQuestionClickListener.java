/*
 * Advances the quiz on click by bumping the fragment's question index. It then either loads the
 * next question with 4 answers or, after the last question, paints the root background and shows
 * state 8.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

class NextQuestionClickListener implements View.OnClickListener {

    final QuizAudioFragment fragment;

    NextQuestionClickListener(QuizAudioFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {

        // State 7 is the one set below before loading, so repeated clicks during a load are
        // ignored.
        if (this.fragment.mState == 7) {
            return;
        }

        this.fragment.questionIndex++;

        // Six questions in all: index 5 becomes 6 and takes the end branch.
        if (this.fragment.questionIndex < 6) {
            this.fragment.showState(7);
            try {

                this.fragment.engine.getNextQuestion(4);

                this.fragment.getActivity().invalidateOptionsMenu();
            } catch (Exception e) {

                Log.e(QuizAudioFragment.LOG_TAG, "Unable to load question", e);

                this.fragment.showErrorState();
            }
        } else {
            this.fragment.views.root.setBackgroundColor(GOColorManager.from(this.fragment.getContext()).getColor("application_general_background"));
            this.fragment.showState(8);
        }
    }
}
