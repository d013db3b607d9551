/*
 * Encodes the resources of a page as one key string made of segments, each '//' plus a tag and a
 * value, and reads single values back out of such keys. The package-private Builder writes XHTML,
 * image, PDF and viewport-size segments in that order, and createErrorKey makes a key from the
 * string ErrorKeyInfo builds. Each public getter looks up one tag and returns the text up to the
 * next '//', or null when the tag is absent.
 */
package jp.welvimex.android.chogazo.core.epub;

import android.text.TextUtils;

import jp.welvimex.android.ramen.Size;

public class EpubKey {
    private static final String DELIMITER = "//";
    private static final String XHTML_MARK = DELIMITER + "XHTML:";
    private static final String IMAGE_MARK = DELIMITER + "IMAGE:";
    private static final String VIEWPORT_SIZE_MARK = DELIMITER + "VIEWPORT_SIZE:";
    private static final String PDF_MARK = DELIMITER + "PDF:";
    private static final String ERROR_MARK = DELIMITER + "ERROR:";

    public static String getXhtmlPath(String key) {
        return getValue(key, XHTML_MARK);
    }

    public static String getImagePath(String key) {
        return getValue(key, IMAGE_MARK);
    }

    public static String getPdfPath(String key) {
        return getValue(key, PDF_MARK);
    }

    public static Size getViewportSize(String key) {
        final String value = getValue(key, VIEWPORT_SIZE_MARK);
        if (value == null) {
            return null;
        }
        // The value is width, a comma, then height, in the order Builder writes them; for example
        // '640,480' gives width 640 and height 480.
        final String[] widthHeight = value.split(",", 2);
        return new Size(Integer.parseInt(widthHeight[0]), Integer.parseInt(widthHeight[1]));
    }

    public static ErrorKeyInfo getError(String key) {
        final String value = getValue(key, ERROR_MARK);
        if (value == null) {
            return null;
        }
        return new ErrorKeyInfo(value);
    }

    /**
     * Checks only that the error tag appears somewhere in the key, without parsing its value.
     */
    public static boolean isErrorKey(String key) {
        return key.contains(ERROR_MARK);
    }

    static String createErrorKey(int errorCode, String location, EpubCfi epubCfi) {
        return ERROR_MARK + ErrorKeyInfo.createKey(errorCode, location, epubCfi);
    }

    /**
     * Uses the first occurrence of the mark, and the value stops at the next '//', so a value
     * cannot contain '//'. For example, mark IMAGE on '//IMAGE:a.png//VIEWPORT_SIZE:10,20' gives
     * 'a.png'.
     */
    private static String getValue(String key, String mark) {
        final int markIndex = key.indexOf(mark);
        if (markIndex < 0) {
            return null;
        }
        final int start = markIndex + mark.length();
        final int nextDelimiterIndex = key.indexOf(DELIMITER, start);
        final int end = (nextDelimiterIndex < 0) ? key.length() : nextDelimiterIndex;
        return key.substring(start, end);
    }

    static class Builder {
        private String mXhtmlPath;
        private String mImagePath;
        private String mPdfPath;
        private Size mViewportSize;

        Builder setXhtmlPath(String xhtmlPath) {
            mXhtmlPath = xhtmlPath;
            return this;
        }

        Builder setImagePath(String imagePath) {
            mImagePath = imagePath;
            return this;
        }

        Builder setPdfPath(String pdfPath) {
            mPdfPath = pdfPath;
            return this;
        }

        Builder setViewportSize(Size viewportSize) {
            mViewportSize = viewportSize;
            return this;
        }

        String build() {
            // At least one of the image or PDF paths must be non-null, or IllegalStateException is
            // thrown. An empty string passes this check but is then not written.
            if (mImagePath == null && mPdfPath == null) {
                throw new IllegalStateException();
            }
            final StringBuilder builder = new StringBuilder();
            // Empty or null paths are left out entirely, so the matching getter later returns null
            // rather than an empty string.
            if (!TextUtils.isEmpty(mXhtmlPath)) {
                builder.append(XHTML_MARK);
                builder.append(mXhtmlPath);
            }
            if (!TextUtils.isEmpty(mImagePath)) {
                builder.append(IMAGE_MARK);
                builder.append(mImagePath);
            }
            if (!TextUtils.isEmpty(mPdfPath)) {
                builder.append(PDF_MARK);
                builder.append(mPdfPath);
            }
            if (mViewportSize != null) {
                builder.append(VIEWPORT_SIZE_MARK);
                builder.append(mViewportSize.width);
                builder.append(',');
                builder.append(mViewportSize.height);
            }
            return builder.toString();
        }
    }
}
