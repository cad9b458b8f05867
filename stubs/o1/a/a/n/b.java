/** Stand-in for FancyShowCaseView's DismissListener under the app's renamed name o1.a.a.n.b; by default does nothing on dismiss. */
package o1.a.a.n;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.listener.DismissListener;

public interface b extends DismissListener {
    /** Does nothing unless overridden. */
    @Override
    default void onDismiss(FancyShowCaseView view) {
    }
}
