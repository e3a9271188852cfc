/*
 * Shows the photo whose file path arrives in the EXTRA_PHOTO_FRAME intent extra and opens a share
 * chooser when the share button is tapped. The chooser wraps an ACTION_SEND intent carrying the
 * JPEG file with subject and body text. It also lists one extra entry for this app that launches
 * PhotoSendActivity modally. Only one chooser dialog is kept at a time, and it is dismissed when
 * the activity is destroyed.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;

import java.io.File;

/**
 * Activity
 * This Activity display a button to share the photo via a share intent.
 */
public class PhotoFrameShareActivity extends GOFragmentActivity implements View.OnClickListener {

    public static final String EXTRA_PHOTO_FRAME = "com.allevan.android.goevent.EXTRA_PHOTO_FRAME";

    private String photoPath;
    /**
     * Holds the last chooser dialog created, or null before the first tap; it is replaced on every
     * tap.
     */
    AlertDialog shareDialog;
    private DialogInterface.OnDismissListener dismissListener = new ShareDismissListener(this);

    @Override
    public void onClick(View view) {

        // Without a photo path the tap does nothing and no chooser opens.
        if (this.photoPath != null) {

            final GOTextManager textManager = GOTextManager.from(this);

            //Variables
            String url = GOAppInfo.INSTANCE.getApplicationUrl(this);
            String projectName = GOAppInfo.INSTANCE.getProjectName(this);
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);

            //Initialisation
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");

            // Subject text 102404 is filled with the project name, and body text 102406 with the
            // project name and the app URL.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, textManager.getUSString(102404, projectName));
            sendIntent.putExtra(Intent.EXTRA_TEXT, textManager.getUSString(102406, projectName, url));
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.photoPath)));

            // Any previous chooser is dismissed before a new one replaces the field, so repeated
            // taps never stack dialogs.
            if (shareDialog != null) {
                this.shareDialog.dismiss();
            }

            // The in-app entry is added alongside the resolved apps, with the launcher icon looked
            // up by name and the metrics name gomanager.
            final GOIntentChooser intentChooser = new GOIntentChooser(this, sendIntent, "share_media", this.getMetricsViewName());
            intentChooser.addIncluded(
                    new GOActivityResolveInfo.Builder()
                            .setName(this.getResources().getString(R.string.app_name))
                            .setForceMetricsName("gomanager")
                            .setSubtitle(textManager.getString(102402))
                            .setIcon(this.getResources().getDrawable(this.getResources().getIdentifier("ic_launcher", "mipmap", this.getPackageName())))
                            .setIntent(this.createSendIntent()).create());
            this.shareDialog = intentChooser.createDialog(this);
            this.shareDialog.setOnDismissListener(this.dismissListener);
            this.shareDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.photoframe_share);

        ImageView shareButton = (ImageView) this.findViewById(R.id.btn_share);
        shareButton.setImageDrawable(new AutoColorDrawable(this, "photoframe_share"));
        shareButton.setOnClickListener(this);

        // Null when the activity is started without the extra; onClick checks the same field.
        this.photoPath = this.getIntent().getStringExtra(EXTRA_PHOTO_FRAME);

        if (this.photoPath != null) {

            // The whole file is decoded with default options each time the activity is created.
            Bitmap photo = BitmapFactory.decodeFile(this.photoPath);

            ImageView photoFrame = (ImageView)this.findViewById(R.id.photo_frame);
            photoFrame.setImageBitmap(photo);
        }
    }

    @Override
    protected void onDestroy() {

        // Dismisses a chooser that is still open before the window goes away.
        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }

        super.onDestroy();
    }

    private Intent createSendIntent() {

        Intent sendIntent = new Intent(this, PhotoSendActivity.class);
        sendIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", GOTextManager.from(this).getString(102100));
        // The album id here is an empty string; the photo path is non-null because this method is
        // only called from onClick after its check.
        sendIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", "");
        sendIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", this.photoPath);
        sendIntent.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", true);
        sendIntent.putExtra(
                "com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL",
                true);
        return sendIntent;
    }

    @Override
    public String getMetricsViewName() {
        return "/media/photoframe/share";
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }
}
