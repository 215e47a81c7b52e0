/*
 * Runs one game at a table. Subclasses deal and score; this base owns the seats, the event path
 * and seat 0's turn timer. Events made here go through postEvent, which sends them to the server
 * when online, and server events arrive through receiveEvent. Both reach dispatch, which logs each
 * event and gives it to the DealMachine's current state or parks it in the EventQueue.
 * processQueue is the machine's callback for offering parked events to a state. Seat 0 is this
 * device's player, and myIndex rotates between local and server numbering.
 */
package game;

import android.os.Handler;
import android.os.Looper;
import cardgame.BaseGameViewModel;
import engine.ActionType;
import engine.DealMachine;
import engine.GameEvent;
import engine.State;
import java.util.ArrayList;
import model.Card;
import model.HandModel;
import wa.DealPhase;

/**
 * One game at the table: players, hands, event queue, state machine, server/local seat mapping.
 */
public abstract class Deal {
    protected ArrayList<Player> players = new ArrayList<>();
    protected ArrayList<HandModel> hands = new ArrayList<>();
    protected final EventQueue eventBus = new EventQueue(this);
    /**
     * Server profiles of the seats. Offline, onlinePlayers() fills this list from the local seats
     * on its first call.
     */
    protected ArrayList<com.summitgames.common.network.model.Player> onlinePlayers = new ArrayList<>();
    protected com.summitgames.common.network.model.Player myself;
    protected String master = "";
    protected boolean isHost = true;
    /**
     * The local player's server seat. serverToLocal rotates by it, so serverToLocal(myIndex) is
     * always 0.
     */
    protected int myIndex = 0;

    /**
     * Hands processQueue to the machine as its callback. The lambda returns Unit because the
     * callback is a Kotlin function type.
     */
    private final DealMachine machine = new DealMachine(() -> {
        processQueue();
        return kotlin.Unit.INSTANCE;
    });
    private final ArrayList<ArrayList<Integer>> scoreHistory = new ArrayList<>();
    private final ArrayList<GameEvent> dealLog = new ArrayList<>();
    /**
     * Filled by dispatch on Ready events and by joined. allReady compares its size with the number
     * of human seats.
     */
    private final ArrayList<Integer> readySeats = new ArrayList<>();
    /**
     * Bound to the main looper, so timeouts and deferred events run on the UI thread after the
     * current step returns.
     */
    private final Handler timers = new Handler(Looper.getMainLooper());
    private Runnable timeout;
    private int playerCount = 4;
    private int dealerIndex = 0;
    private int currentPlayerIndex = 0;
    private int roundNumber = 0;
    private int dealCount = 0;
    private String gameId = "";
    private boolean inProgress = false;
    private boolean animating = false;
    private boolean restored = false;
    private boolean resumed = false;
    private boolean autoTurn = false;
    private boolean instant = false;
    private boolean awaitingInput = false;
    private boolean matchOver = false;
    private boolean dealFinished = false;
    private boolean swapPhase = false;
    private ActionType action = ActionType.None;
    private DealPhase phase = DealPhase.None;

    public ArrayList<Player> getPlayers() { return players; }
    public ArrayList<Player> players() { return players; }
    public ArrayList<HandModel> getHands() { return hands; }

    public abstract ArrayList<Card> getCurrentTrick();
    public abstract boolean isHeartsBroken();

    /** The cards on the table in the current trick. */
    public class Trick {
        public ArrayList<Card> getCards() { return getCurrentTrick(); }
        public void clear() { getCurrentTrick().clear(); }
    }

    /**
     * Each call returns a new wrapper, but both of its methods act on the list getCurrentTrick
     * returns, so clear empties the trick in place.
     */
    public Trick getTrick() { return new Trick(); }
    public abstract boolean isFirstPlayPending();
    public abstract boolean isExchangeEnabled();
    public abstract int getRank(int playerIndex);
    public abstract boolean hasTwoLowerPlayers(int index);
    public abstract void dealNewRound();
    public abstract void onDealReady();
    public abstract void onPlayerReady();
    public abstract void restoreGame(SaveableGame game);
    public abstract void startGame(com.summitgames.common.network.model.Player myself,
            ArrayList<com.summitgames.common.network.model.Player> onlinePlayers, int dealer, String master, String gameId);

