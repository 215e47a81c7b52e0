/*
 * A card whose order comes from its rank, with One ranked highest, plus helpers that count a suit
 * and map an order back to a card.
 */
package ai

import model.Card

class RankedCard: Card {

	constructor(color: Suit, value: Rank) : super(color, value) {
		order = rankOrder(value)
	}

	fun isQueenOfSpades(): Boolean {
		return color == Suit.Spade && value == Rank.Queen
	}

	fun isTwoOfClubs(): Boolean {
		return color == Suit.Club && value == Rank.Two
	}

	companion object {

		fun countSuit(cards: ArrayList<Card>, color: Suit): Int {
			var total = 0
			for (card in cards) {
				if (card.color == color) total++
			}

			return total
		}

		/**
		 * Reverses rankOrder: 12 gives One, and any other order n gives the rank at index n + 2.
		 */
		fun cardOfOrder(order: Int, color: Suit): Card {
			if (order == 12) return RankedCard(color, Rank.One)
			val rank: Rank = Rank.values()[order + 2]
			return RankedCard(color, rank)
		}

		fun rankOrder(value: Rank): Int {
			return when(value) {
				Rank.One -> 12
				else -> value.ordinal - 2
			}
		}
	}
}
