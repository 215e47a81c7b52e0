package services

/**
 * Stand-in for the store's review dialog: counts the times it is shown, and offers it until the
 * player has rated. Nobody has rated unless a test sets rated.
 */
class RatingPrompt {
    var rated = false
    var shownCount = 0
        private set

    fun isRated() = rated
    fun isEligible() = !rated
    fun show() { shownCount++ }

    companion object {
        private val instance = RatingPrompt()
        fun instance() = instance
    }
}
