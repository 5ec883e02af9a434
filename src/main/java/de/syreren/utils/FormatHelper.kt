/*
 * Converts between Date and strings. stringToDate tries a fixed list of timestamp layouts, then a
 * numeric epoch value, and returns Date(0) instead of throwing when nothing fits.
 * getUniversalDateTimeString sends any accepted input through stringToDate and rewrites it as
 * DATE_FORMAT in UTC, and parseUniversalDate reads that same UTC layout back. Each call builds new
 * SimpleDateFormat instances, so no formatter is shared between calls.
 */
package de.syreren.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object FormatHelper {

    /**
     * Public, unlike the other layouts, and also tried by stringToDate.
     */
    const val DATE_FORMAT_2 = "yyyy-MM-dd-HH-mm-ss"

    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    private const val DATE_FORMAT_3 = "$DATE_FORMAT Z"
    private const val DATE_FORMAT_3_5 = "yyyy-MM-dd HH:mm:ssZ"
    private const val DATE_FORMAT_4 = "EEE, dd MMM yyyy HH:mm:ss z"
    private const val DATE_FORMAT_5 = "yyyyMMdd'T'HHmmssZ"
    private const val DATE_FORMAT_6 = "yyyy-MM-dd'T'HH:mm:ssZ"
    private const val DATE_FORMAT_7 = "yyyyMMdd'T'HHmmss"
    private const val DATE_FORMAT_8 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    private const val DATE_FORMAT_9 = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    /**
     * Formats in the device's default locale and time zone.
     */
    fun dateToString(date: Date, format: String) = SimpleDateFormat(format, Locale.getDefault()).format(date)


    fun stringToDate(dateString: String?): Date {
        // The US locale keeps the day and month names of DATE_FORMAT_4 parseable on devices set to
        // other languages.
        val f = SimpleDateFormat(DATE_FORMAT_3, Locale.US)
        val f3_5 = SimpleDateFormat(DATE_FORMAT_3_5, Locale.US)
        val f2 = SimpleDateFormat(DATE_FORMAT, Locale.US)
        val f3 = SimpleDateFormat(DATE_FORMAT_4, Locale.US)
        val f4 = SimpleDateFormat(DATE_FORMAT_5, Locale.US)
        val f5 = SimpleDateFormat(DATE_FORMAT_6, Locale.US)
        val f6 = SimpleDateFormat(DATE_FORMAT_7, Locale.US)
        val f7 = SimpleDateFormat(DATE_FORMAT_2, Locale.US)
        val f8 = SimpleDateFormat(DATE_FORMAT_8, Locale.US)
        val f9 = SimpleDateFormat(DATE_FORMAT_9, Locale.US)
        // These two layouts end in a literal 'Z' rather than a zone field, so the UTC zone has to
        // be set here. Layouts with no zone field parse in the device's default zone.
        f8.timeZone = TimeZone.getTimeZone("UTC")
        f9.timeZone = TimeZone.getTimeZone("UTC")

        if (dateString.isNullOrEmpty() || dateString.equals("null", ignoreCase = true) || dateString.equals("false", ignoreCase = true)) {
            return Date(0)
        } else {
            // Order matters because SimpleDateFormat.parse(String) succeeds once a prefix matches
            // and ignores trailing text. The zoned layouts come before f2, which would otherwise
            // accept the same string and drop its offset.
            try {
                return f.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f3_5.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f2.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f3.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f4.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f5.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f6.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f7.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f8.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }
            try {
                return f9.parse(dateString) ?: Date(0)
            } catch (e: ParseException) {
                //NOP
            }

            // Only reached when no layout matched. Values below 10^12 count as seconds and are
            // scaled, e.g. "42" becomes 42000 ms, while larger values are taken as milliseconds.
            val l = dateString.toLongOrNull()
            l?.let {
                return if (it < 1000000000000L) Date(it * 1000L) else Date(it)
            }

        }

        // Non-numeric text that no layout accepts also ends as the epoch.
        return Date(0)
    }

    fun getUniversalDateTimeString(orig: String?): String? {
        if(orig == null) { return null }
        // Unparseable input is not an error here: stringToDate yields Date(0), so the epoch comes
        // back formatted.
        val date = FormatHelper.stringToDate(orig)
        val dateTimeFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        dateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateTimeFormat.format(date)
    }

    fun parseUniversalDate(date: String?): Date? {
        if(date == null) { return null }
        // Reads only DATE_FORMAT as UTC, the layout getUniversalDateTimeString writes. On failure
        // the stack trace is printed and null is returned.
        val dateTimeFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        dateTimeFormat.timeZone = TimeZone.getTimeZone("UTC")
        var d: Date? = null
        try {
            d = dateTimeFormat.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return d
    }

    fun formatDate(d: Date, formatString: String, timeZone: String): String {
        var s = "Invalid Date"
        try {
            val dateFormat = SimpleDateFormat(formatString, Locale.getDefault())
            // An unknown zone ID makes TimeZone.getTimeZone return GMT rather than fail. An
            // invalid pattern throws in the constructor and is caught, leaving "Invalid Date".
            dateFormat.timeZone = TimeZone.getTimeZone(timeZone)
            s = dateFormat.format(d)
        } catch(e: Exception) {
            e.printStackTrace()
        }
        return s
    }
}
