/*
 * A single shared provider that returns the same eight AI names, in the same order, on every call.
 */
package data

/**
 * The names given to the AI seats.
 */
class NameProvider {
    fun getNames(): List<String> = listOf("Alice", "Bruno", "Clara", "David", "Emma", "Felix", "Grace", "Hugo")

    companion object {
        private val instance = NameProvider()
        fun getInstance() = instance
    }
}
