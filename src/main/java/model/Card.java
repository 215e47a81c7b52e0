/*
 * Holds a card's suit and rank and three mutable ints: a sort order that starts at the rank's
 * ordinal, the index of the deck it came from, and a free flag. A card's identity is its suit,
 * rank and deck index together; order and flag play no part in equals or hashCode.
 */
package model;

/**
 * A playing card: suit, rank, the order its ranking gives it, and the deck index it was dealt from.
 */
public class Card {
    public enum Suit { Club, Diamond, Spade, Heart }

    /**
     * Joker has ordinal 0, so One to King have ordinals 1 to 13. RANK_LABELS and getId use the
     * same numbers.
     */
    public enum Rank { Joker, One, Two, Three, Four, Five, Six, Seven, Eight, Nine, Ten, Jack, Queen, King }

    private final Suit suit;
    private final Rank rank;
    private int order;
    private int deckIndex;
    private int flag;

    public Card(Suit suit, Rank rank) {
        this.suit = suit;
        this.rank = rank;
        this.order = rank.ordinal();
    }

    public Suit getSuit() { return suit; }
    public Suit suit() { return suit; }
    /**
     * getColor returns the suit itself, the same as getSuit and suit.
     */
    public Suit getColor() { return suit; }
    public Rank getRank() { return rank; }
    public Rank rank() { return rank; }
    public Rank getValue() { return rank; }
    public int getOrder() { return order; }
    public int order() { return order; }
    public void setOrder(int order) { this.order = order; }
    /**
     * The id is the suit ordinal times 100 plus the rank ordinal, so a Spade Queen is 2 * 100 + 12
     * = 212. Rank ordinals stay below 100, so every suit and rank pair gets its own id.
     */
    public int getId() { return suit.ordinal() * 100 + rank.ordinal(); }
    public int getDeckIndex() { return deckIndex; }
    public void setDeckIndex(int deckIndex) { this.deckIndex = deckIndex; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }

    /**
     * Both arrays are indexed by ordinal, so their length and order must follow Rank (14 entries)
     * and Suit (4 entries).
     */
    private static final String[] RANK_LABELS = {"?", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    private static final String[] SUIT_LABELS = {"\u2663", "\u2666", "\u2660", "\u2665"};

    /** Rank and suit, e.g. "Q♠". */
    public String label() { return RANK_LABELS[rank.ordinal()] + SUIT_LABELS[suit.ordinal()]; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Card)) return false;
        Card c = (Card) o;
        // Two cards of the same suit and rank from different deck indexes are not equal. hashCode
        // mixes the same three values, so equal cards always hash alike.
        return c.suit == suit && c.rank == rank && c.deckIndex == deckIndex;
    }

    @Override
    public int hashCode() { return getId() * 31 + deckIndex; }

    @Override
    public String toString() { return label(); }

    public int id() { return getId(); }
    public int deckIndex() { return deckIndex; }
}
