/*
 * Tracks the cards one opponent may still hold and whether it seems to be taking all points. reset
 * starts a deal from a card count and a list of unseen cards. onCardPlayed runs for each card
 * another player plays. When the card is this opponent's, it updates the count and played list,
 * drops suits the opponent failed to follow and sets moonState from its Queen of Spades play.
 */
package ai

import model.Card

class OpponentState(val playerIndex: Int) {

    var remainingCards = ArrayList<Card>()
    var cardCount: Int = 0

    var weights = ArrayList<Double>()
    val playedCards = ArrayList<Card>()

    // Moon play parameters
    var moonState: Boolean? = null

    /**
     * Set by HeartsPlayerAi to the cards this opponent passed to it.
     */
    var candidateCards = ArrayList<Card>()

    /**
     * Set by HeartsPlayerAi to the cards it passed to this opponent.
     */
    var tempCards = ArrayList<Card>()

    fun reset(cardCount: Int, remainingCards: ArrayList<Card>) {
        this.cardCount = cardCount
        this.playedCards.clear()
        this.tempCards.clear()
        this.remainingCards.clear()
        // Copies the entries, so later removals here leave the caller's list unchanged.
        this.remainingCards.addAll(remainingCards)
    }

    fun playCard(card: Card) {
        playedCards.add(card)
        cardCount -= 1
    }

    fun onCardPlayed(lastPlayer: GamePlayer, lastCard: Card, currentTrick: ArrayList<Card>) {
        if (lastPlayer.getSeatIndex() == playerIndex) {
            playCard(lastCard)

            // Checked before any removal below, so it reflects the cards unseen before this play.
            val containsQueen = remainingCards.contains(
                RankedCard(Card.Suit.Spade, Card.Rank.Queen)
            )

            if (currentTrick.isNotEmpty()) {
                val ledCard = currentTrick.first()
                // Playing off the led suit shows the opponent has none of it, so every card of
                // that suit is dropped.
                if (ledCard.suit != lastCard.suit) {
                    remainingCards.removeAll {
                        it.suit == ledCard.suit
                    }
                }
                if (!(lastCard as RankedCard).isQueenOfSpades() && containsQueen) {
                    // did not play the Queen of Spades while it is still out
                    moonState = false
                }
            } else if (lastCard.suit == Card.Suit.Spade && containsQueen) {
                // leads a high spade while the Queen of Spades is still out
                if (lastCard.rank == Card.Rank.One || (lastCard.rank == Card.Rank.King && currentTrick.size != 4)) {
                    moonState = true
                }
            }
        }

        // remove the card once and for all
        val i = remainingCards.size
        // Runs for every played card, whoever played it, and removes only the first equal entry;
        // the break stops the loop before removal shifts the indices.
        for (k in 0 until i) {
            if (remainingCards[k] == lastCard) {
                remainingCards.removeAt(k)
                break
            }
        }
    }
}
