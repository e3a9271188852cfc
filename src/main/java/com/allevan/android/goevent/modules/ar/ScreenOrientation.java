/*
 * Roll angle in radians for each screen orientation; Radar rotates its canvas by it when drawing.
 */
package com.allevan.android.goevent.modules.ar;

public enum ScreenOrientation {

    PORTRAIT(0),
    LANDSCAPE(Math.PI/2),
    PORTRAIT_REVERSE(Math.PI),
    LANDSCAPE_REVERSE(-Math.PI/2);

    private double rollAngle = 0;

    ScreenOrientation(double roll) {
        this.rollAngle = roll;
    }

    public double getRollAngle() {
        return rollAngle;
    }
}
