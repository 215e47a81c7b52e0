/*
 * Stores events that no state has taken yet and passes notices to subscribers. Deal reads and
 * edits queue directly, while processNext sends the oldest event back through Deal.dispatch.
 */
package game;

import engine.GameEvent;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The deal's events waiting for a state that takes them, and the notices (such as FinishDeal) the
 * views listen to.
 */
public class EventQueue {
    public final ArrayList<GameEvent> queue = new ArrayList<>();
    private final ArrayList<Consumer<Object>> listeners = new ArrayList<>();
    private final Deal deal;

    EventQueue(Deal deal) { this.deal = deal; }

    public void post(Object notice) {
        // Iterates over a copy, so a listener added during a post is not called for that notice.
        for (Consumer<Object> l : new ArrayList<>(listeners)) l.accept(notice);
    }

    public void subscribe(Consumer<Object> listener) { listeners.add(listener); }

    public ArrayList<GameEvent> pending() { return queue; }

    /** Hands the oldest waiting event to the deal. */
    public void processNext() {
        if (!queue.isEmpty()) deal.dispatch(queue.remove(0));
    }
}
