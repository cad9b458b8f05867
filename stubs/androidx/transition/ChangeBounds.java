/**
 * Stand-in for AndroidX's ChangeBounds: the platform's animation of view position and size
 * changes. Only the members this app uses.
 */
package androidx.transition;

public class ChangeBounds extends Transition {
    /** Creates a bounds change transition. */
    public ChangeBounds() {
        super(new android.transition.ChangeBounds());
    }
}
