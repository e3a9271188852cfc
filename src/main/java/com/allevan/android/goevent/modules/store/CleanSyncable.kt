package com.allevan.android.goevent.modules.store

import org.rekotlin.Action

/**
 * Action marking every syncable substate as synced.
 */
class CleanSyncable : Action
