package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.ZoomControls;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCMathUtils;

/**
 * A view that displays an image (or some other drawable) that can be panned (scrolled) and zoomed.
 * 
 * <p>
 * Touching the image initiates scrolling. Touching the screen will reveal transparent zoom +/-
 * controls for precise zooming.
 * 
 * <p>
 * <b>Layout parameters:</b>
 * <ul>
 * <li><b>x</b> - The amount to offset a view inside this ScrollView.
 * <li><b>y</b> - The amount to offset a view inside this ScrollView.
 * <li><b>gravity</b> - Constants for aligning a view within its parent. Default: "left|top".
 * <li><b>mode</b> - How a view is laid out. "view" aligns it within the padding using its
 * margins, "scroll" places it at its position in the scrolled and zoomed content, "drag" places it
 * at its position regardless of scroll and zoom. Default: "view".
 * </ul>
 * 
 */
public class ScrollView extends ViewGroup {

  /**
   * Milliseconds after the last touch before the zoom controls are hidden.
   */
  private static final int TAP_TIMEOUT = 3000;

  /**
   * Shared by every instance and by FlingScrollTask. It is bound to the looper of the thread that
   * initializes this class.
   */
  static final Handler handler = new Handler();

  /**
   * Static, so it applies to every ScrollView at once.
   */
  private static boolean zoomControlsDisabled;

  protected ZoomControls mZoomControls;

  private Drawable drawable;

  private int drawableWidth;

  private int drawableHeight;

  /**
   * Offsets are in scaled-drawable pixels and give the view's top-left corner within the zoomed
   * drawable. clampOffset keeps them between 0 and the max offset.
   */
  private int offsetX;

  private int offsetY;

  /**
   * Offset captured at touch-down. Drag and fling add the total finger movement since the down
   * event to this base, not per-event deltas.
   */
  private int lastOffsetX;

  private int lastOffsetY;

  private float minZoomScale = 0.1f;

  private float maxZoomScale = 2.0f;

  /**
   * Package-private so the zoom click listeners can step from the current value.
   */
  float zoomScale = 1f;

  private Runnable hideZoomControlsTask =
      new HideZoomControlsTask(this);

  private GestureDetector gestureDetector =
      new GestureDetector(getContext(), new ScrollViewGestureListener(this));

  final Scroller scroller;

  /**
   * Constructs a new ScrollView with the current context.
   * 
   * @param context The Context to create this view in.
   */
  public ScrollView(Context context) {
    this(context, null);
  }

