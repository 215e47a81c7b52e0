/*
 * Holds one static debug flag read through several aliases, plus the fixed timing values.
 */
package game;

/** Debug switch and the delays the deal runs with. */
public final class GameConstants {
    /**
     * Public and mutable; every alias reads this one flag, so setting it switches all debug checks
     * at once.
     */
    public static boolean isEnabled = false;

    private GameConstants() {}

    public static boolean isDebug() { return isEnabled; }
    public static boolean debug() { return isEnabled; }
    public static boolean isMultiDebug() { return isEnabled; }
    public static void setDebug(boolean value) { isEnabled = value; }

    /** The delay value that means "none". */
    public static double noDelay() { return -1.0; }

    /** Seconds an AI seat's turn is given. */
    public static double turnDelay() { return 0.4; }

    /** Labels log lines with the time they were made. */
    public static String tracer() { return "t" + System.currentTimeMillis(); }
}
