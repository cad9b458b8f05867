/** Stand-in for the 3D engine's components.picking.PickComponentType: the type key of picking components (the toolbox's). */
package components.picking;

/** Picking type keys. */
public final class PickComponentType {
    public static final int PICK = lib.app.toolbox.base.ecs.pick.PickComponentType.PICK;

    private PickComponentType() {
    }
}
