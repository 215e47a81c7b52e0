package leaderboard

import androidx.lifecycle.ViewModel
import server.GameServer

/**
 * The leaderboard's view model.
 */
class LeaderboardViewModel : ViewModel() {
    /** The players the game server holds, best score first. */
    fun players() = GameServer.players().sortedByDescending { it.score }
}
