/** Stand-in for the 3D engine toolbox's Ericson200: the result of a ray-model intersection. */
package lib.app.toolbox.base.graphics.models.instances.intersection;

import com.badlogic.gdx.math.Vector3;

/** Where a ray hit a model, or {@link #NONE}. */
public class Ericson200 {
    /** No hit. */
    public static final Ericson200 NONE = new Ericson200(null, Float.POSITIVE_INFINITY);

    /** The hit point, null for none. */
    public final Vector3 point;
    /** The distance along the ray. */
    public final float distance;

    public Ericson200(Vector3 point, float distance) {
        this.point = point;
        this.distance = distance;
    }

    /** Whether the ray hit. */
    public boolean isHit() {
        return point != null;
    }
}
