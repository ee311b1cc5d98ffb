package com.draletro.beauty.state;

/**
 * State the beauty panel shares with the rest of the app.
 */
public class FilterState {
    /**
     * The saved level of group 1's smoothing (detail_type 3) or complexion (detail_type 13) item.
     */
    public static int currentLevel;
}
