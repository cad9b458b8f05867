/** Stand-in for the 3D engine toolbox's ModelComponent: the model of a scene object, with its systems' attachments. */
package lib.app.toolbox.base.ecs.model;

import java.util.HashMap;
import java.util.Map;

import lib.app.toolbox.base.ecs.Component;
import lib.app.toolbox.base.graphics.models.instances.SceneModel;
import lib.app.toolbox.base.graphics.models.instances.intersection.PickPrecision;

/** A scene object's model. */
public class ModelComponent extends Component {
    /** The system that handles it. */
    public Object system = new ComponentType();
    /** What the systems attach to it (crop, selection), by system class. */
    public final Map<Class<?>, Object> attachments = new HashMap<>();
    /** The model shown. */
    public SceneModel modelInstance;
    /** How precisely it is picked. */
    public PickPrecision precision = PickPrecision.BOUNDING_BOX;

    @Override
    public int getType() {
        return ComponentType.MODEL;
    }
}
