package services

/**
 * Stand-in for the device's sound playback: keeps the sounds asked for, in order, and plays none.
 */
class SoundManager {
    val played = ArrayList<String>()

    fun play() { played.add("win") }
    fun playQueenSound() { played.add("queen") }
    fun playHeartsBrokenSound() { played.add("hearts_broken") }
    fun playCollectSound() { played.add("collect") }
    fun playClick() { played.add("click") }

    companion object {
        val instance = SoundManager()
        fun instance() = instance
        fun get() = instance
    }
}
