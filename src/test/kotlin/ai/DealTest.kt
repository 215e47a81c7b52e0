/*
 * Drives offline Quick games through the real activity, starting from the Play menu, with
 * playUntil advancing the game and seat 0's moves until a condition holds. One run checks a single
 * deal's score totals and the next pass direction. The other lowers the target score to 1, so the
 * first deal ends the game, then checks the game counters and the return to the menu.
 */
package ai

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.App
import com.summitgames.hearts.MainActivity
import com.summitgames.hearts.R
import game.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Offline games started from the menu, seat 0 driven by the calls its taps make. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DealTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun startQuickGame(): HeartsGame {
        rule.onNodeWithText(rule.activity.getString(R.string.PLAY)).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.QUICK_GAME)).performClick()
        // Read after the clicks, since the Quick game button creates the deal that AppState holds.
        return AppState.getInstance().deal as HeartsGame
    }

    @Test
    fun playsAWholeDeal() {
        val deal = startQuickGame()
        rule.playUntil { deal.scoreHistory().isNotEmpty() }
        assertEquals(1, deal.scoreHistory().size)
        // 26 points are dealt out, or 78 when a player shot the moon.
        assertTrue(deal.scoreHistory()[0].sum() in listOf(26, 78))
        assertEquals(deal.scoreHistory()[0].sum(), deal.players.sumOf { it.gameScore })
        // the first deal passed clockwise, so the next one passes anticlockwise
        assertEquals(PassDirection.Anticlockwise, deal.getPassDirection())
    }

    @Test
    fun gameEndsAtTheTargetScore() {
        // Set before the game starts, so the new game uses a target of 1, and the first deal's
        // points reach it.
        EventLogger.instance.setTargetScore(1)
        val deal = startQuickGame()
        rule.playUntil { AppState.getInstance().gameViewModel?.matchResultVisible?.value == true }
        assertTrue(deal.isGameOver())
        // The four GAME_ counters together rose by exactly one.
        assertEquals(1, listOf("GAME_1", "GAME_2", "GAME_3", "GAME_4").sumOf { EventLogger.instance.count(it) })
        // the result's tap goes back to the menu
        rule.onNodeWithText(rule.activity.getString(R.string.TAP_TO_CLOSE)).performClick()
        assertEquals("menu", App.instance.navController?.currentDestination?.route)
    }
}
