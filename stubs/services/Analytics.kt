package services

/**
 * Stand-in for the analytics service: keeps and prints the log lines and events it is given.
 */
class Analytics {
    /** Log lines since the last clear(). */
    val lines = ArrayList<String>()
    val events = ArrayList<String>()

    fun log(text: String, level: LogLevel) {
        lines.add(text)
        println("[$level] $text")
    }

    fun clear() = lines.clear()

    fun logEvent(name: String) {
        events.add(name)
        println("event: $name")
    }

    companion object {
        @JvmField val instance = Analytics()
        fun instance() = instance
        fun getInstance() = instance
    }
}
