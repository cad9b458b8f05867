/*
 * Clamps an EditText's integer text into [minValue, maxValue] when the field loses focus,
 * rewriting the text on a later pass of the view's message queue.
 */
package app.sender;

import android.view.View;
import android.widget.EditText;

import java.util.Locale;

/**
 * 输入框失去焦点时，要求输入框只能在一个范围内
 */
@SuppressWarnings("WeakerAccess")
public class IntRangeFocusListener implements View.OnFocusChangeListener {

    public final int minValue;
    public final int maxValue;

    public IntRangeFocusListener(int minValue, int maxValue, InputConfig config) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            try {
                String text = ((EditText) v).getText().toString();
                // Empty, non-numeric or out-of-int-range text throws NumberFormatException and
                // resets the field to minValue. With bounds 1 and 10, "15" becomes "10", "-3"
                // becomes "1", and "007" is rewritten as "7".
                int value = Integer.valueOf(text);
                if (value < minValue) {
                    value = minValue;
                } else if (value > maxValue) {
                    value = maxValue;
                }
                final int finalValue = value;
                // Posted rather than set directly, so the text changes after this focus callback
                // returns. The lambda can capture only an effectively final local, which is why
                // the value is first copied into finalValue.
                v.post(() -> ((EditText) v).setText(String.format(Locale.getDefault(), "%d", finalValue)));
            } catch (NumberFormatException e) {
                v.post(() -> ((EditText) v).setText(String.format(Locale.getDefault(), "%d", minValue)));
            }
        }
    }
}
