package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action replacing the stored notification permission with the given value.
 */
data class UpdateNotificationPermission(val permission: Boolean) : Action
