/*
 * Picks cards for a computer Hearts player by giving each candidate a heuristic score and playing
 * the highest. Each score is a sum of terms scaled by the row of the top-level weights table
 * chosen by playerIndex. playTurn first refreshes how likely each opponent is to hold each unseen
 * card. It then calls scorePlay for every playable card. scorePlay combines per-seat trick-win
 * chances, the chance that the Queen of spades is dropped, a moon-shot outlook, a follow-up rating
 * of the hand left over and how much each seat should receive points. evaluatePass scores passing
 * choices separately through evaluateHand and moonShotProba.
 */
package ai

import model.Card
import engine.ActionType
import game.AppState
import engine.GameEvent
import kotlin.random.Random
import kotlin.math.max
import kotlin.math.min

// Tuning weights of the evaluations below, one list per playerIndex.
val weights: List<List<Double>> = listOf(
    listOf(
        2.8,
        1.0,
        1.0,
        1.0,
        0.3,
        3.0,
        3.15,
        3.65,
        0.4,
        1.0,
        0.9,
        2.0,
        1.0,
        1.0,
        1.0,
        1.0,
        1.75,
        1.1,
        0.8,
        2.1,
        1.0,
        0.9,
        1.0,
        1.0,
        1.0,
        0.6,
        -0.05,
        1.0,
        1.9,
        1.0,
        2.65,
        1.15,
        0.6,
        1.5,
        2.0,
        1.85,
        1.65,
        2.6,
        1.6,
        0.0,
        0.4,
        2.6,
        1.0,
        1.5,
        1.25,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        0.05,
        0.1,
        1.8,
        1.0,
        1.0,
        1.0,
        1.6,
        1.4,
        1.45,
        2.75,
        1.0,
        1.0,
        0.8,
        1.6,
        0.7
    ),
    listOf(
        2.8,
        1.0,
        1.0,
        1.0,
        -0.7,
        1.0,
        1.15,
        2.65,
        0.4,
        1.0,
        0.9,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        1.75,
        1.1,
        0.8,
        0.1,
        1.0,
        0.9,
        1.0,
        1.0,
        1.0,
        0.6,
        0.95,
        1.0,
        2.9,
        1.0,
        1.65,
        1.15,
        0.6,
        1.5,
        1.0,
        1.85,
        1.65,
        1.6,
        2.1,
        1.0,
        0.4,
        0.6,
        1.0,
        0.5,
        1.25,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        1.05,
        1.1,
        0.8,
        1.0,
        1.0,
        1.0,
        1.6,
        1.4,
        1.45,
        1.75,
        1.0,
        1.0,
        0.8,
        0.6
    ),
    listOf(
        2.8,
        1.0,
        1.0,
        1.0,
        3.3,
        2.75,
        3.15,
        3.15,
        0.9,
        1.25,
        0.65,
        2.25,
        1.0,
        1.5,
        1.0,
        1.5,
        1.75,
        1.1,
        0.8,
        2.85,
        1.75,
        0.65,
        0.5,
        1.0,
        1.0,
        1.1,
        0.45,
        1.0,
        1.9,
        1.0,
        2.65,
        1.4,
        0.35,
        2.0,
        2.5,
        1.85,
        0.9,
        2.6,
        1.6,
        0.0,
        0.9,
        3.35,
        1.0,
        1.25,
        1.5,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        1.0,
        0.05,
        0.1,
        2.05,
        0.5,
        1.0,
        1.25,
        1.85,
        0.9,
        1.45,
        2.75,
        1.0,
        1.0,
        0.05,
        1.1
    )
)

/**
 * Rates passing the given cards by scoring the hand that would remain, then adjusting for the pass
 * direction and for low hearts being passed. It reads cards 0 to 2 directly, so at least three
 * cards are expected.
 */
fun HeartsPlayerAi.evaluatePass(cards: ArrayList<Card>, to: GamePlayer): Double {
    val currentCards = arrayListOf<Card>()
    currentCards.addAll(player.hand.cards)
    // Drops the passed cards and any already played cards, so evaluateHand sees only what would
    // stay in hand.
    currentCards.removeAll { it in cards || it in playedCards }
    val deal = AppState.instance.deal as HeartsGame
    var value = evaluateHand(this, currentCards)
    // Only the clockwise and anticlockwise directions change the score. A Queen of spades among
    // the three passed cards subtracts 1000 times weight 24 when clockwise and adds 1000 times
    // weight 25 when anticlockwise.
    when (deal.getPassDirection()) {
        PassDirection.Clockwise -> {
            if (
                (cards[0] as RankedCard).isQueenOfSpades() ||
                (cards[1] as RankedCard).isQueenOfSpades() ||
                (cards[2] as RankedCard).isQueenOfSpades()
            ) value -= 1000 * weights[playerIndex][24]
        }
        PassDirection.Anticlockwise -> {
            when {
                (cards[0] as RankedCard).isQueenOfSpades() ||
                (cards[1] as RankedCard).isQueenOfSpades() ||
                (cards[2] as RankedCard).isQueenOfSpades() ->
                    value += 1000 * weights[playerIndex][25]
                else -> { }
            }
        }
        else -> { }
    }
    // Each passed heart with order below 10 adds 100 times weight 26; for playerIndex 0 that
    // weight is -0.05, so each such heart costs 5.
    cards.forEach {
        if (it.suit == Card.Suit.Heart && it.order < 10) value += 100 * weights[playerIndex][26]
    }
    return value
}

