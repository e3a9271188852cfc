/*
 * Owns the app's ReKotlin store of RootState and links it to device storage and package info.
 * Construction subscribes this manager, restores the last saved state from
 * SecureSharedPreferences, then records version and carrier. Each later state change reschedules
 * persistTask ten seconds ahead. Saving and restoring share one preferences file and key, while
 * syncing serializes through a separate adapter before calling callUserState.
 */
package com.allevan.android.goevent.modules.store

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.telephony.TelephonyManager

import com.crashlytics.android.Crashlytics
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.registerTypeAdapter
import com.google.gson.GsonBuilder
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.store.userState.callUserState

import java.lang.ref.WeakReference

import org.rekotlin.Action
import org.rekotlin.Store
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class StoreManager(private val contextRef: WeakReference<Context>, val store: Store<RootState> = Store(
        reducer = GoeventReducerFunction,
        state = null,
        middleware = listOf(actionLoggingMiddleware, stateLoggingMiddleware)
) ) : StoreSubscriber<RootState> {

    companion object {
        private var sharedInstance: StoreManager? = null

        /**
         * Lazy singleton: only the first caller's context is kept, and later calls return that
         * instance whatever context they pass.
         */
        fun from(context: Context): StoreManager {
            var manager = sharedInstance
            if (manager == null) {
                manager = StoreManager(WeakReference(context))
                sharedInstance = manager
            }

            return manager
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this manager, so the
     * posted persistTask runs there.
     */
    private val handler: Handler = Handler()
    private val delayMillis: Long = 10000
    private val persistTask: StoreDispatchRunnable = StoreDispatchRunnable(this)

    init {
        store.subscribe(this)
        // Subscribing first lets the restored state reach newState; a dispatched function is
        // called by ReKotlin with the state and store, and its non-null result is dispatched.
        store.dispatch(this::restoreState)

        val setInfoActionCreatorFunction = this::dispatchVersionAndCarrier
        store.dispatch(setInfoActionCreatorFunction)
    }

    internal fun isUserStateEnabled(): Boolean {
        contextRef.get()?.let {
            return GOConfigManager.from(it).getBoolean("user_state_enabled")
        }

        return false
    }

    /** Sending is on (config user_state_enabled) and some substate changed since the last send. */
    fun shouldSendToUserState(): Boolean = isUserStateEnabled() && store.state?.isDirty() == true

    /**
     * Public wrappers in ReKotlin's action-creator shape, each delegating to the internal function
     * of the same role.
     */
    fun persistActionCreator(state: RootState, type: StoreType<RootState>): Action? = persistState(state, type)
    fun restoreActionCreator(state: RootState, type: StoreType<RootState>): Action? = restoreState(state, type)
    fun setInfoActionCreator(state: RootState, type: StoreType<RootState>): Action? = dispatchVersionAndCarrier(state, type)
    fun sendToUserStateActionCreator(state: RootState, type: StoreType<RootState>): Action? = syncUserState(state, type)

    /**
     * Returns null, so nothing is dispatched, when the context is gone, nothing was saved, or
     * parsing fails; parse failures are logged to Crashlytics.
     */
    internal fun restoreState(state: RootState, type: StoreType<RootState>): Action? {
        val context = contextRef.get() ?: return null
        val sharedPreferences = SecureSharedPreferences("goevent", context)
        val stateKey = GOUtils.getRootStateKey()

        val stateJson = sharedPreferences.getString(stateKey, null) ?: return null

        try {
            val gson = GsonBuilder().create()
            val newState = gson.fromJson<RootState>(stateJson)

            return Restore(newState)
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

        return null
    }

    /**
     * Returns null so nothing is dispatched here; any follow-up goes through the
     * CleanSyncableDispatcher handed to callUserState with the JSON, this manager and the store.
     */
    internal fun syncUserState(state: RootState, type: StoreType<RootState>): Action? {
        // Registers rootStateSerializer, unlike persistState's plain Gson, so the sent JSON can
        // differ from the stored one.
        val gson = GsonBuilder()
            .registerTypeAdapter<RootState>(rootStateSerializer)
            .create()
        val stateJson = gson.toJson(state)

        val context = contextRef.get()

        if (stateJson != null && context != null) {
            context.callUserState(stateJson,
                    CleanSyncableDispatcher(stateJson, this, type)
            )
        }

        return null
    }

    internal fun dispatchVersionAndCarrier(state: RootState, type: StoreType<RootState>): Action? {
        val context = contextRef.get() ?: return null

        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = packageInfo.versionName
            val versionCode = packageInfo.versionCode

            // Dispatched directly so the version still lands when the carrier lookup below returns
            // early.
            type.dispatch(SetVersion(versionName, versionCode))

            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
            val operatorName = telephonyManager.networkOperatorName ?: return null
            // An empty or blank operator name yields SetCarrier(null) rather than SetCarrier("").
            val carrierName = if (operatorName.isBlank()) { null } else { operatorName }

            return SetCarrier(carrierName)
        } catch (e: PackageManager.NameNotFoundException) {
            // No version found
        }

        return null
    }

    /**
     * Saves through the store right away, without the delay newState applies to persistTask.
     */
    fun persist() {
        val action: (RootState, StoreType<RootState>) -> Action? = this::persistState
        store.dispatch(action)
    }

    /**
     * Writes under the file and key that restoreState reads; apply() writes to disk in the
     * background. Does nothing once the context is collected.
     */
    internal fun persistState(state: RootState, type: StoreType<RootState>): Action? {
        val gson = GsonBuilder().create()
        val stateJson = gson.toJson(state)

        val context = contextRef.get()
        if (stateJson != null && context != null) {
            val sharedPreferences = SecureSharedPreferences("goevent", context)

            val stateKey = GOUtils.getRootStateKey()

            sharedPreferences.edit().putString(stateKey, stateJson).apply()
        }

        return null
    }

    /**
     * Debounce: every change clears all pending callbacks on this handler and reposts persistTask,
     * so changes at 0 s and 4 s leave one run at 14 s.
     */
    override fun newState(state: RootState) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(persistTask, delayMillis)
    }
}
