/** Stand-in for the 3D engine viewer's BoundingBox2: an axis-aligned box (libgdx's BoundingBox) with a position and a centre. */
package lib.app.viewer.engine.scene.geometry;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/** An axis-aligned box; empty until a point is included. */
public class BoundingBox2 extends BoundingBox {
    /** Where the box's object stands. */
    public final Vector3 position = new Vector3();
    /** The box's centre, kept up to date. */
    public final Vector3 center = new Vector3();

    public BoundingBox2() {
        inf();
    }

    /** A box holding only [point]. */
    public BoundingBox2(Vector3 point) {
        set(point, point);
        getCenter(center);
    }

    /** Empties the box. */
    public BoundingBox2 reset() {
        inf();
        center.setZero();
        return this;
    }

    /** Whether the box holds no point. */
    public boolean isEmpty() {
        return !isValid();
    }

    /** Grows the box to hold [other]. */
    public BoundingBox2 merge(BoundingBox2 other) {
        if (other.isValid()) {
            ext(other);
            getCenter(center);
        }
        return this;
    }

    /** Grows the box to hold [point]. */
    public BoundingBox2 include(Vector3 point) {
        ext(point);
        getCenter(center);
        return this;
    }

    /** Becomes a copy of [other]. */
    public BoundingBox2 set(BoundingBox2 other) {
        super.set(other);
        position.set(other.position);
        center.set(other.center);
        return this;
    }

    @Override
    public BoundingBox mul(Matrix4 transform) {
        if (isValid()) {
            super.mul(transform);
            getCenter(center);
        }
        return this;
    }
}
