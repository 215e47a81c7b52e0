package app.display

import app.App
import kotlin.math.min

/**
 * The screen's size against the 360 dp short side the layouts are drawn for.
 */
class ScreenMetrics {
    val scale: Float
        get() {
            val config = App.instance.context.resources.configuration
            return min(config.screenWidthDp, config.screenHeightDp) / 360f
        }

    companion object {
        val instance = ScreenMetrics()
    }
}
