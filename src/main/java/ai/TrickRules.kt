package ai

import java.util.Collections
import model.Card
import model.HandModel
import game.Player

/**
 * The hand of a player
 */
class TrickRules : HandModel {
    private val cards = ArrayList<Card>()

    private var currentIndex = 0

    private val positions: ArrayList<Int> = ArrayList()

    /**
     * Cards are matched by suit, rank and deck index. Only the first match is removed for each
     * requested card, and requested cards that are not in the hand are ignored.
     */
    override fun removeCards(cardsToRemove: ArrayList<Card>) {
        for (cardToRemove in cardsToRemove) {
            var i = 0
            for (cardInHand in getCards()) {
                if (cardToRemove.suit() == cardInHand.suit() &&
                    cardToRemove.rank() == cardInHand.rank() &&
                    cardToRemove.deckIndex() == cardInHand.deckIndex()
                ) {
                    // The break is needed because removing from the list while iterating it would
                    // throw on the next step.
                    getCards().removeAt(i)
                    break
                } else {
                    i++
                }
            }
        }
    }

    /**
     * The player which owns the hand
     */
    private var player: Player? = null

    /**
     * @param cards: the cards above the table
     */
    private var playedCards = ArrayList<Card>()

    override fun setPlayedCards(cards: ArrayList<Card>) {
        playedCards = cards
    }

    override fun getPlayedCards(): ArrayList<Card> {
        return playedCards
    }

    override fun getCards(): ArrayList<Card> {
        return cards
    }

    override fun setPlayer(player: Player?) {
        this.player = player
    }

    /**
     * Checks if the player can play the specified card.
     *
     * @param card: the card the player want to play
     * @param current: the current trick
     * @param firstRound: true if this is the first round, false otherwise
     * @param canPlayHearts: true if hearts may be led
     * @return true if the player can play the card, false if not
     */
    fun canPlayCard(
        card: Card,
        current: ArrayList<Card>,
        firstRound: Boolean,
        canPlayHearts: Boolean
    ): Boolean {
        if (current.isEmpty()) // card is the first of the trick
        {
            // Can't play hearts as the first of the trick if the hearts haven't already broken
            if (firstRound) {
                // On the first round the lead must be the two of clubs. Every other card is
                // refused.
                return card.suit() == Card.Suit.Club && card.rank() == Card.Rank.Two
            } else if (!canPlayHearts && (card.suit() == Card.Suit.Heart)) {
                // If the player only owns hearts, then he can play them
                for (cardInHand in getCards()) {
                    // Hearts can be led before they are allowed only if the whole hand is hearts.
                    if (cardInHand.suit() != Card.Suit.Heart) {
                        return false
                    }
                }
            }
        } else // card is not the first card of the trick
        {
            // The suit to follow is the led card's, the first of current.
            val initialCard = current.first()

            // Can't play queen of spades or hearts as the first of the trick is the first round
            if (firstRound) {
                // The card must be a RankedCard, or this cast throws.
                if ((card as RankedCard).isQueenOfSpades()) {
                    return false
                }
                if (card.suit() == Card.Suit.Heart) {
                    for (cardInHand in getCards()) {
                        if (cardInHand.suit() != Card.Suit.Heart) {
                            return false
                        }
                    }
                }
            }

            // A player holding any card of the suit to follow must play that suit.
            if (card.suit() != initialCard.suit()) {
                for (cardInHand in getCards()) {
                    // If the player has a card of the same suit than the first card of the trick
                    if (cardInHand.suit() == initialCard.suit()) {
                        return false
                    }
                }
            }
        }
        return true
    }

    fun getCurrentIndex(): Int {
        return currentIndex
    }

    fun setCurrentIndex(value: Int) {
        currentIndex = value
    }

    fun getSelectedIndex() = getCurrentIndex()

    fun setSelected(value: Int) = setCurrentIndex(value)

    /**
     * Sorts the hand by order
     */
    override fun sortCards() {
        var j: Int
        var i = 0
        while (i < getCards().size) {
            // Each index is compared with the one before it. At i = 0 the card is compared with
            // itself, and no swap happens.
            j = Math.max(i - 1, 0)
            val previous = getCards()[j]
            val current = getCards()[i]

            // A swap happens when the earlier card is ordered before the later one, so the hand
            // ends in descending order. For example, same-suit orders [3, 5] become [5, 3]. Equal
            // cards are never swapped, so the loop ends.
            if (isOrderedBefore(previous, current)) {
                Collections.swap(getCards(), j, i)
                // Scanning restarts from the start after every swap.
                i = 0
            }
            i++
        }
    }

    companion object {
        fun comesAfter(card1: Card, card2: Card) = isOrderedBefore(card1, card2)

        /**
         * @return true if card1 is ordered before card2, false otherwise
         */
        fun isOrderedBefore(card1: Card, card2: Card): Boolean {
            val suit1 = card1.suit()
            val suit2 = card2.suit()

            val order1 = card1.order()
            val order2 = card2.order()

            // Suits are compared by enum declaration order. Card order only breaks ties within one
            // suit.
            if (suit1 == suit2) {
                return order1 < order2
            }

            return suit1.compareTo(suit2) < 0
        }
    }
}
