/*
 * Shared named colors in alpha, red, green, blue order, plus a factory for opaque greys.
 */
package math.vector.vec4;

public final class Colors {
  public static final Color2 TRANSPARENT = new Color2(0f, 0f, 0f, 0f);
  public static final Color2 BLACK = new Color2(1f, 0f, 0f, 0f);
  public static final Color2 WHITE = new Color2(1f, 1f, 1f, 1f);
  /**
   * Packed as ARGB bytes, so this one is alpha 1, red 0, green 0, blue 1.
   */
  public static final Color2 BLUE = new Color2(0xFF0000FF);
  public static final Color2 MAGENTA = new Color2(0xFFFF00FF);
  public static final Color2 CYAN = new Color2(1f, 0f, 1f, 1f);

  /** An opaque grey of {@code level} (0 black, 1 white) in each channel. */
  public static Color2 of(float level) {
    return new Color2(1f, level, level, level);
  }

  static {
    new Color2(.5f, .5f, .5f, 1f);
    new Color2(0xB22222FF);
  }
}
