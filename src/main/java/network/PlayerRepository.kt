package network

import account.AccountManager
import com.summitgames.common.network.model.ErrorResponse
import com.summitgames.common.network.model.LinkRequest
import com.summitgames.common.network.model.Player
import server.GameServer

/**
 * The app's client of the game server, acting for the signed-in player.
 */
class PlayerRepository {
    fun isConnected() = AccountManager.instance.currentPlayer.value != null

    /** Signs a guest in when no player is. */
    fun connect() {
        if (!isConnected()) AccountManager.instance.currentPlayer.value = GameServer.connect()
    }

    fun send(type: MessageType, data: Map<String, *>) {
        AccountManager.instance.currentPlayer.value?.let { GameServer.receive(it, type, data) }
    }

    fun linkAccount(request: LinkRequest): Pair<Player?, ErrorResponse?> {
        val result = GameServer.linkAccount(AccountManager.instance.currentPlayer.value, request)
        // retrieve answers another player: it becomes the signed-in one
        result.first?.let { AccountManager.instance.currentPlayer.value = it }
        return result
    }

    fun deleteAccount() {
        AccountManager.instance.currentPlayer.value?.let { GameServer.deleteAccount(it) }
    }

    companion object {
        private val instance = PlayerRepository()
        @JvmStatic fun getInstance() = instance
    }
}
