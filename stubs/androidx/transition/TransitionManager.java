/**
 * Stand-in for AndroidX's TransitionManager: hands on to the platform's TransitionManager.
 * Only the members this app uses.
 */
package androidx.transition;

import android.view.ViewGroup;

public class TransitionManager {
    /** Animates, with the transition, the changes made to the scene root before the next frame. */
    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot,
                transition == null ? null : transition.platform);
    }
}
