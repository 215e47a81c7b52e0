/*
 * Holds one computer player's view of a trick-taking deal and makes its passing and playing
 * choices. The constructor builds one OpponentState per other seat and takes its level from
 * AppState. updateKnowledge rebuilds pendingCards from the other players' hands and resets each
 * opponent. Passing, receiving and onCardPlayed then move cards between pendingCards, playedCards
 * and each opponent's remainingCards. chooseCardsToPass scores each three-card combination from
 * generateCombinations, and chooseStrategy picks between PlayStrategy.playBestCard and playTurn by
 * aiLevel.
 */
package ai

import model.Card
import game.AppState
import ai.TrickRules as Hand
import kotlin.random.Random

class HeartsPlayerAi(player: GamePlayer) {

    val player: GamePlayer

    var playerIndex = 0

    var aiLevel = 0
        private set

    val opponents = ArrayList<OpponentState>()
    val pendingCards = ArrayList<Card>()
    val playedCards = ArrayList<Card>()

    init {
        this.player = player

        Random.nextInt(0, weights.size)

        // Walks the seats from the next one, wrapping modulo the player count, until it is back at
        // its own seat; with 4 players at seat 2 it adds 3, 0, 1.
        var i = (player.getSeatIndex() + 1) % player.getPlayerCount()
        while (i != player.getSeatIndex()) {
            opponents.add(OpponentState(i))
            i = (i + 1) % player.getPlayerCount()
        }

        // Read once at construction; setAiLevel can change it later.
        aiLevel = AppState.instance.aiLevel
    }

    fun setAiLevel(value: Int) {
        aiLevel = value
    }

    fun passCards(nbCards: Int, to: GamePlayer) = chooseCardsToPass(nbCards, to)

    fun onCardsPassed(cards: ArrayList<Card>, to: GamePlayer) = passCards(cards, to)

    fun onCardsReceived(cards: ArrayList<Card>, from: GamePlayer) = receiveCards(cards, from)

    /**
     * Only the opponent seated at to is updated: the passed cards become known holdings of that
     * player.
     */
    fun passCards(cards: ArrayList<Card>, to: GamePlayer) {
        for (opponent in opponents) {
            if (opponent.playerIndex == to.getSeatIndex()) {
                opponent.tempCards = cards
                opponent.remainingCards.addAll(cards)
            }
        }
    }

    fun receiveCards(cards: ArrayList<Card>, from: GamePlayer) {
        // Received cards are now in this hand, so they go into playedCards, which keeps
        // generateCombinations from passing them back, and leave every unseen-card list.
        playedCards.addAll(cards)

        pendingCards.removeAll { cards.contains(it) }

        opponents.forEach { opponent ->
            opponent.remainingCards.removeAll { cards.contains(it) }

            // The sender keeps what it passed as candidateCards, and passing any spade, as counted
            // by countSuit, sets its moonState to false.
            if (opponent.playerIndex == from.getSeatIndex()) {
                opponent.candidateCards = cards
                if (RankedCard.countSuit(cards, Card.Suit.Spade) > 0) {
                    opponent.moonState = false
                }
            }
        }
    }

    /**
     * Each heart adds 1 and the Queen of Spades adds 13, so three hearts plus the queen give 16;
     * hearts are matched first and never reach the queen test.
     */
    fun countPenaltyPoints(cards: ArrayList<Card>): Int {
        var i = 0
        for (card in cards) {
            when {
                card.suit == Card.Suit.Heart -> i++
                (card as RankedCard).isQueenOfSpades() -> i += 13
            }
        }
        return i
    }

    fun chooseCardsToPass(nbCards: Int, to: GamePlayer): ArrayList<Card> {

        val radius: Double
        val applyEstimate: Boolean

        // From 25 up, passes are scored by evaluatePass with no noise. Below 25, each combination's
        // score gets its own random factor whose spread shrinks with aiLevel: 0 gives ±0.5, 20
        // gives ±0.02.
        if (aiLevel >= 25) {
            applyEstimate = false
            radius = 0.0
        } else {
            applyEstimate = true
            // At aiLevel 10 the radius is 0.5 × 0.6 × 0.6 = 0.18, so each score is scaled by a
            // factor between 0.82 and 1.18.
            radius = 0.5 * (1 - aiLevel / 25.0) * (1 - aiLevel / 25.0)
        }

        // Starts far below any score so the first combination is taken; with no combinations an
        // empty list is returned and nothing is added.
        var bestScore = -100000.0
        val combinations = generateCombinations()

        var bestCombination: ArrayList<Card> = ArrayList()

        for (combination in combinations) {
            // Below 25 the score comes from PlayStrategy.estimateRemaining instead of
            // evaluatePass.
            var score = if (applyEstimate) {
                PlayStrategy.estimateRemaining(this, combination, to)
            } else {
                evaluatePass(combination, to)
            }

            if (radius > 0.0) score *= 1.0 + Random.nextDouble(-radius, radius)

            // Strict comparison keeps the earlier combination on a tie.
            if (score > bestScore) {
                bestScore = score
                bestCombination = combination
            }
        }

        // The chosen cards are recorded in pendingCards before being returned.
        pendingCards.addAll(bestCombination)

        return bestCombination
    }

