/*
 * Venue variant of DiscoverFragment: it supplies a VenueDiscoverProvider and reads the two
 * venue-specific config flags for wide cells.
 */
package com.allevan.android.goevent.modules.base.discover

import com.allevan.android.goevent.goframework.manager.GOConfigManager

class VenueDiscoverFragment : DiscoverFragment() {

    override fun getProvider(): DiscoverProvider {
        // activity!! throws if the fragment is not attached when the provider is requested.
        return VenueDiscoverProvider(activity!!)
    }

    override fun useWideCell(): Boolean {
        return GOConfigManager.from(context).getBoolean("discover_use_wide_images_venue")
    }

    override fun useWideHeadlinerCell(): Boolean {
        return GOConfigManager.from(context).getBoolean("discover_use_wide_headliner_images_venue")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
