package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action setting the language from its index.
 */
data class UpdateLanguage(val languageIdentifier: Int) : Action
