/*
 * Reads the book-wide metadata of an OPF package document with a pull parser. It keeps the first
 * title, creator and publisher, the rendition spread, the access scroll and orientation
 * properties, and whether the package element declares the access prefix. parse() walks events
 * from the parser's current position and stops at the end of the metadata element, so the caller
 * can keep reading the file with the same parser. Values that are missing or not recognized leave
 * the field defaults in place.
 */
package jp.welvimex.android.chogazo.core.epub;

import java.io.IOException;

import jp.welvimex.android.chogazo.core.AccessOrientation;
import jp.welvimex.android.chogazo.core.AccessScroll;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * OPFファイルのpackage要素とmetadata要素から読み取った、本全体の情報.
 */
class OpfMeta {

    private static final String TAG_PACKAGE = "package";
    private static final String TAG_METADATA = "metadata";
    private static final String TAG_META = "meta";
    private static final String TAG_TITLE = "title";
    private static final String TAG_CREATOR = "creator";
    private static final String TAG_PUBLISHER = "publisher";

    private static final String ACCESS_PREFIX = "access";
    private static final String ACCESS_IRI = "http://www.access-company.com/2012/layout#";

    private String mTitle;
    private String mAuthor;
    private String mPublisher;
    private boolean mHasAccessPrefix;
    /**
     * These defaults stay when the OPF gives no matching property or an unrecognized value.
     */
    private RenditionSpread mRenditionSpread = RenditionSpread.AUTO;
    private AccessScroll mAccessScroll = AccessScroll.NONE;
    private AccessOrientation mAccessOrientation = AccessOrientation.BOTH;

    private OpfMeta() {
    }

    /**
     * OPFの先頭からmetadata要素の終わりまでを読む. parserは&lt;/metadata&gt;の位置で止まる.
     *
     * @param parser OPFファイルを読み始めたパーサ
     * @return 読み取ったメタ情報
     */
    static OpfMeta parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        final OpfMeta meta = new OpfMeta();
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and other non-tag events; localName passes that null
            // through and it matches no tag.
            final String name = localName(parser.getName());

            if (eventType == XmlPullParser.END_TAG && TAG_METADATA.equals(name)) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                if (TAG_PACKAGE.equals(name)) {
                    // Only this attribute of package is read, and the access properties below are
                    // parsed whether or not it declares the prefix.
                    meta.mHasAccessPrefix = declaresAccessPrefix(parser.getAttributeValue(null, "prefix"));
                } else if (TAG_TITLE.equals(name)) {
                    // 最初のtitleを採用する
                    final String text = parser.nextText();
                    // The text is read before this check, so later titles are still consumed up to
                    // their end tag; they are just not stored.
                    if (meta.mTitle == null) {
                        meta.mTitle = text.trim();
                    }
                } else if (TAG_CREATOR.equals(name)) {
                    final String text = parser.nextText();
                    if (meta.mAuthor == null) {
                        meta.mAuthor = text.trim();
                    }
                } else if (TAG_PUBLISHER.equals(name)) {
                    final String text = parser.nextText();
                    if (meta.mPublisher == null) {
                        meta.mPublisher = text.trim();
                    }
                } else if (TAG_META.equals(name)) {
                    final String property = parser.getAttributeValue(null, "property");
                    if (property != null) {
                        // A meta without a property attribute is skipped without reading its text.
                        meta.onMetaProperty(property, parser.nextText().trim());
                    }
                }
            }
            // After nextText the parser sits on the element's end tag, so this step moves past it
            // rather than into its text.
            eventType = parser.next();
        }
        return meta;
    }

    private void onMetaProperty(String property, String value) {
        switch (property) {
        case "rendition:spread":
            // Each constant's getValue is compared with the value after the rendition:spread-
            // prefix is added, so value none looks for rendition:spread-none. No match keeps the
            // current spread, and a later meta with a matching value replaces an earlier one.
            for (RenditionSpread spread : RenditionSpread.values()) {
                if (spread.getValue().equals("rendition:spread-" + value)) {
                    mRenditionSpread = spread;
                }
            }
            break;
        case "access:scroll":
            // Matching is case-sensitive, so a value such as Vertical, or any unknown word, keeps
            // the current setting.
            switch (value) {
            case "none":
                mAccessScroll = AccessScroll.NONE;
                break;
            case "horizontal":
                mAccessScroll = AccessScroll.HORIZONTAL;
                break;
            case "vertical":
                mAccessScroll = AccessScroll.VERTICAL;
                break;
            case "both":
                mAccessScroll = AccessScroll.BOTH;
                break;
            default:
                // NOP
            }
            break;
        case "access:orientation":
            switch (value) {
            case "both":
                mAccessOrientation = AccessOrientation.BOTH;
                break;
            case "landscape":
                mAccessOrientation = AccessOrientation.LANDSCAPE;
                break;
            case "portrait":
                mAccessOrientation = AccessOrientation.PORTRAIT;
                break;
            default:
                // NOP
            }
            break;
        default:
            // NOP
        }
    }

    /**
     * package要素のprefix属性("名前: IRI"の並び)がaccess接頭辞を宣言しているか.
     */
    private static boolean declaresAccessPrefix(String prefix) {
        if (prefix == null) {
            return false;
        }
        final String[] tokens = prefix.trim().split("\\s+");
        // The attribute is a run of name and IRI pairs, so the loop stops one token early because
        // each test also reads the next token. A match needs "access:" followed directly by
        // ACCESS_IRI as the next token. A pair written without a space between name and IRI is a
        // single token and never matches.
        for (int i = 0; i + 1 < tokens.length; i++) {
            if ((ACCESS_PREFIX + ":").equals(tokens[i]) && ACCESS_IRI.equals(tokens[i + 1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 名前空間処理をしないパーサでも"dc:title"を"title"として扱う.
     */
    private static String localName(String name) {
        if (name == null) {
            return null;
        }
        // Everything after the first colon is kept, so dc:title becomes title, and a name without
        // a colon is returned unchanged.
        final int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    String getTitle() {
        return mTitle;
    }

    String getAuthor() {
        return mAuthor;
    }

    String getPublisher() {
        return mPublisher;
    }

    boolean hasAccessPrefix() {
        return mHasAccessPrefix;
    }

    RenditionSpread getRenditionSpread() {
        return mRenditionSpread;
    }

    AccessScroll getAccessScroll() {
        return mAccessScroll;
    }

    AccessOrientation getAccessOrientation() {
        return mAccessOrientation;
    }
}
