package com.allevan.android.goevent.modules.journey.extension

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Extracts the calendar instance of the given date.
 *
 * @return the calendar object for the given date.
 */
fun Date.asCalendar(): Calendar {
    // The calendar takes the device's default time zone and locale, which only matter when callers
    // read fields from it.
    val calendar = GregorianCalendar()
    calendar.time = this
    return calendar
}

/**
 * Operation that subtracts a given number of minutes from a date.
 *
 * @param[minutes] The amount of minutes to remove.
 * @return The date object with the subtracted minutes.
 */
operator fun Date.minus(minutes: Int) = this + (-minutes)

/**
 * Operation that adds a given number of minutes to a date.
 *
 * @param[minutes] The amount of minutes to add.
 * @return The date object with the added minutes.
 */
operator fun Date.plus(minutes: Int): Date {
    val calendar = this.asCalendar()
    // Going through Calendar.add, 90 minutes added to 23:00 lands on 00:30 of the next day.
    calendar.add(Calendar.MINUTE, minutes)
    return calendar.time
}
