/*
 * Action carrying an age range value as a raw string.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetAgeRange(val value: String) : Action
