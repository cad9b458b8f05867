/** Stand-in for FancyShowCaseView's focused-view holder under the app's renamed name o1.a.a.m.i. */
package o1.a.a.m;

import android.view.View;
import me.toptas.fancyshowcase.internal.FocusedView;

public class i extends FocusedView {
    /** Wraps the view to focus on. */
    public i(View view) {
        super(view);
    }
}
