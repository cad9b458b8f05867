/**
 * Stand-in for AndroidX's AutoTransition: the platform's set that fades out disappearing views,
 * moves and resizes the others, then fades in appearing views.
 */
package androidx.transition;

public class AutoTransition extends TransitionSet {
    /** Creates the fade out, change bounds, fade in sequence. */
    public AutoTransition() {
        super(new android.transition.AutoTransition());
    }
}
