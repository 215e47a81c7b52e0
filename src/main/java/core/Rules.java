/*
 * The interface a game's rules implement: seat count, loading from settings, and copies.
 */
package core;

/** The rules of a game. */
public interface Rules {
    int getPlayerCount();
    void loadFromSettings();
    Rules copyWithDefaults();
    Rules createEmpty();
}
