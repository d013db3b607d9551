/*
 * Represents one manifest entry of an EPUB package and finds the files that render it, following a
 * chain of fallback items set through setFallback. getKey joins a PDF path, an image path taken
 * from XHTML or SVG markup, and a viewport size from a meta tag into a key string, caching the
 * result or a non-IO error. getClickableMap reads link anchors with rect, circle and polygon
 * shapes from SVG markup into a lazily cached map. Every file is read through the loader's input
 * stream, and each fallback walk stops at a null link or on coming back to this item.
 */
package jp.welvimex.android.chogazo.core.epub;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.chogazo.core.util.StringUtils;
import jp.welvimex.android.chogazo.core.util.XmlUtils;
import jp.welvimex.android.chogazo.core.xml.XmlReader;
import jp.welvimex.android.ramen.Size;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class OpfItem {

    /**
     * Attribute names of a manifest item element; ATT_HREF is also read in the XLink namespace on
     * SVG image and anchor elements.
     */
    static final String ATT_ID = "id";
    static final String ATT_HREF = "href";
    static final String ATT_MEDIA_TYPE = "media-type";
    static final String ATT_PROPERTIES = "properties";
    static final String ATT_FALLBACK = "fallback";

    private static final String MEDIA_TYPE_XHTML = "application/xhtml+xml";
    private static final String MEDIA_TYPE_HTML = "text/html";
    private static final String MEDIA_TYPE_SVG = "image/svg+xml";

    /**
     * getImagePathBySvg and parseClickableMap look up href in this namespace and keep the parser's
     * namespace setting from XmlUtils, while the img, object and meta scanners switch namespace
     * processing off and read unprefixed attributes.
     */
    private static final String NAME_SPACE_XLINK = "http://www.w3.org/1999/xlink";
    private static final String TAG_ANCHOR = "a";
    private static final String ATT_WIDTH = "width";
    private static final String ATT_HEIGHT = "height";
    private static final String ATT_POINTS = "points";
    private static final String ATT_X = "x";
    private static final String ATT_Y = "y";
    private static final String ATT_R = "r";
    private static final String ATT_CX = "cx";
    private static final String ATT_CY = "cy";
    private static final String TAG_RECT = "rect";
    private static final String TAG_CIRCLE = "circle";
    private static final String TAG_POLYGON = "polygon";

    private static final String TAG_SVG = "svg";
    private static final String TAG_OBJECT = "object";
    private static final String TAG_IMAGE = "image";
    private static final String MEDIA_TYPE_PDF = "application/pdf";

    private static final String TAG_META = "meta";
    private static final String ATT_NAME = "name";
    private static final String ATT_CONTENT = "content";
    private static final String VALUE_VIEWPORT = "viewport";
    private static final String ATT_TYPE = "type";
    private static final String ATT_DATA = "data";

    /**
     * Canonical path built from the base and href in the constructor; it is used both to open the
     * file and to resolve relative links found inside it.
     */
    private final String mPath;
    private final String mId;
    private final String mHref;
    private final String mMediaType;
    private final EpubBookParams mParams;
    private final AbstractEpubLoader mLoader;
    /**
     * Next item in the fallback chain; it is mutable, so results that depend on it are only
     * complete once setFallback has been called.
     */
    private OpfItem mFallback;

    /**
     * Key cached by getKey; stays null until a key is built without an IO error.
     */
    private String mKey;
    /**
     * Non-IO failure from getKey, rethrown by every later call so the same files are not parsed
     * again.
     */
    private CgvError mGetKeyCriticalError;

    /**
     * Space-separated tokens of the properties attribute, or null when it was absent; "nav
     * cover-image" becomes {"nav", "cover-image"}.
     */
    private final String[] mProperties;

    OpfItem(AbstractEpubLoader loader, EpubBookParams params, String base, String id, String href, String mediaType, String properties) {
        mLoader = loader;
        mParams = params;
        mPath = StringUtils.canonicalizePath(base, href);
        mId = id;
        mHref = href;
        mMediaType = mediaType;
        mProperties = properties != null ? properties.split(" ") : null;
    }

    String getLocation() {
        return getPath();
    }

    /**
     * Builds the key from a PDF path (only when this item is a PDF), an image path searched
     * through this item and its fallbacks, and a viewport size for PDF or image items with an
     * XHTML fallback. The key is thrown instead of built when neither path is found, and IO
     * failures are never cached, so a later call retries the reads.
     */
    String getKey() throws CgvError {
        if (mGetKeyCriticalError != null) {
            throw mGetKeyCriticalError;
        }
        if (mKey != null) {
            return mKey;
        }
        String pdfPath = getPdfPath();
        String imagePath = null;
        Size viewportSize = null;
        // Starts at E_001501 so an IOException from getImagePath leaves that code in place; a
        // successful search resets it to 0.
        int errorCode = CgvError.E_001501;
        try {
            imagePath = getImagePath();
            errorCode = 0;
        } catch (IOException e) {
            imagePath = null;
        } catch (XmlPullParserException e) {
            CgvLog.w(e);
            imagePath = null;
            errorCode = CgvError.E_003100;
        } catch (CgvError e) {
            errorCode = e.errorCode;
            imagePath = null;
        }
        // The viewport is only looked up for PDF or raster items whose direct fallback is XHTML.
        if (isPdfEpubItem() || isImageEpubItem()) {
            try {
                viewportSize = getViewportSize();
            } catch (IOException e) {
                // An IO failure here discards both paths, so the check below throws instead of
                // building a key without a viewport.
                pdfPath = null;
                imagePath = null;
                errorCode = CgvError.E_001501;
            } catch (XmlPullParserException e) {
                CgvLog.w(e);
                viewportSize = null;
                if (errorCode == 0) {
                    errorCode = CgvError.E_003100;
                }
            } catch (CgvError e) {
                viewportSize = null;
                // A viewport error replaces an earlier image-search error only when it is an IO
                // error, so a retryable code wins and the error is not cached.
                if (errorCode == 0 || e.isIoError()) {
                    errorCode = e.errorCode;
                }
            }
        }
        // Without a PDF or image path there is nothing to show; a search that found nothing but
        // raised no error reports E_001010.
        if (pdfPath == null && imagePath == null) {
            if (errorCode == 0) {
                errorCode = CgvError.E_001010;
            }
            CgvError error = new CgvError(errorCode);
            // non-IO errors are remembered so later calls fail immediately
            if (!error.isIoError()) {
                mGetKeyCriticalError = error;
            }
            throw error;
        }
        String xhtmlPath = getXhtmlPath();
        String key = new EpubKey.Builder().setXhtmlPath(xhtmlPath).setPdfPath(pdfPath).setImagePath(imagePath)
                .setViewportSize(viewportSize).build();
        // A key built while errorCode is an IO code, for example a found image path with a
        // viewport read that failed with an IO CgvError, is returned but not stored, so the next
        // call tries the viewport again.
        if (!CgvError.isIoError(errorCode)) {
            mKey = key;
        }
        CgvLog.v("key=%s", key);
        return key;
    }

    private ClickableMap mClickableMap;

    /**
     * Parses the map on first use; an IOException leaves the field null, so this call returns null
     * and the next call parses again.
     */
    ClickableMap getClickableMap() {
        if (mClickableMap == null) {
            try {
                mClickableMap = getClickableMapFromOpf();
            } catch (IOException ex) { }
        }
        return mClickableMap;
    }

    String getPath() {
        return mPath;
    }

    String getId() {
        return mId;
    }

    String getHref() {
        return mHref;
    }

    String getMediaType() {
        return mMediaType;
    }

    boolean isHtml() {
        return mMediaType != null && (mMediaType.equals(MEDIA_TYPE_XHTML) || mMediaType.equals(MEDIA_TYPE_HTML));
    }

    boolean isXhtml() {
        return mMediaType != null && mMediaType.equals(MEDIA_TYPE_XHTML);
    }

    /**
     * Any raster image type: "image/png" is accepted, "image/svg+xml" is rejected because it
     * contains "svg".
     */
    boolean isImage() {
        return mMediaType != null && mMediaType.startsWith("image/")
                && !mMediaType.contains("svg");
    }

    boolean isSvg() {
        return mMediaType != null && mMediaType.equals(MEDIA_TYPE_SVG);
    }

    boolean isPdf() {
        return mMediaType != null && mMediaType.equals(MEDIA_TYPE_PDF);
    }

    boolean isNav() {
        if (mProperties != null) {
            for (String p: mProperties) {
                if ("nav".equals(p)) {
                    return true;
                }
            }
        }
        return false;

    }

    boolean isCoverImage() {
        if (mProperties != null) {
            for (String p: mProperties) {
                if ("cover-image".equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the direct fallback is checked, not the rest of the chain.
     */
    boolean isPdfEpubItem() {
        return isPdf()
            && mFallback != null
            && mFallback.isXhtml();
    }

    boolean isImageEpubItem() {
        return isImage()
                && mFallback != null
                && mFallback.isXhtml();
    }

    OpfItem getFallback() {
        return mFallback;
    }
    void setFallback(OpfItem item) {
        mFallback = item;
    }

    /**
     * Opens a file through the loader; a RuntimeException from the loader and a null stream both
     * become an E_001010 CgvError, while an IOException passes through unchanged.
     */
    private XmlReader getXmlReader(String path) throws IOException, CgvError {
        InputStream is;
        try {
            is = mLoader.getInputStream(path);
        } catch (RuntimeException e) {
            throw new CgvError(CgvError.E_001010, e);
        }
        if (is == null) {
            throw new CgvError(CgvError.E_001010);
        }
        return XmlUtils.newXmlReader(is);
    }

    /**
     * Returns this item's path when it is XHTML, otherwise the path of the first XHTML item along
     * the fallback chain, or null if there is none.
     */
    private String getXhtmlPath() {
        if (isXhtml()) {
            return mPath;
        }
        OpfItem current = mFallback;
        while ((current != null) && (current != this)) {
            if (current.isXhtml()) {
                return current.getPath();
            } else {
                current = current.getFallback();
            }
        }
        return null;
    }

    /**
     * Tries this item first and then each fallback in turn, returning the first image path found;
     * an exception from any file ends the whole search.
     */
    private String getImagePath() throws XmlPullParserException, IOException, CgvError {
        String result = getImagePath(this);
        if (result != null) {
            return result;
        }
        OpfItem current = mFallback;
        while ((current != null) && (current != this)) {
            result = getImagePath(current);
            if (result != null) {
                return result;
            }
            current = current.getFallback();
        }
        return null;
    }

    /**
     * For XHTML the file is searched in three passes, each opening it anew: an image inside inline
     * SVG, then an image inside an SVG embedded by an object element, then the first img element.
     * SVG items are searched for an SVG image, raster items return their own path, and other types
     * give null.
     */
    private String getImagePath(OpfItem current) throws XmlPullParserException, IOException, CgvError {
        String result = null;
        if (current.isXhtml()) {
            result = getImagePathBySvg(current.getPath());
            if (result != null) {
                return result;
            }
            String svg = getSvgPathByObject(current.getPath());
            if (svg != null) {
                result = getImagePathBySvg(svg);
                if (result != null) {
                    return result;
                }
            }
            result = getImagePathByImg(current.getPath());
            if (result != null) {
                return result;
            }
        } else if (current.isSvg()) {
            result = getImagePathBySvg(current.getPath());
            if (result != null) {
                return result;
            }
        } else if (current.isImage()) {
            return current.getPath();
        }
        return null;
    }

    /**
     * Returns the first image element inside an svg element that has a non-empty xlink:href,
     * resolved against the SVG file's path. RuntimeExceptions are logged and treated as no match,
     * while parser, IO and CgvError failures reach the caller.
     */
    private String getImagePathBySvg(String svgPath) throws XmlPullParserException, IOException, CgvError {
        try (XmlReader xml = getXmlReader(svgPath)) {
            XmlPullParser parser = XmlUtils.newPullParser(xml);
            int eventType = parser.getEventType();
            boolean isSvg = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The flag is set by an svg start tag and cleared by any svg end tag, so image
                    // elements outside svg are ignored.
                    if (isSvg && parser.getName().equalsIgnoreCase(TAG_IMAGE)) {
                        String href = parser.getAttributeValue(NAME_SPACE_XLINK, ATT_HREF);
                        if (href != null && href.length() > 0) {
                            return StringUtils.canonicalizePath(svgPath, href);
                        }
                    } else if (parser.getName().equalsIgnoreCase(TAG_SVG)) {
                        isSvg = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_SVG)) {
                        isSvg = false;
                    }
                }
                eventType = parser.next();
            }
        } catch (RuntimeException e) {
            CgvLog.w(e);
        }
        return null;
    }

    /**
     * Returns the first img element anywhere in the file with a non-empty src, resolved against
     * this file; tag names are compared ignoring case.
     */
    private String getImagePathByImg(String path) throws XmlPullParserException, IOException, CgvError {
        try (XmlReader xml = getXmlReader(path)) {
            XmlPullParser parser = XmlUtils.newPullParser(xml);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("img".equalsIgnoreCase(parser.getName())) {
                        String href = parser.getAttributeValue(null, "src");
                        if (href != null && href.length() > 0) {
                            return StringUtils.canonicalizePath(path, href);
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        return null;
    }

    /**
     * Matches an object element only when its type is exactly image/svg+xml and its data is
     * non-empty; the data is resolved relative to the XHTML file.
     */
    private String getSvgPathByObject(String path) throws XmlPullParserException, IOException, CgvError {
        try (XmlReader xml = getXmlReader(path)) {
            XmlPullParser parser = XmlUtils.newPullParser(xml);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (TAG_OBJECT.equalsIgnoreCase(parser.getName())
                            && MEDIA_TYPE_SVG.equals(parser.getAttributeValue(null, ATT_TYPE))) {
                        String data = parser.getAttributeValue(null, ATT_DATA);
                        if (data != null && data.length() > 0) {
                            return StringUtils.canonicalizePath(path, data);
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        return null;
    }

    /**
     * Checks this item when it is XHTML, then each XHTML fallback, and returns the first size
     * found; a file with no usable viewport does not stop the search.
     */
    private Size getViewportSize() throws XmlPullParserException, IOException, CgvError {
        if (isXhtml()) {
            Size size = getViewportSize(mPath);
            if (size != null) {
                return size;
            }
        }
        OpfItem current = this.mFallback;
        while ((current != null) && (current != this)) {
            if (current.isXhtml()) {
                Size size = getViewportSize(current.getPath());
                if (size != null) {
                    return size;
                }
            }
            current = current.getFallback();
        }
        return null;
    }

    /**
     * The first meta element named viewport decides the result for this file, even when its
     * content cannot be parsed. The tag and name are compared case-sensitively here, unlike the
     * SVG scanners.
     */
    private Size getViewportSize(String xhtmlPath) throws XmlPullParserException, IOException, CgvError {
        try (XmlReader xml = getXmlReader(xhtmlPath)) {
            XmlPullParser parser = XmlUtils.newPullParser(xml);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals(TAG_META)) {
                        String name = parser.getAttributeValue(null, ATT_NAME);
                        if (VALUE_VIEWPORT.equals(name)) {
                            String content = parser.getAttributeValue(null, ATT_CONTENT);
                            return parseViewportContent(content);
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        return null;
    }

    /**
     * Reads comma-separated key=value pairs: "width=600, height=800" gives 600x800. Any
     * RuntimeException, such as a null content, a missing "=", or "width=device-width" failing to
     * parse, ends the loop, and the values already read are kept. The size is returned only when
     * both are positive, so "height=800, width=abc" gives null.
     */
    private Size parseViewportContent(String content) {
        int width = 0;
        int height = 0;
        try {
            String[] palams = content.split(",");
            for (String s : palams) {
                s = s.trim();
                if (s.startsWith("width")) {
                    width = Integer.parseInt(s.split("=", 2)[1].trim());
                } else if (s.startsWith("height")) {
                    height = Integer.parseInt(s.split("=", 2)[1].trim());
                }
            }
        } catch (RuntimeException e) {
            CgvLog.w(e);
        }

        if (width > 0 && height > 0) {
            return new Size(width, height);
        }
        return null;
    }

    private String getPdfPath() {
        return isPdf() ? getPath() : null;
    }

    /**
     * Uses this item when it is SVG or XHTML, otherwise the first SVG or XHTML fallback; the
     * search stops at that item even if its map is empty. With no such item the result is an empty
     * map, not null.
     */
    private ClickableMap getClickableMapFromOpf() throws IOException {
        if (isSvg()) {
            return parseClickableMap(mPath);
        }
        if (isXhtml()) {
            return getClickableMapFromXhtml(mPath);
        }
        OpfItem current = mFallback;
        while ((current != null) && (current != this)) {
            if (current.isSvg()) {
                return parseClickableMap(current.getPath());
            }
            if (current.isXhtml()) {
                return getClickableMapFromXhtml(current.getPath());
            }
            current = current.getFallback();
        }
        return new ClickableMap();
    }

    /**
     * Inline SVG anchors come first; only when there are none is an SVG embedded by an object
     * element parsed. A parser or CgvError failure in the object lookup counts as no object, but
     * an IOException reaches the caller.
     */
    private ClickableMap getClickableMapFromXhtml(String xhtmlPath) throws IOException {
        ClickableMap clickableMap = parseClickableMap(xhtmlPath);
        if (clickableMap.getCount() > 0) {
            return clickableMap;
        }
        String svgPath = null;
        try {
            svgPath = getSvgPathByObject(xhtmlPath);
        } catch (XmlPullParserException | CgvError e) {
            CgvLog.w(e);
        }
        if (svgPath != null) {
            return parseClickableMap(svgPath);
        } else {
            return clickableMap;
        }
    }

    /**
     * Tracks three states: inside svg, an anchor element inside svg with a non-empty xlink:href
     * starts an anchor, and the shapes inside that anchor are added to it. On the anchor's end tag
     * the anchor is stored only if it has at least one shape. Relative hrefs are resolved against
     * this file and absolute ones kept as a Uri. Parse failures are logged and the anchors stored
     * so far are returned.
     */
    private ClickableMap parseClickableMap(String path) throws IOException {
        ClickableMap clickableMap = new ClickableMap();
        try (XmlReader xml = getXmlReader(path)) {
            XmlPullParser parser = XmlUtils.newPullParser(xml);
            int eventType = parser.getEventType();
            boolean isSvg = false;
            boolean isAnchor = false;
            ClickableMap.Anchor anchor = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // While an anchor is open, start tags are only checked as shapes, so a nested
                    // a element does not start a new anchor.
                    if (isAnchor) {
                        try {
                            if (name.equalsIgnoreCase(TAG_RECT)) {
                                anchor.addRect(
                                        parser.getAttributeValue(null, ATT_X),
                                        parser.getAttributeValue(null, ATT_Y),
                                        parser.getAttributeValue(null, ATT_WIDTH),
                                        parser.getAttributeValue(null, ATT_HEIGHT),
                                        getRenderingScale()
                                );
                            } else if (name.equalsIgnoreCase(TAG_CIRCLE)) {
                                anchor.addCircle(
                                        parser.getAttributeValue(null, ATT_CX),
                                        parser.getAttributeValue(null, ATT_CY),
                                        parser.getAttributeValue(null, ATT_R),
                                        getRenderingScale()
                                );
                            } else if (name.equalsIgnoreCase(TAG_POLYGON)) {
                                anchor.addPolygon(parser.getAttributeValue(null, ATT_POINTS), getRenderingScale());
                            }
                        } catch (IllegalArgumentException ex) {
                            CgvLog.w(ex);
                        }
                    } else if (isSvg) {
                        if (name.equalsIgnoreCase(TAG_ANCHOR)) {
                            String value = parser.getAttributeValue(NAME_SPACE_XLINK, ATT_HREF);
                            if (value != null && value.length() > 0) {
                                Uri uri = Uri.parse(value);
                                if (uri.isRelative()) {
                                    anchor = new ClickableMap.Anchor(
                                            StringUtils.canonicalizePath(path, value, false)
                                    );
                                } else {
                                    anchor = new ClickableMap.Anchor(uri);
                                }
                                isAnchor = true;
                            }
                        }
                    } else if (name.equalsIgnoreCase(TAG_SVG)) {
                        isSvg = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equalsIgnoreCase(TAG_SVG)) {
                        isSvg = false;
                    } else if (name.equalsIgnoreCase(TAG_ANCHOR)) {
                        // An anchor with no shapes is not stored; the next anchor element replaces
                        // it.
                        isAnchor = false;
                        if (anchor != null && anchor.size() > 0) {
                            clickableMap.addAnchor(anchor);
                            anchor = null;
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch (RuntimeException | XmlPullParserException | CgvError e) {
            CgvLog.w(e);
        }
        return clickableMap;
    }

    // PDF items use a larger coordinate scale for their clickable areas
    private float getRenderingScale() {
        // The scale depends on this item's own type, so a PDF item whose map is read from its
        // XHTML or SVG fallback still gets the PDF scale.
        return isPdf() ? 32.0f : 1.0f;
    }
}
