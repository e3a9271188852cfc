package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.content.res.ColorStateList;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * A design image painted in one named colour, and in that colour's pressed colour (see
 * GOColorManager) while pressed.
 */
public class AutoColorDrawableAutoPressed extends AutoColorDrawable {

    public AutoColorDrawableAutoPressed(Context context, String design, String colorKey) {
        super(context, design);
        ColorStateList colors = GOColorManager.from(context).getColorStateListWithPressedColor(colorKey);
        setColors(colors.getDefaultColor(), colors.getColorForState(new int[]{android.R.attr.state_pressed}, colors.getDefaultColor()));
    }
}
