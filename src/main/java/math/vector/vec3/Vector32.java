/*
 * Mutable three-component float vector used for points, directions and axes. Nearly every
 * operation writes x, y and z in place through setComponents and returns this, so chained calls
 * all act on one object; call copy first to keep the original. It can be moved by a Matrix42 as a
 * point and turned by a Quaternion2.
 */
package math.vector.vec3;

import math.matrix.Matrix42;
import math.vector.Vector;
import math.vector.vec2.Vector22;
import math.vector.vec4.Quaternion2;

public class Vector32 extends Vector3Base {
  public float x, y, z;

  /**
   * These shared instances are mutable, so an in-place call such as normalize or add on one
   * changes it for every user; copy before modifying.
   */
  public static final Vector32 UNIT_X = new Vector32(1f, 0f, 0f);
  public static final Vector32 UNIT_Y = new Vector32(0f, 1f, 0f);
  public static final Vector32 UNIT_Z = new Vector32(0f, 0f, 1f);
  public static final Matrix42 IDENTITY = new Matrix42();

  public Vector32(Vector32 v) {
    set(v);
  }

  public Vector32(Vector22 v2, float z) {
    set(v2.x, v2.y, z);
  }

  public Vector32(float all) {
    z = y = x = all;
  }

  public Vector32(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vector32() {
    this(0);
  }

  public static float lengthOf(float x, float y, float z) {
    return (float) Math.sqrt(x * x + y * y + z * z);
  }

  public Vector3Base set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
    return this;
  }

  public Vector32 copy() {
    return new Vector32(this);
  }

  public Vector scale(float f) {
    return scaleInPlace(f);
  }

  public Vector32 scaleInPlace(float f) {
    return setComponents(x * f, y * f, z * f);
  }

  public float[] toArray() {
    return new float[] {x, y, z};
  }

  public float distanceSquared(Vector b) {
    return distanceSquaredTo((Vector32) b);
  }

  public float distanceSquaredTo(Vector32 b) {
    float dx = b.x - x;
    float dy = b.y - y;
    float dz = b.z - z;
    return dx * dx + dy * dy + dz * dz;
  }

  public Vector32 sub(float ox, float oy, float oz) {
    x -= ox;
    y -= oy;
    z -= oz;
    return this;
  }

  public Vector32 sub(Vector32 o) {
    sub(o.x, o.y, o.z);
    return this;
  }

  public float lengthSquared() {
    return x * x + y * y + z * z;
  }

  /**
   * A zero-length vector is left unchanged instead of being divided by zero; otherwise, for
   * example, (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
   */
  public Vector32 normalize() {
    float length = length();
    if (length != 0) setComponents(x / length, y / length, z / length);
    return this;
  }

  public float length() {
    return (float) Math.sqrt(lengthSquared());
  }

  public Vector32 setComponents(float vX, float vY, float vX1) {
    x = vX;
    y = vY;
    z = vX1;
    return this;
  }

  public float dot(Vector32 o) {
    return x * o.x + y * o.y + z * o.z;
  }

  /**
   * Replaces this with this × vector, using the right-hand rule; for example, (1, 0, 0) × (0, 1,
   * 0) gives (0, 0, 1).
   */
  public Vector32 cross(Vector32 vector) {
    float vx = vector.x;
    float vy = vector.y;
    float vz = vector.z;

    setComponents(y * vz - z * vy, z * vx - x * vz, x * vy - y * vx);
    return this;
  }

  /**
   * Treats the vector as the point (x, y, z, 1): column i of the 16 values is m[4i..4i+3], so
   * m[12], m[13] and m[14] add as translation. The fourth row is not used, so there is no divide
   * by w.
   */
  public Vector32 mul(Matrix42 matrix) {
    float[] m = matrix.values;

    float xd = x * m[0] + y * m[4] + z * m[8] + m[12];
    float yd = x * m[1] + y * m[5] + z * m[9] + m[13];
    float zd = x * m[2] + y * m[6] + z * m[10] + m[14];

    setComponents(xd, yd, zd);
    return this;
  }

  public Vector32 add(float ox, float oy, float oz) {
    x += ox;
    y += oy;
    z += oz;
    return this;
  }

  public Vector32 add(Vector32 o) {
    return add(o.x, o.y, o.z);
  }

  public Vector32 set(Vector32 o) {
    return setComponents(o.x, o.y, o.z);
  }

  /**
   * Computes q · (x, y, z, 0) · q̄: temp starts as the conjugate, the left-multiplying mul puts
   * the vector before it, then q before that, and the vector part is kept. It is a rotation only
   * when q has unit length.
   */
  public Vector32 rotate(Quaternion2 q) {
    Quaternion2 temp = q.copy();

    temp.x = -temp.x;
    temp.y = -temp.y;
    temp.z = -temp.z;

    temp.mul(x, y, z, 0);
    temp.mul(q.x, q.y, q.z, q.w);
    setComponents(temp.x, temp.y, temp.z);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || Vector32.class != o.getClass()) return false;
    Vector32 other = (Vector32) o;
    return Float.floatToIntBits(x) == Float.floatToIntBits(other.x)
        && Float.floatToIntBits(y) == Float.floatToIntBits(other.y)
        && Float.floatToIntBits(z) == Float.floatToIntBits(other.z);
  }

  public String toString() {
    return "( " + x + " ; " + y + " ; " + z + " )";
  }
}
