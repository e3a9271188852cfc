/*
 * A switch preference row whose title and summary wrap instead of being cut. After the support
 * library binds the row, the title's single-line mode is turned off and the summary's line limit
 * is lifted. Both lookups are null-checked, so a row layout without either view keeps its bound
 * state.
 */
package com.allevan.android.goevent.modules.base.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

/**
 * A switch row whose title and summary wrap over as many lines as they need.
 */
public class MultilineSwitchPreference extends SwitchPreferenceCompat {

    public MultilineSwitchPreference(Context context) {
        super(context);
    }

    public MultilineSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Runs first so that the changes below override whatever the base binding set.
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            title.setSingleLine(false);
        }
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            summary.setMaxLines(Integer.MAX_VALUE);
        }
    }
}