  /**
   * Constructs a new ScrollView with the current context and view attributes.
   * 
   * @param context The Context to create this view in.
   * @param attrs The view attributes to use.
   */
  public ScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Constructs a new ScrollView with the current context, view attributes and style def.
   * 
   * @param context The Context to create this view in.
   * @param attrs The view attributes to use.
   * @param defStyle The style def to apply to the view.
   */
  public ScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scroller = new Scroller(context);
    LayoutInflater.from(getContext()).inflate(R.layout.go_scroll_view, this);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScrollableImageView);
    // Index 0 of ScrollableImageView is read as the drawable; setDrawable also resets zoom to 1
    // and the offset to 0.
    setDrawable(ta.getDrawable(0));
    ta.recycle();
    // ViewGroups skip onDraw by default, and the drawable is painted only in onDraw.
    setWillNotDraw(false);
  }

  /**
   * Example: a 1000 px wide drawable at zoom 1.5 in a 600 px wide view gives 1500 - 600 = 900.
   */
  private int getMaxOffsetX() {
    return getScaledDrawableWidth() - getWidth();
  }

  private int getMaxOffsetY() {
    return getScaledDrawableHeight() - getHeight();
  }

  @Override
  public void bringChildToFront(View child) {
    super.bringChildToFront(child);
    // Keeps the zoom controls above any other child that is brought to the front.
    if (child != mZoomControls) {
      mZoomControls.bringToFront();
    }
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return p instanceof LayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new LayoutParams(p);
  }

  private void clampOffset() {
    offsetX =
        GCMathUtils.constrain(offsetX, 0, getMaxOffsetX());
    offsetY =
        GCMathUtils.constrain(offsetY, 0, getMaxOffsetY());
  }

  /**
   * Gets the current drawable being displayed by the scrollable image view, or null if nothing is
   * currently displayed.
   * 
   * @see #setDrawable(Drawable)
   */
  public Drawable getDrawable() {
    return drawable;
  }

  /**
   * Gets the maximum zoom scale.
   * <ul>
   * <li>1.0 corresponds to no scaling.
   * <li>0.5 corresponds to halving the size.
   * <li>2.0 corresponds to doubling the size.
   * </ul>
   */
  public float getMaximumZoomScale() {
    return maxZoomScale;
  }

  /**
   * Gets the minimum zoom scale.
   * <ul>
   * <li>1.0 corresponds to no scaling.
   * <li>0.5 corresponds to halving the size.
   * <li>2.0 corresponds to doubling the size.
   * </ul>
   */
  public float getMinimumZoomScale() {
    return minZoomScale;
  }

  /**
   * Gets the horizontal offset of the scroll within the drawable.
   */
  public int getOffsetX() {
    return offsetX;
  }

  /**
   * Gets the vertical offset of the scroll within the drawable.
   */
  public int getOffsetY() {
    return offsetY;
  }

  /**
   * Gets the pixel height of the drawable after scaling has been applied.
   * 
   * @see #getZoomScale()
   */
  public int getScaledDrawableHeight() {
    return (int) (drawableHeight * zoomScale);
  }

  /**
   * Gets the pixel width of the drawable after scaling has been applied.
   * 
   * @see #getZoomScale()
   */
  public int getScaledDrawableWidth() {
    return (int) (drawableWidth * zoomScale);
  }

  /**
   * Gets the zoom scale currently active.
   * <ul>
   * <li>1.0 corresponds to no scaling.
   * <li>0.5 corresponds to halving the size.
   * <li>2.0 corresponds to doubling the size.
   * </ul>
   */
  public float getZoomScale() {
    return zoomScale;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (drawable != null) {
      canvas.save();
      // Translating before scaling keeps the offset in scaled pixels: drawable point p lands at p
      // * zoomScale - offset.
      canvas.translate(-offsetX, -offsetY);
      canvas.scale(zoomScale, zoomScale);
      drawable.draw(canvas);
      canvas.restore();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    mZoomControls = (ZoomControls) findViewById(R.id.zoom_controls);

    if (mZoomControls != null) {
      if (!zoomControlsDisabled) {
        mZoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
        mZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(
            this));
        // The controls hide after TAP_TIMEOUT unless onTouchEvent reschedules this task.
        handler.postDelayed(hideZoomControlsTask, TAP_TIMEOUT);
      }
      else {
        mZoomControls.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      // Any mode other than scroll or drag is laid out as view mode.
      int mode = ((LayoutParams) child.getLayoutParams()).mode;
      switch (mode) {
        case LayoutParams.MODE_SCROLL:
          layoutScrollChild(child, l, t, r, b);
          break;
        case LayoutParams.MODE_DRAG:
          layoutDragChild(child, l, t, r, b);
          break;
        default:
          layoutViewChild(child, l, t, r, b);
          break;
      }
    }
  }

  private void layoutScrollChild(View child, int l, int t, int r, int b) {
    LayoutParams lp = (LayoutParams) child.getLayoutParams();
    // x and y are drawable coordinates, scaled by zoom and shifted by the offset; the child's own
    // size is not scaled. Example: x = 100, zoom 2, offsetX = 50, l = 0 gives 150.
    float lpx = l - offsetX + lp.x * zoomScale;
    float lpy = t - offsetY + lp.y * zoomScale;

    int gravity = lp.gravity;
    // A gravity of -1 or 0 skips alignment, so x and y mark the child's top-left corner.
    if (gravity > 0) {
      switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.CENTER_HORIZONTAL:
          lpx -= (float) child.getMeasuredWidth() / 2;
          break;
        case Gravity.RIGHT:
          lpx -= child.getMeasuredWidth();
          break;
        case Gravity.LEFT:
        default:
          break;
      }

      switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.CENTER_VERTICAL:
          lpy -= (float) child.getMeasuredHeight() / 2;
          break;
        case Gravity.BOTTOM:
          lpy -= child.getMeasuredHeight();
          break;
        case Gravity.TOP:
        default:
          break;
      }
    }
    // Adding 0.5 before the cast rounds non-negative positions to the nearest pixel.
    child.layout((int) (lpx + 0.5f), (int) (lpy + 0.5f),
        (int) (lpx + child.getMeasuredWidth() + 0.5f),
        (int) (lpy + child.getMeasuredHeight() + 0.5f));
  }

  private void layoutDragChild(View child, int l, int t, int r, int b) {
    LayoutParams lp = (LayoutParams) child.getLayoutParams();
    // Drag children ignore both offset and zoom.
    float lpx = l + lp.x;
    float lpy = t + lp.y;

    int gravity = lp.gravity;
    if (gravity > 0) {
      switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.CENTER_HORIZONTAL:
          lpx -= (float) child.getMeasuredWidth() / 2;
          break;
        case Gravity.RIGHT:
          lpx -= child.getMeasuredWidth();
          break;
        case Gravity.LEFT:
        default:
          break;
      }

      switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.CENTER_VERTICAL:
          lpy -= (float) child.getMeasuredHeight() / 2;
          break;
        case Gravity.BOTTOM:
          lpy -= child.getMeasuredHeight();
          break;
        case Gravity.TOP:
        default:
          break;
      }
    }
    child.layout((int) (lpx + 0.5f), (int) (lpy + 0.5f),
        (int) (lpx + child.getMeasuredWidth() + 0.5f),
        (int) (lpy + child.getMeasuredHeight() + 0.5f));
  }

  private void layoutViewChild(View child, int l, int t, int r, int b) {
    LayoutParams lp = (LayoutParams) child.getLayoutParams();
    // View-mode children ignore x and y and are placed inside the padding using gravity and
    // margins.
    int lpx = getPaddingLeft();
    int lpy = getPaddingTop();
    // These are the inner right and bottom edges, not sizes. Example: width 400 with 20 px padding
    // and a 100 px centred child gives lpx = 20 + (380 - 20 - 100) / 2 = 150.
    int width = r - l - getPaddingRight();
    int height = b - t - getPaddingBottom();

    int childWidth = child.getMeasuredWidth();
    int childHeight = child.getMeasuredHeight();
    int gravity = lp.gravity;

    // Without a positive gravity the child sits at the padding's top-left corner and its margins
    // are not applied.
    if (gravity > 0) {
      switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.CENTER_HORIZONTAL:
          lpx += (width - lpx - childWidth) / 2 + lp.leftMargin
              - lp.rightMargin;
          break;

        case Gravity.RIGHT:
          lpx = width - childWidth - lp.rightMargin;
          break;

        case Gravity.LEFT:
        default:
          lpx += lp.leftMargin;
      }

      switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.CENTER_VERTICAL:
          lpy += (height - lpy - childHeight) / 2 + lp.topMargin
              - lp.bottomMargin;
          break;
        case Gravity.BOTTOM:
          lpy = height - childHeight - lp.bottomMargin;
          break;
        case Gravity.TOP:
        default:
          lpy += lp.topMargin;
      }
    }
    child.layout(lpx, lpy, childWidth + lpx, childHeight + lpy);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int count = getChildCount();

    measureChildren(widthMeasureSpec, heightMeasureSpec);

    int maxHeight = 0;
    int maxWidth = 0;

    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);

      if (child.getVisibility() != View.GONE) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        // The measured size comes from x, y and the child's size; mode, zoom and offset are not
        // considered.
        int childRight = lp.x + child.getMeasuredWidth();
        int childBottom = lp.y + child.getMeasuredHeight();

        maxWidth = Math.max(maxWidth, childRight);
        maxHeight = Math.max(maxHeight, childBottom);
      }
    }

    maxWidth += getPaddingLeft() + getPaddingRight();
    maxHeight += getPaddingTop() + getPaddingBottom();

    maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
    maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

    setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
        resolveSize(maxHeight, heightMeasureSpec));
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    // Only the zoom is restored, clamped to the current limits and applied about the view centre
    // from the current offset.
    setZoomScale(savedState.zoomScale);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    SavedState savedState = new SavedState(superState);
    savedState.zoomScale = zoomScale;
    return savedState;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if ((drawable != null) && (drawableHeight > 0)
        && (drawableWidth > 0)) {
      // The minimum zoom makes the drawable cover the view in both directions. Example: a 500x400
      // view and a 1000x2000 drawable give max(0.2, 0.5) = 0.5.
      setMinimumZoomScale(Math.max((float) h / drawableHeight,
          (float) w / drawableWidth));

      float oldScale = zoomScale;
      // Jumping to the maximum first makes the next call see a change, so it re-clamps the old
      // scale to the new limits and recomputes the offset. This does not happen when the old scale
      // already equals the maximum.
      setZoomScale(10);
      setZoomScale(oldScale);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!zoomControlsDisabled && (mZoomControls != null)) {
      handler.removeCallbacks(hideZoomControlsTask);
      handler.postDelayed(hideZoomControlsTask, TAP_TIMEOUT);

      // show() is called only when the controls are hidden.
      if (mZoomControls.getVisibility() != View.VISIBLE) {
        mZoomControls.show();
      }
    }
    // The gesture detector gets the event first; anything it does not consume goes to ViewGroup.
    if (gestureDetector.onTouchEvent(event)) {
      return true;
    }
    else {
      return super.onTouchEvent(event);
    }
  }

  /**
   * Sets the drawable that the image view should display. This drawable should have an intrinsic
   * width/height.
   * 
   * @see #getDrawable()
   */
  public void setDrawable(Drawable drawable) {
    // Setting the same instance again keeps the current zoom and offset.
    if (drawable == this.drawable) {
      // Ignore if no change.
      return;
    }

    int width = 0;
    int height = 0;

    if (drawable != null) {
      width = drawable.getIntrinsicWidth();
      height = drawable.getIntrinsicHeight();

      // An intrinsic size of -1 means there is none. The previous dimensions are then kept and the
      // bounds are left unchanged.
      if ((width != -1) && (height != -1)) {
        drawableWidth = width;
        drawableHeight = height;
        drawable.setBounds(0, 0, drawableWidth,
            drawableHeight);
      }
    }

    this.drawable = drawable;
    offsetX = 0;
    offsetY = 0;
    zoomScale = 1f;

    invalidate();
  }

  /**
   * Replaces the detector created at construction; the listener should be built around this view.
   */
  public void setGestureListener(ScrollViewGestureListener gestureListener) {
    gestureDetector = new GestureDetector(getContext(), gestureListener);
  }

  /**
   * Sets the maximum zoom scale.
   * <ul>
   * <li>1.0 corresponds to no scaling.
   * <li>0.5 corresponds to halving the size.
   * <li>2.0 corresponds to doubling the size.
   * </ul>
   * 
   * @see #setMinimumZoomScale(float)
   */
  public void setMaximumZoomScale(float scale) {
    // The maximum never drops below 0.01 or below the current minimum.
    if (scale < 0.01f) {
      // Prevent dividing by zero.
      scale = 0.01f;
    }
    if (scale < minZoomScale) {
      scale = minZoomScale;
    }
    if (scale != maxZoomScale) {
      maxZoomScale = scale;
      setZoomScale(zoomScale);
      clampOffset();
      requestLayout();
      invalidate();
    }
  }

  /**
   * Sets the minimum zoom scale.
   * <ul>
   * <li>1.0 corresponds to no scaling.
   * <li>0.5 corresponds to halving the size.
   * <li>2.0 corresponds to doubling the size.
   * </ul>
   * 
   * @see #setMaximumZoomScale(float)
   */
  public void setMinimumZoomScale(float scale) {
    // The minimum never drops below 0.01 and never exceeds the current maximum.
    if (scale < 0.01f) {
      // Prevent dividing by zero.
      scale = 0.01f;
    }
    if (scale > maxZoomScale) {
      scale = maxZoomScale;
    }
    if (scale != minZoomScale) {
      minZoomScale = scale;
      clampOffset();
      requestLayout();
      invalidate();
    }
  }

  /**
   * Only stores and clamps the offset; callers must request layout and redraw themselves.
   */
  protected void setOffset(int x, int y) {
    this.offsetX = x;
    this.offsetY = y;
    clampOffset();
  }

  /**
   * Sets the zoom scale.
   * <ul>
   * <li>1.0 corresponds to no scaling.
   * <li>0.5 corresponds to halving the size.
   * <li>2.0 corresponds to doubling the size.
   * </ul>
   * 
   * @see #getZoomScale()
   */
  public void setZoomScale(float scale) {
    if (scale < minZoomScale) {
      scale = minZoomScale;
    }
    if (scale > maxZoomScale) {
      scale = maxZoomScale;
    }
    if (scale != zoomScale) {

      // zoomScale stays at or above 0.01, so this division is defined.
      float scaleChangeFactor = scale / zoomScale;

      zoomScale = scale;

      /*
       * Scale out about centre of view. This means first we have to shift the offset relative to
       * the centre of this view, scale, then shift back to offset defined with this view's top
       * left as 0,0.
       */

      int newOffsetX =
          (int) ((offsetX + getWidth() / 2.0f)
              * scaleChangeFactor - getWidth() / 2.0f);
      // Keeps the view centre fixed. Example: width 400, offsetX 100, zoom 1 to 2 gives (100 +
      // 200) * 2 - 200 = 400.
      int newOffsetY =
          (int) ((offsetY + getHeight() / 2.0f)
              * scaleChangeFactor - getHeight() / 2.0f);

      setOffset(newOffsetX, newOffsetY);
      requestLayout();
      invalidate();
    }
  }

  public static class LayoutParams extends MarginLayoutParams {

    /**
     * Mode which specifies the view is aligned within the padding of this scrollview using its
     * margins.
     */
    public static final int MODE_VIEW = 1;
    /**
     * Mode which specifies the view is placed in the scrolled and zoomed content of this
     * scrollview.
     */
    public static final int MODE_SCROLL = 2;
    /** Mode which specifies the view is placed at its position regardless of scroll and zoom. */
    public static final int MODE_DRAG = 3;

    /**
     * Value for {@code gravity} setting top-left corner of view.
     * <p>
     * Same as <code>{@link Gravity#TOP}|{@link Gravity#LEFT}</code>.
     * </p>
     */
    public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;

    public static final int TOP = Gravity.TOP;

    public static final int LEFT = Gravity.LEFT;

    /**
     * Value for {@code gravity} setting bottom-center of view.
     * <p>
     * Same as <code>{@link Gravity#BOTTOM} | {@link Gravity#CENTER_HORIZONTAL}</code>.
     * </p>
     */
    public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;

    public static final int RIGHT = Gravity.RIGHT;

    public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;

    public static final int BOTTOM = Gravity.BOTTOM;

    public static final int CENTER = Gravity.CENTER;

    /** The position of the view along the x axis. */
    public int x;
    /** The position of the view along the y axis. */
    public int y;
    /**
     * Controls how views are positioned around the x and y position. Default alignment when
     * inflated is "left|top".
     */
    public int gravity = -1;
    /** How the view is laid out, one of the MODE_ constants. */
    public int mode = MODE_VIEW;

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
      TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ScrollView_Layout);
      // These indices must follow the attribute order of ScrollView_Layout.
      x = a.getDimensionPixelOffset(2, 0);
      y = a.getDimensionPixelOffset(3, 0);
      gravity = a.getInteger(0, TOP_LEFT);
      mode = a.getInteger(1, MODE_VIEW);
      a.recycle();
    }

    public LayoutParams(int width, int height) {
      this(width, height, 0, 0, -1, MODE_VIEW);
    }

    public LayoutParams(int width, int height, int x, int y, int gravity) {
      this(width, height, x, y, gravity, MODE_VIEW);
    }

    public LayoutParams(int width, int height, int x, int y, int gravity, int mode) {
      super(width, height);
      this.x = x;
      this.y = y;
      this.gravity = gravity;
      this.mode = mode;
    }

    /**
     * Only width and height are taken. x and y start at 0, gravity at -1 and mode at MODE_VIEW.
     */
    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }

    public LayoutParams(LayoutParams source) {
      super(source);
      this.x = source.x;
      this.y = source.y;
      this.gravity = source.gravity;
      this.mode = source.mode;
    }
  }

  static class SavedState extends BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR =
        new SavedStateCreator();

    float zoomScale;

    SavedState(Parcelable superState) {
      super(superState);
    }

    SavedState(Parcel in) {
      super(in);
      // Read order must match writeToParcel: the super state first, then the zoom.
      zoomScale = in.readFloat();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeFloat(zoomScale);
    }
  }

  public static class ScrollViewGestureListener implements GestureDetector.OnGestureListener {

    private final Runnable flingRunnable;

    ScrollView scrollView;

    public ScrollViewGestureListener(ScrollView scrollableImageView) {
      flingRunnable = new FlingScrollTask(this);
      this.scrollView = scrollableImageView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      // Stops any running fling so the new touch takes over, and records the base offset for this
      // gesture.
      scrollView.scroller.forceFinished(true);
      scrollView.lastOffsetX = scrollView.offsetX;
      scrollView.lastOffsetY = scrollView.offsetY;
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      // The fling starts from the drag position, the base plus the total movement, and is bounded
      // by 0 and the max offsets.
      int offsetX = scrollView.lastOffsetX + (int) (e1.getX() - e2.getX());
      int offsetY = scrollView.lastOffsetY + (int) (e1.getY() - e2.getY());
      scrollView.scroller.fling(offsetX, offsetY, (int) -velocityX, (int) -velocityY, 0,
          scrollView.getMaxOffsetX(), 0, scrollView.getMaxOffsetY());
      // FlingScrollTask keeps reposting itself until the scroller finishes.
      handler.post(flingRunnable);
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      // Uses the total distance from the down event. Example: base 100, down at x = 300, finger
      // now at 250 gives offset 150, so moving left scrolls right.
      int offsetX = scrollView.lastOffsetX + (int) (e1.getX() - e2.getX());
      int offsetY = scrollView.lastOffsetY + (int) (e1.getY() - e2.getY());
      scrollView.setOffset(offsetX, offsetY);
      scrollView.requestLayout();
      scrollView.invalidate();
      return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Single taps are consumed so they never reach ViewGroup.onTouchEvent.
      return true;
    }
  }
}