    /** Starts the states of a dealt hand: the pass, or the first trick. */
    protected abstract void startPlay();

    /** Deals the next hand after a finished one. */
    public abstract void beginDeal();

    public Deal copyGame() { return this; }

    public int playerCount() { return playerCount; }
    public int getPlayerCount() { return playerCount; }
    public void setPlayerCount(int value) { playerCount = value; }
    public int dealerIndex() { return dealerIndex; }
    public int getDealerIndex() { return dealerIndex; }
    public void setDealerIndex(int value) { dealerIndex = value; }
    public int getCurrentPlayerIndex() { return currentPlayerIndex; }
    public int getCurrentPlayer() { return currentPlayerIndex; }
    public int currentPlayer() { return currentPlayerIndex; }
    public int getTurn() { return currentPlayerIndex; }
    public void setCurrentPlayerIndex(int value) { currentPlayerIndex = value; }
    public void setCurrentPlayer(int value) { currentPlayerIndex = value; }

    /** The seat after the dealer leads. */
    public int firstLeaderIndex() { return (dealerIndex + 1) % playerCount; }

    public void setRoundNumber(int value) { roundNumber = value; }
    public void tallyDeal() { roundNumber++; }
    public int dealCount() { return dealCount; }
    public void setDealCount(int value) { dealCount = value; }
    public void setGameId(String value) { gameId = value; }
    public void setInProgress(boolean value) { inProgress = value; }
    public boolean isActive() { return inProgress; }
    public boolean isPlaying() { return inProgress; }
    public boolean isPlayingTricks() { return inProgress; }
    public void setAnimating(boolean value) { animating = value; }
    public boolean isRestored() { return restored; }
    public boolean isResumed() { return resumed; }
    public boolean isAutoTurn() { return autoTurn; }
    public void setAutoTurn(boolean value) { autoTurn = value; }
    public boolean isInstant() { return instant; }
    public boolean isSimulating() { return instant; }
    public void setInstant(boolean value) { instant = value; }
    public boolean isSlow() { return false; }
    public boolean isSilent() { return autoTurn || instant; }
    public void setAwaitingInput(boolean value) { awaitingInput = value; }
    /**
     * Clears only the wait for input; the other flags carry into the next round.
     */
    public void resetRoundState() { awaitingInput = false; }
    public boolean isMatchOver() { return matchOver; }
    public boolean isGameOver() { return matchOver; }
    public void setMatchOver(boolean value) { matchOver = value; }
    public void setDealFinished(boolean value) { dealFinished = value; }
    public ArrayList<ArrayList<Integer>> scoreHistory() { return scoreHistory; }
    public ArrayList<GameEvent> dealLog() { return dealLog; }
    public EventQueue eventQueue() { return eventBus; }
    public DealMachine getStateMachine() { return machine; }
    public DealPhase getPhase() { return phase; }
    public void setPhase(DealPhase value) { phase = value; }

    /** The pending action of the local player; PlayerReady while the Ready button shows. */
    public void setAction(ActionType value) { action = value; }
    public ActionType getAction() { return action; }
    /**
     * Only PlayerReady survives the mapping, so setState(getState()) turns any other action into
     * None.
     */
    public PlayerState getState() { return action == ActionType.PlayerReady ? PlayerState.PlayerReady : PlayerState.None; }
    public void setState(PlayerState value) { action = value == PlayerState.PlayerReady ? ActionType.PlayerReady : ActionType.None; }

    /** Every hand is empty. */
    public boolean isRoundOver() {
        for (Player p : players) if (!p.getHand().getCards().isEmpty()) return false;
        return true;
    }

    /**
     * Reads the mode from AppState, not from this deal, so it follows whatever newGame set last.
     */
    public boolean isMultiplayer() { return AppState.getInstance().getMode().isOnline(); }
    /**
     * Reads the machine's current state, not the swapPhase flag that isSwapPhase returns.
     */
    public boolean isPassing() { return machine.getCurrentState() instanceof app.game.finishdeal.SwapState; }
    public boolean isSwapPhase() { return swapPhase; }
    public void advance() { swapPhase = false; }

