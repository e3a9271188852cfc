package com.allevan.android.goevent.goframework.authentication

import okhttp3.HttpUrl
import okhttp3.Request

/**
 * A web service call whose answer reads as T: base URL, path components, query parameters and
 * headers, built into one GET request.
 */
interface Endpoint<T> {

    val baseUrl: String

    val pathComponents: Array<String>

    val parameters: HashMap<String, String>?

    val headers: HashMap<String, String>?

    fun buildRequest(): Request {
        val url = HttpUrl.get(baseUrl).newBuilder()
        pathComponents.forEach { url.addPathSegment(it) }
        parameters?.forEach { (name, value) -> url.addQueryParameter(name, value) }
        val builder = Request.Builder().url(url.build())
        headers?.forEach { (name, value) -> builder.header(name, value) }
        return builder.build()
    }
}
