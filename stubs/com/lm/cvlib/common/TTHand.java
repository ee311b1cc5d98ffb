package com.lm.cvlib.common;

/**
 * Stand-in for the face-landmark SDK's hand result (the native SDK is not here).
 */
public class TTHand {
    public TTRect rect;
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