/**
 * Gives each card an opponent might hold a likelihood of 1 divided by the number of opponents who
 * list it: a card shared by three opponents gets 1/3, and a card only one opponent can hold gets
 * 1.0. The list is stored in opponent.weights in the same order as remainingCards, which
 * queenTakenProba and winHandProbas rely on when indexing both lists together.
 */
private fun HeartsPlayerAi.updateOpponentProbas() {
    opponents.forEach { opponent ->
        val weights = arrayListOf<Double>()
        opponent.remainingCards.forEach {
            var weight = 1.0
            opponents.forEach { current ->
                if (opponent != current && it in current.remainingCards) {
                    weight++
                }
            }
            weights.add(1.0 / weight)
        }
        opponent.weights = weights
    }
}

/**
 * Estimates the chance that an opponent still to play drops the Queen of spades on this trick.
 * Returns 0.0 when the Queen is already in the trick or is the card being tried.
 */
fun HeartsPlayerAi.queenTakenProba(lastCards: ArrayList<Card>, trick: Card, playedIndex: ArrayList<Int>): Double {
    var cumulativeWinHandProbas = 0.0
    val referenceQueen = RankedCard(Card.Suit.Spade, Card.Rank.Queen)
    if (referenceQueen in lastCards || trick == referenceQueen) {
        return cumulativeWinHandProbas
    }
    // The led suit comes from the first trick card, or from the candidate itself when leading.
    val referenceSuit = if (lastCards.isEmpty()) trick.suit else lastCards.first().suit
    opponents.forEach { opponent ->
        val queenIndex = opponent.remainingCards.indexOf(referenceQueen)
        // Only opponents still to play who may hold the Queen count; queenIndex also selects that
        // opponent's likelihood in weights.
        if (opponent.playerIndex !in playedIndex && queenIndex >= 0) {
            val winHandProba = opponent.weights[queenIndex]
            if (referenceSuit == Card.Suit.Spade) {
                // On a spade lead the result returns at the first such opponent, adding only that
                // opponent's Queen likelihood.
                return cumulativeWinHandProbas + winHandProba
            } else {
                var cumulativeNoTakeProba = 0.0
                // Combines the likelihoods of holding a led-suit card as one minus the product of
                // misses: two cards at 0.5 give 0.5, then 0.5 + 0.5 × 0.5 = 0.75. A card whose
                // likelihood is exactly 1.0 sets the total to 1.0, and later terms add nothing to
                // it.
                opponent.remainingCards.indices.forEach { i ->
                    if (opponent.remainingCards[i].suit == referenceSuit) {
                        if (opponent.weights[i] == 1.0) {
                            cumulativeNoTakeProba = 1.0
                        } else cumulativeNoTakeProba += (1 - cumulativeNoTakeProba) * opponent.weights[i]
                    }
                }
                // The Queen counts only in proportion to the opponent not following: with 0.75
                // from above and a Queen likelihood of 0.5, an empty total grows by 0.25 × 0.5 =
                // 0.125. Each further opponent adds only to the share not yet covered, so the
                // total stays at most 1.
                cumulativeWinHandProbas += (1 - cumulativeWinHandProbas) * (1 - cumulativeNoTakeProba) * winHandProba
            }
        }
    }
    return cumulativeWinHandProbas
}

/**
 * Scores a hand from a base of 10000 using per-suit statistics, spade holdings and moon-shot
 * chance. Each term is scaled by the weights row of the ai's playerIndex.
 */
