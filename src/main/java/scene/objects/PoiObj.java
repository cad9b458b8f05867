package scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import java.util.ArrayList;
import java.util.List;

import scene.catalog.data.accessories.Accessory;
import scene.engine.ObjVisitor;

/** A point of the scene (of information or of configuration), holding the accessories it shows. */
public abstract class PoiObj extends SimpleObj {

    /** Kinds of points. */
    public enum Type {
        INFO_POI, CONFIG_POI
    }

    /** What holds a configuration's points. */
    public static class PoiContainer extends ComposedObj {
        public PoiContainer(final BasicObj parent) {
            super(parent);
        }
    }

    /** A change of a point's accessories. */
    public static final class ChangeEvent {
        public enum Type {
            ADD_ACCESSORY, REMOVE_ACCESSORY
        }

        private ChangeEvent() {
        }
    }

    public final List<Accessory> accessories = new ArrayList<>();
    private Type type;

    public PoiObj(final PoiContainer parent) {
        super(parent);
    }

    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    /** Adds [accessory] to those the point shows. */
    public void addAccessory(final Accessory accessory) {
        accessories.add(accessory);
    }

    /** This point as a point of information, null when it is not one. */
    public InfoPoint asInfoPoint() {
        return null;
    }

    public abstract void accept(ObjVisitor visitor);
}
