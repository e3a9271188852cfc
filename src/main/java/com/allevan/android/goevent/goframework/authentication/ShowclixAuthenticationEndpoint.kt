/*
 * Describes the request for the current member, authenticated with HTTP Basic credentials. The
 * header is rebuilt on each read, so a changed username applies to the next request, and NO_WRAP
 * keeps the encoded value on one line.
 */
package com.allevan.android.goevent.goframework.authentication

import android.util.Base64

class ShowclixAuthenticationEndpoint(
    var username: String,
    val password: String
) : Endpoint<ShowclixAuthenticationResult> {

    override val baseUrl = "https://www.showclix.com/"

    override val pathComponents = arrayOf("api", "member", "current")

    override val parameters: HashMap<String, String>? = null

    override val headers : HashMap<String, String>?
        get() {
            val auth = "$username:$password".toByteArray(Charsets.UTF_8)
            val value = "Basic ${Base64.encodeToString(auth, Base64.NO_WRAP)}"
            return hashMapOf("Authorization" to value)
        }
}
