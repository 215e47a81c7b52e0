/*
 * Test helpers that drive a game from outside it. step moves virtual time forward in fixed 250 ms
 * slices. playSeat0 performs the one action seat 0 would take next. playUntil alternates the two
 * until a condition holds. Every helper reads the game from the AppState singleton, so it acts on
 * whatever game the activity currently shows.
 */
package ai

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import app.score.ScoreViewModel
import board.BoardAnimations.Zone
import finishdeal.FinishDealAction
import game.AppState
import hearts.ui.GameBoardViewModel
import hearts.ui.GameViewModel
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Moves the Compose clock and the main Looper on by 250 ms. */
fun ComposeTestRule.step() {
    // Both clocks must move: Compose animations follow mainClock, while posted Handler work runs
    // only when the Robolectric main Looper idles.
    mainClock.advanceTimeBy(250)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
}

/**
 * One shared instance, created with the file's class; in the shown code it only dismisses the end
 * score view.
 */
private val scoreView = ScoreViewModel()

/** Seat 0 acts as its taps do: picks and sends a pass, plays the first playable card, readies. */
fun playSeat0() {
    // Returns without acting while the table is not a GameBoardViewModel.
    val board = AppState.getInstance().table as? GameBoardViewModel ?: return
    val vm = AppState.getInstance().gameViewModel as GameViewModel
    val hand = board.boardCards.filter { it.zone == Zone.Hand }
    // The branch order matters. During a pass, each call selects one more card until the pass can
    // be sent. Ready and then the scoreboard are checked before play. Each call takes at most one
    // action.
    if (board.passCount() > 0) {
        if (vm.passEnabled.value) vm.submitPass()
        else hand.firstOrNull { !it.isSelected() }?.let { board.toggleCardSelection(it) }
    } else if (vm.readyButtonVisible.value) FinishDealAction()()
    else if (vm.scoreboardVisible.value) scoreView.onEndScoreDismissed()
    else hand.firstOrNull { it.isPlayable() }?.let { board.toggleCardSelection(it) }
}

/** Plays on, seat 0 included, until done holds (or steps run out). */
fun ComposeTestRule.playUntil(maxSteps: Int = 3000, done: () -> Boolean) {
    var steps = 0
    // done is checked first, so a condition already true runs no rounds. steps++ compares before
    // incrementing, so at most maxSteps rounds run, and running out returns without failing.
    while (!done() && steps++ < maxSteps) {
        step()
        playSeat0()
    }
}