private fun evaluateHand(ai: HeartsPlayerAi, cards: ArrayList<Card>): Double {
    var value = 10000.0
    val hand = ArrayList<HeartsPlayerAi.HandSummary>()
    // One summary per suit, indexed by Suit.ordinal for the four suits.
    repeat(4) { hand.add(HeartsPlayerAi.HandSummary(0, false, false, false, false, false, false, 0)) }
    cards.forEach {
        val suitIndex = it.suit.ordinal
        hand[suitIndex].count++
        hand[suitIndex].nbPoints += it.order * it.order
        // For clubs the low-card flags are set by Three, Four and Five instead of Two, Three and
        // Four. The when stops at its first match, so each card sets at most one flag.
        when {
            it.suit != Card.Suit.Club && it.rank == Card.Rank.Two ||
            it.suit == Card.Suit.Club && it.rank == Card.Rank.Three -> hand[suitIndex].isTwo = true
            it.suit != Card.Suit.Club && it.rank == Card.Rank.Three ||
            it.suit == Card.Suit.Club && it.rank == Card.Rank.Four -> hand[suitIndex].isThree = true
            it.suit != Card.Suit.Club && it.rank == Card.Rank.Four ||
            it.suit == Card.Suit.Club && it.rank == Card.Rank.Five -> hand[suitIndex].isFour = true
            it.rank == Card.Rank.Queen -> hand[suitIndex].isQueen = true
            it.rank == Card.Rank.King -> hand[suitIndex].isKing = true
            it.rank == Card.Rank.One -> hand[suitIndex].isOne = true
        }
    }
    // Whether the Queen of spades stays in hand switches several of the terms below.
    val hasQueen = hand[Card.Suit.Spade.ordinal].isQueen
    (0..3).forEach {
        val suit = Card.Suit.values()[it]
        // A void suit adds 600 times weight 4 when holding the Queen. Without the Queen it adds
        // -300 times weight 5 for spades and 399 times weight 6 for other suits. The trailing else
        // belongs to this outer if, so only non-empty suits take the detailed branch.
        if (hand[it].count == 0) value += if (hasQueen) {
            600 * weights[ai.playerIndex][4]
        } else if (suit == Card.Suit.Spade) {
            -300 * weights[ai.playerIndex][5]
        } else {
            399 * weights[ai.playerIndex][6]
        }
        else {
            // Higher negative points per card in hand are cumulative penalty.
            val pointsPerCard = hand[it].nbPoints / hand[it].count
            // With the 244-point pair above, pointsPerCard is 122 and this subtracts 610 times
            // weight 7.
            value -= 5 * pointsPerCard * weights[ai.playerIndex][7]
            // At least one singleton is a good thing.
            if (hand[it].count == 1 && suit != Card.Suit.Spade) {
                // A non-spade singleton gets 200 times weight 8 with the Queen, otherwise 199
                // times weight 9.
                value += if (hasQueen) {
                    200 * weights[ai.playerIndex][8]
                } else 199 * weights[ai.playerIndex][9]
            }
            // Correct two.
            if (hand[it].isTwo) value += 300 * weights[ai.playerIndex][10]
            // Correct three.
            if (hand[it].isThree) {
                // A three adds its own bonus, plus a further one when the two is also held.
                value += 100 * weights[ai.playerIndex][11]
                if (hand[it].isTwo) value += 200 * weights[ai.playerIndex][12]
            }
            // Correct four.
            if (hand[it].isFour) {
                value += 20 * weights[ai.playerIndex][13]
                // A four adds more when both the two and the three are held than when only one of
                // them is.
                if (hand[it].isThree && hand[it].isTwo) value += 200 * weights[ai.playerIndex][14]
                else if (hand[it].isThree || hand[it].isTwo) value += 100 * weights[ai.playerIndex][15]
            }
            // Penalty on the mean points of non-spade suits shorter than six cards.
            if (hand[it].count < 6 && !(suit == Card.Suit.Spade)) {
                // The factor is 10 times weight 16 when holding the Queen in a non-heart suit or
                // lacking it in hearts, otherwise 20 times weight 17; it multiplies pointsPerCard.
                val dangerFactor = if (
                    hasQueen && suit != Card.Suit.Heart || !hasQueen && suit == Card.Suit.Heart
                ) {
                    10 * weights[ai.playerIndex][16]
                } else 20 * weights[ai.playerIndex][17]
                value -= dangerFactor * pointsPerCard
            }
            // Negative if higher cards only in several suits if not with Qs.
            if (!hasQueen && suit != Card.Suit.Heart && suit != Card.Suit.Spade && !hand[it].isTwo &&
                !hand[it].isThree && !hand[it].isFour && hand[it].count > 1) {
                // The penalty grows by 200 per card past the second: a three-card suit with none
                // of the low flags costs 250 times weight 18.
                value -= ((hand[it].count - 2) * 200 + 50) * weights[ai.playerIndex][18]
            }
        }
    }

    // Spades are more important
    if (hasQueen) {
        // With the Queen, each spade beyond four adds 100 times weight 19. With fewer than five,
        // each spade short of four costs 500 times weight 38, so exactly four spades adds nothing.
        if (hand[Card.Suit.Spade.ordinal].count >= 5) {
            value += (hand[Card.Suit.Spade.ordinal].count - 4) * 100 * weights[ai.playerIndex][19]
        } else { // Fewer than five spades with the Queen.
            value -= (4 - hand[Card.Suit.Spade.ordinal].count) * 500 * weights[ai.playerIndex][38]
        }
    } else {
        // Fewer than five spades without the Queen.
        if (hand[Card.Suit.Spade.ordinal].count < 5) {
            // Penalty when holding the Ace of spades.
            value -= 500 * (5 - hand[Card.Suit.Spade.ordinal].count) * (if (
                hand[Card.Suit.Spade.ordinal].isOne
            ) 1 else 0) * weights[ai.playerIndex][20]
            // Penalty when holding the King of spades.
            value -= 500 * (5 - hand[Card.Suit.Spade.ordinal].count) * (if (
                hand[Card.Suit.Spade.ordinal].isKing
            ) 1 else 0) * weights[ai.playerIndex][21]
        }
        // Fewer than four spades.
        if (hand[Card.Suit.Spade.ordinal].count < 4) {
            // Each spade short of four costs 150 times weight 22, on top of the Ace and King
            // penalties above, which use 500 per spade short of five. For example, three spades
            // with the Ace cost 1000 times weight 20 there and 150 times weight 22 here.
            value -= 150 * (4 - hand[Card.Suit.Spade.ordinal].count) * weights[ai.playerIndex][22]
        }
    }

    // Evaluate Moon shot chances.
    val shootMoonChance = ai.moonShotProba(cards)
    // Only a moon-shot chance above 0.9 counts, and it is squared: 0.95 gives 4000 × 0.9025 = 3610
    // times weight 23.
    value += if (shootMoonChance > 0.9) 4000 * (shootMoonChance * shootMoonChance) * weights[ai.playerIndex][23] else 0.0
    return value
}

/**
 * Scores the hand left after a candidate is played, from a base of 10000. Each held card is
 * compared with the pending cards of its suit, and terms for the Queen of spades and spade length
 * are added. scorePlay passes in the Queen flags and its own win chance for this trick.
 */
