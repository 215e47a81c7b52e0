/*
 * Converts dp to pixels using the display density; for example, 10 dp at density 2.0 gives 20f.
 */
package res

import app.App

object DimensionRes {
    fun dpToPx(dp: Int): Float = dp * App.instance.context.resources.displayMetrics.density
}
