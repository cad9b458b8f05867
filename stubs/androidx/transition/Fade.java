/**
 * Stand-in for AndroidX's Fade: the platform's fade in and/or out of appearing and disappearing
 * views. Only the members this app uses.
 */
package androidx.transition;

public class Fade extends Transition {
    /** Fades appearing views in. */
    public static final int IN = android.transition.Fade.IN;
    /** Fades disappearing views out. */
    public static final int OUT = android.transition.Fade.OUT;

    /** Creates a fade for the given mode, IN or OUT (or both together). */
    public Fade(int fadingMode) {
        super(new android.transition.Fade(fadingMode));
    }
}
