/*
 * Enables the personal-marker edit dialog's save button only while the title field holds a
 * non-blank value. The before and after callbacks are left empty.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

class ButtonEnablingTextWatcher implements TextWatcher {

    final MarkerInfoClickListener markerInfoListener;
    final Button button;

    ButtonEnablingTextWatcher(MarkerInfoClickListener markerInfoListener, Button button) {
        this.markerInfoListener = markerInfoListener;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (button != null) {
            // A title made only of spaces disables saving, even though the dialog's initial enable
            // check does not trim.
            button.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim()));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
