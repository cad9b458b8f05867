/** Stand-in for FancyShowCaseView's settings: what the overlay shows and how it behaves. */
package me.toptas.fancyshowcase.internal;

import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public interface Properties {
    /** The view left uncovered by the dim, or null for none. */
    FocusedView getFocusedView();

    /** The layout shown instead of the title, or 0 for none. */
    int getCustomViewRes();

    /** Told when the custom layout has been inflated, or null. */
    OnViewInflateListener getViewInflateListener();

    /** Told when the overlay is dismissed, or null. */
    DismissListener getDismissListener();

    /** The dim color drawn over the window. */
    int getBackgroundColor();

    /** Whether a tap anywhere on the overlay dismisses it. */
    boolean isCloseOnTouch();

    /** Width in pixels of the border around the focused view, 0 for none. */
    int getFocusBorderSize();

    /** Color of the border around the focused view. */
    int getFocusBorderColor();

    /** The text shown when there is no custom layout. */
    String getTitle();
}
