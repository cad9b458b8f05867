/*
 * Generic four-component vector: C is the concrete subclass, so setComponents can return the
 * caller's own type for chaining. Every setter and scale overwrites x, y, z and w and returns
 * this. Vector4Impl is the plain, non-generic instance type.
 */
package math.vector.vec4;

import math.vector.Vector;

public class Vector4<C extends Vector4<C>> extends Vector4Base {
  public float x, y, z, w;

  public Vector4() {
    this(0, 0, 0, 0);
  }

  public Vector4(float x, float y, float z, float w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
  }

  /**
   * The unchecked cast to C is valid only when C is the runtime class, as with Quaternion2
   * extending Vector4<Quaternion2>.
   */
  public C setComponents(float vX, float vY, float vX1, float vX2) {
    x = vX;
    y = vY;
    z = vX1;
    w = vX2;
    return (C) this;
  }

  /**
   * Sums squared differences over all four components; for example, (0, 0, 0, 0) to (1, 2, 2, 0)
   * gives 9.
   */
  public float distanceSquaredTo(C b) {
    float dx = b.x - x;
    float dy = b.y - y;
    float dz = b.z - z;
    float dw = b.w - w;
    return dx * dx + dy * dy + dz * dz + dw * dw;
  }

  @Override
  public float lengthSquared() {
    return x * x + y * y + z * z + w * w;
  }

  @Override
  public Vector scale(float scalar) {
    return setComponents(x * scalar, y * scalar, z * scalar, w * scalar);
  }

  @Override
  public float[] toArray() {
    return new float[] {x, y, z, w};
  }

  @Override
  public float distanceSquared(Vector a) {
    return distanceSquaredTo((C) a);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass equality means a Quaternion2 and a Vector4Impl with equal components are never
    // equal.
    if (o == null || getClass() != o.getClass()) return false;
    Vector4 vector4 = (Vector4) o;
    return Float.floatToIntBits(x) == Float.floatToIntBits(vector4.x)
        && Float.floatToIntBits(y) == Float.floatToIntBits(vector4.y)
        && Float.floatToIntBits(z) == Float.floatToIntBits(vector4.z)
        && Float.floatToIntBits(w) == Float.floatToIntBits(vector4.w);
  }

  @Override
  public String toString() {
    return "(" + x + "," + y + "," + z + "," + w + ")";
  }

  @Override
  public Vector4Base set(float x, float y, float z, float w) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.w = w;
    return this;
  }

  /**
   * Raw, non-generic subclass, so its methods return the base types rather than Vector4Impl.
   */
  public static class Vector4Impl extends Vector4 {
    @Override
    public Vector4Base set(float x, float y, float z, float w) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.w = w;
      return this;
    }

    @Override
    public float distanceSquared(Vector a) {
      return super.distanceSquaredTo((Vector4Impl) a);
    }

    @Override
    public Vector scale(float scalar) {
      setComponents(x * scalar, y * scalar, z * scalar, w * scalar);
      return this;
    }

    public Vector4Impl() {
      this(0, 0, 0, 0);
    }

    /**
     * The zero super call is overwritten at once; the fields end up with the given values.
     */
    public Vector4Impl(float x, float y, float z, float w) {
      super(0, 0, 0, 0);
      this.x = x;
      this.y = y;
      this.z = z;
      this.w = w;
    }
  }
}
