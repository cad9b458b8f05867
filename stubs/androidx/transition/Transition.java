/**
 * Stand-in for AndroidX's Transition: wraps the platform's android.transition.Transition, which
 * does the animating. Only the members this app uses.
 */
package androidx.transition;

import android.animation.TimeInterpolator;

public abstract class Transition {
    /** The platform transition this one hands on to. */
    final android.transition.Transition platform;

    protected Transition(android.transition.Transition platform) {
        this.platform = platform;
    }

    /** Sets the length of the animations, in milliseconds; returns this transition. */
    public Transition setDuration(long duration) {
        platform.setDuration(duration);
        return this;
    }

    /** Sets the interpolator of the animations; returns this transition. */
    public Transition setInterpolator(TimeInterpolator interpolator) {
        platform.setInterpolator(interpolator);
        return this;
    }

    /** Adds a listener told when this transition starts, ends, is cancelled, paused or resumed. */
    public Transition addListener(final TransitionListener listener) {
        platform.addListener(new android.transition.Transition.TransitionListener() {
            @Override
            public void onTransitionStart(android.transition.Transition transition) {
                listener.onTransitionStart(Transition.this);
            }

            @Override
            public void onTransitionEnd(android.transition.Transition transition) {
                listener.onTransitionEnd(Transition.this);
            }

            @Override
            public void onTransitionCancel(android.transition.Transition transition) {
                listener.onTransitionCancel(Transition.this);
            }

            @Override
            public void onTransitionPause(android.transition.Transition transition) {
                listener.onTransitionPause(Transition.this);
            }

            @Override
            public void onTransitionResume(android.transition.Transition transition) {
                listener.onTransitionResume(Transition.this);
            }
        });
        return this;
    }

    /** Told of the life of a transition. */
    public interface TransitionListener {
        /** The transition started. */
        void onTransitionStart(Transition transition);

        /** The transition ended. */
        void onTransitionEnd(Transition transition);

        /** The transition was cancelled. */
        void onTransitionCancel(Transition transition);

        /** The transition was paused. */
        void onTransitionPause(Transition transition);

        /** The transition was resumed. */
        void onTransitionResume(Transition transition);
    }
}
