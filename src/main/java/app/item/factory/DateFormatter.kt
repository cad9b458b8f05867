package app.item.factory

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Formats dates for display.
 */
object DateFormatter {

    /**
     * [date] as a day, in the medium style of the device's locale: "Jan 12, 2024" in English.
     */
    @JvmStatic
    fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    /**
     * [date] as stored in the database: "2024-01-12 16:05:09", in UTC.
     */
    @JvmStatic
    fun format(date: Date): String = databaseFormat().format(date)

    /**
     * The date stored in the database as [text] (see [format]).
     *
     * @throws java.text.ParseException if [text] is not a stored date.
     */
    @JvmStatic
    fun parse(text: String): Date = databaseFormat().parse(text)!!

    /** A new formatter each time: SimpleDateFormat is not thread-safe. */
    private fun databaseFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}
