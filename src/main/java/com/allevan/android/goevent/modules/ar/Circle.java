/*
 * Circular hit area on integer pixel coordinates.
 */
package com.allevan.android.goevent.modules.ar;

public class Circle implements Shape {
	int centerX;
	int centerY;
	int radius;

	public Circle(int centerX, int centerY, int radius) {
		super();
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
	}
	
	private static int distance(final int x1, final int y1, final int x2, final int y2)
	{
		return (int) Math.ceil( Math.sqrt( Math.pow( x1-x2, 2) + Math.pow(y1 - y2, 2) ) );
	}
	
	/**
	 * The distance is rounded up, so a point 5.1 away fails a radius of 5 (ceil gives 6).
	 */
	@Override
	public boolean contains(final int x, final int y) {
		final int distance = distance(centerX, centerY, x, y);
		return distance <= radius;
	}
}
