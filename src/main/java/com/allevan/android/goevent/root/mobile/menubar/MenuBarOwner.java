package com.allevan.android.goevent.root.mobile.menubar;

/**
 * An activity that shows a MenuBar, which its fragments may dress (centre view, custom buttons,
 * logo).
 */
public interface MenuBarOwner {

    MenuBar getMenuBar();

    /**
     * Undoes what fragments changed on the menu bar: its own centre view, logo and custom buttons
     * again.
     */
    void resetMenuBar();
}
