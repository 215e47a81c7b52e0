package app.score

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.App
import game.Player as GamePlayer
import app.ranking.RankColor
import services.Analytics
import services.SoundManager
import game.AppState
import com.summitgames.common.network.model.Player
import ai.EventLogger

class ScoreViewModel : ViewModel() {
    val rows = mutableStateOf(ArrayList<PlayerRow>())
    val winnerName = mutableStateOf("")

    /**
     * Kept across loads; only reset() restores MAX_VALUE, so a load after reset picks its winner
     * from the new scores alone.
     */
    private var lowestScore = Int.MAX_VALUE

    /** reset state */
    fun reset() {
        rows.value = ArrayList()
        lowestScore = Int.MAX_VALUE
    }

    /** logs the dismissal and hands the game-over state on to the app state */
    fun onEndScoreDismissed() {
        Analytics.instance().logEvent("did_close_end_score_view")
        AppState.instance.onScoreViewClosed(AppState.instance.game().isGameOver())
    }

    /** builds the score rows and picks the lowest-scoring player as winner */
    fun loadScores() {
        // get all players sorted in order of best to worst
        val rowList = ArrayList<PlayerRow>()
        // Ascending by score, so lower scores come first; first() throws if the player list is
        // empty.
        val players = AppState.instance.game().players().sortedWith(RankComparator())

        var lastScore = players.first().score()
        var lowestScoringPlayer = players.first()

        // award coins depending on the local player's placement
        val player = App.instance().currentPlayer().value
        if (player != null) {
            // Placement 1 adds one coin, 2 or 3 add two, and any other value leaves the coins
            // unchanged.
            val placement = players.indexOfFirst { it.playerIndex() == 0 } + 1
            var coins = player.coins
            if (placement == 1) {
                coins++
            } else if (placement == 2 || placement == 3) {
                coins += 2
            }
            player.coins = coins
        }

        // iterate through players appending to list
        var rank = 0
        for (p in players) {
            val currentGame = AppState.instance.game()
            val onlineIndex = currentGame.indexOfPlayer(p.playerIndex())
            // Ties share a rank and the next score moves up by one: scores 10, 10, 15 give ranks
            // 0, 0, 1. RankColor needs an entry for every distinct score.
            if (p.score() > lastScore) {
                ++rank
            }

            // Strict less-than keeps the earlier player on a tie.
            if (p.score() < lowestScore) {
                lowestScore = p.score()
                lowestScoringPlayer = p
            }
            val rankPoints = currentGame.getRank(p.playerIndex())
            // The row's rank field receives the online player's score and rankVariation receives
            // the rank points.
            rowList.add(
                PlayerRow(
                    p.getName(),
                    p.usernameColor(),
                    p.score(),
                    (currentGame.onlinePlayers()[onlineIndex] as Player).score,
                    rankPoints,
                    RankColor.values()[rank]
                )
            )
            lastScore = p.score()
        }

        // placement of player 0: one plus the players scoring at least as much
        val seat0Score = AppState.instance.game().players()[0].score()
        // Reads players 1 to 3, so at least four players are needed. Scores 30, 20, 30, 50 give 3
        // and log GAME_2.
        var seat0Placement = 1
        for (i in 1 until 4) {
            if (AppState.instance.game().players()[i].score() >= seat0Score) {
                ++seat0Placement
            }
        }
        when (seat0Placement) {
            1 -> EventLogger.instance().logGameEvent("GAME_4")
            2 -> EventLogger.instance().logGameEvent("GAME_3")
            3 -> EventLogger.instance().logGameEvent("GAME_2")
            else -> EventLogger.instance().logGameEvent("GAME_1")
        }

        this.winnerName.value = lowestScoringPlayer.getName()

        if (lowestScoringPlayer.playerIndex() == 0) {
            SoundManager.instance().play()
        }

        // Assigning a new list, rather than filling the old one, is what notifies the view.
        this.rows.value = rowList
    }

    class PlayerRow(val username: String, val usernameColor: String, val score: Int,
                    val rank: Int, val rankVariation: Int, val color: RankColor)

    /** comparator for ranking players */
    private class RankComparator : Comparator<GamePlayer> {

        override fun compare(p1: GamePlayer, p2: GamePlayer): Int {
            return compareValues(p1.score(), p2.score())
        }
    }
}

private fun GamePlayer.usernameColor() = getNameColor()
