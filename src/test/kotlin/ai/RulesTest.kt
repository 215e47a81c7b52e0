/*
 * Checks the Hearts rules a deal rests on against the app's own classes, mostly without drawing
 * the screen. Single hands are checked through TrickRules. Whole deals come from newDeal, which
 * replaces App.instance with one bound to the Robolectric application and a bare activity, clears
 * the board view model and starts a Quick game through AppState. Each check therefore starts from
 * fresh shared state. Timed steps run by advancing the main looper with shadowOf(...).idleFor.
 */
package ai

import android.os.Looper
import app.App
import app.score.ScoreViewModel
import app.game.finishdeal.GameStatePlay
import app.game.finishdeal.SwapState
import engine.ActionType
import engine.GameEvent
import game.AppState
import game.GameMode
import game.PlayerType
import hearts.stateMachine.GameStateFinishDeal
import hearts.ui.GameViewModel
import com.summitgames.common.network.model.Player
import model.Card
import model.Card.Rank
import model.Card.Suit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The rules a deal rests on, each group through the app's own classes. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Builds a fresh instance on every call, so the checks rely on cards being equal by suit and
     * rank.
     */
    private fun c(suit: Suit, rank: Rank): Card = RankedCard(suit, rank)

    /**
     * Builds a TrickRules that holds the given cards, so it can serve as a hand for canPlayCard.
     */
    private fun hand(vararg cards: Card) = TrickRules().apply { this.cards.addAll(cards) }

    /** A Quick game as the menu starts it, with the game screen's view model attached. */
    private fun newDeal(): HeartsGame {
        App.instance = App().apply {
            context = RuntimeEnvironment.getApplication()
            activity = org.robolectric.Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).get()
        }
        AppState.getInstance().setBoardViewModel(null)
        val deal = AppState.getInstance().newGame(GameMode.Quick) as HeartsGame
        // Created only for what its constructor does; the instance is not kept.
        GameViewModel()
        return deal
    }

    @Test
    fun canPlayCard() {
        val none = arrayListOf<Card>()
        // first trick: the lead is the two of clubs
        val clubs = hand(c(Suit.Club, Rank.Two), c(Suit.Club, Rank.Three))
        // The arguments are the card, the trick so far, whether this is the first trick, and
        // whether hearts are broken.
        assertTrue(clubs.canPlayCard(c(Suit.Club, Rank.Two), none, true, false))
        assertFalse(clubs.canPlayCard(c(Suit.Club, Rank.Three), none, true, false))
        // first trick: no queen of spades or heart unless the hand is all hearts
        val led = arrayListOf(c(Suit.Club, Rank.Two))
        val mixed = hand(c(Suit.Spade, Rank.Queen), c(Suit.Heart, Rank.Five), c(Suit.Diamond, Rank.Four))
        assertFalse(mixed.canPlayCard(c(Suit.Spade, Rank.Queen), led, true, false))
        assertFalse(mixed.canPlayCard(c(Suit.Heart, Rank.Five), led, true, false))
        assertTrue(mixed.canPlayCard(c(Suit.Diamond, Rank.Four), led, true, false))
        val hearts = hand(c(Suit.Heart, Rank.Five), c(Suit.Heart, Rank.Six))
        assertTrue(hearts.canPlayCard(c(Suit.Heart, Rank.Five), led, true, false))
        // hearts are led only once broken, or from a hand of hearts alone
        assertFalse(mixed.canPlayCard(c(Suit.Heart, Rank.Five), none, false, false))
        assertTrue(mixed.canPlayCard(c(Suit.Heart, Rank.Five), none, false, true))
        assertTrue(hearts.canPlayCard(c(Suit.Heart, Rank.Five), none, false, false))
        // the suit of the trick's first card must be followed when held
        val trick = arrayListOf(c(Suit.Diamond, Rank.Four), c(Suit.Club, Rank.One))
        val both = hand(c(Suit.Club, Rank.Two), c(Suit.Diamond, Rank.Nine))
        assertFalse(both.canPlayCard(c(Suit.Club, Rank.Two), trick, false, false))
        assertTrue(both.canPlayCard(c(Suit.Diamond, Rank.Nine), trick, false, false))
        assertTrue(hand(c(Suit.Club, Rank.Two)).canPlayCard(c(Suit.Club, Rank.Two), trick, false, false))
    }

    @Test
    fun highestCardOfTheLedSuitTakesTheTrick() {
        val deal = newDeal()
        deal.setAutoTurn(true)
        deal.setInstant(true)
        // seat 1 leads clubs; the off-suit ace comes last
        val played = listOf(c(Suit.Diamond, Rank.One), c(Suit.Club, Rank.Five), c(Suit.Club, Rank.One), c(Suit.Club, Rank.King))
        val kept = listOf(Rank.Two, Rank.Three, Rank.Four, Rank.Five)
        for (p in deal.players) {
            p as GamePlayer
            p.setType(PlayerType.Human)
            p.assignNewHand(hand(played[p.seatIndex], c(Suit.Heart, kept[p.seatIndex])))
        }
        deal.setCurrentPlayerIndex(1)
        deal.startTrick()
        deal.getStateMachine().start(GameStatePlay(deal.players[1] as GamePlayer))
        for (seat in listOf(1, 2, 3, 0)) deal.postEvent(GameEvent(ActionType.Play, seat, cards = arrayListOf(played[seat])))
        // The ace of clubs beats the king and the five, and the diamond ace does not count because
        // diamonds were not led. Seat 2 takes the trick, leads next, and the trick is cleared.
        assertEquals(2, deal.getTrickLeader())
        assertEquals(2, deal.currentPlayer)
        assertTrue(deal.currentTrick.isEmpty())
    }

    @Test
    fun penaltyPoints() {
        val deal = HeartsGame()
        val cards = arrayListOf(c(Suit.Heart, Rank.Two), c(Suit.Heart, Rank.One), c(Suit.Spade, Rank.Queen),
            c(Suit.Spade, Rank.King), c(Suit.Club, Rank.Queen))
        // Each heart scores 1 and the queen of spades 13, other cards nothing: 1 + 1 + 13 = 15.
        assertEquals(15, deal.penaltyPoints(cards))
        // A whole deck holds 13 hearts and the queen of spades: 13 + 13 = 26.
        assertEquals(26, deal.penaltyPoints(Deck().allCards(0)))
    }

    @Test
    fun shootingTheMoon() {
        val deal = newDeal()
        for (p in deal.players) {
            p as GamePlayer
            p.roundScore = if (p.seatIndex == 1) 26 else 0
            // Before the deal's points are applied, seat 1 stands at 36 and the others at 10.
            p.gameScore = 10 + p.roundScore
        }
        GameStateFinishDeal(false).enter()
        // Seat 1 took all 26, so its 26 are taken back and each other seat gains 26: 36 - 26 = 10,
        // and 10 + 26 = 36.
        assertEquals(listOf(36, 10, 36, 36), deal.players.map { it.gameScore })
        // The highest score, 36, is below the target of 100.
        assertFalse(deal.isMatchOver())
    }

    @Test
    fun aiChoices() {
        val deal = newDeal()
        val seat = { i: Int -> deal.players[i] as GamePlayer }
        val ai = seat(3).getStrategy()!!
        // below an AI level of 25 each pass is scored with its own noise, so the choice varies
        ai.setAiLevel(0)
        // Knowledge is refreshed before each of the 40 draws, and the sets are collected, so any
        // two differing choices satisfy the check.
        val passes = (1..40).map { ai.updateKnowledge(); ai.chooseCardsToPass(3, seat(0)).toSet() }.toSet()
        assertTrue(passes.size > 1)
        listOf(
            hand(c(Suit.Club, Rank.Five), c(Suit.Club, Rank.Seven), c(Suit.Diamond, Rank.Three)),
            hand(c(Suit.Heart, Rank.Queen), c(Suit.Club, Rank.Nine), c(Suit.Diamond, Rank.Four)),
            hand(c(Suit.Club, Rank.Two), c(Suit.Club, Rank.King), c(Suit.Diamond, Rank.Five)),
            hand(c(Suit.Club, Rank.Three), c(Suit.Club, Rank.Queen), c(Suit.Diamond, Rank.Six))
        ).forEachIndexed { i, h -> seat((i + 1) % 4).assignNewHand(h) }
        ai.updateKnowledge()
        // seat 1 led clubs, seat 2 threw a heart: seat 3 follows the led suit and ducks under it
        val trick = arrayListOf(c(Suit.Club, Rank.Five), c(Suit.Heart, Rank.Queen))
        // The higher score wins: the two of clubs stays under the five, while the king would take
        // the trick with the queen of hearts in it.
        assertTrue(PlayStrategy.scorePlay(ai, ArrayList(trick), c(Suit.Club, Rank.Two)) >
            PlayStrategy.scorePlay(ai, ArrayList(trick), c(Suit.Club, Rank.King)))
        // the offline AI plays the same way
        deal.setFirstPlayPending(false)
        deal.currentTrick.addAll(trick)
        ai.playTurn()
        assertEquals(listOf(c(Suit.Club, Rank.Two)), deal.dealLog().last().cards)
    }

    @Test
    fun cardsReceivedDuringTheOwnPassWaitForIt() {
        val deal = newDeal()
        val (me, west, east) = listOf(0, 1, 3).map { deal.players[it] as GamePlayer }
        // Seat 0 passes to seat 1 while seat 3 passes to seat 0 at the same moment, before seat
        // 0's own pass has landed.
        val passed = ArrayList(me.hand.cards.take(3))
        val incoming = ArrayList(east.hand.cards.take(3))
        me.sendCards(passed, west)
        east.sendCards(incoming, me)
        // Six seconds of main-looper time lets both timed passes finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(west.hand.cards.containsAll(passed))
        // Seat 0 ends up with the incoming cards and none of its passed ones, so the early arrival
        // was not sent out with its pass.
        assertTrue(me.hand.cards.containsAll(incoming) && me.hand.cards.none { it in passed })
    }

    @Test
    fun coinsFollowTheFinalPlacement() {
        val deal = newDeal()
        // Scores 30, 40, 50 and 60 are laid out starting from seat first. With first 0, seat 0 has
        // 30 and gets 1 coin. With first 2, seat 0 has 50 and gets 2 coins.
        for ((first, coins) in listOf(0 to 1, 2 to 2)) {
            listOf(30, 40, 50, 60).forEachIndexed { i, score -> deal.players[(first + i) % 4].gameScore = score }
            val player = Player("id", "me")
            App.instance.currentUser.value = player
            ScoreViewModel().loadScores()
            assertEquals(coins, player.coins)
        }
    }

    @Test
    fun passDirectionsRotate() {
        val deal = newDeal()
        val order = PassDirection.values()
        for (i in 0 until 3) {
            deal.setPassDirection(order[i])
            // A DealReady with a passing direction opens a SwapState and moves the direction to
            // the next value in declaration order.
            deal.postEvent(GameEvent(ActionType.DealReady))
            assertTrue(deal.getStateMachine().getCurrentState() is SwapState)
            assertEquals(order[i + 1], deal.getPassDirection())
        }
        // no pass: the holder of the two of clubs leads with the dealt hands
        val fresh = newDeal()
        val dealt = fresh.players.map { ArrayList(it.hand.cards) }
        fresh.setPassDirection(PassDirection.None)
        fresh.postEvent(GameEvent(ActionType.DealReady))
        assertTrue(fresh.getStateMachine().getCurrentState() is GameStatePlay)
        assertTrue((fresh.players[fresh.currentPlayer] as GamePlayer).hasTwoOfClubs())
        assertEquals(dealt, fresh.players.map { it.hand.cards })
        // After None comes Clockwise, so the rotation wraps around.
        assertEquals(PassDirection.Clockwise, fresh.getPassDirection())
    }

    @Test
    fun gameOverAtTheTargetScore() {
        val deal = newDeal()
        val target = (AppState.getInstance().rule as GameRule).maxScore()
        assertEquals(100, target)
        deal.players[2].gameScore = target - 1
        GameStateFinishDeal(false).enter()
        assertFalse(deal.isMatchOver())
        // At 99 the match goes on; at exactly 100 it is over, so reaching the target counts.
        deal.players[2].gameScore = target
        GameStateFinishDeal(false).enter()
        assertTrue(deal.isMatchOver())
    }

    @Test
    fun aiPlaysLegalCards() {
        val deal = newDeal()
        deal.setPassDirection(PassDirection.None)
        deal.postEvent(GameEvent(ActionType.DealReady))
        var seen = 0
        var plays = 0
        var steps = 0
        while (deal.getStateMachine().getCurrentState() is GameStatePlay && steps++ < 1000) {
            // what each seat knew before this step
            val hands = deal.players.map { hand(*it.hand.cards.toTypedArray()) }
            val trick = ArrayList(deal.currentTrick)
            val first = deal.isFirstPlayPending
            val broken = deal.isHeartsBroken
            // seat 0 is played by its AI, as when the player is away
            deal.getStateMachine().getCurrentState()?.playAfk()
            // 100 ms of looper time lets the play go through before the log is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Only log entries added during this step are checked, each against the state recorded
            // before it.
            for (e in deal.dealLog().drop(seen).filter { it.type == ActionType.Play }) {
                val card = e.cards.first()
                assertTrue(card.label(), hands[e.playerIndex].cards.contains(card))
                assertTrue(card.label(), hands[e.playerIndex].canPlayCard(card, trick, first, broken))
                plays++
            }
            seen = deal.dealLog().size
        }
        // The floor of 12 plays means at least three full tricks of four.
        assertTrue("plays: $plays", plays >= 12)
    }
}
