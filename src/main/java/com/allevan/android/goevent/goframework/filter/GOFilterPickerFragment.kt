/*
 * Shows a full-screen list of filter choices from a GOFilterList passed in the fragment arguments.
 * The entry matching the list's current item is shown in bold with a checkmark. onCreateView reads
 * the arguments first, then builds a RecyclerView whose FilterAdapter binds each item through a
 * ViewHolder. A null item is drawn with a fixed text string and counts as selected only when the
 * list has no current item. Each row shows either the item's image or a colored swatch, and
 * ARGS_NO_COLOR_VIEW suppresses the swatch.
 */
package com.allevan.android.goevent.goframework.filter

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.widget.recycler.CellDividerItemDecoration

class GOFilterPickerFragment : GOFragment() {

    companion object {
        const val ARGS_FILTER_LIST = "com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST"
        const val ARGS_NO_COLOR_VIEW = "com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW"

        const val REQUEST_CODE_FILTER_SELECTOR = 99
    }

    /**
     * This is set from the arguments in onCreateView. setTagItem reads its currentItem on every
     * bind to pick the selected row.
     */
    @JvmField var filterList: GOFilterList? = null

    private var colorViewDisabled = false

    //////////////////////////////////////////////////////////////////////
    // Fragment Lifecycle
    //////////////////////////////////////////////////////////////////////

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires ARGS_FILTER_LIST to hold a GOFilterList, because the non-null cast throws
        // otherwise.
        filterList = arguments?.getSerializable(ARGS_FILTER_LIST) as GOFilterList
        // Swatches are shown when the flag or the arguments are absent.
        colorViewDisabled = arguments?.getBoolean(ARGS_NO_COLOR_VIEW, false) ?: false

        // Without a context, no list is built and the base class view is returned instead.
        context?.let {
            val recyclerView = RecyclerView(it).apply {
                setHasFixedSize(true)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(CellDividerItemDecoration(context))
                // The adapter captures list.items once, so reassigning filterList later does not
                // change which rows exist.
                filterList?.let { list ->
                    adapter = FilterAdapter(list.items)
                }
            }

            // The menu bar's center view is cast to TextView, so this throws if the menu bar or
            // its center view is missing or is another type.
            activity?.title = filterList?.longTitle

            (menuBar?.centerView as TextView).setTextColor(GOColorManager.from(context).getColorStateListWithPressedColor("menubar_global"))
            setDisplayDefaultLogoInMenubar(false)

            return recyclerView

        } ?: return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getMetricsViewName(): String = "NO_ANALYTICS"


    //////////////////////////////////////////////////////////////////////
    // Adapter
    //////////////////////////////////////////////////////////////////////

    inner class FilterAdapter(filterItemList: List<GOFilterPickerItem>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

        @JvmField val items = filterItemList
        @JvmField val fragment = this@GOFilterPickerFragment

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.setTagItem(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.go_filter_picker_item, parent, false)
            // Rows get a transparent background that turns list_cell_pressed while pressed, so
            // touches give visible feedback.
            v.isClickable = true
            v.isFocusable = true
            GCViewUtils.setBackground(
                    v,
                    GOColorManager.from(this@GOFilterPickerFragment.context)
                            .getStateListColorDrawable("transparent", "list_cell_pressed"))
            return ViewHolder(v)
        }

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            @JvmField val adapter = this@FilterAdapter
            var colorView: View = v.findViewById(R.id.go_filter_picker_color)
            var textView: TextView = v.findViewById<View>(R.id.go_filter_picker_text) as TextView
            var imageView: ImageView = v.findViewById<View>(R.id.go_filter_picker_image) as ImageView

            /**
             * This runs once per holder, so the text color, the round image background and the
             * click listener are set once and reused across rebinds.
             */
            init {

                textView.setTextColor(GOColorManager.from(this@GOFilterPickerFragment.context).getColorStateList("text"))

                val drawable = resources.getDrawable(R.drawable.round_shape)
                GCViewUtils.setBackground(imageView, drawable)

                v.setOnClickListener(FilterItemClickListener(this))
            }

            fun setTagItem(item: GOFilterPickerItem?) {

                // Both indicators are hidden first, so a recycled row never keeps the previous
                // item's image or swatch.
                imageView.visibility = View.GONE
                colorView.visibility = View.GONE

                if (item != null) {
                    // An item with an image shows only the image. Otherwise the swatch is shown
                    // unless swatches are disabled.
                    if (item.getImageDrawable(this@GOFilterPickerFragment.context) != null) {
                        imageView.visibility = View.VISIBLE
                        imageView.setImageDrawable(item.getImageDrawable(this@GOFilterPickerFragment.context))
                    } else {
                        colorView.visibility = if (colorViewDisabled) View.GONE else View.VISIBLE
                    }
                    textView.text = item.text

                    // The color view's background must be a GradientDrawable, mutated so rows do not
                    // share one colour. It is recolored even when the swatch is hidden.
                    val drawable = colorView.background.mutate() as GradientDrawable
                    drawable.setColor(item.color)
                } else {
                    // A null item gets a label from GOTextManager and a transparent swatch.
                    textView.text = GOTextManager.from(this@GOFilterPickerFragment.context).getString(51300)
                    colorView.visibility = if (colorViewDisabled) View.GONE else View.VISIBLE

                    val drawable = colorView.background.mutate() as GradientDrawable
                    drawable.setColor(Color.TRANSPARENT)
                }


                // A row is selected when the item and currentItem are both null, or both non-null
                // with equal id. For example, a currentItem with id 5 marks only the row whose
                // item id is 5, and a null item is never marked while a current item exists.
                val currentFilterItem = filterList?.currentItem

                //If Filter All && currentFilterItem null or if Tag && currentFilterItem == item
                if (item == null && currentFilterItem == null || item != null && currentFilterItem != null && currentFilterItem.id == item.id) {
                    // Building from the current typeface switches to bold without dropping the
                    // font family.
                    textView.setTypeface(Typeface.create(textView.typeface, Typeface.BOLD))
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null,
                            GOImageManager.from(this@GOFilterPickerFragment.context).getImageDrawable("filterpicker_checkmark"), null
                    )
                    // Index 2 is the end (right) drawable just set, which is the checkmark, tinted
                    // here to list_cell_text.
                    textView.compoundDrawables[2].setColorFilter(
                            GOColorManager.from(this@GOFilterPickerFragment.context).getColor("list_cell_text"), PorterDuff.Mode.SRC_ATOP)
                } else {
                    textView.setTypeface(Typeface.create(textView.typeface, Typeface.NORMAL))
                    // Clearing all compound drawables removes any checkmark left from an earlier
                    // bind of this recycled view.
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }
    }
}
