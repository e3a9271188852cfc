package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Intent
import android.os.Bundle

import com.allevan.android.goevent.goframework.GOFragment

/**
 * What a detail page's list of shows asks of its page: open a show's detail, start an intent, and
 * redraw a row whose favourite star changed.
 */
interface ShowClickListener {

    fun startActivity(intent: Intent)

    fun notifyItemChanged(position: Int?)

    fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle)
}
