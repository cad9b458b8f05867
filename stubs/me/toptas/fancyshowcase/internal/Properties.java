/** Stand-in for FancyShowCaseView's settings: what the overlay shows and how it behaves, set by the app, read by the overlay. */
package me.toptas.fancyshowcase.internal;

import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class Properties {
    private FocusedView focusedView;
    private int customViewRes;
    private OnViewInflateListener viewInflateListener;
    private DismissListener dismissListener;
    private int backgroundColor = 0xB3000000;
    private boolean closeOnTouch = true;
    private int focusBorderSize;
    private int focusBorderColor;
    private String title;

    /** The view left uncovered by the dim, or null for none. */
    public FocusedView getFocusedView() {
        return focusedView;
    }

    /** Sets the view left uncovered by the dim, or null for none. */
    public void setFocusedView(FocusedView focusedView) {
        this.focusedView = focusedView;
    }

    /** The layout shown instead of the title, or 0 for none. */
    public int getCustomViewRes() {
        return customViewRes;
    }

    /** Sets the layout shown instead of the title, or 0 for none. */
    public void setCustomViewRes(int customViewRes) {
        this.customViewRes = customViewRes;
    }

    /** Told when the custom layout has been inflated, or null. */
    public OnViewInflateListener getViewInflateListener() {
        return viewInflateListener;
    }

    /** Sets the listener told when the custom layout has been inflated, or null. */
    public void setViewInflateListener(OnViewInflateListener viewInflateListener) {
        this.viewInflateListener = viewInflateListener;
    }

    /** Told when the overlay is dismissed, or null. */
    public DismissListener getDismissListener() {
        return dismissListener;
    }

    /** Sets the listener told when the overlay is dismissed, or null. */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /** The dim color drawn over the window. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Sets the dim color drawn over the window. */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** Whether a tap anywhere on the overlay dismisses it. */
    public boolean getCloseOnTouch() {
        return closeOnTouch;
    }

    /** Sets whether a tap anywhere on the overlay dismisses it. */
    public void setCloseOnTouch(boolean closeOnTouch) {
        this.closeOnTouch = closeOnTouch;
    }

    /** Width in pixels of the border around the focused view, 0 for none. */
    public int getFocusBorderSize() {
        return focusBorderSize;
    }

    /** Sets the width in pixels of the border around the focused view, 0 for none. */
    public void setFocusBorderSize(int focusBorderSize) {
        this.focusBorderSize = focusBorderSize;
    }

    /** Color of the border around the focused view. */
    public int getFocusBorderColor() {
        return focusBorderColor;
    }

    /** Sets the color of the border around the focused view. */
    public void setFocusBorderColor(int focusBorderColor) {
        this.focusBorderColor = focusBorderColor;
    }

    /** The text shown when there is no custom layout. */
    public String getTitle() {
        return title;
    }

    /** Sets the text shown when there is no custom layout. */
    public void setTitle(String title) {
        this.title = title;
    }
}
