/*
 * Radar dot view that draws one bitmap at a polar offset from a centre point given in pixels.
 * Radar builds one per visible POI and draws it on its own canvas. The position and size come from
 * StaticView's currentX/currentY together with the bitmap.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PoiRadar extends StaticView {

    private Bitmap image = null;
    private double azimutalAngle = 0;
    private double distance = 0;
    private double centerX = 0;
    private double centerY = 0;

    public PoiRadar(Context context, double x, double y, double azimutalAngle, double distance, Bitmap bitmap) {
        super(context);

        setAzimut(azimutalAngle);
        setDistance(distance);
        setCenterX(x);
        setCenterY(y);
        setVisible(true);

        setImage(bitmap);
    }

    public double getAzimut() {
        return azimutalAngle;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isVisible()) {
            // An angle of 0 places the dot straight above the centre and PI/2 to its left;
            // subtracting half the bitmap size centres it. Example: centre (100,100), distance 20,
            // angle 0 puts the bitmap's middle at (100,80).
            canvas.drawBitmap(image, (float) (getCenterX()-distance*Math.sin(azimutalAngle)-image.getWidth()/2), (float) (getCenterY()-distance*Math.cos(azimutalAngle)-image.getHeight()/2), getPaint());
        }
    }

    public void setAzimut(double azimutalAngle) {
        this.azimutalAngle = azimutalAngle;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    @Override
    public void updateLayout() {
        // Layout uses StaticView's current position and the bitmap size, not the polar centre
        // fields, so image must be set first.
        layout(
                (int)getCurrentX(),
                (int)getCurrentY(),
                (int)getCurrentX()+image.getWidth(),
                (int)getCurrentY()+image.getHeight()
        );
    }
}
