/*
 * A shared, stateless dialog click listener that does nothing, so its button simply dismisses the
 * dialog.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
