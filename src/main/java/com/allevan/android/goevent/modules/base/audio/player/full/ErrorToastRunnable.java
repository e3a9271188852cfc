/*
 * Runnable that shows a short toast with error text looked up by numeric key from the text
 * manager, tagged ERROR_DEFAULT.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

final class ErrorToastRunnable implements Runnable {

    private final AudioPlayerFullFragment fragment;

    ErrorToastRunnable(AudioPlayerFullFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The context is read when the runnable runs, not when it is built, so this relies on the
        // fragment still being attached then.
        GCToastUtils.showShortToast(fragment.getContext(),
                GOTextManager.from(fragment.getContext()).getString(50701),
                "ERROR_DEFAULT");
    }

}
