package com.allevan.android.goevent.modules.ar;

/**
 * The area of the screen a POI answers touches in.
 */
public interface Shape {

    boolean contains(int x, int y);
}
