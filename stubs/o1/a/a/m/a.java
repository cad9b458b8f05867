/** Stand-in for FancyShowCaseView's Android-typed label settings under the app's renamed name o1.a.a.m.a. */
package o1.a.a.m;

import me.toptas.fancyshowcase.internal.AndroidProperties;

public class a implements AndroidProperties {
    /** Styled title shown instead of the plain title when not null. */
    public CharSequence a_4;

    /** Returns {@link #a_4}. */
    @Override
    public CharSequence getSpannedTitle() {
        return a_4;
    }
}
