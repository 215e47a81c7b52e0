/*
 * Builds one RankedCard per suit and rank for each deck and serves them as a CardSource. Dealing
 * works on a copy of that set, gives out random cards round-robin to TrickRules hands, then sorts
 * each hand.
 */
package ai

import game.AppState
import model.Card
import model.CardSource
import model.HandModel

class Deck : CardSource {

	private val cards = ArrayList<Card>()

	init {
		for (cs in Card.Suit.values().indices) {
			val suit = Card.Suit.values()[cs]
			// Starts at rank index 1, so the rank at index 0 is never added.
			for (cr in 1 until Card.Rank.values().size) {
				val rank = Card.Rank.values()[cr]
				cards.add(RankedCard(suit, rank))
			}
		}
	}

	override fun cardAt(id: Int): Card {
		// The id is the suit index times 100 plus the rank index: 205 gives suit 2, rank 5.
		val nbSuit = id / 100
		val suit = Card.Suit.values()[nbSuit]
		val rank = Card.Rank.values()[id - nbSuit * 100]
		return RankedCard(suit, rank)
	}

	override fun allCards(nbJokers: Int) : ArrayList<Card> {
		return cards
	}

	override fun deal(nbPlayers : Int, dealer : Int, nbJokers : Int): ArrayList<HandModel> {
		val availableCards = ArrayList<Card>()
		availableCards.addAll(cards)

		// Build empty hands
		val hands = ArrayList<HandModel>()
		for (p in 0 until nbPlayers) {
			hands.add(TrickRules())
		}

		// Deal all cards one at a time, starting after the dealer, picking each card at random.
		var currentIdx = dealer
		var remaining = availableCards.size
		while (remaining > 0) {
			// Play starts with the seat after the dealer: with 4 players and dealer 3, the first
			// card goes to seat 0.
			currentIdx = (currentIdx + 1) % nbPlayers
			val index = AppState.instance.randomInt(remaining)
			val hand = hands[currentIdx]
			hand.cards.add(availableCards[index])
			availableCards.removeAt(index)
			remaining--
		}

		// Sort cards
		for (h in 0 until hands.size) {
			val hand = hands[h]
			hand.sortCards()
		}

		return hands
	}
}
