/*
 * Switches the right menu's pager to a tab on click.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

class TabClickListener implements View.OnClickListener {

    final RightMenuFragment fragment;

    TabClickListener(RightMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id serves as the page index, so tab ids must match page positions;
        // the switch is not animated.
        fragment.pager.setCurrentItem(v.getId(), false);
        fragment.selectTabButton(v.getId());
    }
}
