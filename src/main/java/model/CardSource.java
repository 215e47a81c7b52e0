/*
 * Describes a deck: it looks a card up by its id, lists all its cards for a given number of
 * jokers, and deals hands from a player count, a dealer seat and a joker count.
 */
package model;

import java.util.ArrayList;

/** A deck: its cards, a card from its id, and a deal into hands. */
public interface CardSource {
    Card cardAt(int id);
    ArrayList<Card> allCards(int nbJokers);
    ArrayList<HandModel> deal(int nbPlayers, int dealer, int nbJokers);
}
