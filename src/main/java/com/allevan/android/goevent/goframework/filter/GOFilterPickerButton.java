package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * The button that opens a filter picker: the current choice and a small arrow, in the given text
 * colour. It comes with LinearLayout params sharing a bar's width with its neighbours. Pressed,
 * either its background (when it has background colours) or its text takes the pressed colour.
 */
public class GOFilterPickerButton extends AppCompatTextView {

    public enum PressedMode {
        BACKGROUND,
        TEXT
    }

    private final String textColorKey;
    private final String backgroundColorKey;
    private final String backgroundPressedColorKey;

    /**
     * A button without background (e.g. in the menu bar).
     */
    public GOFilterPickerButton(Context context, String textColorKey) {
        this(context, textColorKey, null, null);
    }

    public GOFilterPickerButton(Context context, String textColorKey, String backgroundColorKey, String backgroundPressedColorKey) {
        super(context);
        this.textColorKey = textColorKey;
        this.backgroundColorKey = backgroundColorKey;
        this.backgroundPressedColorKey = backgroundPressedColorKey;

        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = getResources().getDimensionPixelSize(R.dimen.list_cell_padding);
        setPadding(padding, 0, padding, 0);
        setCompoundDrawablePadding(padding / 2);
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                new AutoColorDrawableAutoPressed(context, "filterpicker_button_righticon", textColorKey), null);
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        setPressedMode(backgroundColorKey != null ? PressedMode.BACKGROUND : PressedMode.TEXT);
    }

    public void setPressedMode(PressedMode mode) {
        GOColorManager colors = GOColorManager.from(getContext());
        if (mode == PressedMode.TEXT) {
            setTextColor(colors.getColorStateListWithPressedColor(textColorKey));
            GCViewUtils.setBackground(this, null);
        } else {
            setTextColor(colors.getColor(textColorKey));
            GCViewUtils.setBackground(this, colors.getStateListColorDrawable(backgroundColorKey,
                    backgroundPressedColorKey != null ? backgroundPressedColorKey : backgroundColorKey));
        }
    }
}
