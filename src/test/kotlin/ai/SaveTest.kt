/*
 * Checks saving and resuming offline games through SavedGame, AppState and the shared preferences.
 * One run plays a Quick game from the menu past two tricks, returns to the menu and starts Quick
 * again, then compares hands, scores, tricks and turn with the game left behind. The others build
 * a save from a new Quick game, break or change it, and store it under "gameSave" before resuming.
 * The last checks that finishing a deal stores the scores and that reaching the target clears the
 * save.
 */
package ai

import android.content.Context
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.summitgames.hearts.MainActivity
import com.summitgames.hearts.R
import engine.ActionType
import engine.GameEvent
import game.AppState
import game.GameMode
import hearts.stateMachine.GameStateFinishDeal
import hearts.ui.GameViewModel
import kotlinx.coroutines.isActive
import model.Card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An offline game is saved as it goes and the Quick game resumes it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SaveTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun resumesAGameSavedMidDeal() {
        rule.onNodeWithText(rule.activity.getString(R.string.PLAY)).performClick()
        // The node is kept so the same button can be clicked again after returning to the menu.
        val quick = rule.onNodeWithText(rule.activity.getString(R.string.QUICK_GAME))
        quick.performClick()
        val old = AppState.getInstance().deal as HeartsGame
        // play on to seat 0's turn after two tricks; the save was made after the last trick
        var steps = 0
        while (steps++ < 1000) {
            rule.step()
            // Stops once two tricks are done and the current state would accept a play from seat
            // 0, meaning it is seat 0's turn.
            if (old.tricks().size >= 2 && old.stateMachine.getCurrentState()?.accepts(GameEvent(ActionType.Play, 0)) == true) break
            playSeat0()
        }
        // With n cards in the trick and seat 0 to play, the leader is (4 - n) % 4; for example,
        // two cards gives seat 2.
        val leader = (4 - old.currentTrick.size) % 4
        val hands = old.players.map { it.hand.cards.toMutableSet() }
        // Trick cards go back to the seats that played them, counting from the leader.
        old.currentTrick.forEachIndexed { i, card -> hands[(leader + i) % 4].add(card) }
        val scores = old.players.map { it.gameScore to it.roundScore }
        val tricks = old.tricks().map { trick -> trick.map { it.id } }

        // back to the menu, as the logo leads, and the Quick game again: the game left behind takes
        // no further step (its delayed steps would act on the resumed deal)
        val left = AppState.getInstance().gameViewModel!!
        rule.runOnUiThread { AppState.getInstance().navigate("menu") }
        quick.performClick()
        assertFalse(left.viewModelScope.isActive)
        val deal = AppState.getInstance().deal as HeartsGame
        assertNotSame(old, deal)
        assertEquals(hands, deal.players.map { it.hand.cards.toSet() })
        assertEquals(scores, deal.players.map { it.gameScore to it.roundScore })
        assertEquals(tricks, deal.tricks().map { trick -> trick.map { it.id } })
        // Hearts count as broken exactly when some finished trick held a heart.
        assertEquals(old.tricks().flatten().any { it.suit == Card.Suit.Heart }, deal.isHeartsBroken)
        assertEquals(leader, deal.currentPlayer)
        // once the board is laid out the leader plays, and the game goes on
        steps = 0
        while (deal.tricks().size == tricks.size && steps++ < 400) { rule.step(); playSeat0() }
        // The resumed deal's first play comes from the leader, and exactly one more trick
        // completes.
        assertEquals(leader, deal.dealLog().first { it.type == ActionType.Play }.playerIndex)
        assertEquals(tricks.size + 1, deal.tricks().size)
    }

    /** A Quick game as the menu starts it, saved; the JSON stored. */
    private fun newSave(change: (HeartsGame) -> Unit = {}): JsonObject {
        AppState.getInstance().setBoardViewModel(null)
        val deal = AppState.getInstance().newGame(GameMode.Quick) as HeartsGame
        GameViewModel()
        change(deal)
        // Gson turns the SavedGame's fields into a JsonObject of the shape that fromJson reads
        // back.
        return Gson().toJsonTree(SavedGame().apply { save() }).asJsonObject
    }

    private fun read(json: JsonObject) = SavedGame().apply { fromJson(json) }

    /**
     * Written with commit, which returns only after the value is stored, so the resume right after
     * it reads the new save.
     */
    private fun store(json: JsonObject) = rule.activity.getSharedPreferences(rule.activity.applicationInfo.name, Context.MODE_PRIVATE)
        .edit().putString("gameSave", json.toString()).commit()

    @Test
    fun invalidSavesAreNotResumed() {
        val json = newSave { deal -> deal.players.forEach { it.gameScore = 7 } }
        // The unchanged save reads as in progress and valid, which is the baseline for each broken
        // copy.
        assertTrue(read(json).isGameInProgress() && read(json).isValid())
        // a missing key: nothing is read, so no game is in progress
        for (key in listOf("currentPlayer", "exchangeMode", "playerArray")) {
            // deepCopy leaves json itself untouched for the following keys.
            assertFalse(key, read(json.deepCopy().apply { remove(key) }).isGameInProgress())
        }
        // a player without a name, a card without its colour, a short trick, a dealer off the table
        val broken = listOf<(JsonObject) -> Unit>(
            { it["playerArray"].asJsonArray[1].asJsonObject.remove("name") },
            { it["playerArray"].asJsonArray[2].asJsonObject["handColor"].asJsonArray.remove(0) },
            { it.add("roundHistory", JsonParser.parseString("[[101, 102, 103]]")) },
            { it.addProperty("dealerIndex", 4) })
        for (change in broken) {
            val bad = json.deepCopy().also(change)
            assertFalse(read(bad).isValid())
            store(bad)
            // Resuming the bad save starts a new game with all scores 0, not the stored 7.
            assertEquals(listOf(0, 0, 0, 0), AppState.getInstance().resumeGame().players.map { it.gameScore })
            // handed to a new game, it is not read either
            assertEquals(listOf(0, 0, 0, 0), AppState.getInstance().newGame(GameMode.Quick, read(bad)).players.map { it.gameScore })
        }
        store(json)
        // The good save, stored last, resumes with the 7s it was made with.
        assertEquals(listOf(7, 7, 7, 7), AppState.getInstance().resumeGame().players.map { it.gameScore })
    }

    @Test
    fun restoresTheFlags() {
        // one trick played holding a heart, the pass over, seat 2 to lead
        val json = newSave { deal ->
            val trick = ArrayList(deal.players.map { p -> p.hand.cards.firstOrNull { it.suit == Card.Suit.Heart } ?: p.hand.cards[0] })
            deal.players.forEachIndexed { i, p -> p.hand.cards.remove(trick[i]) }
            deal.addTrick(trick, 3)
            deal.setExchangeEnabled(false)
            deal.setPassDirection(PassDirection.Opposite)
            deal.setCurrentPlayerIndex(2)
        }
        store(json)
        val played = AppState.getInstance().resumeGame() as HeartsGame
        assertTrue(played.isHeartsBroken)
        assertFalse(played.isFirstPlayPending)
        assertFalse(played.isExchangeEnabled)
        assertEquals(PassDirection.Opposite, played.getPassDirection())
        assertEquals(2, played.currentPlayer)
        // nothing played yet: the pass is still to come
        store(newSave())
        val fresh = AppState.getInstance().resumeGame() as HeartsGame
        assertFalse(fresh.isHeartsBroken)
        assertTrue(fresh.isFirstPlayPending && fresh.isExchangeEnabled)
        // a finished deal: the next one is dealt, by the next dealer
        val done = newSave { deal ->
            deal.players.forEach { it.hand.cards.clear() }
            deal.setExchangeEnabled(false)
        }
        store(done)
        val next = AppState.getInstance().resumeGame() as HeartsGame
        // Empty hands mark the deal as finished, so resuming deals 13 cards to each seat and
        // passes the deal on: dealer d becomes (d + 1) % 4, so 3 becomes 0.
        assertEquals(listOf(13, 13, 13, 13), next.players.map { it.hand.cards.size })
        assertEquals((done["dealerIndex"].asInt + 1) % 4, next.dealerIndex())
        assertTrue(next.isExchangeEnabled)
    }

    @Test
    fun theDealEndSavesAndTheGameEndClears() {
        val deal = AppState.getInstance().newGame(GameMode.Quick) as HeartsGame
        GameViewModel()
        // 99 is one below the target of 100, so the deal ends without ending the game, and the
        // save keeps the score.
        deal.players[2].gameScore = 99
        GameStateFinishDeal(false).enter()
        assertEquals(99, SavedGame.load().getPlayers()[2].getScore())
        deal.players[2].gameScore = 100
        GameStateFinishDeal(false).enter()
        // At 100 the game is over, and the save no longer holds a game in progress.
        assertFalse(SavedGame.load().isGameInProgress())
    }
}
