/*
 * Immutable width and height compared by value, so equal sizes share a hash of 31 * width +
 * height.
 */
package jp.welvimex.android.mars.core.util;

/**
 * 幅と高さ(px)の組.
 */
public final class Size {
  public final int width;
  public final int height;

  public Size(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Size)) {
      return false;
    }
    Size other = (Size) obj;
    return width == other.width && height == other.height;
  }

  @Override
  public int hashCode() {
    // For example, 100 by 50 hashes to 3150; 0 by 31 and 1 by 0 both hash to 31, and equals tells
    // them apart.
    return 31 * width + height;
  }

  @Override
  public String toString() {
    return "width=" + width + ", height=" + height;
  }
}
