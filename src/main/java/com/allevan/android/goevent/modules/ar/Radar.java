/*
 * Minimap view that draws a background and a vision overlay, then one PoiRadar dot per marker. It
 * is rotated by the screen orientation's roll angle. update must run with fresh data to rebuild
 * the dots: it turns each PoiView's cached bearing and distance into a polar offset from the radar
 * centre. The background bitmap's size sets the layout and the radar scale. update and
 * updateLayout read that bitmap without a null check, while onDraw skips drawing when it is
 * missing.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Radar extends StaticView {

    private Bitmap backgroundImage = null;
    private Bitmap visionImage = null;
    private Bitmap poiImage = null;

    private List<PoiRadar> poiRadars = new ArrayList<PoiRadar>();
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    public Radar(Context context) {
        super(context);
        backgroundImage = GOImageManager.from(context).getDesignBitmap("ar_radar_background");
        visionImage = GOImageManager.from(context).getDesignBitmap("ar_radar_vision");
        poiImage = GOImageManager.from(getContext()).getDesignBitmap("ar_radar_poi");
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        poiRadars.clear();
        backgroundImage = null;
        visionImage = null;
        poiImage = null;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isVisible() && getBackgroundImage() != null) {
            canvas.save();

            // Rotates about the background's centre; PORTRAIT is skipped because its roll angle is
            // 0. LANDSCAPE turns the canvas by 90°.
            if (orientation != ScreenOrientation.PORTRAIT) {
                canvas.rotate(
                        (float) Math.toDegrees(orientation.getRollAngle()),
                        getLeft() + getBackgroundImage().getWidth()/2,
                        getTop() + getBackgroundImage().getHeight()/2
                );
            }

            // Drawn at the laid-out position, which matches the dots' centres only after
            // updateLayout has placed the view at currentX/currentY.
            canvas.drawBitmap(backgroundImage, getLeft(), getTop(), getPaint());
            canvas.drawBitmap(visionImage, getLeft(), getTop(), getPaint());

            for (PoiRadar poiRadar : poiRadars) {
                // The dots are not child views; each one's draw renders straight onto this radar's
                // canvas.
                poiRadar.draw(canvas);
            }

            canvas.restore();
        }
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public void update(double azimutaltAngle, double radarRange, Collection<PoiView> poiViews) {
        // Rebuilds every dot on each call, so markers that are dropped or hidden disappear at the
        // next update.
        poiRadars.clear();

        int width = getBackgroundImage().getWidth();

        if (poiViews != null) {
            for (PoiView poiView : poiViews) {
                if (poiView.isVisibleDistance()) {

                    // Both angles are subtracted as given, so they must share a unit; PoiRadar
                    // passes the result to sin and cos, which take radians. Example: heading 0.5
                    // and bearing 1.0 give -0.5, which the wrap below turns into about 5.78.
                    double poiAzimutalAngle = azimutaltAngle - poiView.getBearing();
                    double poiDistance = poiView.getDistance();

                    // Example: a 200 px background, 500 range and a 250 distance give offset 0.5
                    // and a dot 40 px from the centre. Full range reaches 80 px (0.4 of the
                    // width); there is no clamp above that.
                    double offset = poiDistance / radarRange;

                    // Keep the angle in [0, 2*PI)
                    if (poiAzimutalAngle < 0) {
                        poiAzimutalAngle += Math.PI * 2;
                    }

                    // Uses width/2 for both axes, which centres the dots correctly only for a
                    // square background.
                    poiRadars.add(new PoiRadar(
                            getContext(),
                            getCurrentX() + width / 2,
                            getCurrentY() + width / 2,
                            poiAzimutalAngle,
                            offset * (double) width * 2. / 5.,
                            poiImage
                    ));
                }
            }
        }
    }

    @Override
    public void updateLayout() {
        layout(
                (int)getCurrentX(),
                (int)getCurrentY(),
                (int)getCurrentX()+getBackgroundImage().getWidth(),
                (int)getCurrentY()+getBackgroundImage().getHeight()
        );
    }
}
