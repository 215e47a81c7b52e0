package server

import com.summitgames.common.network.model.ErrorInfo
import com.summitgames.common.network.model.ErrorResponse
import com.summitgames.common.network.model.LinkRequest
import com.summitgames.common.network.model.Player
import kotlin.math.max
import kotlin.random.Random
import network.MessageType

/**
 * Stand-in for the game server, run in process: signs guests in, links e-mail accounts to players,
 * makes matches, keeps the match messages it receives and relays them to the match's other clients.
 * Error 21: the e-mail belongs to another player; 23: wrong e-mail or password; 20: not signed in.
 */
object GameServer {
    private class Account(val player: Player, val password: String)

    /** Accounts by e-mail. */
    private val accounts = HashMap<String, Account>()

    /** Match messages received, in order: sender, type, data. */
    val messages = ArrayList<Triple<Player, MessageType, Map<String, *>>>()

    private var lastId = 0

    /** A match: its players in server order, the dealer's index, the master's id, and the clients
     *  taking relayed messages, by player id. */
    class Match(val id: String, val players: ArrayList<Player>, val dealer: Int, val master: String) {
        val clients = HashMap<String, (Player, MessageType, Map<String, *>) -> Unit>()
    }

    /** The match each player is in, by player id. */
    private val matchOf = HashMap<String, Match>()

    /** The server's own record of each person met in a match: End applies the scores to it. */
    private val records = HashMap<String, Player>()
    private var lastMatch = 0

    /**
     * Seats the player with three more, in random order: ai players, as no other person waits in
     * process. The asking player is master; the dealer is drawn.
     */
    fun findMatch(player: Player, client: (Player, MessageType, Map<String, *>) -> Unit): Match {
        val me = records.getOrPut(player.id) { Player(player.id, player.username, player.score, items = player.items) }
        val players = arrayListOf(me)
        while (players.size < 4) {
            lastId++
            players.add(Player("ai$lastId", "Player $lastId", ai = true))
        }
        players.shuffle()
        lastMatch++
        val match = Match("game$lastMatch", players, Random.nextInt(players.size), me.id)
        match.clients[me.id] = client
        for (p in players) matchOf[p.id] = match
        return match
    }

    /** Signs a new guest player in: no e-mail linked yet. */
    fun connect(): Player {
        lastId++
        return Player("guest$lastId", "Player $lastId", email = "")
    }

    /** The players the server holds an account of. */
    fun players(): List<Player> = accounts.values.map { it.player }

    fun receive(player: Player, type: MessageType, data: Map<String, *>) {
        messages.add(Triple(player, type, data))
        val match = matchOf[player.id] ?: return
        if (type != MessageType.End) {
            for ((id, client) in match.clients) if (id != player.id) client(player, type, data)
            return
        }
        for (s in data["scores"] as List<*>) {
            s as Map<*, *>
            val p = match.players.firstOrNull { it.id == s["player_id"] } ?: continue
            p.setScore(max(0, p.score + s["score"] as Int))
        }
    }

    fun linkAccount(player: Player?, request: LinkRequest): Pair<Player?, ErrorResponse?> {
        if (player == null) return error(20, "not signed in")
        val account = accounts[request.email]
        val matches = account != null && account.password == request.password
        return when (request.action) {
            "retrieve" -> if (matches) Pair(account.player, null) else error(23, "bad credentials")
            "override" -> if (matches) link(player, request) else error(23, "bad credentials")
            "update" -> if (account == null || account.player.id == player.id) link(player, request)
                        else error(21, "e-mail already linked")
            else -> when {
                account == null -> link(player, request)
                !matches -> error(23, "bad credentials")
                account.player.id == player.id -> Pair(player, null)
                else -> error(21, "e-mail already linked")
            }
        }
    }

    fun deleteAccount(player: Player) {
        accounts.values.removeAll { it.player.id == player.id }
        player.email = ""
    }

    private fun link(player: Player, request: LinkRequest): Pair<Player?, ErrorResponse?> {
        accounts[request.email]?.player?.email = ""
        accounts.values.removeAll { it.player.id == player.id }
        accounts[request.email] = Account(player, request.password)
        player.email = request.email
        return Pair(player, null)
    }

    private fun error(code: Int, message: String): Pair<Player?, ErrorResponse?> =
        Pair(null, ErrorResponse(ErrorInfo(code, message)))
}
