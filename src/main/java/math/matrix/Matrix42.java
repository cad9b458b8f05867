package math.matrix;

import math.vector.vec3.Vector32;

/**
 * A 4x4 float matrix stored column-major: values[C*4+R] is row R of column C, so values[12..14]
 * hold the translation. This is the layout Vector32.mul and Quaternion2.setFromMatrix read.
 */
public class Matrix42 {
  /** The 16 entries, column-major. */
  public final float[] values = new float[16];

  /** Builds the identity matrix. */
  public Matrix42() {
    values[0] = values[5] = values[10] = values[15] = 1f;
  }

  /**
   * Copies the first 16 entries of a column-major array (a glTF node "matrix", a libgdx
   * Matrix4.val).
   */
  public Matrix42(float[] values) {
    System.arraycopy(values, 0, this.values, 0, 16);
  }

  /** Puts the translation (values 12..14) into {@code out} and returns it. */
  public Vector32 getTranslation(Vector32 out) {
    out.setComponents(values[12], values[13], values[14]);
    return out;
  }

  /** Puts the scale along each axis (the lengths of the first three columns) into {@code out} and returns it. */
  public Vector32 getScale(Vector32 out) {
    out.setComponents(
        Vector32.lengthOf(values[0], values[1], values[2]),
        Vector32.lengthOf(values[4], values[5], values[6]),
        Vector32.lengthOf(values[8], values[9], values[10]));
    return out;
  }
}
