/*
 * Tests of the in-game screen. Each starts a game through the menu and drives it in 250 ms steps.
 * runUntil mirrors playSeat0 for passing and playing, but stops after 2000 steps and fails if done
 * never holds. tapAt hits fixed dp spots, so these tests depend on the configured 360x640 dp
 * layout. vm is a getter, so every use reads the current view model from AppState.
 */
package hearts.ui

import ai.GamePlayer
import ai.HeartsGame
import ai.step
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import app.App
import app.game.finishdeal.GameStatePlay
import board.BoardAnimations.Zone
import com.summitgames.hearts.MainActivity
import com.summitgames.hearts.R
import game.AppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import services.AdManager
import services.RatingPrompt

/** The game screen's controls and panels, in games started from the menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GameScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, not a stored value: each use reads the view model AppState holds at that moment.
     */
    private val vm get() = AppState.getInstance().gameViewModel as GameViewModel
    private fun text(id: Int, vararg args: Any) = rule.activity.getString(id, *args)

    private fun step() = rule.step()

    /**
     * Assumes the menu is showing; the cast fails if the chosen mode does not build a HeartsGame.
     */
    private fun start(mode: Int = R.string.QUICK_GAME): HeartsGame {
        rule.onNodeWithText(text(R.string.PLAY)).performClick()
        rule.onNodeWithText(text(mode)).performClick()
        return AppState.getInstance().deal as HeartsGame
    }

    /** Steps the game until done holds; when play, seat 0 passes and plays as its taps would. */
    private fun runUntil(play: Boolean = true, done: () -> Boolean) {
        var steps = 0
        // steps++ compares before incrementing, so at most 2000 steps run.
        while (!done() && steps++ < 2000) {
            step()
            // continue skips a step while no game board is shown, but that step still counts
            // toward the limit.
            val board = AppState.getInstance().table as? GameBoardViewModel ?: continue
            if (!play) continue
            val hand = board.boardCards.filter { it.zone == Zone.Hand }
            // Unlike playSeat0, this loop never taps ready and never dismisses the scoreboard.
            if (board.passCount() > 0) {
                if (vm.passEnabled.value) vm.submitPass()
                else hand.firstOrNull { !it.isSelected() }?.let { board.toggleCardSelection(it) }
            } else hand.firstOrNull { it.isPlayable() }?.let { board.toggleCardSelection(it) }
        }
        // Fails the test when the 2000 steps run out before done holds.
        assertTrue(done())
    }

    /** Taps the screen at (x, y) dp; a negative x counts from the right edge. */
    private fun tapAt(x: Float, y: Float) = rule.onRoot().performTouchInput {
        // Example: x = -87.5 on the 720 px (360 dp) root gives 720 - 175 = 545 px, which is 272.5
        // dp from the left.
        click(Offset(if (x < 0) width + x.dp.toPx() else x.dp.toPx(), y.dp.toPx()))
    }

    /**
     * True only when the play state waits on seat 0 alone; any other state gives null, so the
     * result is false.
     */
    private fun seat0Turn(deal: HeartsGame) =
        (deal.stateMachine.getCurrentState() as? GameStatePlay)?.playerIndices == arrayListOf(0)

    @Test
    fun rewindShowsTheFinishedTricks() {
        val deal = start()
        step()
        // before any trick the view opens on no page
        vm.rewindVisible.value = true
        step()
        tapAt(5f, 5f)
        step()
        assertFalse(vm.rewindVisible.value)
        runUntil { deal.tricks().size == 2 }
        // After two tricks, this spot near the top-right must open the rewind view.
        tapAt(-87.5f, 32.5f)
        step()
        val count = deal.tricks().size
        // The title is formatted with the trick count for both arguments, so the view is expected
        // to open on the last trick.
        rule.onNodeWithText(text(R.string.REWIND_TITLE, count, count)).assertIsDisplayed()
        // Each card of the last trick must sit inside the scrolling list, not merely somewhere on
        // screen.
        deal.tricks().last().forEach { rule.onNode(hasText(it.label()) and hasAnyAncestor(hasScrollAction()), useUnmergedTree = true).assertExists() }
        tapAt(5f, 5f)
        step()
        assertFalse(vm.rewindVisible.value)
    }

    @Test
    fun anAwaySeatIsPlayedForAndAskedBack() {
        val deal = start()
        runUntil { seat0Turn(deal) }
        // seat 0 taps nothing more: its turns are played, then the deal's timeout readies it
        repeat(3000) { if (vm.autoReadyCount.value == 0) step() }
        // By then the deal has been scored and seat 0 is marked not present.
        assertTrue(deal.scoreHistory().isNotEmpty() && !AppState.getInstance().presence.isActive)
        step()
        rule.onNodeWithText(text(R.string.AFK_BUTTON)).performClick()
        step()
        assertTrue(AppState.getInstance().presence.isActive)
        rule.onNodeWithText(text(R.string.AFK_DESC)).assertDoesNotExist()
    }

    @Test
    fun theTurnTimerRunsDownDuringATurn() {
        qa.Settings.instance.setTimerEnabled(true)
        val deal = start()
        val seat = { deal.players[deal.currentPlayer] as GamePlayer }
        // Waits for another seat's turn after the first trick has been played, with that seat's
        // timer running.
        runUntil { deal.tricks().isNotEmpty() && deal.currentPlayer != 0 && seat().getViewModel().timerRunning.value }
        val timer = seat().getViewModel()
        // Real time, not the test clock: the timer's progress is expected to fall with wall time.
        Thread.sleep(300)
        assertTrue(timer.progress.value < 1.0)
        // With play = false, seat 0 does nothing while that turn ends and the timer stops.
        runUntil(play = false) { !timer.timerRunning.value }
        val left = timer.progress.value
        Thread.sleep(300)
        // A delta of 0: once stopped, progress must not change at all.
        assertEquals(left, timer.progress.value, 0.0)
    }

    @Test
    fun theLogoLeavesTheGame() {
        start()
        // The logo spot is tapped twice: first to reach the friendly game button, then, inside
        // that game, to bring up the leave question.
        tapAt(42.5f, 32.5f)
        step()
        rule.onNodeWithText(text(R.string.FRIENDLY_GAME)).performClick()
        step()
        tapAt(42.5f, 32.5f)
        step()
        rule.onNodeWithText(text(R.string.LEAVE_GAME_PRIVATE)).assertIsDisplayed()
        // Baseline taken before confirming, as leaving must show exactly one more interstitial.
        val shown = AdManager.get().interstitialsShown
        rule.onNodeWithText(text(R.string.YES)).performClick()
        step()
        assertEquals(shown + 1, AdManager.get().interstitialsShown)
        // the ad's close goes on to the menu
        rule.onNodeWithText(text(R.string.TAP_TO_CLOSE)).performClick()
        step()
        assertEquals("menu", App.instance.navController!!.currentDestination!!.route)
    }

    @Test
    fun onlyPlayableCardsTakeATap() {
        val deal = start()
        val board = { AppState.getInstance().table as GameBoardViewModel }
        val hand = { board().boardCards.filter { it.zone == Zone.Hand } }
        // Waits, without playing, for seat 0's turn with a hand that holds both playable and
        // unplayable cards, so each kind of tap can be tried.
        runUntil(play = false) { seat0Turn(deal) && hand().any { !it.isPlayable() } && hand().any { it.isPlayable() } }
        step()
        // Both are copied to lists, so the later comparisons see the state from before the taps.
        val held = deal.players[0].hand.cards.toList()
        val trick = deal.currentTrick.toList()
        // a tap at a card's label, where the card shows
        val tap = { card: board.BoardAnimations -> rule.onNodeWithText(card.card.label()).performTouchInput { click(Offset(1f, 1f)) } }
        tap(hand().first { !it.isPlayable() })
        step()
        // A tap on an unplayable card must change neither the hand nor the trick.
        assertEquals(held, deal.players[0].hand.cards.toList())
        assertEquals(trick, deal.currentTrick.toList())
        tap(hand().first { it.isPlayable() })
        step()
        // One tap on a playable card must take exactly one card out of the hand.
        assertEquals(held.size - 1, deal.players[0].hand.cards.size)
    }

    @Test
    fun thePanelsShowAndClose() {
        val deal = start()
        // Without playing, waits until the pass panel shows with its send text filled in.
        runUntil(play = false) { vm.passPanelVisible.value && vm.sendButtonText.value.isNotEmpty() }
        rule.onNodeWithText(vm.sendButtonText.value).assertIsDisplayed()
        vm.showingRules.value = true
        step()
        rule.onNodeWithText(text(R.string.TAP_TO_CLOSE)).performClick()
        step()
        assertFalse(vm.showingRules.value)
        runUntil { deal.tricks().isNotEmpty() }
        // Setting the status text directly must show it, and setting it to null must remove it.
        vm.statusText.value = "hint"
        step()
        rule.onNodeWithText("hint").assertIsDisplayed()
        vm.statusText.value = null
        step()
        rule.onNodeWithText("hint").assertDoesNotExist()
        // the deal ending now is the third: the rating prompt is offered with the score
        deal.setDealCount(2)
        // Baseline of prompts shown, compared once the deal has ended.
        val prompts = RatingPrompt.instance().shownCount
        runUntil { vm.readyButtonVisible.value }
        assertEquals(prompts + 1, RatingPrompt.instance().shownCount)
        // the text takes the tap even where cards are left in the hand
        rule.onNodeWithText(text(R.string.TAP_TO_CLOSE)).performClick()
        step()
        // After the tap, the scoreboard flag must be set.
        assertTrue(vm.scoreboardVisible.value)
    }
}
