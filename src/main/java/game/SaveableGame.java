/*
 * Describes a game that can be written and cleared, with its seed and nbRandomAsked stored
 * alongside.
 */
package game;

/** A game that can be stored and restored. */
public interface SaveableGame {
    void save();
    void clear();
    boolean isGameInProgress();
    String getGameType();
    long getSeed();
    void setSeed(long seed);
    int getNbRandomAsked();
    void setNbRandomAsked(int nbRandomAsked);
}
