/*
 * Reads an XHTML navigation document with a namespace-aware SAX parser and turns each nav element
 * into a navigation list of items. Handler keeps depth counters for ol, rp, rt and a/span items,
 * plus flags for being inside a nav or a heading. It feeds text and attributes into one reused
 * list builder and one reused item builder, and it appends a finished list to the caller's result
 * when its nav closes. HiddenHandler sees every element first, so the item builder can tell
 * whether an item sits inside a hidden subtree. Each parse call gets a fresh Handler, while the
 * SAXParser itself is reused.
 */
package com.talbeza.bookreader.container;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for navigation (TOC/PageList/Landmarks) documents,
 * serialized by XHTML5.
 */
class NavigationDocumentParser {

  public static final String HREF_ATTRIBUTE_NAME = "href";
  public static final String ALT_ATTRIBUTE_NAME = "alt";
  public static final String HIDDEN_ATTRIBUTE_NAME = "hidden";
  public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
  public static final String EPUB_NAMESPACE = "http://www.idpf.org/2007/ops";
  public static final String TYPE_ATTRIBUTE_NAME = "type";
  public static final String NAV_ELEMENT_NAME = "nav";
  public static final String A_ELEMENT_NAME = "a";
  public static final String SPAN_ELEMENT_NAME = "span";
  public static final String RT_ELEMENT_NAME = "rt";
  public static final String RP_ELEMENT_NAME = "rp";
  public static final String IMG_ELEMENT_NAME = "img";
  public static final String OL_ELEMENT_NAME = "ol";

  /**
   * Splits whitespace-separated attribute values such as epub:type.
   */
  private static final Pattern SPACE_PATTERN = Pattern.compile("\\s+");
  /**
   * Empty {@link URI}. For fail-safe.
   */
  private static final URI EMPTY_URI = URI.create("");

  private final SAXParser mParser;

  /**
   * Namespace awareness is required because the handler compares each element's namespace URI with
   * the XHTML namespace and reads epub:type by namespace; without it every element would be
   * skipped. A factory that cannot build such a parser ends in AssertionError.
   */
  NavigationDocumentParser() throws SAXException {
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    try {
      mParser = factory.newSAXParser();
    } catch (ParserConfigurationException e) {
      throw new AssertionError(e);
    }
    // Keeps external entities of the document from being resolved.
    try {
      XMLReader reader = mParser.getXMLReader();
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // The parser does not support these features; its defaults stay.
    }
  }

  /**
   * Parses navigation documents (XHTML which have {@code <nav>} elements).
   *
   * @param uriFilter Filter to process {@linkplain NavigationItem#getUri() URIs of items}.
   * @param is Stream of the document (an XHTML)
   * @return List of {@link EpubNavigationList} represented in the document.
   * @throws IOException
   * @throws SAXException
   */
  public List<? extends EpubNavigationList> parse(UriFilter uriFilter, InputSource is)
      throws IOException, SAXException {
    List<EpubNavigationList> result = new ArrayList<EpubNavigationList>();
    mParser.parse(is, new Handler(uriFilter, result));
    return Collections.unmodifiableList(result);
  }

  // <h1> - <h6>
  private static boolean isHeadingElementName(String name) {
    // Matches exactly two characters, 'h' followed by 1 to 6: "h3" matches, while "h7", "hr" and
    // "header" do not.
    return name.length() == 2 && name.charAt(0) == 'h'
        && '1' <= name.charAt(1) && name.charAt(1) <= '6';
  }

  /**
   * Null stays null, so the builders see no types. Surrounding space is trimmed first, so " toc
   * landmarks " gives ["toc", "landmarks"], while an empty value gives one empty string.
   */
  private static String[] splitPropertyValues(String propertyValue) {
    if (propertyValue == null) {
      return null;
    }
    return SPACE_PATTERN.split(propertyValue.trim());
  }

  /**
   * A {@link ContentHandler} to parse navigation documents.
   */
  private static final class Handler extends DefaultHandler {

    /**
     * Reused across lists and items: startNavElement and the outermost startItem call initialize
     * before filling them.
     */
    private final NavigationBuilder.NavigationListBuilder mListBuilder = new NavigationBuilder.NavigationListBuilder();
    private final NavigationBuilder.NavigationItemBuilder mItemBuilder = new NavigationBuilder.NavigationItemBuilder();

    private final HiddenHandler mHiddenHandler = new HiddenHandler();

    private final UriFilter mUriFilter;
    private final List<? super EpubNavigationList> mResultLists;

