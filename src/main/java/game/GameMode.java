/*
 * Tells offline from online: isOnline is true for every mode except Quick.
 */
package game;

/** Quick is the offline game; the others are played through the game server. */
public enum GameMode {
    Quick, Friendly, Multiplayer, Tournament;

    public boolean isOnline() { return this != Quick; }
}
