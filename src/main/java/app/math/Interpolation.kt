package app.math

import kotlin.math.roundToInt

object Interpolation {
    /**
     * Linear interpolation
     * @param start - first value
     * @param stop - last value
     * @param fraction - value between 0 and 1
     */
    @JvmStatic
    fun lerp(start: Float, stop: Float, fraction: Float): Float =
        (1 - fraction) * start + fraction * stop

    /**
     * Linear interpolation
     * @param start - first value
     * @param stop - last value
     * @param fraction - value between 0 and 1
     */
    @JvmStatic
    @Suppress("unused")
    fun lerpInt(start: Int, stop: Int, fraction: Float): Int {
        // Example: start 10, stop 20, fraction 0.25 gives 10 + round(2.5) = 13, since roundToInt
        // rounds halves up.
        val diff = (stop - start).toDouble()
        return start + (diff * fraction).roundToInt()
    }
}
