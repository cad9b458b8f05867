/** Stand-in for the 3D engine's ShapeModels: models built from plain shapes (a panel), with one zone named after the shape. */
package scene.components.models.shapes;

import components.model.ModelComponent;
import lib.app.toolbox.base.graphics.models.instances.SceneModel;

/** Shape models. */
public final class ShapeModels {
    private ShapeModels() {
    }

    /** A flat box of the given size, whose one zone is [name]. */
    public static class PanelShape extends ModelComponent {
        public final float width, depth, height;

        public PanelShape(float width, float depth, float height, String name) {
            this.width = width;
            this.depth = depth;
            this.height = height;
            modelInstance = new SceneModel();
            modelInstance.zoneIds.add(name);
        }
    }
}
