/** Stand-in for FancyShowCaseView's Android-typed label settings. */
package me.toptas.fancyshowcase.internal;

public interface AndroidProperties {
    /** Styled title shown instead of the plain title when not null. */
    CharSequence getSpannedTitle();
}