    /**
     * Clears both lists, then fills pendingCards with every card held by the other players, and
     * gives each opponent its current hand size and that list.
     */
    fun updateKnowledge() {
        pendingCards.clear()
        playedCards.clear()

        for (pl in AppState.instance.deal.players) {
            if (pl.getSeatIndex() != player.getSeatIndex()) {
                pendingCards.addAll(pl.getHand().cards)
            }
        }

        for (opponent in opponents) {
            opponent.reset(
                AppState.instance.deal.hands[opponent.playerIndex].cards.size,
                pendingCards
            )
        }
    }

    fun getPlayableCards(
        lastCards: ArrayList<Card>,
        firstRound: Boolean,
        canPlayHearts: Boolean
    ): ArrayList<Card> {
        val playableCards = ArrayList<Card>()
        for (card in player.getHand().cards) {
            // Keeps the hand order, testing each card through the hand cast to Hand.
            if ((player.getHand() as Hand).canPlayCard(card, lastCards, firstRound, canPlayHearts)) {
                playableCards.add(card)
            }
        }
        return playableCards
    }

    /**
     * Generate every 3-card combination of the hand, leaving out the cards in [playedCards].
     */
    fun generateCombinations(): ArrayList<ArrayList<Card>> {
        val hand = player.getHand().cards

        val availableCards = hand.filter { card ->
            !playedCards.contains(card)
        }

        val size = availableCards.size

        val combinations = ArrayList<ArrayList<Card>>()

        // The index ranges keep i < j < k, so each set appears once in hand order; 13 available
        // cards give 286 sets and fewer than 3 give none.
        for (i in 0 until size - 2) {
            for (j in i + 1 until size - 1) {
                for (k in j + 1 until size) {
                    combinations.add(
                        arrayListOf(
                            availableCards[i],
                            availableCards[j],
                            availableCards[k]
                        )
                    )
                }
            }
        }

        return combinations
    }

    /**
     * Check if any opponent is trying to shoot the moon
     * @return the index of the only opponent who has points, or -1 if there is none
     */
    fun findMoonShooter(): Int {
        // With any points of its own, no opponent can be taking all of them.
        if (player.gameScore > 0) {
            return -1
        }
        // Holds the first opponent found with points; finding a second returns -1 at once.
        var i = -1
        for (opponent in opponents) {
            if (AppState.instance.deal.players[opponent.playerIndex].gameScore > 0) {
                if (i == -1) {
                    i = opponent.playerIndex
                } else if (i != -1) {
                    return -1
                }
            }
        }

        return i
    }

    fun chooseStrategy() {
        // At 25 or below, playBestCard gets aiLevel / 25, for example 10 gives 0.4. At 100,
        // playTurn is always used.
        if (aiLevel <= 25) {
            PlayStrategy.playBestCard(this, aiLevel / 25.0)
        } else if (aiLevel == 100) {
            playTurn()
        } else {
            // margin is uniform over 25..100. playTurn is chosen when margin ≤ aiLevel, for
            // example 26 chances in 76 at 50.
            val margin = (0..75).random() + 25

            // Above 25 and below 100, the playBestCard branch always gets the full factor 1.0.
            if (margin > aiLevel) {
                PlayStrategy.playBestCard(this, 1.0)
            } else {
                playTurn()
            }
        }
    }

    fun onCardPlayed(lastPlayer: GamePlayer, lastCard: Card, currentTrick: ArrayList<Card>) {
        // Cards this player plays are ignored; other cards update every OpponentState and then
        // leave pendingCards.
        if (lastPlayer.getSeatIndex() != player.getSeatIndex()) {
            for (opponent in opponents) {
                opponent.onCardPlayed(lastPlayer, lastCard, currentTrick)
            }
            removePendingCard(lastCard)
        }
    }

    fun removePendingCard(card: Card) {
        // Removes every equal entry, not just the first.
        pendingCards.removeAll { c -> c == card }
    }

    data class RemainingInfo(
        var count: Int,
        var min: Int,
        var max: Int,
        var nbAbove: Int,
        var nbUnder: Int
    )

    data class HandSummary(
        var count: Int,
        var two: Boolean,
        var three: Boolean,
        var four: Boolean,
        var queen: Boolean,
        var king: Boolean,
        var one: Boolean,
        var nbPoints: Int,
    ) {
        /**
         * Each isX property reads and writes its matching constructor field, so both names share
         * one state; the JvmName annotations give the setters distinct JVM names.
         */
        @set:JvmName("setIsTwo") var isTwo: Boolean get() = two; set(value) { two = value }
        @set:JvmName("setIsThree") var isThree: Boolean get() = three; set(value) { three = value }
        @set:JvmName("setIsFour") var isFour: Boolean get() = four; set(value) { four = value }
        @set:JvmName("setIsQueen") var isQueen: Boolean get() = queen; set(value) { queen = value }
        @set:JvmName("setIsKing") var isKing: Boolean get() = king; set(value) { king = value }
        @set:JvmName("setIsOne") var isOne: Boolean get() = one; set(value) { one = value }
    }
}
