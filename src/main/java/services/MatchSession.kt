/*
 * Holds one shared set of untyped match slots that callers fill through setters. PlayerRepository
 * puts a match and its listener in the online pair or the friendly pair, according to game mode.
 * setMatch does the same as setOnlineMatch, and get and instance return the same object.
 */
package services

/**
 * The match in progress: the online match, its room and listener, or the friendly match and its
 * listener. Each is set to null when the match ends.
 */
class MatchSession {
    private var room: Any? = null
    private var onlineMatch: Any? = null
    private var onlineListener: Any? = null
    private var friendlyMatch: Any? = null
    private var friendlyListener: Any? = null

    fun setRoom(room: Any?) { this.room = room }
    fun setOnlineMatch(match: Any?) { onlineMatch = match }
    fun setMatch(match: Any?) = setOnlineMatch(match)
    fun setOnlineListener(listener: Any?) { onlineListener = listener }
    fun setFriendlyMatch(match: Any?) { friendlyMatch = match }
    fun setFriendlyListener(listener: Any?) { friendlyListener = listener }

    companion object {
        private val instance = MatchSession()
        fun get() = instance
        fun instance() = instance
    }
}
