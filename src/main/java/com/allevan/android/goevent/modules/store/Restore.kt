/*
 * Action carrying a complete RootState that goeventReducer installs instead of reducing.
 */
package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

data class Restore(val state: RootState) : Action
