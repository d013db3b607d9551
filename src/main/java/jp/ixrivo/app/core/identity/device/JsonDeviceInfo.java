/*
 * Holds five device properties as strings, with a package-private constructor and accessors, so
 * only code in this package, such as its JSON mapper, can build or change it.
 */
package jp.ixrivo.app.core.identity.device;

public class JsonDeviceInfo {
    private static final String FIELD_IDENTIFIER    = "identifier";
    private static final String FIELD_X_DPI         = "x_dpi";
    private static final String FIELD_Y_DPI         = "y_dpi";
    private static final String FIELD_WIDTH_PIXELS  = "width_pixels";
    private static final String FIELD_HEIGHT_PIXELS = "height_pixels";

    /**
     * Fields start as empty strings, not null, so a new instance passed through the mapper writes
     * all five keys with empty values. A key is dropped only when its field was set to null, as
     * from a parsed JSON null.
     */
    private String mIdentifier = "";
    private String mXDpi = "";
    private String mYDpi = "";
    private String mWidthPixels  = "";
    private String mHeightPixels = "";

    JsonDeviceInfo(){}

    String getIdentifier() {
        return mIdentifier;
    }

    void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    String getXDpi() {
        return mXDpi;
    }

    void setXDpi(String xdpi) {
        mXDpi = xdpi;
    }

    String getYDpi() {
        return mYDpi;
    }

    void setYDpi(String ydpi) {
        mYDpi = ydpi;
    }

    String getWidthPixels() {
        return mWidthPixels;
    }

    void setWidthPixels(String widthpx) {
        mWidthPixels = widthpx;
    }

    String getHeightPixels() {
        return mHeightPixels;
    }

    void setHeightPixels(String heightpx) {
        mHeightPixels = heightpx;
    }
}
