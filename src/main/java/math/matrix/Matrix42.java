package math.matrix;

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
}
