/*
 * Shares a plain-text message with the Twitter apps on the device. The constructor wraps the
 * message in an ACTION_SEND intent and a GOIntentChooser filtered by
 * GOApps.Companion.buildTwitterApps(), and keeps both in fields. processOptionPressed logs share
 * metrics and then uses the stored chooser: no match opens the Twitter listing in the Play Store,
 * one match launches that app directly, and several open the chooser's dialog. doShareOnTwitter
 * builds its own chooser and either opens the store or shows TwitterDialogFragment, which rebuilds
 * a chooser from the intent held in its arguments.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;

public class GOTwitterSharing {

    private Intent shareIntent;
    /**
     * Read only by processOptionPressed; the other two paths build their own chooser with the same
     * filter.
     */
    private GOIntentChooser chooser;

    public GOTwitterSharing(Context context, String msg) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

        final GOIntentChooser chooser = new GOIntentChooser(context, shareIntent);
        chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.Companion.buildTwitterApps()));

        this.chooser = chooser;
    }

    public void doShareOnTwitter(Context context, FragmentManager fm) {
        //Build a chooser restricted to the Twitter apps
        final GOIntentChooser chooser = new GOIntentChooser(context, shareIntent);
        chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.Companion.buildTwitterApps()));

        //Open Dialog to allow user to select which app
        if (chooser.getChoiceCount() == 0) {
            // No app passed the filter; if nothing can open the market URI either, a short toast
            // with text id 51602 is shown instead.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.twitter.android")));
            } catch (ActivityNotFoundException e) {
                GCToastUtils.showShortToast(
                    context,
                    GOTextManager.from(context).getString(51602),
                    "DEFAULT_BACKGROUND"
                );
            }
        } else {
            //Creating and display Alert
            DialogFragment tweeter = TwitterDialogFragment.newInstance(shareIntent);
            // Even a single match goes through the dialog here, unlike in processOptionPressed.
            tweeter.show(fm, "ALERT_TWEET_DIALOG");
        }
    }

    /**
     * Metrics are sent first, so the share is recorded even when no app is found or the launch
     * fails.
     */
    public void processOptionPressed(FragmentActivity activity) {
        GOMetricsManager.from(activity).sendSocial("twitter", "tweet", null);
        Bundle userEventParameters = new Bundle();
        userEventParameters.putString("event_service", "twitter");
        userEventParameters.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("tweet"));
        userEventParameters.putString("event_identifier", null);
        GOMetricsManager.from(activity).sendUserEvent("share", userEventParameters);


        int choiceCount = chooser.getChoiceCount();
        if (choiceCount == 0) {
            //Open Google playStore to let user download the Twitter application
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.twitter.android")));
            } catch (ActivityNotFoundException e) {
                GCToastUtils.showShortToast(
                        activity,
                        GOTextManager.from(activity).getString(51602),
                        "DEFAULT_BACKGROUND"
                );
            }
        } else if (choiceCount == 1) {

            // With one match, the choice's launch strategy turns shareIntent into the intent for
            // that app, so no dialog appears; a failed start ends in the same toast as the store
            // case.
            try {
                //Open directly Twitter application
                activity.startActivity(chooser.getChoiceAt(0).launchStrategy.getTarget(shareIntent));
            } catch (ActivityNotFoundException e) {
                GCToastUtils.showShortToast(
                        activity,
                        GOTextManager.from(activity).getString(51602),
                        "DEFAULT_BACKGROUND"
                );
            }
        } else if (choiceCount > 1) {

            //Open a Dialog that will allow user to select which app to use
            chooser.createDialog(activity).show();
        }
    }

    public static class TwitterDialogFragment extends DialogFragment {

        /**
         * The intent travels as a Parcelable argument, which the fragment keeps across
         * re-creation; onCreateDialog reads nothing else.
         */
        public static TwitterDialogFragment newInstance(Intent share) {
            TwitterDialogFragment tf = new TwitterDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("EXTRA_INTENT", share);
            tf.setArguments(args);
            return tf;
        }

        /**
         * Runs on every creation, including after re-creation, so the filtered chooser is rebuilt
         * each time rather than kept.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            GOIntentChooser chooser = new GOIntentChooser(
                    getActivity(),
                    (Intent) getArguments().getParcelable("EXTRA_INTENT")
            );
            chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.Companion.buildTwitterApps()));

            return chooser.createDialog(getActivity());
        }
    }
}
