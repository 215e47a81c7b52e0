/*
 * Converts seconds to milliseconds rounded to the nearest whole number: 2.7 s gives 2700, and
 * 0.0004 s gives 0.
 */
package util

import kotlin.math.roundToLong

object TimeUtils {
    fun secondsToMillis(seconds: Double): Long = (seconds * 1000).roundToLong()
    fun toMillis(seconds: Double) = secondsToMillis(seconds)
}

fun secondsToMillis(seconds: Double) = TimeUtils.secondsToMillis(seconds)
