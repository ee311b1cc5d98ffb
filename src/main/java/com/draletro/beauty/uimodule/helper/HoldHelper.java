package com.draletro.beauty.uimodule.helper;

/**
 * Tracks a hold (the user adjusting a value): hold starts it, cancel ends it. A hold belongs to
 * an item id; holding for another id first resets the previous one.
 */
public class HoldHelper {

    public interface HoldListener {
        void onHoldStart();

        void onHoldEnd();

        void onReset();
    }

    private final HoldListener listener;
    private boolean holding;
    private boolean hasId;
    private long heldId;

    public HoldHelper(HoldListener listener) {
        this.listener = listener;
    }

    public void hold() {
        // Repeated hold calls start only once, and cancel ends only once.
        if (!holding) {
            holding = true;
            listener.onHoldStart();
        }
    }

    public void cancel() {
        if (holding) {
            holding = false;
            listener.onHoldEnd();
        }
    }

    public void holdFor(long id) {
        // The first holdFor after construction or finish resets nothing; after that, onReset fires
        // only when the id changes.
        if (hasId && heldId != id) {
            listener.onReset();
        }
        hasId = true;
        heldId = id;
        hold();
    }

    /**
     * Stops without telling the listener.
     */
    public void finish() {
        // Clearing hasId means the next holdFor won't trigger onReset.
        holding = false;
        hasId = false;
    }
}
