/*
 * Rejects an edit to an EditText whenever the text it would produce is not an integer or exceeds
 * maxValue; there is no lower bound.
 */
package app.sender;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.Nullable;

/**
 * EditText 最大值输入过滤器
 */
@SuppressWarnings("WeakerAccess")
public class MaxValueInputFilter implements InputFilter {

    public final int maxValue;

    public MaxValueInputFilter(int maxValue, InputConfig config) {
        this.maxValue = maxValue;
    }

    @Nullable
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String s = source.subSequence(start, end).toString();
            // Builds the would-be text from dest before dstart, the inserted slice, and dest after
            // dend. With maxValue 100 and the field holding "12", typing "5" gives "125", which is
            // refused.
            int value = Integer.parseInt(dest.toString().substring(0, dstart) + s + dest.toString().substring(dend, dest.toString().length()));
            if (value > maxValue) {
                // Returning "" drops the insertion, while null keeps it unchanged. When a deletion
                // empties the field the parse fails, but "" is then the deletion itself, so the
                // deletion still goes through.
                return "";
            }
        } catch (NumberFormatException ignored) {
            return "";
        }
        return null;
    }
}
