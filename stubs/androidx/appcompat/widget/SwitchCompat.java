/** Stand-in for AppCompat's SwitchCompat: the platform's Switch. */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** A two-state toggle switch; everything the app uses comes from {@link Switch}. */
public class SwitchCompat extends Switch {

    /** Creates a switch in code. */
    public SwitchCompat(Context context) {
        super(context);
    }

    /** Creates a switch from a layout. */
    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
