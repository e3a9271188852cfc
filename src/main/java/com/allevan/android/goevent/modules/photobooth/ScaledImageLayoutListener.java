/*
 * Waits for an image view's first layout pass, then fills it with an overlay bitmap that the
 * activity builds at the view's measured size.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

class ScaledImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoFrameTakeActivity activity;
    final ImageView imageView;

    ScaledImageLayoutListener(PhotoFrameTakeActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first means the overlay is built only once; before layout, the width and
        // height would still be zero.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), activity.createOverlayBitmap(imageView.getWidth(), imageView.getHeight())));
    }
}
