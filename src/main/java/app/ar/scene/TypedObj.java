package app.ar.scene;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import lib.app.toolbox.base.ecs.model.ModelComponent;

/**
 * The type parameter only marks which component kind is attached. The class adds no behaviour.
 */
public class TypedObj<T extends ModelComponent> extends SimpleObj {

    /**
     * Build a SimpleObj from a Scene object.
     *
     * @param parent The Scene parent.
     */
    public TypedObj(BasicObj parent) {
        super(parent);
    }
}
