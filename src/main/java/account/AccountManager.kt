/*
 * Reads the signed-in player from App.instance on every access, so App.instance must be set first.
 */
package account

import app.App

/**
 * The signed-in player.
 */
class AccountManager {
    /** The same state as App's currentUser. */
    val currentPlayer get() = App.instance.currentUser

    companion object {
        val instance = AccountManager()
    }
}
