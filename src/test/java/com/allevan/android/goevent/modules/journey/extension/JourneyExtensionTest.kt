package com.allevan.android.goevent.modules.journey.extension

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

/** Date arithmetic and range overlap that the fan journey's attendance windows rest on. */
class JourneyExtensionTest {

    private val hour = 60 * 60 * 1000L

    @Test
    fun minutesAddAndSubtractAcrossMidnight() {
        val lateEvening = Date(23 * hour)
        assertEquals(Date(24 * hour + 30 * 60 * 1000L), lateEvening + 90)
        assertEquals(Date(22 * hour), lateEvening - 60)
    }

    @Test
    fun rangesOverlapInclusiveOrNotAtAll() {
        val show = Date(10 * hour)..Date(12 * hour)
        val stay = Date(11 * hour)..Date(15 * hour)
        val shared = show.intersection(stay)!!
        assertEquals(Date(11 * hour), shared.start)
        assertEquals(Date(12 * hour), shared.endInclusive)
        assertEquals(60, shared.interval)
        assertEquals(Date(12 * hour), show.intersection(Date(12 * hour)..Date(13 * hour))!!.start)
        assertNull(show.intersection(Date(13 * hour)..Date(14 * hour)))
    }
}
