/*
 * Describes one seat for the deal and the views. The default methods only forward to the getters,
 * so an implementation supplies the abstract methods alone.
 */
package game;

import java.util.ArrayList;
import model.Card;
import model.HandModel;

/** A seat at the table. */
public interface Player {
    void onCardsPlayed(Player player, ArrayList<Card> cards);
    PlayerType getType();
    void setPlayerType(PlayerType type);
    int getSeatIndex();
    int getRoundScore();
    int getGameScore();
    void setGameScore(int value);
    void setProgressValue(double value);
    String getName();
    void reset();
    HandModel getHand();
    boolean isActive();
    void setActive(boolean value);
    String getNameColor();
    void sendReaction(String reaction);

    /**
     * roundPoints and handScore read the round score; totalScore and score read the game score.
     */
    default PlayerType type() { return getType(); }
    default int roundPoints() { return getRoundScore(); }
    default int totalScore() { return getGameScore(); }
    default int score() { return getGameScore(); }
    default int handScore() { return getRoundScore(); }
    default int playerIndex() { return getSeatIndex(); }
}
