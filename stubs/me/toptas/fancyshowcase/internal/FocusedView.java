/** Stand-in for FancyShowCaseView's focused-view holder: the view the overlay leaves uncovered. */
package me.toptas.fancyshowcase.internal;

import android.view.View;

public class FocusedView {
    private final View view;

    /** Wraps the view to focus on. */
    public FocusedView(View view) {
        this.view = view;
    }

    /** Returns the view to focus on. */
    public View getView() {
        return view;
    }
}
