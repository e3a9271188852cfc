package com.allevan.android.goevent.goframework.util;

import android.content.res.ColorStateList;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Gives the app's own colours to standard views.
 */
public final class GOViewUtils {

    private GOViewUtils() {
    }

    /**
     * Text in the list title colour, hint in the list text colour, underline in the separator
     * colour.
     */
    public static void dressEditText(EditText editText) {
        final GOColorManager colorManager = GOColorManager.from(editText.getContext());
        editText.setTextColor(colorManager.getColor("list_cell_title"));
        editText.setHintTextColor(colorManager.getColor("list_cell_text"));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(colorManager.getColor("list_cell_separator")));
    }
}
