/*
 * Pairs each counter name with its title string, and turns that list into pairs of title and
 * current count for display.
 */
package stats

import ai.EventLogger
import androidx.lifecycle.ViewModel
import com.summitgames.hearts.R

/**
 * The statistics screen's view model: the counters the game records, with their titles.
 */
class StatsViewModel : ViewModel() {
    /** Each counter's title and value, as recorded now. */
    fun rows() = COUNTERS.map { (name, title) -> title to EventLogger.instance.count(name) }

    companion object {
        /**
         * The order of this list is the order on screen. Each name is passed unchanged to
         * EventLogger.count.
         */
        private val COUNTERS = listOf(
            "GAME_PLAYED" to R.string.GAME_PLAYED, "MATCH_PLAYED" to R.string.MATCH_PLAYED,
            "NUMBER_DEAL_PLAYED" to R.string.NUMBER_DEAL_PLAYED, "NUMBER_MOON" to R.string.NUMBER_MOON,
            "TOTAL_SCORE" to R.string.TOTAL_SCORE, "GAME_1" to R.string.GAME_1, "GAME_2" to R.string.GAME_2,
            "GAME_3" to R.string.GAME_3, "GAME_4" to R.string.GAME_4
        )
    }
}
