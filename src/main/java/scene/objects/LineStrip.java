package scene.objects;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import components.model.types.shape.line.LineComponent;
import math.vector.vec4.Color2;
import math.vector.vec4.Colors;
import scene.components.ObjectComponents;
import scene.engine.PhysicMode;

/** 3D support for adding a line strip */
public class LineStrip extends SimpleObj {

    /** Default color for Line strip style. */
    public static Color2 defaultStyle = Colors.CYAN;

    /** Create a line strip in given color, going through given points.<br>
     * By default, this line strip is not selectable and part of physic mode {@link PhysicMode#NO_PHYSIC}. */
    public LineStrip(final BasicObj object, final Color2 color, final Array<Vector3> points) {
        super(object);
        setName("LineStrip");
        setPhysicMode(PhysicMode.NO_PHYSIC);
        setSelectable(false);

        final LineComponent component = new LineComponent();

        // n points give n - 1 segments, and fewer than two points give no lines. Coordinates are
        // copied as floats, so later edits to the points are not reflected.
        for (int i = 0; i < points.size - 1; i++) {
            final Vector3 P1 = points.get(i);
            final Vector3 P2 = points.get(i + 1);
            component.addLine(P1.x, P1.y, P1.z, P2.x, P2.y, P2.z, color);
        }

        //set the width
        component.width = 20;

        // The strip is not physical and not selectable. Its lines are drawn 20 wide, against 3 for
        // LineBox.
        ObjectComponents.attach(this, component);
    }
}