private fun evaluateFollowUp(
    ai: HeartsPlayerAi,
    cards: ArrayList<Card>,
    hasQueen: Boolean,
    queen: Boolean,
    nbAfter: Int,
    winProba: Double
): Double {
    var value = 10000.0
    var higherOpponent = 0
    val currentHand = ArrayList<HeartsPlayerAi.RemainingInfo>()
    repeat(4) { currentHand.add(HeartsPlayerAi.RemainingInfo(0, 0, 0, 0, 0)) }
    // For each held card, every pending card of the same suit counts as above or under it. These
    // counts accumulate over all held cards of the suit.
    cards.forEach {
        val suitIndex = it.suit.ordinal
        currentHand[suitIndex].count++
        ai.pendingCards.forEach { card ->
            if (card.suit == it.suit) {
                if (card.order > it.order) {
                    currentHand[suitIndex].nbAbove++
                } else {
                    currentHand[suitIndex].nbUnder++
                }
            }
        }
        // max grows while no pending card has yet been above any held card of the suit; otherwise
        // min grows while none has been under. Both tests read the running totals, so the order of
        // cards affects them.
        if (currentHand[suitIndex].nbAbove == 0) {
            currentHand[suitIndex].max++
        } else if (currentHand[suitIndex].nbUnder == 0) {
            currentHand[suitIndex].min++
        }
    }
    val spades = currentHand[Card.Suit.Spade.ordinal]
    (0..3).forEach { i ->
        val suitInfo = currentHand[i]
        val suit = Card.Suit.values()[i]
        // Being higher than others by a lead or forced lead is better.
        value = value + (suitInfo.nbAbove * 20 * weights[ai.playerIndex][51] -
            suitInfo.nbUnder * 10 * weights[ai.playerIndex][52]) +
            currentHand[i].min * 100 * weights[ai.playerIndex][53]
        // Each suit then gets either a bonus from min, when the above count per held card exceeds
        // nbAfter, or a penalty scaled by winProba.
        value += if (suitInfo.count > 0 && suitInfo.nbAbove / suitInfo.count > nbAfter) {
            currentHand[i].min * 100 * weights[ai.playerIndex][54]
        } else {
            -200 * winProba * weights[ai.playerIndex][55]
        }
        // Losing with a lower card if it was not a Queen (fall, follow or discard) is slightly better.
        if (queen && !hasQueen && currentHand[i].min == 0)
            // When the Queen is still out and not held, suits with min at zero lose 100 per lower
            // pending comparison.
            value -= 100 * currentHand[i].nbUnder * weights[ai.playerIndex][56]
        // Voids add a bonus with or without the Queen; with the Queen, spades instead gain per
        // higher pending spade comparison.
        if (hasQueen) {
            if (suit == Card.Suit.Spade) value += 20 * suitInfo.nbAbove * weights[ai.playerIndex][57]
            else if (suitInfo.count == 0) value += 500 * weights[ai.playerIndex][58]
        } else if (suitInfo.count == 0) value += 500 * weights[ai.playerIndex][59]
        // higherOpponent counts held suits that have higher pending cards and either no lower ones
        // or some min cards; it feeds the long-spade term below.
        if (suitInfo.count > 0 && (suitInfo.nbUnder == 0 || suitInfo.min > 0) && suitInfo.nbAbove > 0) higherOpponent++
    }
    if (hasQueen) {
        // Spade length matters when holding the Queen.
        value = if (spades.count >= 5) {
            value - 600 * weights[ai.playerIndex][60] +
                higherOpponent * 20 * (spades.count - 4) * weights[ai.playerIndex][61]
        } else {
            // Short spades with the Queen cost at least 600 times weight 62: two spades give 2 ×
            // 400 + 200 = 1000, and four spades fall back to 600.
            value - max(600, (4 - spades.count) * 400 + 200) * weights[ai.playerIndex][62]
        }
        // Having Ace, and King are nicer when having a Queen
        var nbHighSpades = 0
        if (cards.contains(RankedCard(Card.Suit.Spade, Card.Rank.One))) {
            ++nbHighSpades
        }
        if (cards.contains(RankedCard(Card.Suit.Spade, Card.Rank.King))) {
            ++nbHighSpades
        }
        // Each of the Ace and King of spades adds 200 times weight 63 alongside the Queen.
        value += 200 * nbHighSpades * weights[ai.playerIndex][63]
    } else if (queen) {
        if (spades.count < 6) {
            var nbHighSpades = 0
            if (cards.contains(RankedCard(Card.Suit.Spade, Card.Rank.One))) {
                ++nbHighSpades
            }
            if (cards.contains(RankedCard(Card.Suit.Spade, Card.Rank.King))) {
                ++nbHighSpades
            }
            // Without the Queen, while it is still out, each of the Ace and King of spades costs
            // 500 per spade short of six: the Ace alone among four spades costs 1000 times weight
            // 64.
            value -= 500 * nbHighSpades * (6 - spades.count) * weights[ai.playerIndex][64]
        }
    }
    return value
}

/**
 * Scores one playable card for the current trick; playTurn plays the highest. Following and
 * leading take separate branches, and following the led suit returns early.
 */
