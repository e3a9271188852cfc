/*
 * Runs once the list view's layout animation has finished. It removes the animation and this
 * listener from the list, then may show an alert dialog whose message comes from the owning
 * fragment.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.animation.Animation;
import android.widget.ListView;

import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

class LayoutAnimationEndListener implements Animation.AnimationListener {

    final RightMenuFragment fragment;
    final ListView listView;

    LayoutAnimationEndListener(RightMenuFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both are cleared so the animation does not play again on later layouts and this callback
        // does not fire twice.
        listView.setLayoutAnimationListener(null);
        listView.setLayoutAnimation(null);

        // The dialog appears only when alerts are enabled and the alert time before is positive; a
        // value of zero shows nothing.
        if (GOAlertManager.from(fragment.getContext()).areAlertsEnabled() && GOAlertManager.from(fragment.getContext()).getAlertTimeBefore() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setMessage(fragment.getAlertTimeText())
                    .setPositiveButton(GOTextManager.from(fragment.activity).getString(100), null);
            Dialog dialog = builder.create();
            dialog.show();
        }
    }
}
