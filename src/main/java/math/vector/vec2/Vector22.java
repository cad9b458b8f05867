/*
 * Mutable two-component float vector: its arithmetic methods overwrite x and y and return this, so
 * calls chain and change the receiver rather than making a copy. It can be moved by a Matrix3 as a
 * point and compared by exact bit pattern.
 */
package math.vector.vec2;

import math.matrix.Matrix3;
import math.vector.Vector;

public class Vector22 extends Vector2Base {
  public float x, y;

  public Vector22() {
    this(0f);
  }

  public Vector22(Float all) {
    x = y = all;
  }

  public Vector22(Float x, Float y) {
    this.x = x;
    this.y = y;
  }

  public float dot(float ox, float oy) {
    return x * ox + y * oy;
  }

  /**
   * Same in-place scaling as scaleInPlace, returned as the raw Vector type the base class demands.
   */
  public Vector scale(float f) {
    x *= f;
    y *= f;
    return this;
  }

  public Vector22 scaleInPlace(float f) {
    x *= f;
    y *= f;
    return this;
  }

  public Vector22 set(Vector22 v) {
    this.x = v.x;
    this.y = v.y;
    return this;
  }

  public Vector22 add(Vector22 v) {
    this.x += v.x;
    this.y += v.y;
    return this;
  }

  public float distanceSquared(Vector a) {
    Vector22 b = (Vector22) a;
    float dx = b.x - x;
    float dy = b.y - y;
    return dx * dx + dy * dy;
  }

  public float length() {
    return (float) Math.sqrt(lengthSquared());
  }

  public float lengthSquared() {
    return x * x + y * y;
  }

  public float[] toArray() {
    return new float[] {x, y};
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing bit patterns makes NaN equal NaN and 0.0 differ from -0.0; a subclass never
    // matches.
    if (o == null || Vector22.class != o.getClass()) return false;
    Vector22 other = (Vector22) o;
    return Float.floatToIntBits(x) == Float.floatToIntBits(other.x)
        && Float.floatToIntBits(y) == Float.floatToIntBits(other.y);
  }

  public String toString() {
    return "(" + x + "," + y + ")";
  }

  /**
   * Treats the vector as the point (x, y, 1): x takes m[0] and m[1], y takes m[3] and m[4], and
   * m[6] and m[7] add as translation. Both results are computed before either field is
   * overwritten.
   */
  public Vector22 transform(Matrix3 matrix) {
    float[] m = matrix.values;
    Float newX = dot(m[0], m[3]) + m[6];
    Float newY = dot(m[1], m[4]) + m[7];
    x = newX;
    y = newY;
    return this;
  }
}
