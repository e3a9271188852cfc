/*
 * Glide listener for one bitmap load into one image view, with an optional placeholder drawable
 * used when the load fails. imageManager is stored but not read by these callbacks.
 */
package com.allevan.android.goevent.goframework.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<Bitmap> {
    final GOImageManager imageManager;
    final Drawable placeholderDrawable;
    final ImageView imageView;
    ImageLoadListener(GOImageManager imageManager, Drawable placeholderDrawable, ImageView imageView) {
        this.imageManager = imageManager;
        this.placeholderDrawable = placeholderDrawable;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // With a placeholder, it is set on the view directly and true tells Glide the failure is
        // handled, so the target is not updated. With none, false leaves error handling to Glide.
        if (placeholderDrawable != null) {
            imageView.setImageDrawable(placeholderDrawable);
            return true;
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // False lets Glide deliver the bitmap to its target as usual.
        return false;
    }
}
