/*
 * Computes the scale on every read from the current configuration.
 */
package app.display

import app.App
import kotlin.math.min

/**
 * The screen's size against the 420 by 360 dp the layouts are drawn for: the score view's rows take
 * about 420 dp across (their fixed columns and the "+n"), so a narrower screen shrinks them to fit.
 */
class ScreenMetrics {
    val scale: Float
        get() {
            val config = App.instance.context.resources.configuration
            // The tighter side wins: a 360 by 640 dp screen gives min(0.857, 1.78), which is
            // 0.857.
            return min(config.screenWidthDp / 420f, config.screenHeightDp / 360f)
        }

    companion object {
        val instance = ScreenMetrics()
    }
}
