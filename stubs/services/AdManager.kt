package services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.App
import game.AppState

/**
 * Stand-in for the ad network: counts the interstitials shown and the ad background clicks. The
 * player has not paid to remove ads until the store's paid purchase (or a test) sets adFree. Its interstitial is the app's ad
 * background, shown as a game is left; a click closes it and goes on to the lobby.
 */
class AdManager {
    var adFree by mutableStateOf(false)
    var interstitialReady = true
    var interstitialsShown = 0
        private set
    var backgroundClicks = 0
        private set

    fun isAdFree() = adFree
    fun isInterstitialReady() = interstitialReady
    fun showInterstitial() {
        interstitialsShown++
        App.instance.showAdBackground.value = true
        App.instance.adBackgroundEnabled.value = true
    }

    fun handleBackgroundClick() {
        backgroundClicks++
        App.instance.showAdBackground.value = false
        AppState.get().navigate(AppState.get().getGame().getLobby())
    }

    companion object {
        private val instance = AdManager()
        fun get() = instance
        fun getInstance() = instance
    }
}
