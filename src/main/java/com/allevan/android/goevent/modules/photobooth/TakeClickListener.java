/*
 * Click listener for the capture button that forwards each click and its view to the activity's
 * onTake.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.view.View;

class TakeClickListener implements View.OnClickListener {
    TakeClickListener(PhotoFrameTakeActivity context)
    {
        this.activity = context;
    }

    @Override
    public void onClick(View v)
    {
        activity.onTake(v);
    }

    final PhotoFrameTakeActivity activity;
}
