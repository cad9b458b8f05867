package app.item.factory

import java.text.DateFormat
import java.util.Date

/**
 * Formats dates for display.
 */
object DateFormatter {

    /**
     * [date] as a day, in the medium style of the device's locale: "Jan 12, 2024" in English.
     */
    @JvmStatic
    fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
}
