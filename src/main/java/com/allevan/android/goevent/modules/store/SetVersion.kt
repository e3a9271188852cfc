/*
 * Action holding the package version name and code, dispatched by StoreManager on startup.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class SetVersion(val name: String, val code: Int) : Action
