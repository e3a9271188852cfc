/*
 * Shape of the member response for Gson: a data object with an id, an optional type, and
 * attributes holding the email and the token read from the validation_token key.
 */
package com.allevan.android.goevent.goframework.authentication

import com.google.gson.annotations.SerializedName

data class ShowclixAuthenticationResult(
    val data: Data
) {
    data class Data(
        val id: String,
        val type: String? = null,
        var attributes: Attributes? = null
    ) {
        data class Attributes(
            val email: String,
            @SerializedName("validation_token")
            val validationToken: String?
        )
    }
}
