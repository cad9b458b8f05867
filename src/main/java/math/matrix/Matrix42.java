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

  /** The translation (values 12..14). */
  public Vector32 getTranslation() {
    return getTranslation(new Vector32());
  }

  /** Sets the translation (values 12..14) to {@code translation}. */
  public void setTranslation(Vector32 translation) {
    values[12] = translation.x;
    values[13] = translation.y;
    values[14] = translation.z;
  }

  /** A copy of this matrix. */
  public Matrix42 copy() {
    return new Matrix42(values);
  }

  /**
   * Multiplies this matrix by {@code right} on the right (this = this x right), so that
   * {@code right} applies first; returns this matrix.
   */
  public Matrix42 mul(Matrix42 right) {
    final float[] result = new float[16];
    for (int c = 0; c < 4; c++) {
      for (int r = 0; r < 4; r++) {
        float sum = 0f;
        for (int k = 0; k < 4; k++) {
          sum += values[k * 4 + r] * right.values[c * 4 + k];
        }
        result[c * 4 + r] = sum;
      }
    }
    System.arraycopy(result, 0, values, 0, 16);
    return this;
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
