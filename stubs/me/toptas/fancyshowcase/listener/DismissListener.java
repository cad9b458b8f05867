/** Stand-in for FancyShowCaseView's DismissListener: told when a showcase overlay is dismissed; by default does nothing. */
package me.toptas.fancyshowcase.listener;

import me.toptas.fancyshowcase.FancyShowCaseView;

public interface DismissListener {
    /** Called after the overlay has been removed from the window; does nothing unless overridden. */
    default void onDismiss(FancyShowCaseView view) {
    }
}