fun HeartsPlayerAi.scorePlay(lastCards: ArrayList<Card>, trick: Card): Double {
    val remainingCards = arrayListOf<Card>()
    remainingCards.addAll(player.hand.cards)
    // remainingCards is the hand as it would be after this card.
    remainingCards.removeAll { it == trick }
    // queen means the Queen of spades is among pendingCards; hasQueen means it stays in this hand.
    val queen = pendingCards.contains(RankedCard(Card.Suit.Spade, Card.Rank.Queen))
    val hasQueen = remainingCards.contains(RankedCard(Card.Suit.Spade, Card.Rank.Queen))
    // Seats of the players who already played in this trick.
    val myIndex = player.seatIndex
    val playedIndex = arrayListOf<Int>()
    lastCards.indices.forEach {
        // Seats are counted back from this seat: at seat 1 with two cards played, indices 0 and 1
        // map to seats 3 and 0.
        playedIndex.add((myIndex + 4 - (lastCards.size - it)) % 4)
    }
    val nbAfter = 3 - lastCards.size
    // A value of -1 is treated below as no moon shooter.
    val moonShooter = findMoonShooter()
    // Final decision depends on winning or losing.
    var newScore = 1000.0
    var suitRatio = 1.0
    var reference = if (lastCards.isEmpty()) trick else lastCards.first()
    // A trick led by the two of clubs skips the Queen estimate, leaving queenTakenProba at 0.
    val hasClubTwo = (reference as RankedCard).isTwoOfClubs()
    val winProba = winHandProbas(lastCards, trick, playedIndex)
    val queenTakenProba = if (hasClubTwo) 0.0 else queenTakenProba(lastCards, trick, playedIndex)
    val points = countPenaltyPoints(lastCards).toDouble()
    val myPoints = countPenaltyPoints(arrayListOf(trick)).toDouble()
    // qProba, the Queen chance times 13, is used only in the follow-suit penalty for later
    // players.
    val qProba = queenTakenProba * 13
    // Penalty points still to be played, capped at 15.
    val pointsAtRisk = minOf(
        15,
        countPenaltyPoints(pendingCards)
    )
    // Compute how much players want to give points.
    val wantToGivePoints = pointsToGive()
    // Rating deeper after selection.
    val winProbaDeep = winTrickProba(points, myPoints, winProba, remainingCards)
    val deepThought = evaluateFollowUp(this, remainingCards, hasQueen, queen, nbAfter, winProba[myIndex])

    // Rating before playing to compare positions.
    var nbLower = 0
    var nbHigher = 0
    // nbHigher and nbLower count pending cards of the candidate's suit above and below it; an
    // nbHigher of 0 means the candidate is the highest still out.
    pendingCards.forEach {
        if (it.suit == trick.suit) {
            if (it.order > trick.order) nbHigher++
            else nbLower++
        }
    }
    // Following other players.
    if (lastCards.isNotEmpty()) {
        // When taking the trick looks promising, a weak follow-up hand scores higher through 10000
        // - deepThought; otherwise a strong follow-up hand does.
        newScore = if (winProbaDeep > 0.5) {
            1000 + 0.3 * (10000 - deepThought) * winProbaDeep * weights[playerIndex][27]
        } else 1000 + 0.3 * deepThought * weights[playerIndex][28]
        // Following the led suit, unless the lead was the two of clubs.
        if (lastCards.first().suit == trick.suit && !(lastCards.first() as RankedCard).isTwoOfClubs()) {
            // Play smartly if other players may be more powerful.
            if (moonShooter != -1) {
                // If both the moon shooter and this seat might take the trick, a flat bonus is
                // reduced by the points already in it. Otherwise, if the shooter can win and this
                // hand is long in the suit, higher cards score lower.
                if (winProba[moonShooter] > 0.0 && winProba[myIndex] > 0.0) {
                    newScore += 500 * weights[playerIndex][32] - 100 * points * weights[playerIndex][33]
                } else if (winProba[moonShooter] > 0.0 && RankedCard.countSuit(remainingCards, trick.suit) >
                    (nbLower + nbHigher) / 2) {
                    newScore -= 10.0 * trick.order * weights[playerIndex][34]
                }
                // Special case if I could get heart tricks in any case.
                if (winProba[moonShooter] > 0.0 && trick.suit == Card.Suit.Heart) {
                    var higherHeart = true
                    remainingCards.forEach {
                        if (it.suit == Card.Suit.Heart && it.order > trick.order) higherHeart = false
                    }
                    // When the shooter may win and no held heart is above this one, the score
                    // drops by 500.
                    if (higherHeart) newScore -= 500
                }
                // Tricks worth under 5 points in total lose 5000 times the shooter's win chance.
                if (points + myPoints < 5) newScore -= 5000 * winProba[moonShooter]
                newScore -= 200 * winProba[moonShooter] * weights[playerIndex][35]
                newScore -= 200 * (points + myPoints) * winProba[myIndex] * weights[playerIndex][36]
            } else if (winProbaDeep < 0.5) {
                // Without a shooter and with a moon shot unlikely, any chance of this seat winning
                // costs 400 per point at stake. With no chance, points likely to go to players
                // favored by pointsToGive add to the score.
                if (winProba[myIndex] > 0.0) {
                    newScore -= 400 * (points + myPoints) * winProba[myIndex] * weights[playerIndex][37]
                } else repeat(4) {
                    newScore += 100 * (points + myPoints) * winProba[it] * wantToGivePoints[it] * weights[playerIndex][39]
                }
            }
            // Only interesting if there are remaining players and if we would lose.
            if (nbAfter > 0 && winProbaDeep < 0.5) {
                // Play smartly if trick would win relative to the Queen.
                if (!hasQueen && queen &&
                    trick.suit == Card.Suit.Spade && (trick.rank == Card.Rank.One || trick.rank == Card.Rank.King)) {
                    // Dangerous if we know there is a protected Queen.
                    newScore -= 5000.0 * nbAfter * weights[playerIndex][40]
                }
                // The Queen penalty applies to non-spade follows and to spades above order 10,
                // scaled by the number of players still to play.
                if (trick.suit != Card.Suit.Spade || trick.order > 10) {
                    newScore -= qProba * 50 * winProba[myIndex] * nbAfter * weights[playerIndex][41]
                }
            }
            // A follow in the led suit ends here; the rules below apply only to off-suit plays or
            // a two-of-clubs lead.
            return newScore
        } else if (winProbaDeep > 0.5 && myPoints > 0) {
            // Reached when winProbaDeep is above 0.5 and the card itself carries points; each
            // seat's win chance times its give weight lowers the score.
            repeat(4) { newScore -= 10 * winProba[it] * wantToGivePoints[it] * weights[playerIndex][29] }
        } else {
            // Otherwise the card's own points, weighted by who is likely to take them and how much
            // each seat should get them, raise the score; a pointless card adds nothing.
            repeat(4) { newScore += 10 * myPoints * winProba[it] * wantToGivePoints[it] * weights[playerIndex][30] }
        }
        // Against a moon shooter, a heart is rewarded by its order unless the shooter surely wins.
        // In that case a heart with no higher one left in hand is penalized more, and more again
        // when no pending heart is above it.
        if (moonShooter != -1 && trick.suit == Card.Suit.Heart) {
            // If I need all heart, I like high hearts.
            if (winProba[moonShooter] != 1.0) newScore += 500 + 100.0 * (trick.order + 1)
            else {
                var highestHeart = true
                remainingCards.forEach {
                    if (it.suit == Card.Suit.Heart && it.order > trick.order) highestHeart = false
                }
                if (highestHeart) {
                    newScore -= 400 * winProba[moonShooter]
                    if (nbHigher == 0) newScore -= 200 * winProba[moonShooter]
                } else newScore -= 100 * winProba[moonShooter]
                newScore += 300 * (1.0 - winProba[moonShooter])
            }
        }
        // Penalize the lowest remaining card of the suit.
        if (nbLower == 0) newScore -= 300 * weights[playerIndex][31]
        // Leading the trick.
    } else {
        // When leading, suitRatio is the number of held cards of the suit over the pending ones;
        // with none pending it stays 1.0.
        if (nbLower + nbHigher != 0) {
            // If I lead.
            suitRatio = RankedCard.countSuit(remainingCards, trick.suit).toDouble() / (nbLower + nbHigher)
        }
        // This branch applies when a moon shot looks unlikely.
        if (winProbaDeep < 0.5) {
            // Try to eliminate low cards as often as possible.
            repeat(trick.order) {
                // Each lower order of the suit still pending costs pointsAtRisk times suitRatio: a
                // lead of order 5 with three lower cards out and 15 points at risk costs 45 at a
                // ratio of 1.0.
                val otherCard = RankedCard.cardOfOrder(it, trick.suit)
                if (otherCard in pendingCards) newScore -= pointsAtRisk * suitRatio
            }
            // A lead that no pending card can beat costs 10000 times weight 42.
            if (nbHigher == 0) newScore -= 10000 * weights[playerIndex][42]
            if (queen && trick.suit != Card.Suit.Spade)
                // While the Queen is out, a non-spade lead costs more the fewer pending cards its
                // suit has, plus a term for this seat winning while the Queen drops.
                newScore = newScore - (12 - RankedCard.countSuit(pendingCards, trick.suit)) * 50.0 * weights[playerIndex][43] -
                            winProba[myIndex] * 200 * queenTakenProba * weights[playerIndex][44]
            // Leading spades while the Queen is still out.
            if (queen && trick.suit == Card.Suit.Spade) {
                // Leading the Ace or King of spades costs 5000 times weight 45. A lower spade
                // costs 1000 times weight 46 only when the Ace or King stays in hand and fewer
                // than half as many spades are held as are pending.
                if (trick.rank == Card.Rank.One || trick.rank == Card.Rank.King) {
                    newScore -= 5000 * weights[playerIndex][45]
                } else if (remainingCards.contains(RankedCard(Card.Suit.Spade, Card.Rank.One)) ||
                    remainingCards.contains(RankedCard(Card.Suit.Spade, Card.Rank.King))) {
                    if (RankedCard.countSuit(remainingCards, Card.Suit.Spade) <
                        RankedCard.countSuit(pendingCards, Card.Suit.Spade) / 2) {
                        newScore -= 1000 * weights[playerIndex][46]
                    }
                }
            }
            // Leading spades while holding the Queen.
            if (hasQueen && trick.suit == Card.Suit.Spade) {
                // Holding the Queen, leading spades costs when fewer spades are held than are
                // pending, and otherwise earns a bonus.
                if (RankedCard.countSuit(remainingCards, Card.Suit.Spade) < RankedCard.countSuit(pendingCards, Card.Suit.Spade)) {
                    newScore -= 500 * weights[playerIndex][47]
                } else {
                    newScore += 200 * weights[playerIndex][48]
                }
            }
            // Leading a Queen.
            if (trick.rank == Card.Rank.Queen && winProba[myIndex] != 0.0) newScore -= 1000 * weights[playerIndex][49]
        } else {
            // When a moon shot looks likely, the score follows this seat's win chance, minus each
            // other seat's chance scaled by suitRatio.
            newScore = winProba[myIndex] * 100 * weights[playerIndex][50] + 1000.0
            repeat(4) { if (it != myIndex) newScore -= winProba[it] * suitRatio }

        }
    }
    return newScore
}

