/*
 * Formats and parses dates with formats built on each call. It describes future times relative to
 * the start of today, in the device's time zone and locale. The friendly methods share
 * daysFromToday, which counts whole days from local midnight.
 */
package com.solrebex.toolslibrary.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private const val DAY = 24 * 60 * 60 * 1000L

    /**
     * Formats with "yyyy-MM-dd HH:mm:ss" unless another format is given.
     */
    @JvmStatic
    @JvmOverloads
    fun date2String(date: Date?, format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())): String =
        format.format(date)

    /**
     * "yyyy-MM-dd", for example 2021-04-02.
     */
    fun getShortFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    fun string2Date(time: String, format: DateFormat): Date = format.parse(time)

    /**
     * A time from today to the day after tomorrow reads as 今天/明天/后天 HH:mm, any other as
     * MM月dd日 HH:mm.
     */
    fun getFriendlyTimeFuture(millis: Long): String {
        val time = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))
        // Only day counts 0 to 2 get a name; for example, tomorrow at 09:30 gives 明天 09:30. Past
        // times and later days fall through to the month-day form.
        return when (daysFromToday(millis)) {
            0L -> "今天 $time"
            1L -> "明天 $time"
            2L -> "后天 $time"
            else -> SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(Date(millis))
        }
    }

    /**
     * A time today reads as HH:mm only; other days as getFriendlyTimeFuture does.
     */
    fun getFriendlyHourFuture(millis: Long): String {
        if (daysFromToday(millis) == 0L) {
            return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))
        }
        return getFriendlyTimeFuture(millis)
    }

    /**
     * Up to precision units from 天 down to 毫秒, leaving out units that are zero. For example
     * 90000 with precision 4 gives 1分钟30秒.
     */
    fun millis2FitTimeFormat(millis: Long, precision: Int): String {
        val units = arrayOf("天", "小时", "分钟", "秒", "毫秒")
        val unitLen = longArrayOf(DAY, 60 * 60 * 1000L, 60 * 1000L, 1000L, 1L)
        var rest = millis
        val sb = StringBuilder()
        // precision caps how many units are visited from the largest down, so precision 2 shows
        // only days and hours and drops smaller remainders.
        for (i in 0 until minOf(precision, units.size)) {
            // Each unit takes what the larger units left. For example, 90000 gives 0 days, 0 hours
            // and 1 minute, then 30 seconds from the 30000 left over.
            val count = rest / unitLen[i]
            rest %= unitLen[i]
            if (count > 0) {
                sb.append(count).append(units[i])
            }
        }
        return sb.toString()
    }

    private fun daysFromToday(millis: Long): Long {
        val today = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // floorDiv rounds toward negative infinity, so a time one hour before today's midnight
        // gives -1 rather than 0.
        return Math.floorDiv(millis - today.timeInMillis, DAY)
    }
}
