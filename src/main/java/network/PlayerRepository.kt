/*
 * Keeps the signed-in player in AccountManager's currentPlayer and makes every GameServer call on
 * that player's behalf. startMatch joins a match, stores the match and its listener in
 * MatchSession, and seats the match in a Deal. The listener then hands each relayed message to
 * receive on the main thread, which turns it into a GameEvent or a reaction at the matching local
 * seat. One shared instance serves the whole app.
 */
package network

import account.AccountManager
import android.os.Handler
import android.os.Looper
import com.summitgames.common.network.model.ErrorResponse
import com.summitgames.common.network.model.LinkRequest
import com.summitgames.common.network.model.Player
import engine.ActionType
import engine.GameEvent
import game.AppState
import game.Deal
import game.GameMode
import model.Card
import server.GameServer
import services.MatchSession

/**
 * The app's client of the game server, acting for the signed-in player.
 */
class PlayerRepository {
    /**
     * Connected means only that currentPlayer is not null.
     */
    fun isConnected() = AccountManager.instance.currentPlayer.value != null

    /** Signs a guest in when no player is. */
    fun connect() {
        if (!isConnected()) AccountManager.instance.currentPlayer.value = GameServer.connect()
    }

    fun send(type: MessageType, data: Map<String, *>) {
        // Does nothing when no player is signed in.
        AccountManager.instance.currentPlayer.value?.let { GameServer.receive(it, type, data) }
    }

    /**
     * Asks the server for a match and seats it in the deal. The messages the server relays are
     * played in the deal once the current step has returned.
     */
    fun startMatch(mode: GameMode, deal: Deal) {
        // connect runs first so that the !! below finds a player. The !! throws if currentPlayer
        // is still null after connect.
        connect()
        val me = AccountManager.instance.currentPlayer.value!!
        val main = Handler(Looper.getMainLooper())
        // Posting to the main looper's handler runs receive on the main thread, after the work
        // already running there, whichever thread the server calls the listener from.
        val listener: (Player, MessageType, Map<String, *>) -> Unit = { sender, type, data -> main.post { receive(deal, sender, type, data) } }
        val match = GameServer.findMatch(me, listener)
        // Friendly games use MatchSession's friendly slots; every other mode uses its online
        // slots.
        if (mode == GameMode.Friendly) {
            MatchSession.get().setFriendlyMatch(match)
            MatchSession.get().setFriendlyListener(listener)
        } else {
            MatchSession.get().setOnlineMatch(match)
            MatchSession.get().setOnlineListener(listener)
        }
        // The deal gets the server's seating, dealer, master and match id before joined(0) is
        // called.
        deal.startGame(me, match.players, match.dealer, match.master, match.id)
        deal.joined(0)
    }

    /** A message from the server, played at the seat of the player it acts for ("ia", else the sender). */
    fun receive(deal: Deal, sender: Player, type: MessageType, data: Map<String, *>) {
        // An "ia" value that is a String names the player who acts; otherwise the sender acts.
        val id = data["ia"] as? String ?: sender.id
        // The player's index in serverPlayers is mapped to a local seat. An unknown id gives -1,
        // which is passed to serverToLocal unchanged.
        val seat = deal.serverToLocal(deal.serverPlayers.indexOfFirst { it.id == id })
        val cards = ArrayList<Card>()
        // A "cards" list takes priority over a single "card", and with neither the list stays
        // empty. Each entry must be an Int card id looked up in AppState's deck, so {"card": 212}
        // gives one card from cardAt(212).
        for (c in data["cards"] as? List<*> ?: listOfNotNull(data["card"])) cards.add(AppState.getInstance().deck.cardAt(c as Int))
        when (type) {
            MessageType.Play -> deal.receiveEvent(GameEvent(ActionType.Play, seat, cards, data["index"] as? Int))
            MessageType.Swap -> deal.receiveEvent(GameEvent(ActionType.Swap, seat, cards, data["index"] as? Int))
            MessageType.Ready -> deal.receiveEvent(GameEvent(ActionType.Ready, seat))
            // A Reaction message needs a String under "reaction". An End message is received and
            // ignored.
            MessageType.Reaction -> deal.sendReaction(data["reaction"] as String, seat)
            MessageType.End -> {}
        }
    }

    fun linkAccount(request: LinkRequest): Pair<Player?, ErrorResponse?> {
        // The current player may be null here and is passed on as it is. The pair is returned
        // unchanged.
        val result = GameServer.linkAccount(AccountManager.instance.currentPlayer.value, request)
        // retrieve answers another player: it becomes the signed-in one
        result.first?.let { AccountManager.instance.currentPlayer.value = it }
        return result
    }

    fun deleteAccount() {
        AccountManager.instance.currentPlayer.value?.let { GameServer.deleteAccount(it) }
    }

    companion object {
        /**
         * The single instance is created with the class; getInstance is static so Java callers can
         * reach it.
         */
        private val instance = PlayerRepository()
        @JvmStatic fun getInstance() = instance
    }
}