    /** Offline the deal plays every AI seat; online only the host does. */
    public boolean controlsAi() { return !isMultiplayer() || isHost; }
    public boolean isHost() { return isHost; }
    public boolean canCollectAll(Player winner) { return false; }

    public ArrayList<com.summitgames.common.network.model.Player> getServerPlayers() { return onlinePlayers; }
    /**
     * Rotates the seats so the local player is seat 0. With 4 seats and myIndex 2, server seat 1
     * gives (1-2+4)%4 = 3; adding playerCount keeps the dividend non-negative.
     */
    public int serverToLocal(int index) { return (index - myIndex + playerCount) % playerCount; }
    /**
     * The inverse rotation: local seat 3 with myIndex 2 gives (3+2)%4 = 1, back to server seat 1.
     */
    public int localToServer(int index) { return (index + myIndex) % playerCount; }

    /** The seats of players who are people (online), in local order. */
    public ArrayList<Player> connectedPlayers() {
        ArrayList<Player> list = new ArrayList<>();
        for (Player p : players) if (p.getType() == PlayerType.Human) list.add(p);
        return list;
    }

    /**
     * i counts only the human seats: humans at seats 0 and 2 give i=1 → seat 2. An i past their
     * count throws IndexOutOfBoundsException.
     */
    public int connectedPlayerSeat(int i) { return connectedPlayers().get(i).getSeatIndex(); }

    /** Every seat has sent Ready since the last deal. */
    public boolean allReady() { return !isMultiplayer() || readySeats.size() >= connectedPlayers().size(); }

    /** Posts the event once the current step has returned. */
    public void queueEvent(GameEvent event) { timers.post(() -> postEvent(event)); }
    /**
     * Both run postEvent at once, unlike queueEvent, which defers it to the main looper.
     */
    public void applyEvent(GameEvent event) { postEvent(event); }
    public void processEvent(GameEvent event) { postEvent(event); }

    /** An event made here: sent to the server when online, then played at its seat. */
    public void postEvent(GameEvent event) {
        // Online, controlsAi reduces to isHost, so a host sends every event and a guest only seat
        // 0's. Either way the event is then dispatched here.
        if (isMultiplayer() && (event.getPlayerIndex() == 0 || controlsAi())) sendEvent(event);
        dispatch(event);
    }

    /** An event that arrived from the server. */
    public void receiveEvent(GameEvent event) { dispatch(event); }

    /**
     * Package-private, so EventQueue.processNext can feed events in without the send step.
     */
    void dispatch(GameEvent event) {
        // Every event is logged, DealReady included. DealReady then starts play itself and is
        // never offered to a state or queued.
        dealLog.add(event);
        if (event.getType() == ActionType.Ready) readySeats.add(event.getPlayerIndex());
        if (event.getType() == ActionType.DealReady) {
            startPlay();
            return;
        }
        State state = machine.getCurrentState();
        // An event the current state can't take, or any event when there is no state, waits in the
        // queue for processQueue.
        if (state != null && state.canHandle(event)) state.executeEvent(event);
        else eventBus.queue.add(event);
    }

    /** Hands the waiting events to a new state that takes them. */
    private void processQueue() {
        // Captures the state once and iterates over a copy, so taken events can be removed from
        // the real queue mid-loop.
        State state = machine.getCurrentState();
        for (GameEvent event : new ArrayList<>(eventBus.queue)) {
            // If an event moved the machine to another state, the loop stops and the rest stay
            // queued in order.
            if (state == null || machine.getCurrentState() != state) return;
            if (state.canHandle(event)) {
                eventBus.queue.remove(event);
                state.executeEvent(event);
            }
        }
    }

    /** Replays what was queued while resuming, then takes live events again. */
    public void resumeEvents() {
        // Clears resumed first, so isResumed is false while the queued events are handled.
        resumed = false;
        processQueue();
    }

