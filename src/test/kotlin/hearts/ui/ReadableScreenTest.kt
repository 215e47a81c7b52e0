/*
 * One layout test at 360x640 dp with native graphics, so pixels and node sizes are real. It plays
 * four tricks with playUntil and checks the table colour. It checks that each hand label fits
 * within one card's spacing and that the last trick's cards are whole in the rewind list. It then
 * plays on to the scoreboard and checks that its rows line up.
 */
package hearts.ui

import ai.GamePlayer
import ai.HeartsGame
import ai.playUntil
import ai.step
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.toSize
import board.BoardAnimations.Zone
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
import org.robolectric.annotation.GraphicsMode
import table.BaseTableViewModel

/** The game screen at the tests' size: a table colour, card labels in their strip, whole rewind cards and score rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadableScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = AppState.getInstance().gameViewModel as GameViewModel

    /** Nothing clips the node: all of it shows. */
    private fun whole(node: SemanticsNode) = node.boundsInRoot.size == node.size.toSize()

    @Test
    fun theGameScreenReads() {
        rule.onNodeWithText(rule.activity.getString(R.string.PLAY)).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.QUICK_GAME)).performClick()
        val deal = AppState.getInstance().deal as HeartsGame
        rule.playUntil { deal.tricks().size == 4 }
        // the table beside the seats is dark under the white texts
        val table = rule.onRoot().captureToImage().asAndroidBitmap().getPixel(10, 800)
        assertTrue(android.graphics.Color.luminance(table) < 0.3f)
        // each label of seat 0's hand fits the strip the next card leaves
        (AppState.getInstance().table as GameBoardViewModel).boardCards.filter { it.zone == Zone.Hand }.forEach {
            // The label's width in pixels must not exceed cardSpacing, the step from one hand card
            // to the next.
            assertTrue(rule.onNodeWithText(it.card.label(), useUnmergedTree = true).fetchSemanticsNode().size.width <= BaseTableViewModel.cardSpacing)
        }
        vm.rewindVisible.value = true
        // Four steps give the view one second of animation time before it is measured.
        repeat(4) { rule.step() }
        deal.tricks().last().forEach { assertTrue(whole(rule.onNode(hasText(it.label()) and hasAnyAncestor(hasScrollAction()), true).fetchSemanticsNode())) }
        vm.rewindVisible.value = false
        rule.playUntil { vm.scoreboardVisible.value }
        repeat(4) { rule.step() }
        // each of the four rows is one whole line: its name (the score view's, after the seat's) and its "+n"
        val rows = deal.players.map { rule.onAllNodesWithText((it as GamePlayer).getName(), useUnmergedTree = true).fetchSemanticsNodes().last() } +
            rule.onAllNodesWithText("+", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
        assertEquals(8, rows.size)
        // One distinct height across all eight nodes means every row is a single line of the same
        // height.
        assertEquals(1, rows.map { it.size.height }.toSet().size)
        assertTrue(rows.all { whole(it) })
    }
}
