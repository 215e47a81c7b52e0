package server

import com.summitgames.common.network.model.ErrorInfo
import com.summitgames.common.network.model.ErrorResponse
import com.summitgames.common.network.model.LinkRequest
import com.summitgames.common.network.model.Player
import network.MessageType

/**
 * Stand-in for the game server, run in process: signs guests in, links e-mail accounts to players
 * and keeps the match messages it receives.
 * Error 21: the e-mail belongs to another player; 23: wrong e-mail or password; 20: not signed in.
 */
object GameServer {
    private class Account(val player: Player, val password: String)

    /** Accounts by e-mail. */
    private val accounts = HashMap<String, Account>()

    /** Match messages received, in order: sender, type, data. */
    val messages = ArrayList<Triple<Player, MessageType, Map<String, *>>>()

    private var lastId = 0

    /** Signs a new guest player in: no e-mail linked yet. */
    fun connect(): Player {
        lastId++
        return Player("guest$lastId", "Player $lastId", email = "")
    }

    /** The players the server holds an account of. */
    fun players(): List<Player> = accounts.values.map { it.player }

    fun receive(player: Player, type: MessageType, data: Map<String, *>) {
        messages.add(Triple(player, type, data))
    }

    fun linkAccount(player: Player?, request: LinkRequest): Pair<Player?, ErrorResponse?> {
        if (player == null) return error(20, "not signed in")
        val account = accounts[request.email]
        val matches = account != null && account.password == request.password
        return when (request.action) {
            "retrieve" -> if (matches) Pair(account!!.player, null) else error(23, "bad credentials")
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
