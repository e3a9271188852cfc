/*
 * Holds captured photo bytes until the permission helper calls onRequestPermissions, then passes
 * them to the activity's save routine.
 */
package com.allevan.android.goevent.modules.photobooth;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

class SavePhotoPermissionListener extends PermissionHelper.SimpleRequestPermissionListener {
    final PhotoFrameTakeActivity.PictureTakenHandler parent;
    final byte[] photoData;

    SavePhotoPermissionListener(PhotoFrameTakeActivity.PictureTakenHandler parent, PermissionHelper.PermissionCode permissionCode, byte[] photoData) {
        super(permissionCode);
        this.parent = parent;
        this.photoData = photoData;
    }

    @Override
    public void onRequestPermissions() {
        // photoData is held by reference from construction, so the bytes saved are whatever the
        // array contains when this callback runs.
        parent.activity.saveCapturedPhoto(photoData, true);
    }
}
