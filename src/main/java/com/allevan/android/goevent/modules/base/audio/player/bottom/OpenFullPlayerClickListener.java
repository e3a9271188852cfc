/*
 * Click listener that, for any tap on its view, asks the bottom player view model to open the full
 * player.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom;

import android.view.View;

final class OpenFullPlayerClickListener implements View.OnClickListener {

    private final BasicBottomPlayerViewModel viewModel;

    OpenFullPlayerClickListener(BasicBottomPlayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onClick(View v) {
        viewModel.openFullPlayer();
    }

}
