/*
 * Chooses the sign-in provider from a text setting: only a value reading "true", in any letter
 * case, selects SHOWCLIX, and every other value selects FACEBOOK.
 */
package com.allevan.android.goevent.goframework.authentication

import android.content.Context

import com.allevan.android.goevent.goframework.manager.GOTextManager

enum class AuthenticationProvider(val type: String) {

    SHOWCLIX("showclix"),
    FACEBOOK("mobile-facebook");

    companion object {
        // 800000: showclix_auth_enabled
        fun current(context: Context) =
            when (GOTextManager.from(context).getString(800000).toBoolean()) {
                true  -> SHOWCLIX
                false -> FACEBOOK
            }
    }

}
