/** Stand-in for AppCompat's AppCompatRadioButton: the platform's RadioButton. */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A radio button; everything the app uses comes from {@link RadioButton}. */
public class AppCompatRadioButton extends RadioButton {

    /** Creates a radio button in code. */
    public AppCompatRadioButton(Context context) {
        super(context);
    }

    /** Creates a radio button from a layout. */
    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
