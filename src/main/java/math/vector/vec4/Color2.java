/*
 * Four-channel color whose components are alpha, red, green and blue floats. The float
 * constructors store values as given, while the int constructor unpacks ARGB bytes into the 0 to 1
 * range. scale and set overwrite the receiver and return it.
 */
package math.vector.vec4;

import math.vector.Vector;

public class Color2 extends Vector4Base {
  public float alpha, red, green, blue;

  /**
   * Puts the same value in all four channels; a null argument fails with a NullPointerException
   * when unboxed.
   */
  public Color2(Float argb) {
    setComponents(argb, argb, argb, argb);
  }

  public Color2(Float alpha, Float red, Float green, Float blue) {
    setComponents(alpha, red, green, blue);
  }

  /**
   * Each byte is masked, shifted down and divided by 255, and >>> keeps alpha from going negative.
   * For example, 0xFF0000FF gives alpha 1, red 0, green 0 and blue 1.
   */
  public Color2(int argb) {
    alpha = ((argb & 0xFF000000) >>> 24) / 255f;
    red = ((argb & 0x00FF0000) >>> 16) / 255f;
    green = ((argb & 0x0000FF00) >>> 8) / 255f;
    blue = (argb & 0x000000FF) / 255f;
  }

  public Color2 setComponents(float alpha, float red, float green, float blue) {
    this.alpha = alpha;
    this.red = red;
    this.green = green;
    this.blue = blue;
    return this;
  }

  public Vector scale(float f) {
    return setComponents(alpha * f, red * f, green * f, blue * f);
  }

  public float[] toArray() {
    return new float[] {alpha, red, green, blue};
  }

  /**
   * Squared Euclidean distance over all four channels, alpha included.
   */
  public float distanceSquared(Vector a) {
    Color2 that = (Color2) a;
    float dAlpha = alpha - that.alpha;
    float dRed = red - that.red;
    float dGreen = green - that.green;
    float dBlue = blue - that.blue;
    return dAlpha * dAlpha + dRed * dRed + dGreen * dGreen + dBlue * dBlue;
  }

  public Color2() {}

  public Color2 copy() {
    return new Color2(alpha, red, green, blue);
  }

  public Vector4Base set(float alpha, float red, float green, float blue) {
    this.alpha = alpha;
    this.red = red;
    this.green = green;
    this.blue = blue;
    return this;
  }

  public float lengthSquared() {
    return alpha * alpha + red * red + green * green + blue * blue;
  }

  public Color2 set(Color2 that) {
    return setComponents(that.alpha, that.red, that.green, that.blue);
  }
}
