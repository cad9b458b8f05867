package scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import components.model.types.mesh.MeshModelComponent;
import scene.components.ObjectComponents;
import simulation.Items;

/**
 * Module object : Item<br>
 * Its physic mode is NO_PHYSIC and its materials are backed up.
 */
public class BackupItemObj extends AttributedObj {

    /**
     * Same as ItemObj, but it attaches a mesh component and backs up the materials before that
     * component is attached.
     */
    public BackupItemObj(BasicObj model, Items.Description description) {
        super(model);
        setPhysicMode(scene.engine.PhysicMode.NO_PHYSIC);
        backupMaterials();
        ObjectComponents.attach(this, new MeshModelComponent(description));
        setName(description.name);
    }
}
