package jp.welvimex.android.mars.core.setting;

/**
 * A Color instance class.
 * <p/>
 * Note: Pitfalls<br>
 * When calling a method given ContentColor as an argument, if you create ContentColor to it with {@link #fromArgb} etc, GC will occur so many times.
 * Therefore, please use it in the following way instead.<br>
 * In the following case, you can create a static instance directly and use it,
 * so GC does not occur.
 *
 * <pre>
 * {@code
 *     private static final ContentColor LAUGH_COLOR = ContentColor.fromRgb(64, 32, 0);
 *
 *     public void foo() {
 *         bar(LAUGH_COLOR);
 *     }
 *
 *     private void bar(ContentColor color) {
 *     }
 * }
 * </pre>
 */
public class ContentColor {

  /**
   * ContentColor instance which has no valid color data.
   */
  public static final ContentColor UNSPECIFIED = new ContentColor();

  /**
   * ContentColor instance whose color data indicates black.
   */
  public static final ContentColor BLACK = ContentColor.fromRgb(0, 0, 0);

  private final int mData;

  /**
   * Needed because UNSPECIFIED and a real white color both hold the same mData value.
   */
  private final boolean mSpecified;

  /**
   * Every public factory goes through here, so any created color counts as specified.
   */
  private ContentColor(int data) {
    mData = data;
    mSpecified = true;
  }

  @SuppressWarnings("UnnecessaryLocalVariable")
  private ContentColor() {
    // Components of UNSPECIFIED therefore read as opaque white. Callers must check isSpecified()
    // before trusting them.
    final int defaultColor = android.graphics.Color.WHITE;
    mData = defaultColor;
    mSpecified = false;
  }

  /**
   * Returns a new ContentColor instance corresponding to the specified (red, green, blue) value.
   *
   * @param red   The red component, in the range 0..255.
   * @param green The green component, in the range 0..255.
   * @param blue  The blue component, in the range 0..255.
   * @return ContentColor instance
   */
  public static ContentColor fromRgb(int red, int green, int blue) {
    // Alpha is fixed at 255, so the color is fully opaque.
    return fromArgb(255, red, green, blue);
  }

  /**
   * Returns a new ContentColor instance corresponding to the specified (alpha, red, green, blue) value.
   *
   * @param alpha The alpha component, in the range 0..255.
   * @param red   The red component, in the range 0..255.
   * @param green The green component, in the range 0..255.
   * @param blue  The blue component, in the range 0..255.
   * @return ContentColor instance
   */
  public static ContentColor fromArgb(int alpha, int red, int green, int blue) {
    // Packed as one 0xAARRGGBB int, the layout the component accessors below unpack.
    return new ContentColor(android.graphics.Color.argb(alpha, red, green, blue));
  }

  /**
   * Returns alpha component of ContentColor instance.
   *
   * @return alpha component, in the range 0..255
   */
  public int alpha() {
    return android.graphics.Color.alpha(mData);
  }

  /**
   * Returns red component of ContentColor instance.
   *
   * @return red component, in the range 0..255
   */
  public int red() {
    return android.graphics.Color.red(mData);
  }

  /**
   * Returns green component of ContentColor instance.
   *
   * @return green component, in the range 0..255
   */
  public int green() {
    return android.graphics.Color.green(mData);
  }

  /**
   * Returns blue component of ContentColor instance.
   *
   * @return blue component, in the range 0..255
   */
  public int blue() {
    return android.graphics.Color.blue(mData);
  }

  /**
   * Whether it has a valid color data as ContentColor instance.
   *
   * @return true if it has a valid color data.
   */
  public boolean isSpecified() {
    return mSpecified;
  }

  /**
   * Convert (red, green, blue, alpha) data of ContentColor instance to integer value.
   *
   * @return As for the integer value, the red component is assigned to the most significant 8 bits,
   *     the green component is assigned to the next 8 bits,
   *     the blue component is assigned to the next 8 bits, and the alpha component is assigned to the least significant 8 bits.
   */
  public int getRgba() {
    // Reorders the packed ARGB value to RGBA. Opaque red (255, 0, 0) gives 0xFF0000FF. A red value
    // of 128 or more sets the top bit, so the int is negative.
    return (red() << 24) | (green() << 16) | (blue() << 8) | alpha();
  }
}
