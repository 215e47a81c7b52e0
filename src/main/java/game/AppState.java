/*
 * Keeps one process-wide instance, reached through several static aliases, that owns the current
 * Deal, the rules, the deck, the mode and a SeededRandom. newGame ends the old deal's match and
 * builds a HeartsGame, which it starts through PlayerRepository when online or restores from a
 * save offline. The view models are attached from outside and stay null until then.
 */
package game;

import ai.Deck;
import ai.GameRule;
import ai.HeartsGame;
import cardgame.BaseGameViewModel;
import core.Rules;
import java.util.Map;
import java.util.Random;
import model.CardSource;
import network.MessageType;
import network.PlayerRepository;
import table.BaseTableViewModel;

/**
 * The app's running state: current deal, rules, deck, mode, seeded random, view models, settings.
 */
public class AppState {
    /**
     * Built eagerly when the class loads, so every alias below returns this same object.
     */
    private static final AppState INSTANCE = new AppState();
    public static final AppState instance = INSTANCE;
    public static final AppState current = INSTANCE;

    public static AppState getInstance() { return INSTANCE; }
    public static AppState instance() { return INSTANCE; }
    public static AppState get() { return INSTANCE; }
    public static AppState shared() { return INSTANCE; }

    /**
     * Seeded from the current millisecond, so each launch gets a different sequence unless setSeed
     * is given a stored seed.
     */
    private final SeededRandom random = new SeededRandom(System.currentTimeMillis());
    private final CardSource deck = new Deck();
    private Rules rules = new GameRule();
    private GameMode mode = GameMode.Quick;
    private Deal deal = new HeartsGame();
    private BaseGameViewModel gameViewModel;
    private BaseTableViewModel table;

    /** A Random that tells the seed it started from, so a deal can be logged and replayed. */
    public static class SeededRandom extends Random {
        private long seed;

        public SeededRandom(long seed) {
            super(seed);
            this.seed = seed;
        }

        @Override
        public synchronized void setSeed(long seed) {
            // Random reseeds first and the copy follows, so getSeed reports the seed now driving
            // the sequence.
            super.setSeed(seed);
            this.seed = seed;
        }

        public long getSeed() { return seed; }
    }

    public Deal getDeal() { return deal; }
    public Deal deal() { return deal; }
    public Deal game() { return deal; }
    public Deal getGame() { return deal; }
    public Deal getCurrentDeal() { return deal; }
    public Rules getRules() { return rules; }
    public Rules getRule() { return rules; }
    public Rules rule() { return rules; }
    public CardSource getDeck() { return deck; }
    public SeededRandom getRandom() { return random; }
    /**
     * Returns 0 to bound-1; a bound of zero or less throws IllegalArgumentException.
     */
    public int randomInt(int bound) { return random.nextInt(bound); }
    /**
     * With 4 players this returns 0 to 3, drawn from the same seeded stream as randomInt.
     */
    public int chooseDealer(int playerCount) { return random.nextInt(playerCount); }
    public GameMode getMode() { return mode; }

    /** Strength of the offline AI seats, 0 to 100: 100 always plays its full turn. */
    public int getAiLevel() { return 100; }
    public GameMode getGameMode() { return mode; }
    public BaseGameViewModel getGameViewModel() { return gameViewModel; }
    public BaseGameViewModel getViewModel() { return gameViewModel; }
    public BaseGameViewModel viewModel() { return gameViewModel; }
    public void attach(BaseGameViewModel vm) { gameViewModel = vm; }
    public BaseTableViewModel getTable() { return table; }
    public BaseTableViewModel table() { return table; }
    public BaseTableViewModel board() { return table; }
    public void setBoardViewModel(BaseTableViewModel vm) { table = vm; }

    public qa.Settings getSettings() { return qa.Settings.getInstance(); }
    public qa.Settings preferences() { return qa.Settings.getInstance(); }

    /** Starts a game in the given mode: a new deal with the rules from the settings. */
    public Deal newGame(GameMode mode, SaveableGame save) {
        // Set first, so the isMultiplayer checks made during the restore or server start below
        // already see the new mode.
        this.mode = mode;
        ((GameRule) rules).loadFromSettings();
        // The game left behind stops its turn timer, so it can't play into the new one.
        deal.endMatch();
        deal = new HeartsGame();
        deal.setInProgress(true);
        // Online play ignores save; offline, a null save is passed to restoreGame as it is.
        if (mode.isOnline()) PlayerRepository.getInstance().startMatch(mode, deal); else deal.restoreGame(save);
        return deal;
    }

    public Deal newGame(GameMode mode) { return newGame(mode, null); }

    /** Sends a message of the game to the server. */
    public void send(MessageType type, Map<String, ?> data) {
        PlayerRepository.getInstance().send(type, data);
    }
    public Rules rules() { return rules; }
    public GameMode gameType() { return mode; }
    /** Shows the destination of AppView with this route. */
    public void navigate(String route) { app.App.Companion.getInstance().navigate(route); }
    public BaseGameViewModel gameViewModel() { return gameViewModel; }

    /** The saved game the screen resumes; cleared when the game screen closes. */
    private SaveableGame replay;
    public void setReplay(SaveableGame value) { replay = value; }

    /** Seat 0's player counts as away once a deal was readied for them, until they come back. */
    public final Presence presence = new Presence();

    public class Presence {
        /**
         * Away means autoReadyCount is non-zero; with no view model attached the player always
         * counts as active.
         */
        public boolean isActive() { return gameViewModel == null || gameViewModel.getAutoReadyCount().getValue() == 0; }
        /**
         * Zeroing the count brings the player back; with no view model it does nothing.
         */
        public void activate() { if (gameViewModel != null) gameViewModel.getAutoReadyCount().setValue(0); }
    }

    /** The deal's score was seen: seat 0 is ready for the next deal, or the game's result shows. */
    public void onScoreViewClosed(boolean gameOver) {
        // Needs an attached view model. Both overlays close before the result shows or the deal
        // hears that seat 0 is ready.
        gameViewModel.getReadyButtonVisible().setValue(false);
        gameViewModel.getScoreboardVisible().setValue(false);
        if (gameOver) gameViewModel.getMatchResultVisible().setValue(true);
        else deal.onPlayerReady();
    }
    /** The Quick game: the saved game when a valid one is in progress, else a new game. */
    public Deal resumeGame() {
        // A save that is not in progress or not valid is dropped, and newGame gets null instead.
        ai.SavedGame save = ai.SavedGame.Companion.load();
        return newGame(GameMode.Quick, save.isGameInProgress() && save.isValid() ? save : null);
    }
}
