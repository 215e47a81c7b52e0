/*
 * Keeps integer counters and a target score in the private "statistics" preferences, which are
 * fetched again from App.instance.context on every access, so MainActivity must set the context
 * first. Every counting call ends in add.
 */
package ai

import android.content.Context
import app.App

/**
 * Game statistics: named counters kept in the app's preferences, with the target score.
 */
class EventLogger {
    private val prefs get() = App.instance.context.getSharedPreferences("statistics", Context.MODE_PRIVATE)

    fun add(name: String, value: Int) {
        // An unstored counter reads as 0, so add("wins", 2) stores 2 and a second call stores 4.
        // apply updates the in-memory preferences at once and writes them to disk later.
        prefs.edit().putInt(name, prefs.getInt(name, 0) + value).apply()
    }

    fun increment(name: String) = add(name, 1)
    fun logEvent(name: String) = increment(name)
    fun logGameEvent(name: String) = increment(name)

    /** A stored switch, off unless set. */
    fun isEnabled(): Boolean = prefs.getBoolean("ENABLED", false)

    /**
     * 100 until setTargetScore stores another value.
     */
    fun getTargetScore(): Int = prefs.getInt("TARGET_SCORE", 100)

    fun setTargetScore(value: Int) = prefs.edit().putInt("TARGET_SCORE", value).apply()

    /** The recorded value of a counter. */
    fun count(name: String): Int = prefs.getInt(name, 0)

    companion object {
        val instance = EventLogger()
        fun instance() = instance
        fun get() = instance
    }
}
