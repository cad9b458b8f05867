/** Stand-in for the 3D engine viewer's ObjectVisitor: visits the scene's objects. */
package lib.app.viewer.engine.scene.visitors;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

/** Visits scene objects. */
public interface ObjectVisitor {
    void visit(BasicObj object);
}
