/*
 * Two-component vector base whose setAll casts this to Vector22 and writes value into x and y.
 */
package math.vector.vec2;

import math.vector.Vector;

public abstract class Vector2Base<C extends Vector2Base<C>> extends Vector<C> {
  public C setAll(float value) {
    Vector22 v = ((Vector22) this);
    v.x = value;
    v.y = value;
    return (C) v;
  }

  public abstract float dot(float x, float y);
}
