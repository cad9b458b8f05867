/**
 * Stand-in for AndroidX's TransitionSet: the platform's set of transitions, played together.
 * Only the members this app uses.
 */
package androidx.transition;

import android.animation.TimeInterpolator;

public class TransitionSet extends Transition {
    /** Creates an empty set whose transitions play together. */
    public TransitionSet() {
        this(new android.transition.TransitionSet());
    }

    TransitionSet(android.transition.TransitionSet platform) {
        super(platform);
    }

    /** Adds a transition to the set; returns this set. */
    public TransitionSet addTransition(Transition transition) {
        ((android.transition.TransitionSet) platform).addTransition(transition.platform);
        return this;
    }

    /** Sets the length of the set's transitions, in milliseconds; returns this set. */
    @Override
    public TransitionSet setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    /** Sets the interpolator of the set's transitions; returns this set. */
    @Override
    public TransitionSet setInterpolator(TimeInterpolator interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }
}
