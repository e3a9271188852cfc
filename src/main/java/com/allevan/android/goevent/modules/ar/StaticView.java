/*
 * Base view for radar parts. It keeps its own position (currentX/currentY) and visible flag,
 * separate from View's own visibility. updateLayout is a no-op here; subclasses override it to lay
 * out at the current position. One static Paint is shared by every instance.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

public class StaticView extends View {

    private float currentX = 0;
    private float currentY = 0;
    private boolean visible = true;
    /**
     * Static, so setPaint changes the paint used by every Radar and PoiRadar at once.
     */
    private static Paint paint = new Paint();

    public StaticView(Context context) {
        super(context);
    }

    public StaticView(Context context, boolean visible) {
        super(context);
        this.visible = visible;
    }

    public static Paint getPaint() {
        return paint;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public boolean isVisible() {
        return visible;
    }

    public static void setPaint(Paint paint) {
        StaticView.paint = paint;
    }

    public void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    public void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void updateLayout() {}
}
