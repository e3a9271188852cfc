package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context

import com.allevan.android.goevent.goframework.model.Link

/**
 * What a detail page does with a tapped link.
 */
interface LinkClickListener {

    fun openLink(context: Context, link: Link)
}
