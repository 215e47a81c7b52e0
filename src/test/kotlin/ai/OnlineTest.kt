/*
 * Checks the online path of HeartsGame: the mapping between server order and local seats, the
 * messages a master client sends, and the end-of-deal scores. GameServer.messages records each
 * sent message as sender, type and payload. The checks read its last entry, or the part added
 * after a recorded size. startedDeal builds a deal directly from a fixed server list, while
 * playsADealOfAMatch goes through the Multiplayer menu.
 */
package ai

import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.App
import com.summitgames.common.network.model.Player
import com.summitgames.hearts.MainActivity
import com.summitgames.hearts.R
import engine.ActionType
import engine.GameEvent
import game.AppState
import game.GameConstants
import game.PlayerType
import hearts.ui.GameViewModel
import model.Card
import network.MessageType
import network.PlayerRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.GameServer
import java.time.Duration

/** An online match through the game server stand-in, and the messages the deal sends it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OnlineTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Returns whose action a message carries: the payload's "ia" entry when it is present and a
     * string, otherwise the sender's id.
     */
    private fun idActing(m: Triple<Player, MessageType, Map<String, *>>) = m.third["ia"] as? String ?: m.first.id

    @Test
    fun playsADealOfAMatch() {
        // Messages recorded before this run are skipped later by dropping this many.
        val start = GameServer.messages.size
        rule.onNodeWithText(rule.activity.getString(R.string.PLAY)).performClick()
        rule.onNodeWithText(rule.activity.getString(R.string.MULTIPLAYER)).performClick()
        val deal = AppState.getInstance().deal as HeartsGame
        val me = App.instance.currentUser.value!!
        // seat 0 is the local player, the other seats the stand-in's ai players
        assertEquals(me.id, deal.serverPlayers[deal.localToServer(0)].id)
        assertTrue((1..3).all { deal.players[it].type == PlayerType.AI && deal.serverPlayers[deal.localToServer(it)].ai })
        rule.playUntil { deal.scoreHistory().isNotEmpty() }
        assertEquals(1, deal.scoreHistory().size)
        // as master the client sent every seat's plays (the same count: collect-all may end the deal early) and passes, and seat 0's Ready
        val sent = GameServer.messages.drop(start)
        assertTrue(sent.all { it.first.id == me.id })
        val plays = sent.filter { it.second == MessageType.Play }.groupBy { idActing(it) }
        assertEquals(deal.serverPlayers.map { it.id }.toSet(), plays.keys)
        // A single distinct group size means every seat sent as many plays as the others.
        assertEquals(1, plays.values.map { it.size }.toSet().size)
        // each seat's pass is sent once
        assertEquals(deal.serverPlayers.map { it.id }.sorted(), sent.filter { it.second == MessageType.Swap }.map { idActing(it) }.sorted())
        assertEquals(listOf(me.id), sent.filter { it.second == MessageType.Ready }.map { idActing(it) })

        // a reaction sent shows on seat 0 for 3 s and reaches the server; one arriving shows on its seat
        (AppState.getInstance().gameViewModel as GameViewModel).showReaction("r2")
        assertEquals("r2", (deal.players[0] as GamePlayer).getViewModel().reaction.value)
        // The last recorded message is the reaction, which carries its name under the "reaction"
        // key.
        assertEquals(MessageType.Reaction to "r2", GameServer.messages.last().let { it.second to it.third["reaction"] })
        // Advancing the main looper by 3000 ms runs the timer that clears the reaction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertNull((deal.players[0] as GamePlayer).getViewModel().reaction.value)
        PlayerRepository.getInstance().receive(deal, deal.serverPlayers[deal.localToServer(2)], MessageType.Reaction, mapOf("reaction" to "r5"))
        assertEquals("r5", (deal.players[2] as GamePlayer).getViewModel().reaction.value)
    }

    /** A deal started with the server order a, b, me, c: seat 0 is server index 2. */
    private fun startedDeal(master: String? = null): Triple<HeartsGame, Player, List<Player>> {
        PlayerRepository.getInstance().connect()
        val me = App.instance.currentUser.value!!
        val server = arrayListOf(Player("a", "A", ai = true), Player("b", "B"), me, Player("c", "C", ai = true))
        val deal = HeartsGame()
        // The third argument is the server's dealer index, which is c. The master defaults to the
        // local player.
        deal.startGame(me, server, 3, master ?: me.id, "g1")
        return Triple(deal, me, server)
    }

    @Test
    fun mapsServerSeatsToLocalSeats() {
        val (deal, _, server) = startedDeal()
        // The local player is at server index 2, so local seat i is server index (i + 2) % 4; for
        // example, seat 1 is index 3 (c). Because 2 is half of 4, the mapping is its own inverse.
        assertEquals(listOf(2, 3, 0, 1), (0..3).map { deal.localToServer(it) })
        assertEquals(listOf(2, 3, 0, 1), (0..3).map { deal.serverToLocal(it) })
        assertEquals(listOf(server[2], server[3], server[0], server[1]).map { it.username }, deal.players.map { it.name })
        // Seat types follow the server flags: a and c are ai and become AI seats, while b and the
        // local player stay Human.
        assertEquals(listOf(PlayerType.Human, PlayerType.AI, PlayerType.AI, PlayerType.Human), deal.players.map { it.type })
        // the server's dealer 3 (c) sits at local seat 1
        assertEquals(1, deal.dealerIndex())
    }

    @Test
    fun sendsPlaysReadiesAndSwaps() {
        val (deal, _, _) = startedDeal()
        val queen = AppState.getInstance().deck.cardAt(Card.Suit.Spade.ordinal * 100 + Card.Rank.Queen.ordinal)
        val two = AppState.getInstance().deck.cardAt(Card.Suit.Club.ordinal * 100 + Card.Rank.Two.ordinal)
        // an AI seat's play names the server player it acts for
        deal.performSendEvent(GameEvent(ActionType.Play, 1, arrayListOf(queen, two)), arrayListOf(2), GameConstants.noDelay())
        // Only the first of the event's cards goes out, as "card". Local seat 1 maps to server
        // index 3, which is player c.
        assertEquals(MessageType.Play to mapOf("index" to 0, "next" to arrayListOf(2), "ia" to "c", "card" to queen.id),
            GameServer.messages.last().let { it.second to it.third })
        // seat 0 acts for the sender itself; a delay goes in whole units
        deal.performSendEvent(GameEvent(ActionType.Ready, 0), arrayListOf(0, 1), 2.7)
        // Seat 0 gets no "ia" entry. The delay 2.7 is sent as nextDelay 2, cut down to a whole
        // number. A no-delay value leaves the key out.
        assertEquals(MessageType.Ready to mapOf("index" to 0, "next" to arrayListOf(0, 1), "nextDelay" to 2),
            GameServer.messages.last().let { it.second to it.third })
        deal.performSendEvent(GameEvent(ActionType.Swap, 2, arrayListOf(queen, two), target = 3), arrayListOf(), GameConstants.noDelay())
        // Seat 2 maps to server index 0, which is player a. The Swap's target 3 is sent as
        // "index", and all of its cards go out as ids.
        assertEquals(MessageType.Swap to mapOf("index" to 3, "next" to arrayListOf<Int>(), "ia" to "a", "cards" to arrayListOf(queen.id, two.id)),
            GameServer.messages.last().let { it.second to it.third })
        // only Play, Ready and Swap reach the server
        val count = GameServer.messages.size
        // PlayDone is not one of the sent types, so the message count stays the same.
        deal.sendEvent(GameEvent(ActionType.PlayDone, 0))
        assertEquals(count, GameServer.messages.size)
    }

    @Test
    fun hostEndsWithRankScores() {
        val (deal, me, _) = startedDeal()
        me.setScore(1)
        // seats 0 to 3 took 0, 5, 5 and 26: ranks 3, 0, 0 and -3
        listOf(0, 5, 5, 26).forEachIndexed { seat, points -> (deal.players[seat] as GamePlayer).roundScore = points }
        deal.endRound()
        val end = GameServer.messages.last()
        assertEquals(MessageType.End, end.second)
        // in server order a, b, me, c: seats 2, 3, 0, 1
        assertEquals(listOf("a" to 0, "b" to -3, me.id to 3, "c" to 0),
            (end.third["scores"] as List<*>).map { (it as Map<*, *>).let { m -> m["player_id"] to m["score"] } })
        // The local player's rank score of 3 is added to the stored 1, giving 4.
        assertEquals(4, me.score)
        // the stored score never falls below 0
        listOf(26, 5, 5, 0).forEachIndexed { seat, points -> (deal.players[seat] as GamePlayer).roundScore = points }
        me.setScore(1)
        deal.endRound()
        // Here seat 0 took 26 points for rank -3, and 1 - 3 is held at 0.
        assertEquals(0, me.score)
        // a client that is not master sends nothing
        val (other, _, _) = startedDeal(master = "b")
        val count = GameServer.messages.size
        other.endRound()
        assertEquals(count, GameServer.messages.size)
    }
}
