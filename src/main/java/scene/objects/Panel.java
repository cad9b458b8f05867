/*
 * A flat panel shape with fixed dimensions that ignores attribute writes. The constructor attaches
 * a PanelShape built from width, depth and height, then backs up its materials. The three
 * attribute methods are empty overrides, so the inherited layer data is never touched. getSurface
 * multiplies the stored width by the stored height; for example, 2 by 3 gives 6.
 */
package scene.objects;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import scene.components.ObjectComponents;
import scene.components.models.shapes.ShapeModels;
import simulation.data.attributes.AttributeKey;

public class Panel extends AttributedObj {
    public float height, width;

    public Panel(BasicObj model, float width, float depth, float height, String name) {
        super(model);
        setName("panel");
        this.width = width;
        this.height = height;
        ObjectComponents.attach(this, new ShapeModels.PanelShape(width, depth, height, name));
        this.backupMaterials();
    }

    @Override
    public <Data> void createAttribute(AttributeKey attribute, Data data) {
    }

    @Override
    public <Data> void createAttribute(String level, AttributeKey attribute, Data data) {
    }

    @Override
    public <Data> void updateAttribute(String level, AttributeKey attribute, Data data) {
    }

    @Override
    public float getSurface() {
        return width * height;
    }
}
