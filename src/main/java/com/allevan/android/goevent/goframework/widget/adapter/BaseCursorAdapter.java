package com.allevan.android.goevent.goframework.widget.adapter;

/**
 * Marks the app's cursor adapters.
 */
public interface BaseCursorAdapter {
}
