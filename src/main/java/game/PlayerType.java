package game;

/** Who plays a seat. */
public enum PlayerType { Human, AI }
