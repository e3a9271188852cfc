/*
 * Immutable snapshot of one player update: status, action, session id and extras.
 */
package com.allevan.android.goevent.modules.base.audio.player

import android.os.Bundle

data class PlayerState constructor(val status: Int, val action: String, val sessionID: Int, val arguments: Bundle)
