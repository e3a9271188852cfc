/*
 * Builds a PUT request from the stored user id and the given JSON, hands it to the shared HTTP
 * client from GCSyncService and returns at once. The outcome reaches the caller only through
 * onSuccess; no error is reported back.
 */
package com.allevan.android.goevent.modules.store.userState

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils

import java.io.IOException
import java.util.Locale

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

private const val TAG = "UserState"
private const val PROJECT = "acme-event-2019"

/**
 * Puts the state JSON under this user's id on the user-state server, on OkHttp's own threads.
 * onSuccess runs on the main thread once the server answers 2xx; a failure is only logged.
 */
fun Context.callUserState(json: String, onSuccess: () -> Unit) {
    val userId = SecureSharedPreferences("goevent", this).getString(GOUtils.getGcUserIdKey(), "")
    // The endpoint pattern receives PROJECT first and the user id second; Locale.US keeps the
    // formatting independent of the device locale.
    val request = Request.Builder()
            .url(String.format(Locale.US, GOWebServiceUtils.USER_STATE_ENDPOINT, PROJECT, userId))
            .put(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json))
            .build()

    GCSyncService.getHttpClient(this).newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.w(TAG, "user state not sent", e)
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response on both branches, releasing its connection back to the
            // client.
            response.use {
                if (it.isSuccessful) {
                    // OkHttp calls onResponse on a worker thread, so onSuccess is posted to the
                    // main looper to run where UI work is allowed.
                    Handler(Looper.getMainLooper()).post(onSuccess)
                } else {
                    Log.w(TAG, "user state refused: " + it.code())
                }
            }
        }
    })
}
