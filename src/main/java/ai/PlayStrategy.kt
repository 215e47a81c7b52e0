package ai

import engine.ActionType
import game.AppState
import engine.GameEvent
import model.Card
import kotlin.random.Random

object PlayStrategy {

// ─────────────────────────────────────────────────────────────────────────────
// estimateRemaining — scores the cards left in the player's hand once the given
// cards and the cards already played are taken out.
// ─────────────────────────────────────────────────────────────────────────────
fun estimateRemaining(ai: HeartsPlayerAi, cards: ArrayList<Card>, to: GamePlayer): Double {
    val unplayed = ArrayList<Card>()
    // Start with the player's hand
    unplayed.addAll(ai.player.hand.cards)
    // Remove the given cards and the cards already played
    unplayed.removeAll { cards.contains(it) || ai.playedCards.contains(it) }
    // Uses the penalty variant, not scoreHand. With no cards left the result is exactly 10000:
    // three empty side suits add 900, empty spades take 300 and having fewer than four spades
    // takes 600.
    return scoreHandPenalties(unplayed)
}

// ─────────────────────────────────────────────────────────────────────────────
// scoreHand — hand quality score by suit: counts, low cards, voids, singletons
// and the high spades.
// ─────────────────────────────────────────────────────────────────────────────
fun scoreHand(ai: HeartsPlayerAi, cards: ArrayList<Card>): Double {
    // Suits are indexed by ordinal and looped as 0..3, so Card.Suit must have exactly four values.
    val summaries = ArrayList<HeartsPlayerAi.HandSummary>()
    for (idx in 0..3) {
        summaries.add(HeartsPlayerAi.HandSummary(0, false, false, false, false, false, false, 0))
    }

    for (card in cards) {
        val si = card.color.ordinal
        // nbPoints sums the squared order, so high cards weigh heavily; orders 0 and 12 give 144,
        // which averages to 72.
        summaries[si].count++
        summaries[si].nbPoints += card.order * card.order

        // The else-if chain sets at most one flag per card. In clubs the low-card flags move up
        // one rank, so the Two of Clubs sets none.
        if (card.color != Card.Suit.Club && card.value == Card.Rank.Two ||
            card.color == Card.Suit.Club && card.value == Card.Rank.Three
        ) {
            summaries[si].two = true
        } else if (card.color != Card.Suit.Club && card.value == Card.Rank.Three ||
            card.color == Card.Suit.Club && card.value == Card.Rank.Four
        ) {
            summaries[si].three = true
        } else if (card.color != Card.Suit.Club && card.value == Card.Rank.Four ||
            card.color == Card.Suit.Club && card.value == Card.Rank.Five
        ) {
            summaries[si].four = true
        } else if (card.value == Card.Rank.Queen) {
            summaries[si].queen = true
        } else if (card.value == Card.Rank.King) {
            summaries[si].king = true
        } else if (card.value == Card.Rank.One) {
            summaries[si].one = true
        }
    }

    // This is the spade summary; the Queen check reads its queen flag.
    val spadeSummary = summaries[Card.Suit.Spade.ordinal]
    val hasQueenOfSpade = spadeSummary.queen
    var score = 10000

    for (si in 0..3) {
        val summary = summaries[si]
        val suit = Card.Suit.values()[si]

        if (summary.count == 0) {
            score += 500
        } else {
            // Integer division drops the remainder of the average before it is multiplied by 5.
            score -= (summaries[si].nbPoints / summary.count) * 5
            if (summary.count == 1 && suit != Card.Suit.Spade) score += 100
            // Low-card bonuses stack: Two, Three and Four together give 300 + 300 + 220 = 820.
            if (summary.two) score += 300
            if (summary.three) {
                score += 100
                if (summary.two) score += 200
            }
            if (summary.four) {
                score += 20
                if (summary.three && summary.two) score += 200
                else if (summary.three || summary.two) score += 100
            }
        }
    }

    // With the Queen of Spades, each spade past four adds 100 and each spade short of four costs
    // 500, so two spades cost 1000.
    if (hasQueenOfSpade) {
        if (spadeSummary.count >= 5) {
            score += (spadeSummary.count - 4) * 100
        } else {
            score -= (4 - spadeSummary.count) * 500
        }
    } else if (spadeSummary.count < 5) {
        // Without the Queen and under five spades, the One and the King each cost 500 per spade
        // below five; the One with three spades costs 1000.
        score -= (if (spadeSummary.one) 500 else 0) * (5 - spadeSummary.count)
        score -= (if (spadeSummary.king) 500 else 0) * (5 - spadeSummary.count)
    }

    return score.toDouble()
}

// ─────────────────────────────────────────────────────────────────────────────
// scoreHandPenalties — variant of scoreHand that also weighs voids by suit,
// high cards outside spades and a short spade suit.
// ─────────────────────────────────────────────────────────────────────────────
private fun scoreHandPenalties(cards: ArrayList<Card>): Double {
    val summaries = ArrayList<HeartsPlayerAi.HandSummary>()
    for (idx in 0..3) {
        summaries.add(HeartsPlayerAi.HandSummary(0, false, false, false, false, false, false, 0))
    }

    for (card in cards) {
        val si = card.color.ordinal
        summaries[si].count++
        summaries[si].nbPoints += card.order * card.order

        if (card.color != Card.Suit.Club && card.value == Card.Rank.Two ||
            card.color == Card.Suit.Club && card.value == Card.Rank.Three
        ) {
            summaries[si].two = true
        } else if (card.color != Card.Suit.Club && card.value == Card.Rank.Three ||
            card.color == Card.Suit.Club && card.value == Card.Rank.Four
        ) {
            summaries[si].three = true
        } else if (card.color != Card.Suit.Club && card.value == Card.Rank.Four ||
            card.color == Card.Suit.Club && card.value == Card.Rank.Five
        ) {
            summaries[si].four = true
        } else if (card.value == Card.Rank.Queen) {
            summaries[si].queen = true
        } else if (card.value == Card.Rank.King) {
            summaries[si].king = true
        } else if (card.value == Card.Rank.One) {
            summaries[si].one = true
        }
    }

    val spadeSummary = summaries[Card.Suit.Spade.ordinal]
    val hasQueenOfSpades = spadeSummary.queen
    var score = 10000

    for (si in 0..3) {
        val summary = summaries[si]
        val suit = Card.Suit.values()[si]

        // hasQueenOfSpades implies at least one spade, so an empty spade suit always takes the
        // -300 branch.
        if (summary.count == 0) {
            // A void in spades is bad unless we hold the Queen of Spades
            score += if (hasQueenOfSpades) 400 else if (suit == Card.Suit.Spade) -300 else 300
        } else {
            // avgPoints is charged 5 times here and 10 or 20 times more below for short side
            // suits, up to 25 times in all.
            val avgPoints = summaries[si].nbPoints / summary.count
            score -= avgPoints * 5

            if (summary.count == 1 && suit != Card.Suit.Spade) score += 200

            if (summary.two)   score += 300
            if (summary.three) {
                score += 100
                if (summary.two) score += 200
            }
            if (summary.four)  {
                score += 20
                if (summary.three && summary.two) score += 200
                else if (summary.three || summary.two) score += 100
            }

            // Short non-spade suits with high cards
            if (summary.count < 6 && suit != Card.Suit.Spade) {
                // The lighter 10x rate applies to hearts without the Queen and to non-heart side
                // suits with it; otherwise 20x.
                if ((!hasQueenOfSpades && suit == Card.Suit.Heart) ||
                    (hasQueenOfSpades && suit != Card.Suit.Heart)
                ) {
                    score -= (avgPoints * 10)
                } else {
                    score -= (avgPoints * 20)
                }
            }
            
            // Longer side suits without any low card
            if (!hasQueenOfSpades && 
                suit != Card.Suit.Heart &&
                suit != Card.Suit.Spade &&
                !summary.two &&
                !summary.three &&
                !summary.four &&
                summary.count > 1) {
                // Four such cards cost 50 + 2*200 = 450; two cost 50.
                score -= 50 + (summary.count - 2) * 200
            }
        }
    }

    if (hasQueenOfSpades) {
        if (spadeSummary.count >= 5) {
            score += (spadeSummary.count - 4) * 100
        } else {
            score -= (4 - spadeSummary.count) * 500
        }
    } else {
        if (spadeSummary.count < 5) {
            // Ace or King of spades with too few spades to cover them
            score -= (if (spadeSummary.one) 500 else 0) * (5 - spadeSummary.count)
            score -= (if (spadeSummary.king) 500 else 0) * (5 - spadeSummary.count)
        }
        
        // Fewer than four spades
        if (spadeSummary.count < 4) {
            // One spade without the Queen costs 450 here, on top of any One or King charge.
            score -= (4 - spadeSummary.count) * 150
        }
    }

    return score.toDouble()
}

// ─────────────────────────────────────────────────────────────────────────────
// scorePlay — scores a candidate card play.  Higher = play this card.
// ─────────────────────────────────────────────────────────────────────────────
fun scorePlay(ai: HeartsPlayerAi, lastCards: ArrayList<Card>, trick: Card): Double {
    // trick is the candidate card and lastCards the cards already in the trick.
    val unplayedHand = ArrayList<Card>()
    unplayedHand.addAll(ai.player.hand.cards)
    unplayedHand.removeAll { trick == it }

    val handScore = scoreHand(ai, unplayedHand)
    // The remaining-hand score counts for a fifth, lifted by 1000.
    var score = handScore * 0.2 + 1000.0

    // Whether the Queen of Spades is still pending, and whether it is in our own hand
    val isQosPending = ai.pendingCards.contains(RankedCard(Card.Suit.Spade, Card.Rank.Queen))
    val isQosInHand = ai.player.hand.cards.contains(RankedCard(Card.Suit.Spade, Card.Rank.Queen))

    val trickOrder = trick.order

    // Pending cards of the SAME suit above trickOrder
    var nbGreaterCards = 0
    // Orders run 0..12; for order 12 this range is empty and nbGreaterCards stays 0.
    for (order in trickOrder + 1..12) {
        if (ai.pendingCards.contains(RankedCard.cardOfOrder(order, trick.color))) nbGreaterCards++
    }
    // Pending cards of the SAME suit below trickOrder
    var nbLowerCards = 0
    for (order in 0 until trickOrder) {
        if (ai.pendingCards.contains(RankedCard.cardOfOrder(order, trick.color))) nbLowerCards++
    }

    // -1 is treated below as no shooter.
    val shooterIdx = ai.findMoonShooter()

    // ── FOLLOWING A TRICK ─────────────────────────────────────────────────────
    if (lastCards.isNotEmpty()) {
        val ledCard = lastCards.first()

        // Compares against the led card, the first of the trick. ledCard must be a RankedCard or
        // the cast throws.
        if (ledCard.color.ordinal == trick.color.ordinal && !(ledCard as RankedCard).isTwoOfClubs()) {
            // We are FOLLOWING the suit
            var isSafe = true
            // isSafe stays true only when no card of the candidate's suit already in the trick has
            // a higher order.
            for (lc in lastCards) {
                if (lc.order > trickOrder && lc.color == trick.color) {
                    isSafe = false
                    break
                }
            }
            // Extends the caller's list, so the penalty includes the candidate.
            lastCards.add(trick)
            val penalty = ai.countPenaltyPoints(lastCards)
            // With a shooter, a safe play scores 200 minus the penalty and an unsafe one gets
            // nothing. Without one, a 2-point penalty gives -200 when safe and +200 when not.
            if (shooterIdx != -1) {
                if (isSafe) {
                    score += 200.0 - (penalty * 100.0)
                }
            } else if (isSafe) {
                score -= penalty * 100.0
            } else {
                score += penalty * 100.0
            }

            // After the add, a size of 2 means only one card preceded the candidate.
            if (lastCards.size < 3) {
                // High spade while the Queen of Spades is still out in another hand
                if (!isQosInHand && isQosPending && trick.color == Card.Suit.Spade &&
                    (trick.value == Card.Rank.One || trick.value == Card.Rank.King)
                ) {
                    score -= 5000.0
                }
                if (nbGreaterCards == 0 && isQosPending) {
                    score -= 600.0
                }
            }
            return score
        }

        // Not following the suit, or the trick was led with the two of clubs
        score += ai.countPenaltyPoints(arrayListOf(trick)) * 100.0
        // While cards of the candidate's suit are still pending, no further change; otherwise
        // -300.
        if (RankedCard.countSuit(ai.pendingCards, trick.color) != 0) {
            return score
        }
        score -= 300.0
    } else {
        // ── LEADING A TRICK ───────────────────────────────────────────────────
        val penaltyAvailable = ai.countPenaltyPoints(ai.pendingCards)

        // Each pending lower card of the led suit costs the whole pending penalty total once.
        for (order in 0 until trickOrder) {
            val lowCard = RankedCard.cardOfOrder(order, trick.color)
            if (ai.pendingCards.contains(lowCard)) {
                score -= penaltyAvailable
            }
        }

        // When no pending card can beat this lead, it costs 6000 while the Queen of Spades is
        // pending and 2000 otherwise.
        if (nbGreaterCards == 0) {
            score -= if (isQosPending) 6000.0 else 2000.0
        }

        if (isQosPending && trick.color != Card.Suit.Spade) {
            // Five pending cards of the led suit cost (12-5)*20 = 140.
            score -= (12 - RankedCard.countSuit(ai.pendingCards, trick.color)) * 20.0
        }

        // High spade while the Queen of Spades is still out in another hand
        if (!isQosInHand && isQosPending && trick.color == Card.Suit.Spade &&
            (trick.value == Card.Rank.One || trick.value == Card.Rank.King)
        ) {
            score -= 5000.0
        }

        // Only a spade lead with the Queen of Spades in hand reaches the -500. Leading the Queen
        // itself costs 1000 more when two or more lower spades are pending.
        if (!isQosInHand || trick.color != Card.Suit.Spade) {
            return score
        }
        score -= 500.0
        if (trick.value != Card.Rank.Queen || nbLowerCards <= 1) {
            return score
        }
        score -= 1000.0
    }
    return score
}

fun playBestCard(ai: HeartsPlayerAi, difficulty: Double) {
    val deal = AppState.instance.currentDeal as HeartsGame
    // Scoring works on copies, so deal.currentTrick is left unchanged.
    val currentTrickCopy = ArrayList<Card>()
    currentTrickCopy.addAll(deal.currentTrick)
    
    val possibleTricks = ai.getPlayableCards(currentTrickCopy, deal.isFirstPlayPending, deal.isHeartsBroken)
    // With no playable card, no event is applied.
    if (possibleTricks.size == 0) return

    // Difficulty randomness. Higher difficulty == lower randomness ceiling.
    val randomnessLevel = if (difficulty == 0.0) 0.7 else 0.5 * (1.0 - difficulty) * (1.0 - difficulty)

    // Difficulty 0.5 gives 0.5*0.25 = 0.125 and 1.0 gives 0, which turns the noise off. Difficulty
    // 0.0 is set to 0.7, above the formula's 0.5.
    var bestCardIndex = 0
    // If no candidate scores above -100000, index 0 is played.
    var bestScore = -100000.0
    
    val possibleTrickCount = possibleTricks.size
    for (i in 0 until possibleTrickCount) {
        // Randomize score
        val rand = if (randomnessLevel > 0.0) Random.nextDouble(-randomnessLevel, randomnessLevel) else 0.0
        
        // scorePlay adds the candidate to the trick it is given, so each candidate gets its own copy
        val finalScore = scorePlay(ai, ArrayList(currentTrickCopy), possibleTricks[i]) * (1.0 + rand)
        
        // Ties with the current best are broken by a coin flip.
        if (finalScore > bestScore || (finalScore == bestScore && Random.nextBoolean())) {
            bestScore = finalScore
            bestCardIndex = i
        }
    }

    deal.applyEvent(GameEvent(ActionType.Play, ai.player.seatIndex, cards = arrayListOf(possibleTricks[bestCardIndex])))
}
}
