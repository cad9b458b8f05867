/** Stand-in for the 3D engine toolbox's ECS Component: a part of a scene object (its model, its picking...), of one type. */
package lib.app.toolbox.base.ecs;

/** A component of a scene object. */
public abstract class Component {
    /** Whether the component is shown. */
    public boolean visible = true;

    /** The component's type: its key in its object. */
    public abstract int getType();

    /** Shows the component. */
    public void show() {
        visible = true;
    }

    /** Hides the component. */
    public void hide() {
        visible = false;
    }
}
