/*
 * Handles clicks on the footer, acting on the marker stored as the footer cell's tag. Markers with
 * detail type DETAIL open a modal detail screen, and those with type SCHEDULE open the venue
 * schedule list. Other personal markers get an edit dialog whose buttons hand off to the edit,
 * delete and dismiss listeners. With no tag, or a marker that matches none of these cases, the
 * click does nothing.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleListFragment;

class MarkerInfoClickListener implements View.OnClickListener {

    final GoogleMapFragment fragment;

    MarkerInfoClickListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a GOMarker, because it is cast without a type check.
        if (fragment.footerCell.getTag() != null) {
            final GOMarker marker = (GOMarker) fragment.footerCell.getTag();

            Bundle bundle = new Bundle();
            // Detail type is tested before the instanceof check. A personal marker whose detail
            // type is DETAIL or SCHEDULE therefore takes those branches instead of getting the
            // edit dialog.
            if (marker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.DETAIL.getType()) {
                bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", marker.getVenueId());
                bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
                bundle.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
                // The detail class is looked up with the same type value 4 that was put into the
                // bundle.
                Intent intent = FeatureHelper.createModalFragmentActivity(fragment.getContext(), DetailViewConfiguration.getDetailClassForType(4), bundle);
                fragment.startActivity(intent);
            } else if (marker.getVenueDetailType() == SQLiteColumns.Venue.DetailType.SCHEDULE.getType()) {
                bundle.putInt(VenueScheduleListFragment.Companion.getEXTRA_VENUE_ID(), marker.getVenueId());
                bundle.putBoolean(VenueScheduleListFragment.Companion.getEXTRA_HAS_DATA(), true);
                bundle.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
                Intent intent = FeatureHelper.
                        createModalFragmentActivity(fragment.getContext(), VenueScheduleListFragment.class, bundle);
                fragment.startActivity(intent);
            } else if (marker instanceof GOPersonalMarker) {
                GOTextManager goTextManager = GOTextManager.from(fragment.getContext());
                final GOPersonalMarker personalMarker = (GOPersonalMarker) fragment.footerCell.getTag();
                AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
                final EditText text = fragment.addEditTextToDialog(fragment.getActivity(), dialog);
                // The field is prefilled with the current title, so saving without typing keeps
                // that title.
                text.setText(marker.getVenueTitle());
                dialog.setTitle(goTextManager.getString(102722));
                dialog.setMessage(goTextManager.getString(102723));
                dialog.setPositiveButton(goTextManager.getString(100), new EditPersonalMarkerClickListener(this, personalMarker, text));
                dialog.setNegativeButton(goTextManager.getString(102), new DeletePersonalMarkerClickListener(this, personalMarker));
                dialog.setNeutralButton(goTextManager.getString(101), new DismissDialogClickListener(this));
                AlertDialog alertDialog = dialog.create();
                fragment.showDialog(alertDialog);
                // AlertDialog buttons exist only once the dialog is shown, so the lookup comes
                // after showDialog and the null guard covers the case where they do not exist.
                Button button = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                if (button != null) {
                    // The initial check does not trim, while ButtonEnablingTextWatcher does. A
                    // title of "  " therefore starts enabled but becomes disabled on the first
                    // edit.
                    button.setEnabled(!TextUtils.isEmpty(text.getText()));
                }
                text.addTextChangedListener(new ButtonEnablingTextWatcher(this, button));
            }
        }
    }
}
