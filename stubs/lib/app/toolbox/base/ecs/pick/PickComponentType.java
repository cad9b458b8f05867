/** Stand-in for the 3D engine toolbox's PickComponentType: the type key of picking components. */
package lib.app.toolbox.base.ecs.pick;

/** Type keys of picking components. */
public final class PickComponentType {
    /** The picking component. */
    public static final int PICK = 2;

    private PickComponentType() {
    }
}
