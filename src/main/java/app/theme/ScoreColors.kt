/*
 * Colours a name red once the score reaches the target. With a target of 100, a score of 99 stays
 * white and 100 turns red. rules() must return a GameRule, or the cast throws.
 */
package app.theme

import ai.GameRule
import androidx.compose.ui.graphics.Color
import game.AppState

/**
 * Name colours in the score table: red once a score reaches the game's target.
 */
object ScoreColors {
    fun forScore(score: Int): Color =
        if (score >= (AppState.get().rules() as GameRule).targetScore()) Color.Red else Color.White
}
