/*
 * Holds one seat action as a read-only record. The JvmName getters free the names getType,
 * getPlayerIndex and getCards, so the hand-written aliases below don't clash with the generated
 * ones.
 */
package engine

import model.Card

/**
 * An action at a seat: a play, a pass, a ready, or a step of the deal. value is the turn index of
 * turn events (0 reaches every AI seat).
 */
class GameEvent(
    @get:JvmName("typeValue") val type: ActionType,
    @get:JvmName("playerIndexValue") val playerIndex: Int = 0,
    @get:JvmName("cardsValue") val cards: ArrayList<Card> = ArrayList(),
    val target: Int? = null,
    val value: Int = 0,
) {
    /**
     * Seat 2's Ready with no cards reads "Ready 2"; each card adds " - " and its label.
     */
    val text: String
        get() = type.name + " " + playerIndex + cards.joinToString("") { " - " + it.label() }

    fun getType() = type
    fun type() = type
    fun getPlayerIndex() = playerIndex
    fun player() = playerIndex
    fun getCards() = cards
    fun getTurnIndex() = value
}
