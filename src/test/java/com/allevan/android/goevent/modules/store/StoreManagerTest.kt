package com.allevan.android.goevent.modules.store

import android.app.Application
import android.os.Looper
import com.allevan.android.goevent.LocalServerRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.ref.WeakReference
import java.time.Duration

/**
 * The store saves its state 10 s after the last change, and a new store (the next launch) starts
 * from it. The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreManagerTest {

    @After
    fun forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons()
    }

    @Test
    fun changedStateIsPersistedAndRestoredByANewStore() {
        val context = RuntimeEnvironment.getApplication()
        val store = StoreManager(WeakReference(context)).store
        store.dispatch(AddFavorite(12, 1))
        store.dispatch(SetCustomValue("deezer_level", "premium"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val restored = StoreManager(WeakReference(context)).store.state!!
        assertEquals(setOf(12), restored.favoritesState.favoriteShows)
        assertEquals(mapOf("deezer_level" to "premium"), restored.customState.custom)
    }
}
