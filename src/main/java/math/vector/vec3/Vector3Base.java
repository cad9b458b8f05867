/*
 * Three-component vector base whose helpers cast this to Vector32, so setAll and sub(float) write
 * x, y and z on that class only.
 */
package math.vector.vec3;

import math.vector.Vector;

public abstract class Vector3Base<C extends Vector3Base<C>> extends Vector<C> {
  public abstract C set(float x, float y, float z);

  public C setAll(float v) {
    Vector32 vector = ((Vector32) this);
    vector.z = vector.y = vector.x = v;
    return (C) vector;
  }

  /**
   * The array must hold at least three values; only indices 0 to 2 are read.
   */
  public C set(float[] a) {
    set(a[0], a[1], a[2]);
    return (C) this;
  }

  public C sub(float f) {
    Vector32 vector = ((Vector32) this);
    vector.sub(f, f, f);
    return (C) vector;
  }
}
