/*
 * Action carrying a gender value as a raw string.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetGender(val value: String) : Action
