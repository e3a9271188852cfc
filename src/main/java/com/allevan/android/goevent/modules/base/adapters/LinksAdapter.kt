/*
 * Builds each row in code as one TextView, with no layout file. onCreateViewHolder styles the view
 * once, onBindViewHolder sets the title and left icon for a position, and LinkHolder wires the
 * tap. Rows come from the inherited items list, which setItems fills. Colours come from
 * GOColorManager and icons from GOImageManager by the link's drawable name.
 */
package com.allevan.android.goevent.modules.base.adapters

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener

/**
 * The links of a detail page, one per row: the link's icon and title; a tap hands the link to
 * the listener.
 */
class LinksAdapter(private val listener: LinkClickListener) : BaseListAdapter<Link>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // One dimension serves as the inner padding on all four sides and as the gap between icon
        // and title.
        val padding = context.resources.getDimensionPixelSize(R.dimen.list_cell_padding)
        val linkView = TextView(context).apply {
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER_VERTICAL
            compoundDrawablePadding = padding
            setTextColor(GOColorManager.from(context).getColor("list_cell_title"))
            // Transparent at rest, and the pressed colour while touched.
            GCViewUtils.setBackground(this, GOColorManager.from(context).getStateListColorDrawable("transparent", "list_cell_pressed"))
            // Full width, so the pressed background spans the whole row.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return LinkHolder(linkView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val link = items[position]
        val linkView = holder.itemView as TextView
        linkView.text = link.title
        // Setting the left drawable on every bind replaces the icon of the link the reused view
        // showed before. The other three sides are cleared.
        linkView.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(linkView.context).getDesignDrawable(link.drawableName), null, null, null)
    }

    private inner class LinkHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        init {
            // The click listener is set once per holder, so it reads the position at tap time
            // rather than keeping the one from the last bind.
            view.setOnClickListener {
                val position = adapterPosition
                // While a row is being removed, or the data changed before the next layout, the
                // position is NO_POSITION. The tap is then dropped instead of indexing items with
                // -1.
                if (position != RecyclerView.NO_POSITION) {
                    listener.openLink(it.context, items[position])
                }
            }
        }
    }
}