/**
 * Compute how much a player wants to give his points to someone else.
 * Return for each index, a value Between 0.0 (does not want) and 1.0 (really want)
 */
fun HeartsPlayerAi.pointsToGive(): ArrayList<Double> {
    // Totals are roundScore plus gameScore; leadingScore counts the other players whose total is
    // below this player's.
    val toGive = arrayListOf(0.0, 0.0, 0.0 ,0.0)
    var leadingScore = 0
    val ongoingScore = player.roundScore + player.gameScore
    val players = AppState.instance.deal.players
    players.forEach {
        if (it.seatIndex != player.seatIndex) {
            val otherScore = it.roundScore + it.gameScore
            if (otherScore < ongoingScore) leadingScore++
        }
    }
    // lowerScore counts the players, this one included in the scan, whose total is below the
    // current player's.
    players.forEach {
        val currentScore = it.roundScore + it.gameScore
        var lowerScore = 0
        players.forEach {
            if (it.roundScore + it.gameScore < currentScore) {
                lowerScore++
            }
        }
        // If we lead all players, we would like to give all penalties.
        if (leadingScore == 0) {
            // If no one has a lower total than this player, each player gets 0.4 + 0.2 per player
            // not below them, capped at 1: a lowerScore of 0 gives 1.0, and 3 gives 0.6.
            toGive[it.seatIndex] = minOf(1.0, 0.4 + 0.2 * (4 - lowerScore))
        } else if (lowerScore == leadingScore - 1 || lowerScore == leadingScore) {
            // Otherwise players whose lowerScore equals leadingScore or one less get 1.0, and the
            // rest get 0.2 + 0.2 × (4 - lowerScore).
            toGive[it.seatIndex] = 1.0
        } else toGive[it.seatIndex] =  0.2 + 0.2 * (4 - lowerScore)
    }
    return toGive
}

