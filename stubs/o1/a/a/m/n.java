/** Stand-in for FancyShowCaseView's settings under the app's renamed name o1.a.a.m.n: fields set by the app, read by the overlay. */
package o1.a.a.m;

import me.toptas.fancyshowcase.internal.FocusedView;
import me.toptas.fancyshowcase.internal.Properties;
import me.toptas.fancyshowcase.listener.DismissListener;
import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class n implements Properties {
    /** The view left uncovered by the dim, or null for none. */
    public FocusedView I;
    /** The layout shown instead of the title, or 0 for none. */
    public int j;
    /** Told when the custom layout has been inflated, or null. */
    public OnViewInflateListener D;
    /** Told when the overlay is dismissed, or null. */
    public DismissListener G;
    /** Whether a tap anywhere on the overlay dismisses it. */
    public boolean m = true;
    /** Width in pixels of the border around the focused view, 0 for none. */
    public int k;
    /** Color of the border around the focused view. */
    public int e_4;
    /** The text shown when there is no custom layout. */
    public String a_4;

    private int backgroundColor = 0xB3000000;

    /** Sets the dim color drawn over the window. */
    public void a(int color) {
        backgroundColor = color;
    }

    @Override
    public FocusedView getFocusedView() {
        return I;
    }

    @Override
    public int getCustomViewRes() {
        return j;
    }

    @Override
    public OnViewInflateListener getViewInflateListener() {
        return D;
    }

    @Override
    public DismissListener getDismissListener() {
        return G;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean isCloseOnTouch() {
        return m;
    }

    @Override
    public int getFocusBorderSize() {
        return k;
    }

    @Override
    public int getFocusBorderColor() {
        return e_4;
    }

    @Override
    public String getTitle() {
        return a_4;
    }
}
