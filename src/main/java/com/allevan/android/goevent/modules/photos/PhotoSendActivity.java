/*
 * Prepares a photo for sending to an album by showing it with a title field, an author field, the
 * current date and the album title, plus validate and cancel buttons wired to separate listeners.
 * On creation it registers a broadcast receiver for the send action. If the terms of use have not
 * been accepted, it opens a modal terms screen whose result either records acceptance or closes
 * the activity. A photo whose smaller side exceeds maxDimension is decoded downsampled and written
 * back over its own file before it is displayed.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOViewUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that handles sending a photo. Displays a summary of the photo and lets the user enter
 * a title and an author.
 */
public class PhotoSendActivity extends GOFragmentActivity {
    public static final String ACTION_PHOTO_SEND = "com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND";
    public static final String EXTRA_SHOW_TOAST = "com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST";
    public static final String EXTRA_PHOTO_SENT_FEEDBACK_TEXT = "com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT";
    public static final String EXTRA_ALBUM_TITLE = "com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE";
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH";
    /**
     * Pixel limit for the photo's smaller side; above it, onCreate downsamples and rewrites the
     * file.
     */
    private static float maxDimension = 1000;
    String albumId;
    String photoPath;
    EditText authorField;
    EditText titleField;
    private BroadcastReceiver receiver;
    /**
     * True while the terms screen is open. It suppresses the metrics view name and is cleared only
     * when the terms are accepted.
     */
    private boolean termsPending = false;

    @Override
    public String getMetricsViewName() {
        // No view name is reported without an intent or while terms are pending. Otherwise the
        // album id extra fills the path, so album 42 gives /media/album/42/post.
        if (getIntent() == null || termsPending)
            return "NO_ANALYTICS";


        return String.format(Locale.US, "/media/album/%s/post", getIntent().getStringExtra(EXTRA_ALBUM_ID));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 64254 is the request code used to launch the terms screen in onCreate. Acceptance is
        // stored in the secure preferences so the screen is not shown again, and any other result
        // closes the activity.
        if (requestCode == 64254) {
            if (resultCode == Activity.RESULT_OK) {
                new SecureSharedPreferences("goevent", this).edit().putBoolean(GOUtils.getTermOfUseKey(), true).apply();
                termsPending = false;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new PhotoSendReceiver(this);

        // Registered before anything else and unregistered in onDestroy, so the two calls stay
        // paired for the activity's whole life.
        registerReceiver(receiver, new IntentFilter(ACTION_PHOTO_SEND));

        // The terms screen is launched without returning early, so the rest of the layout is still
        // built underneath it.
        if (!new SecureSharedPreferences("goevent", this).getBoolean(GOUtils.getTermOfUseKey(), false)) {
            Bundle extras = new Bundle();
            extras.putString("com.allevan.android.goevent.extra.CONTENT", GOTextManager.from(this).getString(105100));
            extras.putString("com.allevan.android.goevent.extra.ALBUMS_ID", getIntent().getStringExtra(EXTRA_ALBUM_ID));

            startActivityForResult(FeatureHelper.createModalFragmentActivity(this, TermsOfUseFragment.class, extras), 64254);
            termsPending = true;
        }

        GOTextManager textManager = GOTextManager.from(this);

        setTitle(textManager.getString(102407));

        setContentView(R.layout.photo_send);

        photoPath = getIntent().getStringExtra(EXTRA_PHOTO_PATH);

        Bitmap photo;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, opts);


        // Downsample the image and rewrite the file if its smaller side exceeds maxDimension.
        float imageMax = Math.min(opts.outWidth, opts.outHeight);
        if (imageMax > maxDimension) {
            // For example, 3000 by 2000 gives imageMax 2000 and scale round(2.0) = 2, so the
            // decode is 1500 by 1000. BitmapFactory rounds inSampleSize down to a power of two, so
            // a smaller side of 2700 gives round(2.7) = 3 but decodes at a factor of 2.
            final int scale = Math.round(imageMax / maxDimension);
            BitmapFactory.Options scaleOpts = new BitmapFactory.Options();
            scaleOpts.inSampleSize = scale;
            photo = BitmapFactory.decodeFile(photoPath, scaleOpts);
            // The file is replaced by the downsampled JPEG at quality 90. A write failure is
            // ignored, and the downsampled bitmap is still shown.
            try (FileOutputStream out = new FileOutputStream(photoPath)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);

            } catch (IOException ignore) {

            }


        } else { // Resize is not needed. We just decode image.
            // The same options are reused with bounds-only mode switched off, so the full image is
            // decoded.
            opts.inJustDecodeBounds = false;
            photo = BitmapFactory.decodeFile(photoPath, opts);

        }

        ImageView image = findViewById(R.id.photo_send_image);
        image.setImageBitmap(photo);

        albumId = getIntent().getStringExtra(EXTRA_ALBUM_ID);

        titleField = findViewById(R.id.photo_send_title);
        GOViewUtils.dressEditText(titleField);
        titleField.setHint(textManager.getString(103));

        TextView authorLabel = findViewById(R.id.photo_send_author_label);
        authorLabel.setTextColor(GOColorManager.from(this).getColor("list_cell_title"));
        authorLabel.setText(textManager.getString(102409));

        authorField = findViewById(R.id.photo_send_author_value);
        GOViewUtils.dressEditText(authorField);
        authorField.setHint(textManager.getString(102408));
        // The date shown is captured once, when the activity is created.
        Date date = new Date();

        TextView dateLabel = findViewById(R.id.photo_send_datetime_label);
        dateLabel.setText(textManager.getString(102410));
        dateLabel.setTextColor(GOColorManager.from(this).getColor("list_cell_title"));

        TextView date_value = findViewById(R.id.photo_send_datetime_value);
        date_value.setTextColor(GOColorManager.from(this).getColor("list_cell_text"));
        date_value.setText(GCDateUtils.formatDate(this, GCDateUtils.DateFormat.EEdMMMMHHmm, date));

        String album_title = getIntent().getStringExtra(EXTRA_ALBUM_TITLE);

        TextView labelAlbum = findViewById(R.id.photo_send_album_label);
        labelAlbum.setTextColor(GOColorManager.from(this).getColor("list_cell_title"));
        labelAlbum.setText(textManager.getString(102411));

        TextView albumField = findViewById(R.id.photo_send_album_value);
        albumField.setTextColor(GOColorManager.from(this).getColor("list_cell_text"));
        albumField.setText(album_title);

        findViewById(R.id.separator).setBackgroundColor(GOColorManager.from(this).getColor("list_cell_separator"));

        findViewById(R.id.toolbar).setBackgroundColor(GOColorManager.from(this).getColor("toolbar_background"));

        Button validate_button = findViewById(R.id.photo_send_validate);
        validate_button.setTextColor(GOColorManager.from(this).getButtonTextColorStateList());
        GCViewUtils.setBackground(validate_button, GOColorManager.from(this).getButtonBackgroundRectDrawable(true));

        validate_button.setText(textManager.getString(100));
        // What validate and cancel do is defined in PhotoSendClickListener and
        // PhotoSendCancelListener, both of which receive this activity.
        validate_button.setOnClickListener(new PhotoSendClickListener(this));

        Button cancel_button = findViewById(R.id.photo_send_cancel);
        cancel_button.setTextColor(GOColorManager.from(this).getButtonTextColorStateList());
        GCViewUtils.setBackground(cancel_button, GOColorManager.from(this).getButtonBackgroundRectDrawable(true));
        cancel_button.setText(textManager.getString(101));
        cancel_button.setOnClickListener(new PhotoSendCancelListener(this));


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