    /**
     * mOlNestLevel and mItemNestLevel count the currently open ol and a/span elements.
     * mRpNestLevel and mRtNestLevel count open rp and rt elements, whose text is left out of
     * captions and headings.
     */
    private boolean mIsParsingNavElement = false;
    private boolean mIsParsingHeading = false;
    private int mOlNestLevel = 0;
    private int mRpNestLevel = 0;
    private int mRtNestLevel = 0;
    private int mItemNestLevel = 0;

    Handler(UriFilter uriFilter, List<? super EpubNavigationList> resultLists) {
      mUriFilter = uriFilter;
      mResultLists = resultLists;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
        String qualifiedName, Attributes atts) throws SAXException {
      // Called before the namespace check so HiddenHandler counts every element, non-XHTML ones
      // included, and its depth stays balanced with endElement. It also runs before startItem, so
      // a hidden a element is itself reported as hidden.
      mHiddenHandler.startElement(namespaceURI, localName, qualifiedName, atts);
      if (!namespaceURI.contentEquals(XHTML_NAMESPACE)) {
        // ignores non-XHTML elements
        return;
      }
      if (isHeadingElementName(localName)) {
        startHeadingElement(atts);
      } else if (localName.contentEquals(A_ELEMENT_NAME)) {
        startItem(atts);
      } else if (localName.contentEquals(IMG_ELEMENT_NAME)) {
        startImgElement(atts);
      } else if (localName.contentEquals(NAV_ELEMENT_NAME)) {
        startNavElement(atts);
      } else if (localName.contentEquals(OL_ELEMENT_NAME)) {
        startOlElement(atts);
      } else if (localName.contentEquals(RP_ELEMENT_NAME)) {
        startRpElement(atts);
      } else if (localName.contentEquals(RT_ELEMENT_NAME)) {
        startRtElement(atts);
      } else if (localName.contentEquals(SPAN_ELEMENT_NAME)) {
        startItem(atts);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      // Heading text wins over item text; characters outside both a heading and an item are
      // dropped.
      if (mRpNestLevel > 0 || mRtNestLevel > 0) {
        // ignores heading contents in <rp>/<rt>
      } else if (mIsParsingHeading) {
        mListBuilder.appendHeadingText(ch, start, length);
      } else if (mItemNestLevel > 0) {
        mItemBuilder.appendCaption(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException {
      mHiddenHandler.endElement(uri, localName, qName);
      if (!uri.contentEquals(XHTML_NAMESPACE)) {
        // ignores non-XHTML elements
        return;
      }
      if (isHeadingElementName(localName)) {
        endHeadingElement();
      } else if (localName.contentEquals(A_ELEMENT_NAME)) {
        endItem();
      } else if (localName.contentEquals(NAV_ELEMENT_NAME)) {
        endNavElement();
      } else if (localName.contentEquals(OL_ELEMENT_NAME)) {
        endOlElement();
      } else if (localName.contentEquals(RP_ELEMENT_NAME)) {
        endRpElement();
      } else if (localName.contentEquals(RT_ELEMENT_NAME)) {
        endRtElement();
      } else if (localName.contentEquals(SPAN_ELEMENT_NAME)) {
        endItem();
      }
    }

    /**
     * Starts a new list: the counters and the list builder are reset, and types come from the
     * epub:type attribute in the EPUB namespace.
     */
    private void startNavElement(Attributes atts) {
      mIsParsingNavElement = true;
      mIsParsingHeading = false;
      mOlNestLevel = 0;
      mItemNestLevel = 0;
      mListBuilder.initialize();
      String typeValues = atts.getValue(EPUB_NAMESPACE, TYPE_ATTRIBUTE_NAME);
      String[] types = splitPropertyValues(typeValues);
      mListBuilder.setTypes(types);
    }

    private void startHeadingElement(Attributes atts) {
      if (!mIsParsingNavElement) {
        return;
      }
      mIsParsingHeading = true;
      // The leading newline separates consecutive headings and is trimmed away at create, so two
      // headings "A" and "B" yield "A\nB".
      mListBuilder.appendHeadingText("\n");
    }

    private void startOlElement(Attributes atts) {
      if (!mIsParsingNavElement) {
        return;
      }
      mOlNestLevel += 1;
    }

    private void startRpElement(Attributes atts) {
      if (!mIsParsingNavElement) {
        return;
      }
      mRpNestLevel += 1;
    }

    private void startRtElement(Attributes atts) {
      if (!mIsParsingNavElement) {
        return;
      }
      mRtNestLevel += 1;
    }

    private void startItem(Attributes atts) {
      if (!mIsParsingNavElement) {
        return;
      }
      mItemNestLevel += 1;

      // An inner a or span only deepens the count. Its href is used only when the outermost
      // element had none: in <span><a href="c1.xhtml">…</a></span> the item takes c1.xhtml.
      if (mItemNestLevel > 1) {
        if (!mItemBuilder.isUriSet()) {
          // Uses URL of an outer <a> element.
          String path = atts.getValue(HREF_ATTRIBUTE_NAME);
          mItemBuilder.setUri(toUri(path));
        }
        return;
      }

      // Initialize navigation-specific properties.
      mItemBuilder.initialize();

      String typeValues = atts.getValue(EPUB_NAMESPACE, TYPE_ATTRIBUTE_NAME);
      String[] types = splitPropertyValues(typeValues);
      mItemBuilder.setTypes(types);

      // Sets URI of (the outermost) <a> or <span> element.
      String path = atts.getValue(HREF_ATTRIBUTE_NAME);
      mItemBuilder.setUri(toUri(path));

      // The first ol level maps to 0, so an a in nav > ol > li > ol > li sees mOlNestLevel 2 and
      // gets level 1. An item outside any ol still gets 0.
      mItemBuilder.setNestLevel(Math.max(mOlNestLevel - 1, 0));
      mItemBuilder.setHidden(mHiddenHandler.isHidden());
    }

    /**
     * A missing href gives null, so isUriSet stays false and an inner element may supply one. When
     * the filter returns null, EMPTY_URI marks the URI as set but to be ignored.
     */
    private URI toUri(String path) {
      if (path == null) {
        // `null` is used to tell "value is missing".
        return null;
      }
      final URI result = mUriFilter.filterWithKey(path, null);
      if (result == null) {
        // `null` from mUriFilter means "should be ignored."
        return EMPTY_URI;
      }
      return result;
    }

    /**
     * The alt text stands in for the image in whichever of heading or caption is being collected,
     * with the same rp/rt exclusion as characters.
     */
    private void startImgElement(Attributes atts) {
      final String altValue = atts.getValue(ALT_ATTRIBUTE_NAME);
      if (altValue == null) {
        // Omits images do not have `alt` attribute.
        return;
      }
      if (mRpNestLevel > 0 || mRtNestLevel > 0) {
        // ignores heading contents in <rp>/<rt>
      } else if (mIsParsingHeading) {
        mListBuilder.appendHeadingText(altValue);
      } else if (mItemNestLevel > 0) {
        mItemBuilder.appendCaption(altValue);
      }
    }

    private void endNavElement() {
      // A closing nav with no open nav adds nothing.
      if (!mIsParsingNavElement) {
        return;
      }
      mIsParsingNavElement = false;
      mResultLists.add(mListBuilder.create());
    }

    private void endHeadingElement() {
      mIsParsingHeading = false;
    }

    private void endOlElement() {
      mOlNestLevel -= 1;
    }

    private void endRpElement() {
      // Starts of rp and rt are counted only inside a nav, but their ends are not checked, so this
      // guard keeps the count from going negative.
      if (mRpNestLevel <= 0) {
        return;
      }
      mRpNestLevel -= 1;
    }

    private void endRtElement() {
      if (mRtNestLevel <= 0) {
        return;
      }
      mRtNestLevel -= 1;
    }

    private void endItem() {
      // Ignores closes of a/span elements that were never counted, such as those outside a nav.
      if (mItemNestLevel <= 0) {
        return;
      }
      mItemNestLevel -= 1;
      // Only the close of the outermost a or span builds the item and adds it to the list; inner
      // closes just decrement.
      if (mItemNestLevel != 0) {
        return;
      }

      EpubNavigationItem item = mItemBuilder.create();
      mListBuilder.addItem(item);
    }
  }

  /**
   * Utility {@link ContentHandler} to calculate the nest level of `hidden` items.
   */
  private static final class HiddenHandler extends DefaultHandler {

    /**
     * mNestLevel counts the open elements from the one carrying hidden, that one included. For <li
     * hidden><a>…</a></li> it is 1 at li and 2 at a, and isHidden turns false again when li
     * closes.
     */
    private boolean mIsHidden = false;
    private int mNestLevel = 0;

    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) {
      // Note: Assumes nest level of the target element is greater than one.
      if (mIsHidden) {
        mNestLevel += 1;
        return;
      }
      // The hidden attribute is looked up by qualified name, so any value, even an empty one,
      // marks the subtree.
      if (attributes.getValue(HIDDEN_ATTRIBUTE_NAME) != null) {
        mIsHidden = true;
        mNestLevel = 1;
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      if (!mIsHidden) {
        return;
      }
      mNestLevel -= 1;
      if (mNestLevel == 0) {
        mIsHidden = false;
      }
    }

    public boolean isHidden() {
      return mIsHidden;
    }
  }
}
