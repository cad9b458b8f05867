/** Stand-in for FancyShowCaseView's OnViewInflateListener: told when the custom layout has been inflated. */
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {
    /** Called with the root of the inflated custom layout, before the overlay is shown. */
    void onViewInflated(View view);
}
