/*
 * Click handler that opens the contest entry form in a modal fragment activity. It passes the form
 * the quiz type and the score and best score fixed when the listener was built. It then records a
 * partner metrics event if the partner manager reports the partner flag.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;

class ContestClickListener implements View.OnClickListener {

    final QuizAudioFragment fragment;

    /**
     * Both scores are copied at construction, so a listener built before the quiz ends keeps the
     * older values.
     */
    final int score;
    final int bestScore;

    ContestClickListener(QuizAudioFragment fragment, int score, int bestScore) {

        this.fragment = fragment;

        this.score = score;
        this.bestScore = bestScore;
    }

    @Override
    public void onClick(final View view) {

        final Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.fragment.ARGS_SCORE", this.score);
        args.putInt("com.allevan.android.goevent.fragment.ARGS_BEST_SCORE", this.bestScore);
        args.putString("com.allevan.android.goevent.fragment.TYPE", "audioquiz");

        final Intent intent = FeatureHelper.createModalFragmentActivity(this.fragment.getActivity(), FormContestFragment.class, args);

        this.fragment.startActivity(intent);

        if (PartnerManager.Companion.getInstance().isDeezerPartner()) {
            GOMetricsManager.from(this.fragment.getContext()).sendEvent("partner", "deezer", "/clic/contest/participate", null);
        }
    }
}
