package com.allevan.android.goevent;

import org.junit.runner.notification.RunListener;

/**
 * Surefire listener, created before any test runner. RobolectricTestRunner's static initializer sets
 * java.awt.headless=true; AWT reads that property once, so asking it first (with a DISPLAY present)
 * keeps a real display for LaunchApp's window. Does nothing unless -Dgoevent.launch=true.
 */
public class AwtBeforeRobolectric extends RunListener {
    public AwtBeforeRobolectric() {
        if (Boolean.getBoolean("goevent.launch")) {
            System.out.println("AwtBeforeRobolectric: headless=" + java.awt.GraphicsEnvironment.isHeadless());
        }
    }
}
