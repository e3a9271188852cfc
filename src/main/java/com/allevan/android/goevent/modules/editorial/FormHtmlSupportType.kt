package com.allevan.android.goevent.modules.editorial

import android.content.Context

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils

/**
 * The pages of a form's HTML introduction: each text named here holds the id of the rich text
 * (field 4, its HTML) shown before the form (welcome), with the link to the form (form), and once
 * the form has been sent (completed), as AboutFragment's text 982735 does for the credits.
 */
enum class FormHtmlSupportType(
    private val welcomeTextId: Int,
    private val formTextId: Int,
    private val completedFormTextId: Int,
    private val completedPreferenceKey: String
) {
    DeezerVipLounge(502200, 502201, 502202, GOUtils.getDeezerVipLoungeFormCompleted());

    /**
     * Whether the form has been sent (the flag its form fragment stores in the "goevent"
     * preferences).
     */
    fun getIsFormValidated(context: Context): Boolean =
        SecureSharedPreferences(GOUtils.SHARED_PREFS, context).getBoolean(completedPreferenceKey, false)

    fun htmlIdWelcome(context: Context): Int = readId(context, welcomeTextId)

    fun htmlIdForm(context: Context): Int = readId(context, formTextId)

    fun htmlIdCompletedForm(context: Context): Int = readId(context, completedFormTextId)

    /**
     * The id held by the text, -1 when it holds none.
     */
    private fun readId(context: Context, textId: Int): Int =
        GOTextManager.from(context).getString(textId).toIntOrNull() ?: -1
}
