/** Stand-in for the 3D engine viewer's ObjectComponents: releases the components of a scene object. */
package lib.app.viewer.engine.scene.components;

import lib.app.toolbox.base.ecs.SceneObject;
import lib.app.toolbox.base.ecs.model.ComponentType;
import lib.app.toolbox.base.ecs.pick.PickComponentType;

/** Component helpers. */
public final class ObjectComponents {
    private ObjectComponents() {
    }

    /** Removes the model, picking and shape components of [object]. */
    public static void release(SceneObject object) {
        object.removeComponent(ComponentType.MODEL);
        object.removeComponent(PickComponentType.PICK);
        object.removeComponent(3);
    }
}
