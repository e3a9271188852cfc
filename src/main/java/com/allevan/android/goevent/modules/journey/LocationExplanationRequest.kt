package com.allevan.android.goevent.modules.journey

import android.util.Log
import com.allevan.android.goevent.goframework.util.PermissionHelper

/**
 * The second location request of the fan journey footer, made after the explanation was wanted:
 * the system prompt comes at once, and its answer is logged.
 */
class LocationExplanationRequest(permissionCode: PermissionHelper.PermissionCode) :
    PermissionHelper.RequestPermissionListener(permissionCode) {

    override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.i(LOG_TAG, "fine location granted after explanation")
    }

    override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.w(LOG_TAG, "fine location refused after explanation")
    }

    override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
        // Not called: the request is made with the explanations suppressed.
    }

    companion object {
        private val LOG_TAG = LocationExplanationRequest::class.java.simpleName
    }
}
