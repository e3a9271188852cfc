/*
 * When the base permission listener calls onRequestPermissions, starts the photo capture activity
 * from the held fragment's activity and flags it to be shown as a modal.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.content.Intent;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

/**
 * Callback from permission request, opens the photo capture screen
 */
class CameraPermissionListener extends PermissionHelper.SimpleRequestPermissionListener
{

    CameraPermissionListener(PhotoFrameFragment fragment, PermissionHelper.PermissionCode statusRequestCode)
    {
        super(statusRequestCode);
        this.fragment = fragment;
    }

    @Override
    public void onRequestPermissions()
    {
        Intent intent = new Intent(fragment.getActivity(), PhotoFrameTakeActivity.class);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        fragment.startActivity(intent);
    }

    final PhotoFrameFragment fragment;
}
