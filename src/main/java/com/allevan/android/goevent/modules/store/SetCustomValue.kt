/*
 * Action carrying one custom key and value string pair.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetCustomValue(val key: String, val value: String) : Action
