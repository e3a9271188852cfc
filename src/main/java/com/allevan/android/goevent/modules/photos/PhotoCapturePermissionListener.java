/*
 * Called through onRequestPermissions, it reserves an image path derived from the current time,
 * creates that empty file and its parent folders when absent, and starts an image capture activity
 * that writes into it. The path is stored on the fragment as pendingPhotoPath before the capture
 * starts, and the result comes back under REQUEST_TAKE_PICTURE; any exception during these steps
 * shows an error toast instead.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photobooth.ImageManager;

import java.io.File;

class PhotoCapturePermissionListener extends PermissionHelper.SimpleRequestPermissionListener {
    final PhotosListFragment fragment;

    PhotoCapturePermissionListener(final PhotosListFragment fragment, final PermissionHelper.PermissionCode pc) {
        super(pc);
        this.fragment = fragment;
    }

    @Override
    public void onRequestPermissions() {
        final long millis = System.currentTimeMillis();
        fragment.pendingPhotoPath = ImageManager.getImagePath(fragment.getContext(), millis);
        File photo = new File(fragment.pendingPhotoPath);

        try {
            if (!photo.exists()) {
                photo.getParentFile();
                photo.getParentFile().mkdirs();
                photo.createNewFile();
            }
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to save the full image to this file rather than
            // returning a small thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            fragment.startActivityForResult(intent, PhotosListFragment.REQUEST_TAKE_PICTURE);
        } catch (Exception e) {
            GCToastUtils.showShortToast(fragment.getContext(), GOTextManager.from(fragment.getContext()).getString(106105), "ERROR_DEFAULT");
        }
    }
}
