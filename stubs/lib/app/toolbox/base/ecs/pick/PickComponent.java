/** Stand-in for the 3D engine toolbox's PickComponent: what makes a scene object tappable on screen, as a screen rectangle. */
package lib.app.toolbox.base.ecs.pick;

import lib.app.toolbox.base.ecs.Component;

/** Picks its object when a tap falls in its screen rectangle. */
public class PickComponent extends Component {
    public float left, top, right, bottom;
    public boolean active = true;

    @Override
    public int getType() {
        return PickComponentType.PICK;
    }

    /** Whether it takes taps. */
    public boolean isActive() {
        return active;
    }

    /** Whether the screen point (x, y) picks the object. */
    public boolean pick(float x, float y) {
        return visible && x >= left && x <= right && y >= top && y <= bottom;
    }
}
