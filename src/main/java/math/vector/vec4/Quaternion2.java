package math.vector.vec4;

import math.matrix.Matrix42;
import math.vector.vec3.Vector32;

public class Quaternion2 extends Vector4<Quaternion2> {
  public Quaternion2() {
    // Default is the identity rotation (0,0,0,1).
    super(0f, 0f, 0f, 1f);
  }

  public Quaternion2(Quaternion2 q) {
    super(q.x, q.y, q.z, q.w);
  }

  /**
   * A null angle throws NullPointerException on unboxing.
   */
  public Quaternion2(Vector32 axis, Float angle) {
    setFromAxisAngle(axis, angle);
  }

  public Quaternion2(Float x, Float y, Float z, Float w) {
    super(x, y, z, w);
  }

  public Quaternion2 copy() {
    return new Quaternion2(this);
  }

  /**
   * Right-multiplies: this = this * q. For example (1,0,0,0).mul((0,1,0,0)) gives (0,0,1,0).
   */
  public Quaternion2 mul(Quaternion2 q) {
    setComponents(
        x * q.w + w * q.x + y * q.z - z * q.y,
        y * q.w + w * q.y + z * q.x - x * q.z,
        z * q.w + w * q.z + x * q.y - y * q.x,
        w * q.w - x * q.x - y * q.y - z * q.z);
    return this;
  }

  /** Multiplies from the left: this = (qx, qy, qz, qw) * this. */
  public Quaternion2 mul(float qx, float qy, float qz, float qw) {
    setComponents(
        qy * z + (qx * w + qw * x) - qz * y,
        qz * x + (qy * w + qw * y) - qx * z,
        qx * y + (qz * w + qw * z) - qy * x,
        qw * w - qx * x - qy * y - qz * z);
    return this;
  }

  public static final Vector32 tmpAxis = new Vector32(0);

  /**
   * Writes the axis into the shared static tmpAxis, overwriting whatever it held.
   */
  public Quaternion2 setFromXYZW(float x, float y, float z, float radians) {
    tmpAxis.x = x;
    tmpAxis.y = y;
    tmpAxis.z = z;
    return setFromAxisAngle(tmpAxis, radians);
  }

  public Quaternion2 setFromAxisAngle(Vector32 axis, float radians) {
    float len = axis.length();
    // A zero-length axis yields the identity quaternion instead of dividing by zero.
    if (len == 0) {
      setComponents(0, 0, 0, 1f);
      return this;
    }
    len = 1 / len;

    // Wraps the angle into [0, 2π]: -π/2 becomes 3π/2; an exact negative multiple of 2π becomes
    // 2π.
    if (radians < 0) radians = 6.2831855f - (-radians % 6.2831855f);
    else radians %= 6.2831855f;
    float angle = radians / 2;

    /* half angle math */
    float sin = (float) Math.sin(angle) * len;
    float cos = (float) Math.cos(angle);
    // Multiplying sin by 1/len normalises the axis: axis (0,0,2) at π/2 gives (0,0,0.7071,0.7071).
    setComponents(sin * axis.x, sin * axis.y, sin * axis.z, cos);
    float length = (float) Math.sqrt(lengthSquared());
    if (length != 0) setComponents(x / length, y / length, z / length, w / length);
    return this;
  }

  /**
   * Sets this quaternion from the rotation part of the matrix; with normalizeAxes the axes are
   * scaled to unit length first.
   */
  public Quaternion2 setFromMatrix(boolean normalizeAxes, Matrix42 matrix) {
    // Reads the upper-left 3x3 column-major: mRC is values[C*4+R].
    float[] m = matrix.values;
    float m00 = m[0];
    float m01 = m[4];
    float m02 = m[8];
    float m10 = m[1];
    float m11 = m[5];
    float m12 = m[9];
    float m20 = m[2];
    float m21 = m[6];
    float m22 = m[10];

    // Each row, such as (m00,m01,m02), is scaled to unit length; an all-zero row produces
    // infinities or NaN.
    if (normalizeAxes) {
      float inv_len_X = 1 / Vector32.lengthOf(m00, m01, m02);
      float inv_len_Y = 1 / Vector32.lengthOf(m10, m11, m12);
      float inv_len_Z = 1 / Vector32.lengthOf(m20, m21, m22);

      m00 *= inv_len_X;
      m01 *= inv_len_X;
      m02 *= inv_len_X;

      m10 *= inv_len_Y;
      m11 *= inv_len_Y;
      m12 *= inv_len_Y;

      m20 *= inv_len_Z;
      m21 *= inv_len_Z;
      m22 *= inv_len_Z;
    }
    // Branches on the largest of w, x, y, z. Identity gives trace 3, s=2, so (0,0,0,1). The result
    // is not renormalised.
    float trace = m00 + m11 + m22;
    float s;

    if (trace >= 0) {
      s = (float) Math.sqrt(trace + 1); // |w| > 1/2, may as well choose w > 1/2
      w = s * 0.5f; // so this division isn't bad
      s = 0.5f / s;
      x = (m21 - m12) * s;
      y = (m02 - m20) * s;
      z = (m10 - m01) * s;
    } else if (m00 > m11 && m00 > m22) {
      s = (float) Math.sqrt(1.0 + m00 - m11 - m22); // |x| > 1/2, may as well choose x > 1/2
      x = s * 0.5f; // so this division isn't bad
      s = 0.5f / s;
      y = (m10 + m01) * s;
      z = (m02 + m20) * s;
      w = (m21 - m12) * s;
    } else if (m11 > m22) {
      s = (float) Math.sqrt(1.0 + m11 - m00 - m22); // |y| > 1/2, may as well choose y > 1/2
      y = s * 0.5f; // so this division isn't bad
      s = 0.5f / s;
      x = (m10 + m01) * s;
      z = (m21 + m12) * s;
      w = (m02 - m20) * s;
    } else {
      s = (float) Math.sqrt(1.0 + m22 - m00 - m11); // |z| > 1/2, may as well choose z > 1/2
      z = s * 0.5f; // so this division isn't bad
      s = 0.5f / s;
      x = (m02 + m20) * s;
      y = (m21 + m12) * s;
      w = (m10 - m01) * s;
    }
    return this;
  }

  public String toString() {
    return "[" + x + ";" + y + ";" + z + ";" + w + "]\n";
  }
}
