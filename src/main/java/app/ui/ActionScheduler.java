/*
 * Keeps one shared scheduler that queues widget events from start and sends them to each source's
 * event listener during later update calls on a container tree. start saves the newest event's
 * source as current and resets the step counter. update waits a number of ticks set by that
 * source's spacing, sets running, then checks secondary handlers through containsTarget before it
 * drains the queue. reset empties the queue and clears running and active, but waiting and current
 * keep their values.
 */
package app.ui;

/**
 * Queues and executes UI actions with optional spacing between sequential actions.
 */
public final class ActionScheduler {

    private static ActionScheduler instance;
    private Queue pending;
    private boolean running;
    private boolean waiting;
    private int step;
    private UiControl current;
    private boolean active;

    private ActionScheduler() {
        active = false;
        pending = new Queue();
        running = false;
        waiting = false;
    }

    /**
     * The instance is made on the first call, and later calls return that same object.
     */
    public static ActionScheduler getInstance() {
        if (instance == null) {
            instance = new ActionScheduler();
        }
        return instance;
    }

    public final boolean isRunning() {
        return running;
    }

    public final void update(Container scope) {
        if (pending.getSize() <= 0) {
            return;
        }
        active = true;

        // With spacing 2, the first two calls after start return early and step becomes 1, then 2.
        // On the third call, 2 < 2 is false, so dispatch goes on.
        if (current.getSpacing() > 0 && step++ < current.getSpacing()) {
            return;
        }

        running = true;

        // If the check fails, the queue is kept and the next update tries again, with no further
        // spacing delay because step is already past it.
        if (!containsTarget(scope)) {
            return;
        }

        // Sends every queued event, older ones too. An event whose source or listener is null is
        // dropped.
        while (pending.getSize() > 0) {
            WidgetEvent e = (WidgetEvent) pending.dequeue();
            if (e.source != null && e.source.getEventListener() != null) {
                e.source.getEventListener().onWidgetEvent(e);
            }
        }
    }

    /**
     * Events from non-clickable sources are ignored. Each accepted event replaces current and
     * resets step, so the newest source's spacing applies to the whole queue.
     */
    public final void start(WidgetEvent event) {
        if (!event.source.isClickable()) {
            return;
        }

        pending.enqueue(event);
        waiting = event.source.isStateful();
        current = event.source;
        step = 0;
    }

    public final boolean isWaiting() {
        return waiting;
    }

    /**
     * A null primary handler counts as done. A nested container that is not complete returns false
     * at once.
     */
    public final boolean isComplete(Container scope) {
        boolean complete = true;

        if (scope.primaryHandler != null && !scope.primaryHandler.isDone()) {
            complete = false;
        }

        for (int i = 0; i < scope.getChildCount(); i++) {
            UiControl child = scope.getChild(i);
            if (child instanceof Container) {
                if (!isComplete((Container) child)) {
                    return false;
                }
                continue;
            }

            if (child.primaryHandler != null && !child.primaryHandler.isDone()) {
                return false;
            }
        }

        return complete;
    }

    /**
     * When waiting, this searches depth-first for a child with current's control id and returns
     * whether its secondary handler is done, or true if it has none. If no match is found, every
     * secondary handler in the tree must be done.
     */
    private boolean containsTarget(Container scope) {
        boolean allConfirmed = true;

        if (waiting) {
            for (int i = 0; i < scope.getChildCount(); i++) {
                UiControl child = scope.getChild(i);
                if (child.getControlId() == current.getControlId()) {
                    return child.secondaryHandler != null ? child.secondaryHandler.isDone() : true;
                }
                if (child instanceof Container && containsTarget((Container) child)) {
                    return true;
                }
            }
        }

        if (scope.secondaryHandler != null && !scope.secondaryHandler.isDone()) {
            allConfirmed = false;
        }

        for (int i = 0; i < scope.getChildCount(); i++) {
            UiControl child = scope.getChild(i);
            if (child instanceof Container) {
                if (!containsTarget((Container) child)) {
                    return false;
                }
                continue;
            }

            if (child.secondaryHandler != null && !child.secondaryHandler.isDone()) {
                return false;
            }
        }

        return allConfirmed;
    }

    public final boolean isActive() {
        return active;
    }

    public final UiControl getCurrent() {
        return current;
    }

    public final void reset() {
        running = false;
        pending.clear();
        active = false;
    }
}
