/*
 * Builds a non-cancelable alert whose title, message and button labels come from GOTextManager.
 * The positive button hands off to DeezerPlayRedirectListener and the negative button only closes
 * the dialog.
 */
package com.allevan.android.goevent.modules.base.audio

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

class DeezerAppDialogBuilder {

    companion object {
        fun build(context: Context): AlertDialog {
            val textManager = GOTextManager.from(context)
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(textManager.getString(502309))
            dialogBuilder.setCancelable(false)
            dialogBuilder.setMessage(textManager.getString(502310))
            dialogBuilder.setNegativeButton(textManager.getString(502311), null)
            dialogBuilder.setPositiveButton(textManager.getString(502312), DeezerPlayRedirectListener(context))
            // The metrics event fires each time the dialog is built, whether or not it is later
            // shown.
            GOMetricsManager.from(context).sendEvent("partner", "deezer", "/show/popup_firstlogin", null)
            return dialogBuilder.create()
        }
    }
}
