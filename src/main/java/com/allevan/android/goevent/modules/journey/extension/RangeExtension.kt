/*
 * Range helpers for comparable bounds: intersects tests overlap by checking whether any endpoint
 * of one range lies in the other, intersection uses that test to build the shared sub-range, and
 * interval measures a date range in minutes.
 */
package com.allevan.android.goevent.modules.journey.extension

import java.util.Date
import kotlin.ranges.ClosedRange

/**
 * Returns the range shared by both ranges, or null if they do not intersect.
 */
fun <T : Comparable<T>> ClosedRange<T>.intersection(other: ClosedRange<T>): ClosedRange<T>? {
    return if (!this.intersects(other)) {
        null
    } else if (this == other) {
        this
    } else {
        // The result starts at the later of the two starts and ends at the earlier of the two
        // ends, so 1..5 and 3..8 give 3..5.
        val start = this.start
        val end = this.endInclusive
        val otherStart = other.start
        val otherEnd = other.endInclusive
        (if (otherStart >= start) otherStart else start)
                .rangeTo(if (otherEnd < end) otherEnd else end)
    }
}

fun <T : Comparable<T>> ClosedRange<T>.intersects(other: ClosedRange<T>) = this.contains(other.start) || this.contains(other.endInclusive) || other.contains(this.start) || other.contains(this.endInclusive)

/**
 * Whole minutes between the bounds, truncated by integer division: a span of 150000 ms gives 2.
 */
val ClosedRange<Date>.interval: Int get() = ((endInclusive.time - start.time) / 1000 / 60).toInt()
