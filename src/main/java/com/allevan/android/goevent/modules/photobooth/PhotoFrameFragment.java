/*
 * Screen with two themed buttons: one starts a camera permission check handled by
 * CameraPermissionListener, and the other opens the photo list fragment for a fixed album.
 * onCreateView builds and styles both buttons and registers the fragment as their single click
 * listener. onClick tells the buttons apart by comparing the clicked view against the stored
 * references.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.photos.PhotosListFragment;

public class PhotoFrameFragment extends GOFragment implements View.OnClickListener {

    private Button takePictureButton;
    private Button galleryButton;

    @Override
    public void onClick(View v) {

        // The identity checks only match after onCreateView has stored both buttons; clicks on any
        // other view do nothing.
        if (v == this.takePictureButton) {

            // CameraPermissionListener receives this fragment and the CAMERA permission code along
            // with the check.
            PermissionHelper.with(this.getActivity()).checkCameraPermission(new CameraPermissionListener(this, PermissionHelper.PermissionCode.CAMERA));

        } else if (v == this.galleryButton) {

            final GOTextManager textManager = GOTextManager.from(this.getActivity());

            // The album title comes from text id 102100, the same id the share screen uses for its
            // album title.
            String albumTitle = textManager.getString(102100);
            Bundle bundle = new Bundle();
            bundle.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumTitle);
            // The list opens with album id 0, an empty event id and uploading turned off.
            bundle.putInt("com.allevan.android.goevent.extra.ALBUM_ID", 0);
            bundle.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", "");
            bundle.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", false);

            this.startFragment(
                    this,
                    PhotosListFragment.class,
                    bundle);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.photoframe, container, false);

        final GOTextManager textManager = GOTextManager.from(this.getActivity());

        this.takePictureButton = (Button) rootView.findViewById(R.id.btn_take_picture);
        // Only the left compound drawable is set; the other three slots are null.
        this.takePictureButton.setCompoundDrawablesWithIntrinsicBounds(
                new AutoColorDrawable(
                        this.getContext(),
                        "photoframe_take_picture",
                        "button_text_pressed",
                        "button_text"),
                null,
                null,
                null);
        // Text colours and background come from the shared colour manager, so both buttons match
        // the app's button theme.
        this.takePictureButton.setTextColor(GOColorManager.from(this.getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(this.takePictureButton, GOColorManager.from(this.getContext()).getButtonBackgroundRectDrawable(true));
        // The labels come from text ids 106000 and 106001, for the camera and gallery buttons
        // respectively.
        this.takePictureButton.setText(textManager.getString(106000));
        this.takePictureButton.setOnClickListener(this);

        this.galleryButton = (Button) rootView.findViewById(R.id.btn_see_gallery);
        this.galleryButton.setCompoundDrawablesWithIntrinsicBounds(
                new AutoColorDrawable(
                        this.getContext(),
                        "photoframe_see_gallery",
                        "button_text_pressed",
                        "button_text"),
                null,
                null,
                null);
        this.galleryButton.setTextColor(GOColorManager.from(this.getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(this.galleryButton, GOColorManager.from(this.getContext()).getButtonBackgroundRectDrawable(true));
        this.galleryButton.setText(textManager.getString(106001));
        this.galleryButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public String getMetricsViewName() {
        // Path reported to metrics for this screen; the share activity uses a child path of it.
        return "/media/photoframe";
    }
}
