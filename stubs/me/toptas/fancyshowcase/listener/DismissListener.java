/** Stand-in for FancyShowCaseView's DismissListener: told when a showcase overlay is dismissed. */
package me.toptas.fancyshowcase.listener;

import me.toptas.fancyshowcase.FancyShowCaseView;

public interface DismissListener {
    /** Called after the overlay has been removed from the window. */
    void onDismiss(FancyShowCaseView view);
}
