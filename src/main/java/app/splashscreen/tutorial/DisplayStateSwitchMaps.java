package app.splashscreen.tutorial;

import core.errors.ErrorMessage;

/**
 * Enum switch map for the display state: maps an enum ordinal to its case index.
 */
public final class DisplayStateSwitchMaps {
    public static final int[] displayedMap;

    static {
        // Only DISPLAYED has a case (1); any other DisplayState constant reads 0, the default
        // branch.
        int[] displayed = new int[ErrorMessage.DisplayState.values().length];
        displayed[ErrorMessage.DisplayState.DISPLAYED.ordinal()] = 1;
        displayedMap = displayed;
    }
}
