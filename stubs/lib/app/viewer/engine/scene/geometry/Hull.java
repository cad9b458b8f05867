/** Stand-in for the 3D engine viewer's Hull: the points that enclose a model (its box corners). */
package lib.app.viewer.engine.scene.geometry;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

/** A set of points enclosing a model. */
public class Hull {
    public final Array<Vector3> points = new Array<>();

    /** Whether it holds any point. */
    public boolean isValid() {
        return points.size > 0;
    }

    /** Adds the points of [other]. */
    public Hull merge(Hull other) {
        for (Vector3 p : other.points) {
            points.add(p.cpy());
        }
        return this;
    }

    /** Transforms its points by [transform]. */
    public Hull mul(Matrix4 transform) {
        for (Vector3 p : points) {
            p.mul(transform);
        }
        return this;
    }

    /** Moves its points by [offset]. */
    public Hull translate(Vector3 offset) {
        for (Vector3 p : points) {
            p.add(offset);
        }
        return this;
    }
}
