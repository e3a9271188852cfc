package com.allevan.android.goevent.modules.journey.extension

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * The text with the given id, in the current language ("" when missing).
 */
fun string(id: Int, context: Context): String = GOTextManager.from(context).getString(id)