/**
 * Estimate the probability of winning the hand. Return a list of probability for each indexed player in the round.
 */
fun HeartsPlayerAi.winHandProbas(
    lastCards: ArrayList<Card>,
    trick: Card,
    playedIndex: ArrayList<Int>
): ArrayList<Double> {
    // The boss is the highest card of the led suit so far; the candidate replaces it if it follows
    // suit and is higher.
    var currentBoss : Card = if (lastCards.isEmpty()) trick else lastCards.first()
    lastCards.forEach {
        if (it.suit == currentBoss.suit && it.order > currentBoss.order) currentBoss = it
    }
    if (trick.suit == currentBoss.suit && trick.order > currentBoss.order) {
        currentBoss = trick
    }
    val winProba = arrayListOf(0.0, 0.0, 0.0, 0.0)
    playedIndex.indices.forEach {
        val card = lastCards[it]
        // Players who already played get 1.0 only if their card is the boss, and 0.0 otherwise.
        winProba[playedIndex[it]] = if (card == currentBoss) 1.0 else 0.0
    }
    // Evaluate trick to me.
    winProba[player.seatIndex] = if (trick == currentBoss) 1.0 else 0.0
    // With fewer than three cards already down, the opponents still to play are estimated from
    // their remaining cards.
    if (playedIndex.size < 3) {
        var totalProba = 0.0
        var trickProbaSum = 0.0
        opponents.forEach { opponent ->
            // Only opponents who have not played yet.
            if (opponent.playerIndex !in playedIndex) {
                var upperWinTheHandProba = 0.0
                var lowerWinTheHandProba = 0.0
                opponent.remainingCards.indices.forEach {
                    val card = opponent.remainingCards[it]
                    if (card.suit == currentBoss.suit) {
                        // Card higher than the current boss.
                        if (card.order > currentBoss.order) {
                            // Uses the same accumulation as queenTakenProba: each possible card
                            // raises the chance by its weight times the share still missing.
                            upperWinTheHandProba += (1.0 - upperWinTheHandProba) * opponent.weights[it]
                        } else {
                            lowerWinTheHandProba += (1.0 - lowerWinTheHandProba) * opponent.weights[it]
                        }
                    }
                }
                // An opponent with only higher cards of the suit surely wins; one that may also
                // hold lower cards wins with upper × (1 - lower). Without higher cards the chance
                // stays 0.
                if (upperWinTheHandProba > 0.0) {
                    // Opponent certainly wins.
                    if (lowerWinTheHandProba == 0.0) winProba[opponent.playerIndex] = 1.0
                    else {
                        // We should consider if player tries to win or takes it or both.
                        // Then evaluation considers that he tries to play it and once he lose he does not play lower.
                        winProba[opponent.playerIndex] = upperWinTheHandProba * (1.0 - lowerWinTheHandProba)
                    }
                }
                ++totalProba
                trickProbaSum += winProba[opponent.playerIndex]
            }
        }
        // Normalize to total 1.
        repeat(4) {
            // Seats already fixed are scaled by 1 minus the average later-opponent chance, and
            // later opponents are divided by their count. With two opponents at 0.5 and 0, a
            // current boss at 1.0 becomes 0.75, and the opponents become 0.25 and 0.
            if (it in playedIndex || it == player.seatIndex) {
                winProba[it] *= 1.0 - trickProbaSum / totalProba
            } else winProba[it] /= totalProba
        }
    }
    return winProba
}

/**
 * Estimates how likely this player is to keep taking every point; scorePlay uses it as
 * winProbaDeep. The result is clamped to the range 0 to 1.
 */
