/*
 * A point of interest that carries an info label, names itself "InfoPoint_" followed by that
 * label, and registers as the INFO_POI type. Adding an accessory also notifies the pick component,
 * and visitor dispatch and asInfoPoint both resolve to this concrete type.
 */
package scene.objects;

import components.picking.PickComponent;
import components.picking.PickComponentType;
import data.PoiInfo;
import scene.catalog.data.accessories.Accessory;
import scene.components.models.poi.PoiPickComponent;
import scene.engine.ObjVisitor;
import textutil.StringBuilders;

public class InfoPoint extends PoiObj {
    public final String label;

    public InfoPoint(PoiInfo info, PoiContainer parent) {
        super(parent);
        label = info.label;
        setName(StringBuilders.of("InfoPoint_").append(label).toString());
        setType(PoiObj.Type.INFO_POI);
    }

    @Override
    public void addAccessory(Accessory accessory) {
        super.addAccessory(accessory);
        PickComponent pickC = (PickComponent) getComponent(PickComponentType.PICK);
        // The exact-class test excludes subclasses of PoiPickComponent as well as other pick
        // components, so only that exact class receives the ADD_ACCESSORY change.
        if (pickC != null && pickC.getClass() == PoiPickComponent.class) {
            ((PoiPickComponent) pickC).notifyChange(accessory, ChangeEvent.Type.ADD_ACCESSORY);
        }
    }

    @Override
    public InfoPoint asInfoPoint() {
        return this;
    }

    @Override
    public void accept(ObjVisitor visitor) {
        visitor.visit(this);
    }
}
