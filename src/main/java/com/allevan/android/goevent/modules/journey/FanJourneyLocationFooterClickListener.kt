/*
 * Asks for fine location permission when the button is tapped, then acts on the answer through
 * callbacks. A grant hides the web view button in the fragment's layout. A refusal does one of two
 * things. If the never-ask flag is not yet set, the flag is stored once the system will no longer
 * show a rationale. If the flag is already set, the app's system settings screen opens instead.
 * The flag is read once per click, before the request, so the settings screen can only open on a
 * click after the one that stored the flag.
 */
package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper

class FanJourneyLocationFooterClickListener(private val button : Button, private val fragment : FanJourneyWebFragment):
        View.OnClickListener {


    override fun onClick(v: View?) {
        // The whole click is skipped when this yields null, because the null check below guards
        // everything.
        val permissionHelper = PermissionHelper.with(fragment.activity)

        val secureSharedPreferences = SecureSharedPreferences("goevent", button.context)
        // This value is captured before the request, so a flag written in the refusal callback
        // only affects later clicks.
        val neverAskForLocationAgain = secureSharedPreferences.getBoolean(GOUtils.getLocationNeverAskAgain(), false)

        if (permissionHelper != null) {

            permissionHelper.checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {
                        override fun onRequestPermissionsRefused(reqCode: Int, permissions: Array<String>, grantResults: IntArray) {
                            if (!neverAskForLocationAgain){
                                // Only an explicit false from the helper stores the flag; true or
                                // any other result leaves it unset, so the next refusal is handled
                                // the same way.
                                if (permissionHelper.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false){
                                    // This writes to the same "goevent" preferences and key read
                                    // above.
                                    SecureSharedPreferences("goevent", button.context).edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true)?.apply()
                                }
                            } else {
                                // This opens the app details settings page for this package, where
                                // the user can grant location by hand.
                                val intent = Intent()
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri = Uri.fromParts("package", button.context.packageName, null)
                                intent.data = uri
                                button.context.startActivity(intent)
                            }
                        }

                        override fun onRequestPermissionsGranted(reqCode: Int, permissions: Array<String>, grantResults: IntArray) {
                            // This requires the fragment to still have its view when the grant
                            // arrives.
                            fragment.view!!.findViewById<Button>(R.id.web_view_button).visibility = View.GONE
                        }

                        override fun moreExplanationsNeeded(permission: String, reqCode: Int) {
                            // The request is repeated with a LocationExplanationRequest listener,
                            // which takes over the rationale flow.
                            permissionHelper.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, LocationExplanationRequest(PermissionHelper.PermissionCode.LOCATION), false, true)
                        }
                    }
            )

        }
    }
}
