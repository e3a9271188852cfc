/*
 * Screen marker for one Poi. It forwards all geographic getters and setters to the wrapped Poi,
 * and holds only display state: the centre point customX/customY set by the caller, a scale, a
 * screen orientation, selection and a distance-visibility flag. Drawing renders a scaled copy of
 * the source bitmap, with the title over it, rotated about the centre for the orientation. Paints
 * are shared statically through PaintCache, and selection swaps the paint for a darkened one.
 * Sorting uses the distance cached in the Poi, so setDistanceFrom must run before a sort.
 */
package com.allevan.android.goevent.modules.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

@SuppressLint("ViewConstructor")
public class PoiView
        extends View
        implements Comparable<PoiView> {

    private Poi poi = null;

    private boolean visible = true;
    /**
     * Checked by onDraw and by Radar.update; when false, the marker is neither drawn nor shown on
     * the radar.
     */
    private boolean visibleDistance = true;
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    /**
     * Public, but assigning it directly skips updateScaledImage; setScale is the path that
     * rebuilds the bitmap.
     */
    public float mScale = 1.0f;
    private Paint bitmapPaint = null;
    private Bitmap image;
    /**
     * Either this view's own copy, which it recycles when it is replaced or finalized, or the
     * source image object itself, which is never recycled here.
     */
    private Bitmap scaledImage;

    private Paint textPaint = null;
    /**
     * Screen centre of the icon and title, also used as the centre of the hit circle from
     * getShape.
     */
    private int customX;
    private int customY;
    private boolean selectedByClick = false;

    /**
     * Reused for text measuring on every draw, so onDraw allocates no Rect.
     */
    private android.graphics.Rect bounds = new android.graphics.Rect();

    public PoiView(Context context, Poi poi, Bitmap bitmap) {
        super(context);

        // All PoiViews get the same Paint instances, so changing one paint's settings affects
        // every marker.
        bitmapPaint = PaintCache.getDefaultPaint();
        textPaint = PaintCache.getTextPaint(context);

        this.poi = poi;
        setImage(bitmap);
    }

    /**
     * Multiplies red, green and blue by 0.7 and keeps alpha, which darkens the icon to 70%
     * brightness.
     */
    private static ColorFilter createGrayFilter() {
        ColorMatrix cm = new ColorMatrix();
        float d = 0.7f;
        cm.setScale(d,d,d, 1);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Does nothing when the source is null or recycled, which leaves the previous scaled copy in
     * place.
     */
    private void updateScaledImage() {
        if (image != null && image.isRecycled() == false) {
            if (scaledImage != null && scaledImage != image) {
                scaledImage.recycle();
            }

            if (mScale == 1.0f) {
                // Bitmap.createBitmap may return the source object itself, which is why every
                // recycle call first checks scaledImage != image.
                scaledImage = Bitmap.createBitmap(image);
            }
            else {
                int width = (int)(image.getWidth() * mScale);
                // Keeps sizes at least 1 px, because createScaledBitmap rejects 0; for example, 40
                // px at scale 0.02 truncates to 0 and becomes 1.
                width = Math.max(width, 1);

                int height = (int)(image.getHeight() * mScale);
                height = Math.max(height, 1);

                scaledImage = Bitmap.createScaledBitmap(
                        image,
                        width,
                        height,
                        true
                );
            }
       }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Releases only this view's own copy; the source bitmap belongs to whoever passed it in.
        if (scaledImage != null && scaledImage != image) {
            scaledImage.recycle();
        }
    }

    public double getBearing() {
        return poi.getBearing();
    }

    public double getBearingFrom(Location location) {
        return poi.getBearingFrom(location);
    }

    public Paint getBitmapPaint() {
        return bitmapPaint;
    }

    public String getButtonTitle() {
        return poi.getButtonTitle();
    }

    public int getCustomX() {
        return customX;
    }

    public int getCustomY() {
        return customY;
    }

    public double getDistance() {
        return poi.getDistance();
    }

    public double getDistanceFrom(Location location) {
        return poi.getDistanceFrom(location);
    }

    public Bitmap getImage() {
        return image;
    }

    public double getInclination() {
        return poi.getInclination();
    }

    public double getInclinationFrom(Location location) {
        return poi.getInclinationFrom(location);
    }

    public Location getLocation() {
        return poi.getLocation();
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public Poi getPoi() {
        return poi;
    }


    public float getScale() {
        return mScale;
    }

    public Bitmap getScaledImage() {
        return scaledImage;
    }

    /**
     * Needs scaledImage to be built. Example: a 64 px icon at scale 0.5 scales to 32 px, giving a
     * circle of radius 16 around (customX, customY).
     */
    public Shape getShape() {
        int centerX = getCustomX();
        int centerY = getCustomY();
        int radius = getScaledImage().getWidth()/2;

        return new Circle(
                centerX,
                centerY,
                radius
        );
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public boolean isSelectedByClick() {
        return selectedByClick;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isVisibleDistance() {
        return visibleDistance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both checks require scaledImage to be non-null, so setImage must have received a usable
        // bitmap before the first draw.
        if (scaledImage.isRecycled()) {
            return;
        }

        if (poi.isVisible() && isVisibleDistance()) {
            if (scaledImage.isRecycled() == false) {
                canvas.save();

                // Rotates about the icon centre so that icon and title turn in place: 180° for
                // reversed portrait, +90° and -90° for the landscapes. PORTRAIT has no case and
                // draws unrotated.
                switch (orientation) {
                case PORTRAIT_REVERSE: {
                    canvas.rotate((float) Math.toDegrees(Math.PI), customX, customY);
                    break;
                }

                case LANDSCAPE: {
                    canvas.rotate((float) Math.toDegrees(Math.PI / 2), customX, customY);
                    break;
                }

                case LANDSCAPE_REVERSE: {
                    canvas.rotate(-(float) Math.toDegrees(Math.PI / 2), customX, customY);
                    break;
                }
                }

                canvas.drawBitmap(scaledImage,
                        customX - scaledImage.getWidth() / 2,
                        customY - scaledImage.getHeight() / 2,
                        bitmapPaint);

                // Title is drawn centered on the icon, scaled with it
                canvas.save();
                // The bounds are measured at the paint's own size. Scaling by 2*mScale about the
                // centre leaves that point fixed, so the half-bounds offsets still centre the
                // text; for example, scale 0.5 draws text at 1x.
                textPaint.getTextBounds(getButtonTitle(), 0, getButtonTitle().length(), bounds);
                canvas.scale(2f * mScale, 2f * mScale, customX, customY);
                canvas.drawText(getButtonTitle(),
                        customX - bounds.width() / 2,
                        customY + bounds.height() / 2,
                        textPaint);
                // Undoes only the text scale; the later restore pops the orientation rotation, and
                // the two must stay paired with their saves.
                canvas.restore();

                super.onDraw(canvas);

                canvas.restore();
            }
        }
    }

    public void setBearing(double azimutaltAngle) {
        poi.setBearing(azimutaltAngle);
    }

    public void setBearingFrom(Location location) {
        poi.setBearingFrom(location);
    }

    public void setButtonTitle(String buttonTitle) {
        poi.setButtonTitle(buttonTitle);
    }

    public void setCustomX(int customX) {
        this.customX = customX;
    }

    public void setCustomY(int customY) {
        this.customY = customY;
    }

    public void setDistance(double distance) {
        poi.setDistance(distance);
    }

    public void setDistanceFrom(Location location) {
        poi.setDistanceFrom(location);
    }

    /**
     * Passing the current image again does nothing and skips a rebuild.
     */
    public void setImage(Bitmap image) {
        if (image != this.image) {
            // Clearing this stops updateScaledImage, which would now see the old object differ
            // from the new image, from recycling it.
            if (scaledImage == this.image && image != null && image.isRecycled() == false) {
                // The scaled copy is the previous source bitmap itself, which belongs to the caller.
                scaledImage = null;
            }
            this.image = image;
            updateScaledImage();
        }
    }

    public void setInclination(double pitch) {
        poi.setInclination(pitch);
    }

    public void setInclinationFrom(Location location) {
        poi.setInclinationFrom(location);
    }

    public void setLocation(Location location) {
        poi.setLocation(location);
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public void setScale(float scale) {
        // A rebuild happens only when the value changes; an equal scale keeps the current scaled
        // copy.
        if (scale != mScale) {
            mScale = scale;
            updateScaledImage();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Deselecting also clears selectedByClick, but selecting does not set it; the caller sets
        // that flag separately.
        if (selected == false) {
            bitmapPaint = PaintCache.getDefaultPaint();
            selectedByClick = false;
        }
        else {
            bitmapPaint = PaintCache.getGrayPaint();
        }
    }

    public void setSelectedByClick(boolean selectedByClick) {
        this.selectedByClick = selectedByClick;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisibleDistance(boolean visible) {
        this.visibleDistance = visible;
    }

    /**
     * Ascending sort puts the nearest marker first, using the distance last cached by setDistance
     * or setDistanceFrom.
     */
    @Override
    public int compareTo(PoiView other) {
        Poi lhs = poi;
        Poi rhs = other.poi;
        return Double.compare(lhs.getDistance(), rhs.getDistance());
    }

    /**
     * Lazily creates the paints once per process and hands the same instances to every PoiView.
     */
    private final static class PaintCache {
        private static Paint defaultPaint = null;
        private static Paint grayPaint = null;

        public static Paint getDefaultPaint() {
            if (defaultPaint == null) {
                defaultPaint = new Paint();
                defaultPaint.setAntiAlias(true);
            }
            return defaultPaint;
        }

        public static Paint getGrayPaint() {
            if (grayPaint == null) {
                // Copies the default paint, so it keeps anti-aliasing, and adds the darkening
                // filter.
                grayPaint = new Paint(getDefaultPaint());
                grayPaint.setColorFilter(grayFilter);
            }
            return grayPaint;
        }

        private static Paint textPaint = null;

        public static Paint getTextPaint(Context context) {
            if (textPaint == null) {
                textPaint = new Paint();
                // Colour is read once from the first context passed; later contexts get the same
                // paint and colour.
                textPaint.setColor(GOColorManager.from(context).getColor("list_cell_title"));
                textPaint.setAntiAlias(true);
            }
            return textPaint;
        }
    }

    private static final ColorFilter grayFilter = createGrayFilter();

}
