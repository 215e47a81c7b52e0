/*
 * Reads and writes four boolean options in the private "settings" shared preferences, each under a
 * fixed key with its own default. The setters use apply, which updates memory at once and writes
 * to disk in the background.
 */
package qa

import android.content.Context
import app.App

/**
 * The player's options, kept in the app's preferences.
 */
class Settings {
    /**
     * This is a getter, so the preferences are fetched from App's context on every access instead
     * of being held.
     */
    private val prefs get() = App.instance.context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** Whether a single legal card is played automatically. */
    fun isAutoPlayEnabled(): Boolean = prefs.getBoolean(AUTO_PLAY, false)

    fun setAutoPlayEnabled(value: Boolean) = prefs.edit().putBoolean(AUTO_PLAY, value).apply()

    /** Whether a trick winner who holds the top cards takes the rest of the deal at once. */
    fun isCollectAllEnabled(): Boolean = prefs.getBoolean(COLLECT_ALL, true)

    fun setCollectAllEnabled(value: Boolean) = prefs.edit().putBoolean(COLLECT_ALL, value).apply()

    /** Whether the players' turn timers are shown. */
    val isTimerEnabled: Boolean get() = prefs.getBoolean(TIMER, true)

    fun setTimerEnabled(value: Boolean) = prefs.edit().putBoolean(TIMER, value).apply()

    /** Whether the player asked not to be prompted to rate the app. */
    fun isRatingDisabled(): Boolean = prefs.getBoolean(RATING_DISABLED, false)

    fun setRatingDisabled(value: Boolean) = prefs.edit().putBoolean(RATING_DISABLED, value).apply()

    companion object {
        // The keys are the stored names, so renaming one loses the value saved under the old name.
        // Collect-all and the timer default to on; auto-play and the rating opt-out default to
        // off.
        private const val AUTO_PLAY = "AUTO_PLAY"
        private const val COLLECT_ALL = "COLLECT_ALL"
        private const val TIMER = "TIMER"
        private const val RATING_DISABLED = "RATING_DISABLED"
        // The shared instance holds no state of its own; every value lives in the preferences.
        @JvmStatic val instance = Settings()
    }
}
