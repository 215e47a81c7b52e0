/*
 * A player record whose score can be read anywhere but changed only through setScore. Every field
 * except id and username has a default.
 */
package com.summitgames.common.network.model

/**
 * A player as the game server knows them.
 */
class Player(
    val id: String,
    val username: String,
    score: Int = 0,
    val ai: Boolean = false,
    val countryCode: String = "",
    val picture: String = "",
    val usernameColor: String = "",
    var items: List<String>? = null,
    var coins: Int = 0,
    var email: String? = null
) {
    var score = score
        private set

    fun setScore(value: Int) {
        score = value
    }
}
