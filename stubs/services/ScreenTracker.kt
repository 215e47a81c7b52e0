package services

/**
 * Stand-in for the analytics screen tracking: keeps the screens shown, in order.
 */
object ScreenTracker {
    val screens = ArrayList<String>()

    fun track(screenName: String, screenClass: String) {
        screens.add(screenName)
        println("screen: $screenName ($screenClass)")
    }

    fun trackScreen(screenName: String, screenClass: String) = track(screenName, screenClass)
}
