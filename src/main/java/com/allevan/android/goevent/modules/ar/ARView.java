package com.allevan.android.goevent.modules.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.util.Collection;

public class ARView extends View {
	/** Current azimut **/
	private double azimut;
	/** Current roll **/
	private double roll;
	/** Current pitch **/
	@SuppressWarnings("unused")
	private double pitch;
	/** Horizontal FOV in radians **/
	private double fov;
	/** Current screen orientation */
	@SuppressWarnings("unused")
	private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
	/** The Paint used to draw the lines */
	private Paint linePaint = new Paint();
	/** The Paint used to fill the arrow */
	private Paint fillPaint = new Paint();
	/** Height of the arrow */
	private int arrowHeight = getResources().getDimensionPixelSize(R.dimen.ar_arrow_height); 
	/** Width of the arrow *1/2. So if arrowWidth = 20, the arrow will be 40 pixel wide */
	private int arrowWidth = getResources().getDimensionPixelSize(R.dimen.ar_arrow_width);
	/** The width of the View on the canvas */
	private int width;
	/** The height of the View on the canvas */
	private int height;
	/** The max distance to be displayed on the dial */
	private double maxDistance;
	/** Collection of PoiViews to be displayed as dots */
	private Collection<PoiView> views;
	/** A white paint */
	private Paint whitePaint;
	/** The Radar View */
	private Radar radar;
	/** Used for drawing the arrow */
	private Path arrowPath;
	
	public int getArrowHeight() {
		return arrowHeight;
	}
	public int getArrowWidth() {
		return arrowWidth;
	}
	public double getFov() {
		return fov;
	}

	public double getMaxDistance() {
		return maxDistance;
	}

	public int getRadarCenterY() {
		// Matches the radar being drawn at y = 5 in onDraw, so calculateY's midPitch lines up with
		// the radar centre.
		return radar.getHeight()/2 + 5;
	}

	public ARView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.fillPaint.setColor(GOColorManager.from(getContext()).getColor("application_general_background"));
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAntiAlias(true);
		this.linePaint.setColor(GOColorManager.from(getContext()).getColor("application_general_background"));
		this.linePaint.setStyle(Paint.Style.FILL);
		this.linePaint.setAntiAlias(true);
		this.linePaint.setStrokeWidth(1f);
		
		whitePaint = new Paint();
		whitePaint.setColor(0xFFFFFFFF);
		whitePaint.setAntiAlias(true);
		
		radar = new Radar(context);
		arrowPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean selectedViewFound = false;
		if(views != null) {
			for(PoiView view: views) {
				if(view.isVisible() && view.isVisibleDistance()) {
					view.draw(canvas);
					if(view.isSelected()) {
						selectedViewFound = true;
						arrowPath.reset();
						// A triangle centred on the selected POI's X, 2 * arrowWidth wide at the
						// bottom edge and arrowHeight tall.
						arrowPath.moveTo(view.getCustomX()-arrowWidth, height);
						arrowPath.lineTo(view.getCustomX(), height-arrowHeight);
						arrowPath.lineTo(view.getCustomX()+arrowWidth, height);
						arrowPath.close();
						canvas.drawPath(arrowPath, fillPaint);
						// The baseline is drawn in two pieces on either side of the arrow, with
						// the arrow edges joining them.
						canvas.drawLine(0, this.height, view.getCustomX()-arrowWidth, this.height, linePaint);
						canvas.drawLine(view.getCustomX()-arrowWidth, this.height, view.getCustomX(), this.height-arrowHeight, linePaint);
						canvas.drawLine(view.getCustomX(), this.height-arrowHeight, view.getCustomX()+arrowWidth, this.height, linePaint);
						canvas.drawLine(view.getCustomX()+arrowWidth, this.height, width, this.height, linePaint);
						
					}
				}
			}
		}
		// With no visible selected POI, a single baseline spans the full width.
		if(!selectedViewFound) {
			canvas.drawLine(0, this.height, width, this.height, linePaint);
		}
		
		// Draw radar
		radar.setCurrentX(5);
		radar.setCurrentY(5);
		radar.updateLayout();
		// The radar is drawn last so it sits on top of the POIs. It is re-laid out on every frame.
		radar.update(azimut, maxDistance, views);
		radar.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever the measure mode, and onDraw uses them as the view
		// bounds.
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	
	public void setOrientation(ScreenOrientation orientation) {
		this.orientation = orientation;
	}
	

	public void setAzimut(double azimut) {
		this.azimut = azimut;
	}

	public void setFov(double fov) {
		this.fov = fov;
	}

	public void setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public void setRoll(double roll) {
		this.roll = roll;
	}

	public void setViews(Collection<PoiView> views) {
		this.views = views;
	}
}
