/** Stand-in for FancyShowCaseView's Android-typed label settings. */
package me.toptas.fancyshowcase.internal;

public class AndroidProperties {
    private CharSequence spannedTitle;

    /** Styled title shown instead of the plain title when not null. */
    public CharSequence getSpannedTitle() {
        return spannedTitle;
    }

    /** Sets the styled title shown instead of the plain title when not null. */
    public void setSpannedTitle(CharSequence spannedTitle) {
        this.spannedTitle = spannedTitle;
    }
}
