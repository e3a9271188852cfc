/*
 * Click handler for a temporary menu bar item view. It runs the supplied action, then restores the
 * bar's default view by marking it current, removing the clicked item's view and adding the
 * default view back to the container.
 */
package com.allevan.android.goevent.root.mobile.menubar;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class MenuBarItemClickListener implements View.OnClickListener {
    final Function0 action;
    final View view;
    final MenuBar menuBar;

    @Override
    public final void onClick(View it) {
        this.action.invoke();
        MenuBar menuBar = this.menuBar;
        menuBar.currentView = menuBar.defaultView;
        menuBar.container.removeView(this.view);
        this.menuBar.container.addView(this.menuBar.defaultView);
    }

    MenuBarItemClickListener(MenuBar menuBar, Function0 action, View view) {
        this.menuBar = menuBar;
        this.action = action;
        this.view = view;
    }
}
