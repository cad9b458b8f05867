/** Stand-in for the 3D engine's components.model.ComponentType: the type keys of model and shape components. */
package components.model;

/** Component type keys (the same as the toolbox's). */
public final class ComponentType {
    public static final int MODEL = lib.app.toolbox.base.ecs.model.ComponentType.MODEL;
    public static final int SHAPE = 3;

    private ComponentType() {
    }
}
