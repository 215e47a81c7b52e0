package ai

import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.summitgames.hearts.MainActivity
import com.summitgames.hearts.R
import game.AppState
import board.BoardAnimations.Zone
import finishdeal.FinishDealAction
import hearts.ui.GameBoardViewModel
import hearts.ui.GameViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A whole offline deal, started from the menu, seat 0 driven by the calls its taps make. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DealTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun step() {
        rule.mainClock.advanceTimeBy(250)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    @Test
    fun playsAWholeDeal() {
        rule.onNodeWithText(rule.activity.getString(R.string.PLAY)).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.QUICK_GAME)).performClick()
        val deal = AppState.getInstance().deal as HeartsGame
        var steps = 0
        while (deal.scoreHistory().isEmpty() && steps++ < 2000) {
            step()
            val board = AppState.getInstance().table as? GameBoardViewModel ?: continue
            val vm = AppState.getInstance().gameViewModel as GameViewModel
            val hand = board.boardCards.filter { it.zone == Zone.Hand }
            if (board.passCount() > 0) {
                if (vm.passEnabled.value) vm.collectTrick()
                else hand.firstOrNull { !it.isSelected() }?.let { board.toggleCardSelection(it) }
            } else if (vm.readyButtonVisible.value) FinishDealAction()()
            else hand.firstOrNull { it.isPlayable() }?.let { board.toggleCardSelection(it) }
        }
        assertEquals(1, deal.scoreHistory().size)
        // 26 points are dealt out, or 78 when a player shot the moon.
        assertTrue(deal.scoreHistory()[0].sum() in listOf(26, 78))
        assertEquals(deal.scoreHistory()[0].sum(), deal.players.sumOf { it.gameScore })
        // the first deal passed clockwise, so the next one passes anticlockwise
        assertEquals(PassDirection.Anticlockwise, deal.getPassDirection())
    }
}
