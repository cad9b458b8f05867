/** Stand-in for the 3D engine's components.model.ModelComponent: a model component whose model is layered. */
package components.model;

import render.models.layers.LayerModel;
import scene.rendering.gl.models.SceneLayeredModel;

/** A model component with a layered model. */
public class ModelComponent extends lib.app.toolbox.base.ecs.model.ModelComponent {
    public LayerModel model = new SceneLayeredModel();
}
