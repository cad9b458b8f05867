/**
 * Stand-in for AndroidX's Guideline: an invisible, zero-size view of a ConstraintLayout whose
 * place (from its LayoutParams guide values) other children can be constrained to.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Guideline extends View {
    /** Creates a guideline in code. */
    public Guideline(Context context) {
        super(context);
        super.setVisibility(View.GONE);
    }

    /** Creates a guideline from a layout. */
    public Guideline(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
