package com.allevan.android.goevent.modules.googlemap;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the add button only when the text has non-whitespace content.
 */
class AddMarkerTextWatcher implements TextWatcher {

    final MapLongClickListener mapLongClickListener;
    final Button button;

    AddMarkerTextWatcher(MapLongClickListener mapLongClickListener, Button button) {
        this.mapLongClickListener = mapLongClickListener;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The button is null if the dialog did not create it.
        if (button != null) {
            // "   " counts as empty, so whitespace-only names are refused.
            button.setEnabled(!TextUtils.isEmpty(charSequence) && !TextUtils.isEmpty(charSequence.toString().trim()));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
