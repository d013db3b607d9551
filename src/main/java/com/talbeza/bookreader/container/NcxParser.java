/*
 * Parses an NCX navigation document with SAX into an Ncx whose flat, document-ordered list of nav
 * points records each entry's depth, play order, labels and target URI. Each parse call gets a new
 * ParserHandler, which reacts only to navPoint, navLabel and content elements in the NCX namespace
 * and fills one reusable NavPointBuilder and one NavLabelBuilder. A pending entry is emitted when
 * the next navPoint starts or when a navPoint ends, so parents come before their children. Link
 * targets go through the UriFilter given to the constructor.
 */
package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class NcxParser {

    /**
     * Reused for every navPoint of one document: initialize resets it to depth 0, the default play
     * order, no labels and the empty URI, and the setters reject negative depths, play orders
     * below 1 and null values.
     */
    private static final class NavPointBuilder {
        private final List<Ncx.NavLabel> mNavLabels = new ArrayList<Ncx.NavLabel>(NUM_OF_NAV_LABEL_LISTS);
        private int mNestLevel;
        private int mPlayOrder;
        private URI mUri;

        NavPointBuilder() {
            initialize();
        }

        public void initialize() {
            mNestLevel = 0;
            mPlayOrder = DEFAULT_PLAY_ORDER;
            mNavLabels.clear();
            mUri = EMPTY_URI;
        }

        public void setNestLevel(final int nestLevel) {
            if (nestLevel < 0) {
                throw new IllegalArgumentException();
            }
            mNestLevel = nestLevel;
        }

        public void setPlayOrder(final int playOrder) {
            if (playOrder <= 0) {
                throw new IllegalArgumentException();
            }
            mPlayOrder = playOrder;
        }

        public void addNavLabel(final Ncx.NavLabel navLabel) {
            if (navLabel == null) {
                throw new NullPointerException();
            }
            mNavLabels.add(navLabel);
        }

        public void setUri(final URI uri) {
            if (uri == null) {
                throw new NullPointerException();
            }
            mUri = uri;
        }

        public Ncx.NcxNavPoint createNavPoint() {
            // The labels are copied because this same list is cleared when the builder is reused
            // for the next navPoint; the emitted point keeps its own read-only list.
            final List<Ncx.NavLabel> immutableNavLabels = Collections.unmodifiableList(new ArrayList<Ncx.NavLabel>(mNavLabels));
            return new Ncx.NcxNavPoint(mNestLevel, mPlayOrder, immutableNavLabels, mUri);
        }
    }

    /**
     * initialize must run before each label so that text and language from the previous label are
     * not carried over.
     */
    private static final class NavLabelBuilder {
        private final StringBuilder mText = new StringBuilder();
        private String mLang;

        public void initialize() {
            mLang = null;
            mText.setLength(0);
        }

        public void setLang(final String lang) {
            mLang = lang;
        }

        public void addText(final char[] text, final int start, final int length) {
            mText.append(text, start, length);
        }

        public Ncx.NavLabel createNavLabel() {
            // get the text may contain whitespace characters in both ends of it,
            // so strip them
            final String text = mText.toString().trim();
            return new Ncx.NavLabel(mLang, text);
        }
    }

    /**
     * Its fields hold the current depth and whether a nav point or label is still open, and they
     * are never reset, which is why parse creates one per document.
     */
    private static final class ParserHandler extends DefaultHandler {
        private final NavPointBuilder mNavPointBuilder = new NavPointBuilder();
        private final NavLabelBuilder mNavLabelBuilder = new NavLabelBuilder();
        private final List<Ncx.NcxNavPoint> mNavPoints = new ArrayList<Ncx.NcxNavPoint>();
        private final UriFilter mUriFilter;
        private int mNavPointNestLevel = 0;
        /**
         * True from a navPoint start until its entry is added to mNavPoints, so the same entry is
         * never emitted twice.
         */
        private boolean mHasUncreatedNavPoint = false;
        private boolean mIsParsingNavLabel = false;

        ParserHandler(final UriFilter uriFilter) {
            mUriFilter = uriFilter;
        }

        /**
         * Returning an empty source rather than null keeps the parser from falling back to its
         * default resolution of the system id.
         */
        @Override
        public InputSource resolveEntity(final String publicId, final String systemId) {
            // external entities and DTDs are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
            // Matching uses namespace URI plus local name, so prefixed and unprefixed NCX elements
            // both match, while same-named elements from other namespaces are skipped.
            if (!uri.contentEquals(NCX_NAMESPACE)) {
                return;
            }
            if (localName.contentEquals(NAV_POINT_ELEMENT_NAME)) {
                startNavPointElement(attributes);
            } else if (localName.contentEquals(NAV_LABEL_ELEMENT_NAME)) {
                startNavLabelElement(attributes);
            } else if (localName.contentEquals(CONTENT_ELEMENT_NAME)) {
                startContentElement(attributes);
            }
        }

        @Override
        public void endElement(final String uri, final String localName, final String qName) {
            if (!uri.contentEquals(NCX_NAMESPACE)) {
                return;
            }
            if (localName.contentEquals(NAV_POINT_ELEMENT_NAME)) {
                endNavPointElement();
            } else if (localName.contentEquals(NAV_LABEL_ELEMENT_NAME)) {
                endNavLabelElement();
            }
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) {
            // Everything inside a navLabel is collected, including its text child and the
            // whitespace around it; createNavLabel trims the ends.
            if (mIsParsingNavLabel) {
                mNavLabelBuilder.addText(ch, start, length);
            }
        }

        private void startNavPointElement(final Attributes attributes) {
            // A parent is emitted when its first child navPoint starts, after its own navLabel and
            // content have been read, which places parents before children in the list.
            finishCurrentNavPoint();
            mHasUncreatedNavPoint = true;
            mNavPointBuilder.initialize();
            mNavPointBuilder.setNestLevel(mNavPointNestLevel);
            mNavPointBuilder.setPlayOrder(extractPlayOrder(attributes));
            // Example: navPoint A containing B, followed by sibling C, gives A depth 0, B depth 1,
            // and C depth 0 again once B and A have ended.
            ++mNavPointNestLevel;
        }

        private void finishCurrentNavPoint() {
            if (!mHasUncreatedNavPoint) {
                return;
            }
            mNavPoints.add(mNavPointBuilder.createNavPoint());
            mHasUncreatedNavPoint = false;
        }

        private int extractPlayOrder(final Attributes attributes) {
            int playOrder;
            final String playOrderString = attributes.getValue(PLAY_ORDER_ATTRIBUTE_NAME);
            if (playOrderString != null) {
                try {
                    playOrder = Integer.parseInt(playOrderString);
                } catch (NumberFormatException e) {
                    playOrder = DEFAULT_PLAY_ORDER;
                }
            } else {
                playOrder = DEFAULT_PLAY_ORDER;
            }
            // Zero, negative, missing or unparsable values all become 1, since setPlayOrder throws
            // for anything below 1; for example "3" stays 3 while "0", "-2" or "x" give 1.
            return playOrder > 0 ? playOrder : DEFAULT_PLAY_ORDER;
        }

        private void startNavLabelElement(final Attributes attributes) {
            mIsParsingNavLabel = true;
            mNavLabelBuilder.initialize();
            mNavLabelBuilder.setLang(attributes.getValue(XML_LANG_ATTRIBUTE_NAME));
        }

        private void startContentElement(final Attributes attributes) {
            URI uri = null;
            String src = attributes.getValue(SRC_ATTRIBUTE_NAME);
            if (src != null) {
                uri = mUriFilter.filterWithKey(src, null);
            }
            // A missing src or a null result from the filter both leave the empty URI; if several
            // content elements appear, the last one wins.
            if (uri == null) {
                uri = EMPTY_URI;
            }
            mNavPointBuilder.setUri(uri);
        }

        private void endNavPointElement() {
            finishCurrentNavPoint();
            if (mNavPointNestLevel > 0) {
                --mNavPointNestLevel;
            }
        }

        private void endNavLabelElement() {
            if (!mIsParsingNavLabel) {
                return;
            }
            // The label goes to whatever the builder holds; labels or content arriving when no
            // navPoint is pending, such as a parent's items after its child has ended, are cleared
            // by the next initialize and never emitted.
            mNavPointBuilder.addNavLabel(mNavLabelBuilder.createNavLabel());
            mIsParsingNavLabel = false;
        }

        Ncx createNewNcx() {
            // The list is wrapped, not copied; the handler is local to parse and is not used after
            // this call.
            final List<Ncx.NcxNavPoint> immutableNavPoints = Collections.unmodifiableList(mNavPoints);
            return new Ncx(immutableNavPoints);
        }
    }

    private final SAXParser mParser;
    private final UriFilter mUriFilter;
    public static final String NCX_NAMESPACE = "http://www.daisy.org/z3986/2005/ncx/";
    public static final String NAV_POINT_ELEMENT_NAME = "navPoint";
    public static final String NAV_LABEL_ELEMENT_NAME = "navLabel";
    public static final String CONTENT_ELEMENT_NAME = "content";
    public static final String PLAY_ORDER_ATTRIBUTE_NAME = "playOrder";
    public static final String SRC_ATTRIBUTE_NAME = "src";
    public static final String XML_LANG_ATTRIBUTE_NAME = "xml:lang";
    private static final URI EMPTY_URI = URI.create("");
    private static final int DEFAULT_PLAY_ORDER = 1; // As a "playOrder" is optional value, we must fill in with at least default value "1"
    private static final int NUM_OF_NAV_LABEL_LISTS = 1; // initial capacity of the <navLabel> list of a <navPoint>

    NcxParser(final UriFilter uriFilter) throws SAXException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness fills the uri and localName arguments the handler matches on;
        // without it no element would match NCX_NAMESPACE.
        factory.setNamespaceAware(true);
        try {
            mParser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            throw new AssertionError(e); // should never happen
        }
        mUriFilter = uriFilter;
    }

    public Ncx parse(final InputSource source) throws IOException, SAXException {
        final ParserHandler handler = new ParserHandler(mUriFilter);
        mParser.parse(source, handler);
        return handler.createNewNcx();
    }

}
