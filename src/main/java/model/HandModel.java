/*
 * Describes a player's hand and the cards chosen from it. setOwner and setPassCards only forward
 * to setPlayer and setPlayedCards, so passed cards and played cards share one slot.
 */
package model;

import java.util.ArrayList;
import game.Player;

/** The cards a player holds, and the cards picked from them. */
public interface HandModel {
    ArrayList<Card> getCards();
    void removeCards(ArrayList<Card> cards);
    ArrayList<Card> getPlayedCards();
    void setPlayedCards(ArrayList<Card> cards);
    void setPlayer(Player player);
    void sortCards();

    default void setOwner(Player player) { setPlayer(player); }
    default void setPassCards(ArrayList<Card> cards) { setPlayedCards(cards); }
}
