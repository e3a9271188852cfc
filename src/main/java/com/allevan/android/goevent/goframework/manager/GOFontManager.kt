package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

/**
 * Fonts of the app's resources (res/font).
 */
object GOFontManager {

    /** The font, or null when it cannot be loaded (the caller then keeps its font). */
    fun getResourceFont(context: Context, @FontRes fontRes: Int): Typeface? {
        return try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }
}
