package com.allevan.android.goevent.modules.editorial

import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.goframework.web.WebContentFragment

class AboutFragment : WebContentFragment() {

    private val creditsId: Int?
        get() {
            val textManager = textManager
            // toIntOrNull gives null for a missing or non-numeric value, and then the page gets no
            // content at all.
            val creditsId = textManager.getString(982735).toIntOrNull()
            return creditsId
        }

    override fun getWebContent(): String? {
        val creditsId = creditsId
        // Only show the items if there's a valid ID for the credits.
        if (creditsId != null) { // Got the ID.
            // Get the credits content according to the ID.
            val creditsContent =
                textManager.getString(
                    creditsId,
                    4,
                    context,
                )

            // Only show the versions if the credits text is present.
            if (creditsContent.isNotEmpty()) {
                val content =
                    "<div id=\"content\">$creditsContent</div>"

                context?.let {
                    val dataVersion = GOAppInfo.getDataVersion(it)
                    // The credits text is the format pattern. Its placeholders take, in order,
                    // project name, project version, product version and data version. A lone % in
                    // the text makes format throw.
                    return String.format(
                        content,
                        GOAppInfo.getProjectName(it),
                        GOAppInfo.getProjectVersionName(it),
                        GOAppInfo.getProductVersionName(),
                        dataVersion,
                    )
                }
            }
        }
        // This is reached when the ID is invalid, the credits text is empty, or no context is
        // attached.
        return null
    }

    override fun getMetricsViewName(): String = "/schedule/credits"

    private val textManager: GOTextManager
        get() = GOTextManager.from(context)
}
