/*
 * Base fragment that finds a pull-to-refresh layout in the inflated view, colors it and sets its
 * refresh listener, then stops its spinner once data or an error is shown. The layout reference is
 * held from inflate until onDestroyView clears it.
 */
package com.allevan.android.goevent.goframework

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager

abstract class GOSwipeRefreshFragment : GOSyncingFragment() {

    @JvmField var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Clears the spinner only when the state is being shown and it is still spinning; a hide call
     * (false) leaves it running, and with no layout nothing happens.
     */
    private fun stopRefreshing(dataVisible: Boolean) {
        swipeRefreshLayout?.apply {
            if (dataVisible && isRefreshing) {
                isRefreshing = false
            }
        }
    }

    override fun inflate(inflater: LayoutInflater, resource: Int, root: ViewGroup?): View {
        val view = super.inflate(inflater, resource, root)
        val layout = view.findViewById<View>(R.id.swipe_to_refresh)
        // The view with this id is kept only if it is a SwipeRefreshLayout; otherwise the field is
        // left as it was.
        if (layout != null && layout is SwipeRefreshLayout) {
            swipeRefreshLayout = layout
            swipeRefreshLayout?.apply {
                setBackgroundColor(GOColorManager.from(view.context).getColor("application_general_background"))
                setColorSchemeColors(
                    GOColorManager.from(view.context).getColor("text"),
                    GOColorManager.from(view.context).getColor("list_cell_pressed")
                )
                setOnRefreshListener(
                    SwipeRefreshListener(
                        this@GOSwipeRefreshFragment,
                        view
                    )
                )
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so later onShowData or onShowError calls no longer touch the destroyed view.
        swipeRefreshLayout = null
    }

    override fun onShowData(show: Boolean, resultData: Bundle?) {
        super.onShowData(show, resultData)
        stopRefreshing(show)
    }

    override fun onShowError(show: Boolean, resultData: Bundle?) {
        super.onShowError(show, resultData)
        stopRefreshing(show)
    }
}
