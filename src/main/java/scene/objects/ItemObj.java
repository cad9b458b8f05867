/*
 * A scene item built from an item description. It takes the description's name, runs with
 * PhysicMode.NO_PHYSIC, and gets its model through an ItemModelComponent attached at construction.
 */
package scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import components.model.types.item.ItemModelComponent;
import scene.components.ObjectComponents;
import simulation.Items;

/**
 * Module object : Item<br>
 * Its physic mode is NO_PHYSIC.
 */
public class ItemObj extends AttributedObj {

    public ItemObj(BasicObj model, Items.Description description) {
        super(model);
        setPhysicMode(scene.engine.PhysicMode.NO_PHYSIC);
        ObjectComponents.attach(this, new ItemModelComponent(description));

        setName(description.name);
    }
}
