package services

/**
 * Stand-in for the ad network: counts the interstitials shown and the ad background clicks. The
 * player has not paid to remove ads unless a test sets adFree.
 */
class AdManager {
    var adFree = false
    var interstitialReady = true
    var interstitialsShown = 0
        private set
    var backgroundClicks = 0
        private set

    fun isAdFree() = adFree
    fun isInterstitialReady() = interstitialReady
    fun showInterstitial() { interstitialsShown++ }
    fun handleBackgroundClick() { backgroundClicks++ }

    companion object {
        private val instance = AdManager()
        fun get() = instance
        fun getInstance() = instance
    }
}
