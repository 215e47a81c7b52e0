/*
 * Converts milliseconds to seconds as a double, so 1500 ms reads as 1.5.
 */
package game

/** Wall-clock time in seconds. */
object Clock {
    fun now(): Double = System.currentTimeMillis() / 1000.0
}
