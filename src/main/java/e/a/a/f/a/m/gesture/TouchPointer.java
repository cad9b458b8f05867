/*
 * Mutable screen position of one pointer, plus a flag set when it moved since the last evaluation.
 */
package e.a.a.f.a.m.gesture;

import math.vector.vec2.Vector22;

public final class TouchPointer {

    public boolean touched;
    public Vector22 position = new Vector22();

    public TouchPointer(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }
}
