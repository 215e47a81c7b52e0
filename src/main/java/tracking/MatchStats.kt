/*
 * Counts each played match as a MATCH_PLAYED increment on the shared EventLogger, through a single
 * shared instance.
 */
package tracking

import ai.EventLogger

/**
 * Online match statistics, counted with the game statistics.
 */
class MatchStats {
    fun recordMatch() = EventLogger.instance.increment("MATCH_PLAYED")

    companion object {
        private val instance = MatchStats()
        fun instance() = instance
    }
}
