/*
 * Validates the photo-send form and, when it passes, hands the upload to PhotoSendService. Title
 * and author must be non-blank and at most 200 and 50 characters. The first failed check shows its
 * own error toast and stops. On success, the two fields, album id and photo path go into the
 * service intent, the service starts and the activity closes.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.Locale;

class PhotoSendClickListener implements View.OnClickListener {
    final PhotoSendActivity activity;

    PhotoSendClickListener(PhotoSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String errorMessage;

        // Uses trimmed length, so a whitespace-only value such as "   " counts as empty. The
        // length check below uses the untrimmed text.
        if ((TextUtils.getTrimmedLength(activity.titleField.getText()) == 0 || TextUtils.getTrimmedLength(activity.authorField.getText()) == 0)) {
            errorMessage = GOTextManager.from(activity).getString(102412);
            GCToastUtils.showShortToast(activity, errorMessage, "ERROR_DEFAULT");
        } else if (activity.titleField.getText().length() > 200 || activity.authorField.getText().length() > 50) {
            // The message template receives both limits, title first (200), then author (50).
            errorMessage = String.format(Locale.US, GOTextManager.from(activity).getString(102413), Integer.valueOf(200), Integer.valueOf(50));
            GCToastUtils.showShortToast(activity, errorMessage, "ERROR_DEFAULT");
        } else {
            Intent intent = new Intent(activity, PhotoSendService.class);
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE", activity.titleField.getText().toString());
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT", activity.authorField.getText().toString());
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", activity.albumId);
            intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", activity.photoPath);

            activity.startService(intent);
            // The activity closes right after handing off, so the upload continues in the service
            // rather than in this screen.
            activity.finish();

            // The confirmation toast appears only if the launching intent sets this extra to true;
            // PhotosListFragment passes false.
            if(activity.getIntent().getBooleanExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", false))
            {
                GCToastUtils.showShortToast(activity, GOTextManager.from(activity).getString(121), "DEFAULT_BACKGROUND");
            }
        }
    }
}
