package music

/**
 * Stand-in for the background music player: plays nothing, counts the times it is stopped.
 */
class MusicPlayer {
    var stopCount = 0
        private set

    fun stop() { stopCount++ }

    companion object {
        val instance = MusicPlayer()
    }
}