fun HeartsPlayerAi.winTrickProba(
    points: Double, myPoints: Double, winHandProba: ArrayList<Double>, myCards: ArrayList<Card>
): Double {
    // If someone else has points, no way to win.
    val myIndex = player.seatIndex
    AppState.instance.deal.players.forEach {
        // Any other player with round points ends the estimate at 0.0.
        if (it.roundScore > 0 && it.seatIndex != myIndex) return 0.0
    }
    // With points on the table this needs a win chance of at least 0.6; a pointless trick starts
    // at 1.0.
    var winTrickProba = if (points + myPoints > 0) {
        if (winHandProba[myIndex] < 0.6) 0.0 else winHandProba[myIndex]
    } else 1.0
    // Evaluate how risky could be each Heart compared to others.
    // Let's start with highest heart against unknown remaining.
    val myHearts = RankedCard.countSuit(myCards, Card.Suit.Heart)
    if (myHearts >= 0) {
        val hearts = RankedCard.countSuit(pendingCards, Card.Suit.Heart)
        var nbWinHearts = 0 // Total number of certainly winning heart tricks
        var minHeart = 0
        var nbBeatableHearts = 0 // Number of my hearts that can still be overtaken
        // Hearts in hand split into sure winners, with no higher pending heart, and beatable ones;
        // minHeart keeps the fewest higher pending hearts among the beatable ones.
        myCards.forEach { myCard ->
            if (myCard.suit == Card.Suit.Heart) {
                var nbHigherHeart = 0 // Number of higher cards in unknown cards
                pendingCards.forEach {
                    if (it.suit == Card.Suit.Heart && it.order > myCard.order) ++nbHigherHeart
                }
                if (nbHigherHeart == 0) ++nbWinHearts
                else {
                    ++nbBeatableHearts
                    if (minHeart == 0 || nbHigherHeart < minHeart) minHeart = nbHigherHeart
                }
            }
        }
        // No hope in general.
        if (nbWinHearts < hearts * 0.5) winTrickProba = 0.0
        else if (nbWinHearts < hearts) {
            // Evaluate best scheme while pretending others are not tricking.
            if (nbWinHearts < hearts) winTrickProba *= 1.0 / (minHeart + 1)
            // For example, three pending hearts, two sure winners and one beatable heart with one
            // higher heart out give 2, which is not below 1.5, so the start value is halved twice
            // to a quarter.
            winTrickProba *= 1.0 / (nbBeatableHearts + 1)
        }
    }
    return max(0.0, min(winTrickProba, 1.0))
}

/**
 * Returns a moon-shot score that starts at 1.0. It is 0.0 when the held hearts are not the top
 * ones, and it can drop below zero.
 */
fun HeartsPlayerAi.moonShotProba(cards: ArrayList<Card>): Double {
    val subHand = arrayListOf<Int>()
    for (i in 0 until 4) {
        subHand.add(RankedCard.countSuit(cards, Card.Suit.values()[i]))
    }
    val hearts = subHand[Card.Suit.Heart.ordinal]
    // Holding n hearts requires the hearts of orders 12 down to 13 - n, up to four of them; a hand
    // with no hearts skips the check.
    for (i in 0 until minOf(4, hearts)) {
        if (cards.contains(RankedCard.cardOfOrder(12 - i, Card.Suit.Heart))) continue
        return 0.0
    }
    // Each of the three non-heart suits has one Ace, King and Queen; each one held lowers its
    // missing count.
    var missingAces = 3
    var missingKings = 3
    var missingQueens = 3
    var highTaker = 0
    cards.forEach {
        // Only true issues are high cards and short suits.
        if (it.suit != Card.Suit.Heart) {
            // Non-heart cards whose rank ordinal is below 6, in a suit shorter than six cards, set
            // highTaker to 1.
            if (it.rank == Card.Rank.One) --missingAces
            else if (it.rank == Card.Rank.King) --missingKings
            else if (it.rank == Card.Rank.Queen) --missingQueens
            else if (it.rank.ordinal < 6 && subHand[it.suit.ordinal] < 6) highTaker = 1
        }
    }
    // Example with row 0: two Aces, three Kings and three Queens missing, plus highTaker, give 1 -
    // 0.672 - 0.3 - 0.24 - 0.01 = -0.222.
    return ( 1.0
        - missingAces * weights[playerIndex][0] * 0.12
        - missingKings * weights[playerIndex][1] * 0.1
        - missingQueens * weights[playerIndex][2] * 0.08
        - highTaker * weights[playerIndex][3] * 0.01
    )
}

/**
 * Plays this player's card: reads the trick from the deal, refreshes the opponent likelihoods,
 * scores each playable card and sends a Play event.
 */
fun HeartsPlayerAi.playTurn() {
    val game = AppState.instance.deal as HeartsGame
    val currentTrick = arrayListOf<Card>()
    currentTrick.addAll(game.currentTrick)
    val cardsAvailable = getPlayableCards(currentTrick, game.isFirstPlayPending, game.isHeartsBroken)
    // Refreshed before any scoring, because scorePlay's probability helpers index opponent.weights
    // by remainingCards position.
    updateOpponentProbas()
    // When no card is playable, no event is sent.
    if (cardsAvailable.size == 0) return
    var bestIndex = 0
    // A single playable card is sent without scoring.
    if (cardsAvailable.size > 1) {
        // Scores at or below -100000 never replace bestIndex, so index 0 is kept in that case.
        var bestScoring = -100000.0
        cardsAvailable.forEachIndexed { index, card ->
            val candidateValue = scorePlay(currentTrick, card)
            // Each later candidate with an equal score replaces the current best on a coin flip.
            if (candidateValue > bestScoring || (candidateValue == bestScoring &&
                    Random.nextBoolean()))  {
                bestScoring = candidateValue
                bestIndex = index
            }
        }
    }
    game.processEvent(GameEvent(ActionType.Play, player.seatIndex, cards = arrayListOf(cardsAvailable[bestIndex])))
}
