package game;

/** What the local player is asked for: PlayerReady while the Ready button shows. */
public enum PlayerState { None, PlayerReady }
