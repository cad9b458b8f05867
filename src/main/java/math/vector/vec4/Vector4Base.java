/*
 * Four-component vector base; set(float[]) reads indices 0 to 3, so shorter arrays throw
 * ArrayIndexOutOfBoundsException.
 */
package math.vector.vec4;

import math.vector.Vector;

public abstract class Vector4Base<C extends Vector4Base> extends Vector<C> {
  public C set(float[] a) {
    return set(a[0], a[1], a[2], a[3]);
  }

  public abstract C set(float x, float y, float z, float w);
}
