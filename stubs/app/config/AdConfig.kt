package app.config

/**
 * Stand-in for the remote ad configuration: an ad unit id set here replaces the one the caller
 * passes.
 */
class AdConfig {
    var unitId: String? = null

    fun adUnitId(default: String) = unitId ?: default

    companion object {
        private val instance = AdConfig()
        fun getInstance() = instance
    }
}
