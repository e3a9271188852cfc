/*
 * Custom text view that draws a circular countdown behind its text. It draws a full white track
 * disc, then a wedge sweeping clockwise from the top in proportion to progress over maxProgress,
 * then a smaller centred button disc that covers the middle of the wedge so only a ring shows.
 * Callers drive it through setProgress, which triggers a redraw. progress and maxProgress survive
 * view recreation through the nested SavedState parcel.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class CountDownProgressView extends AppCompatTextView {

    private int progress;
    private int maxProgress;
    private int buttonSize;
    private int outerSize;
    private Paint buttonPaint;
    private Paint progressPaint;
    private Paint trackPaint;
    private RectF buttonBounds = new RectF();
    private RectF outerBounds = new RectF();

    public CountDownProgressView(final Context context) {

        super(context);

        this.initialize(context, null, 0);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {

        // maxProgress starts at 30 and is changed only by state restore; it must stay nonzero
        // because onDraw divides by it.
        this.maxProgress = 30;
        this.progress = 0;

        Resources res = this.getResources();

        // Two diameters in pixels, one for the inner button disc and one for the outer ring; the
        // ring is only visible where the outer size exceeds the button size.
        this.buttonSize = res.getDimensionPixelSize(R.dimen.quizaudio_countown_size_button);
        this.outerSize = res.getDimensionPixelSize(R.dimen.quizaudio_countown_size);

        this.buttonPaint = new Paint();
        this.buttonPaint.setColor(GOColorManager.from(this.getContext()).getColor("button_background"));
        this.buttonPaint.setAntiAlias(true);

        this.progressPaint = new Paint();
        this.progressPaint.setColor(GOColorManager.from(this.getContext()).getColor("audioquiz_progress_bar"));
        this.progressPaint.setAntiAlias(true);

        this.trackPaint = new Paint();
        this.trackPaint.setColor(GOColorManager.from(this.getContext()).getColor("white"));
        this.trackPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        this.buttonBounds.set(0, 0, this.buttonSize, this.buttonSize);
        // Centres each square inside the view; with a 200px wide view and a 120px button the
        // horizontal offset is (200 - 120) / 2 = 40.
        this.buttonBounds.offset((this.getWidth() - this.buttonSize) / 2, (this.getHeight() - this.buttonSize) / 2);
        this.outerBounds.set(0, 0, this.outerSize, this.outerSize);
        this.outerBounds.offset((this.getWidth() - this.outerSize) / 2, (this.getHeight() - this.outerSize) / 2);

        canvas.drawArc(this.outerBounds, 0f, 360f, true, this.trackPaint);
        // Integer math: progress 15 of 30 gives 15 * 360 / 30 = 180, a half circle starting at
        // -90, which is the top; progress 7 gives 84 degrees after truncation.
        final int angle = this.progress * 360 / this.maxProgress;
        canvas.drawArc(this.outerBounds, -90 , angle, true, this.progressPaint);
        // Drawing order matters: the button disc goes last so it hides the centre of the wedge,
        // and super.onDraw runs after it so the text sits on top.
        canvas.drawArc(this.buttonBounds, 0f, 360f, true, this.buttonPaint);

        super.onDraw(canvas);
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {

        // A state not produced by onSaveInstanceState goes straight to the parent, and progress
        // values stay as they are.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ourState = (SavedState) state;
        super.onRestoreInstanceState(ourState.getSuperState());
        this.maxProgress = ourState.maxProgress;
        this.progress = ourState.progress;
    }

    @Override
    public Parcelable onSaveInstanceState() {

        final Parcelable superState = super.onSaveInstanceState();
        // When saving is disabled only the parent state is returned, so progress falls back to the
        // initial values on recreation.
        if (this.isSaveEnabled()) {
            final SavedState ss = new SavedState(superState);
            ss.maxProgress = this.maxProgress;
            ss.progress = this.progress;
            return ss;
        }
        return superState;
    }

    /**
     * Sets the progress for the Count Down
     * @param progress
     */
    public void setProgress(final int progress) {

        this.progress = progress;

        this.invalidate();
    }

    public CountDownProgressView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        this.initialize(context, attrs, 0);
    }

    public CountDownProgressView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        this.initialize(context, attrs, defStyle);
    }

    public static class SavedState extends View.BaseSavedState {

        public static final Creator<SavedState> CREATOR = new SavedStateCreator();

        private int progress;
        private int maxProgress;

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the read order in the Parcel constructor: progress first,
            // then maxProgress.
            out.writeInt(this.progress);
            out.writeInt(this.maxProgress);
        }

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(final Parcel in) {

            super(in);

            this.progress = in.readInt();
            this.maxProgress = in.readInt();
        }
    }
}
