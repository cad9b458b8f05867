/** Stand-in for the 3D engine's scene.components.ObjectComponents: attaches components to scene objects. */
package scene.components;

import lib.app.toolbox.base.ecs.Component;
import lib.app.toolbox.base.ecs.SceneObject;

/** Component helpers. */
public final class ObjectComponents {
    private ObjectComponents() {
    }

    /** Adds [component] to [object]. */
    public static void attach(SceneObject object, Component component) {
        object.addNewComponent(component);
    }
}
