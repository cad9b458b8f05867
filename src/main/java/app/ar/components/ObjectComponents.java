package app.ar.components;

import app.ar.components.surface.FlatSurface;
import lib.app.toolbox.base.ecs.SceneObject;

/** Attaches the AR scene's components to scene objects. */
public final class ObjectComponents {
    private ObjectComponents() {
    }

    /** Gives {@code object} a flat surface made as {@code config} says. */
    public static void attach(SceneObject object, FlatSurface.Config config) {
        scene.components.ObjectComponents.attach(object, new FlatSurface(config));
    }
}