    public void sendEvent(GameEvent event) {
        // The receivers are the current state's playerIndices. With no state the list is empty,
        // and noDelay's -1 means no delay.
        State state = machine.getCurrentState();
        performSendEvent(event, state == null ? new ArrayList<>() : state.getPlayerIndices(), GameConstants.noDelay());
    }

    public void performSendEvent(GameEvent event, ArrayList<Integer> next, double delay) {}

    /** Tells the deal's listeners of a finished pass; the pass itself reached the server when it was made. */
    public void publishEvent(GameEvent event, ArrayList<Integer> receivers, String tracer) {
        // A null event posts nothing. Otherwise the event goes to the bus listeners as a notice,
        // not through dispatch, so no state acts on it.
        if (event != null) eventBus.post(event);
    }

    public void sendReaction(String reaction, int seat) {
        players.get(seat).sendReaction(reaction);
    }

    /** Seat 0's turn timer: when it runs out the current state plays for the player. */
    public void startTimeouts(ArrayList<Integer> seats, double seconds) {
        // Cancels the previous timer first, so at most one timeout is pending.
        if (timeout != null) timers.removeCallbacks(timeout);
        timeout = null;
        // Only seat 0 is timed: seats [2] leave no timer at all, while [0] arms one.
        if (!seats.contains(0)) return;
        timeout = () -> {
            // Reads the state when the timer fires, so it acts on whatever step is current then.
            State state = machine.getCurrentState();
            if (state != null) state.playAfk();
        };
        // Converts seconds to milliseconds with truncation: 30.0 gives 30000 ms, 0.4 gives 400.
        timers.postDelayed(timeout, (long) (seconds * 1000));
    }

    public void resetTimer() {
        // Times the current player alone, so a timer starts only on seat 0's turn.
        ArrayList<Integer> seats = new ArrayList<>();
        seats.add(currentPlayerIndex);
        startTimeouts(seats, turnDelay());
    }

    public void delayBy() { resetTimer(); }

    /** Seconds seat 0 is given for a turn. */
    public double turnDelay() { return 30.0; }

    public void refreshViews() {
        BaseGameViewModel vm = AppState.getInstance().getGameViewModel();
        if (vm != null) vm.refreshTurn();
    }

    /** Keeps the game to resume it later (offline only); a game that ended clears it. */
    public void saveResult() {
        if (isMultiplayer()) return;
        if (matchOver) new ai.SavedGame().clear();
        else new ai.SavedGame().save();
    }

    /** Online: the deal's result goes to the other seats. */
    public void sync() {}

    public void endMatch() {
        // Cancels the pending timeout. The field keeps the runnable, and removing an already
        // removed callback does nothing.
        inProgress = false;
        if (timeout != null) timers.removeCallbacks(timeout);
    }

    public void endMultiplayerMatch() { endMatch(); }
    /** The route a player leaving this game goes to: the menu, where every game starts. */
    public String getLobby() { return "menu"; }
    /** Seat 0's cards the board lets it tap now. */
    public java.util.List<Card> playableCards() { return AppState.getInstance().getTable().playableCards(); }
    /**
     * Returns the same list every call. The first offline call adds one entry per local seat, and
     * later calls return it as it is.
     */
    public ArrayList<com.summitgames.common.network.model.Player> onlinePlayers() {
        // Offline the seats have no server profiles: each seat stands for itself, unrated.
        if (onlinePlayers.isEmpty() && !isMultiplayer()) {
            for (Player p : players) {
                // The seat index serves as the profile id, and the boolean argument is true for AI
                // seats.
                onlinePlayers.add(new com.summitgames.common.network.model.Player(String.valueOf(p.getSeatIndex()), p.getName(), 0,
                        p.getType() == PlayerType.AI, "", "", "", null, 0, null));
            }
        }
        return onlinePlayers;
    }
    public int indexOfPlayer(int seat) { return localToServer(seat); }
    /** Online: a seat whose player has joined the match counts as ready for the first deal. */
    public void joined(int seat) { readySeats.add(seat); }
}
