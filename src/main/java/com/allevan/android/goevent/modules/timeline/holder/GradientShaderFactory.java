/*
 * Builds a horizontal gradient for a selected show cell: solid color up to 86.25% of the width,
 * then fading to the app background color with zero alpha at the right edge.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

class GradientShaderFactory extends ShapeDrawable.ShaderFactory {

    final TimelineShowHolder holder;
    final int color;

    GradientShaderFactory(TimelineShowHolder holder, int color) {
        this.holder = holder;
        this.color = color;
    }

    @Override
    public Shader resize(int width, int height) {

        int[] colours = new int[]{
                color,
                color,
                holder.toTransparent(GOColorManager.from(holder.root.getContext()).getColor(
                        "application_general_background"))
        };

        // For example, at a width of 400 the color stays solid up to 345 px.
        float[] positions = new float[]{0, .8625f, 1};

        return new LinearGradient(0, 0, width, 0, colours, positions, Shader.TileMode.CLAMP);
    }
}
