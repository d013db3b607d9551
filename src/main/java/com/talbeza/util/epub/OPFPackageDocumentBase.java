/*
 * Parses an EPUB3 OPF package document from a stream in one SAX pass and keeps the metadata,
 * manifest, spine and layout settings it finds for later queries. The constructor registers a
 * series of small handlers in a ChainedHandler that passes every SAX event to all of them, so each
 * handler watches for its own element and writes into shared fields of the enclosing object.
 * Property tokens such as "rendition:layout" are expanded to full IRIs through mPrefixes, which
 * starts with built-in prefixes and gains those declared on the package element. Each itemref
 * becomes an OPFItemRef whose SpreadLayoutSpec merges its own properties, the global meta values
 * read earlier in the document, and fixed defaults. After construction the getters, fallback-chain
 * walks and spine queries only read this state.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ePUB3におけるOPFパッケージドキュメントの基底クラス。
 *
 */
public class OPFPackageDocumentBase {

    // IRI prefix.
    public static final String DEFAULT_IRI_PREFIX = "http://idpf.org/epub/vocab/package/#";
    /**
     * Registered under the prefix "access" in the constructor; meta properties under this IRI are
     * also collected generically into mAccessMetaProperties by the ACCESSMetaPropertyHandler.
     */
    public static final String ACCESS_IRI_PREFIX = "http://www.access-company.com/2012/layout#";
    public static final String RENDITION_IRI_PREFIX = "http://www.idpf.org/vocab/rendition/#";
    /**
     * A package prefix declaration mapping "rendition" to this IRI, which lacks the trailing '#',
     * is skipped by parsePrefixes, so the built-in rendition mapping to RENDITION_IRI_PREFIX stays
     * in force and "rendition:layout" still expands to the IRI the handlers compare against.
     */
    public static final String RENDITION_IRI_PREFIX_IGNORABLE =
        "http://www.idpf.org/vocab/rendition/";
    public static final String EBPAJ_IRI_PREFIX = "http://www.ebpaj.jp/";
    public static final String SONY_LAYOUT_IRI_PREFIX =
        "http://xmlns.sony.net/e-book/prs/layoutoptions/";

    /**
     * While false, the constructor never calls addSonyLayoutHandler, so the layoutoptions fields
     * keep their initial values: UNDEFINED orientation, AUTO page spread, both flags false and a
     * null viewport string, and createSpreadLayoutSpec sees no influence from them.
     */
    public static final boolean SUPPORT_SONY_EXTENSION = false;

    /**
     * One spine entry: idref names a manifest item id, id may be null, and the SpreadLayoutSpec is
     * fixed when the entry is built. The two shorter constructors give linear false and
     * SpreadLayoutSpec.DEFAULT; mIsLinear is read directly by getStartSpineIndex.
     */
    public static class OPFItemRef {
        private final String mId;
        private final String mIdref;
        private final boolean mIsLinear;
        private final SpreadLayoutSpec mSpreadLayoutSpec;

        public OPFItemRef(String id, String idref) {
            this(id, idref, false);
        }

        public OPFItemRef(String id, String idref, boolean linear) {
            this(id, idref, linear, SpreadLayoutSpec.DEFAULT);
        }

        public OPFItemRef(String id, String idref, boolean linear,
                          SpreadLayoutSpec spreadLayoutSpec) {
            mId = id;
            mIdref = idref;
            mIsLinear = linear;
            mSpreadLayoutSpec = spreadLayoutSpec;
        }

        public String getId() {
            return mId;
        }

        public String getIdref() {
            return mIdref;
        }

        public SpreadLayoutSpec getSpreadLayoutSpec() {
            return mSpreadLayoutSpec;
        }
    }

    /**
     * One manifest item. fallback is either null or the id of another manifest item, and
     * FallbackChainIterator follows these ids through mManifest to find a usable media type.
     */
    public static class OPFItem {
        private final String mId;
        private final String mMediaType;
        private final String mHref;
        private final String mFallback;

        public OPFItem(String id, String mediaType, String href, String fallback) {
            mId = id;
            mMediaType = mediaType;
            mHref = href;
            mFallback = fallback;
        }

        public String getId() {
            return mId;
        }

        public String getMediaType() {
            return mMediaType;
        }

        public String getHref() {
            return mHref;
        }

        public String getFallback() {
            return mFallback;
        }

    }

    /**
     * Maps a property prefix to its IRI. The constructor fills built-in entries before parsing,
     * and parsePrefixes then puts the package element's declarations, so a declared prefix with
     * the same name replaces the built-in one.
     */
    private final Map<String, String> mPrefixes = new HashMap<String, String>();
    private String mDefaultTitle;
    /**
     * Starts as a zero-length array and is replaced in the creator handler's endDocument with the
     * collected texts in document order; mLanguages works the same way.
     */
    private String[] mCreators = {};
    private Date mDefaultDate;
    private String[] mLanguages = {};
    private String mEBPAJGuide = null;
    private String mEBPAJGuideVersion = null;
    /**
     * Manifest items keyed by id; a later item with the same id replaces the earlier one. Only the
     * item handler writes here, and only after checking id, media-type and href are present.
     */
    private final Map<String, OPFItem> mManifest = new HashMap<String, OPFItem>();
    /**
     * Built from the spine's toc attribute with a null id and linear false; stays null when the
     * attribute is absent.
     */
    private OPFItemRef mToc = null;
    /**
     * The item whose properties expand to the nav IRI. mRichNav gets the item carrying
     * access:metadata instead; an item with both tokens only becomes mNav because of the else-if,
     * and a later matching item replaces an earlier one.
     */
    private OPFItem mNav = null;
    private OPFItem mRichNav = null;
    /**
     * Itemrefs in document order, including those whose manifest item is missing or of an
     * unsupported type; getSpaineDefault filters those out on each call.
     */
    private final List<OPFItemRef> mSpine = new ArrayList<OPFItemRef>();
    /**
     * Null when the spine has no page-progression-direction or its value is neither "ltr" nor
     * "rtl".
     */
    private PageProgressionDirection mPageProgressionDirection = null;

    /**
     * Global values from rendition and access meta elements. UNDEFINED means no matching meta was
     * seen, and the per-itemref lookups then fall back to their defaults; since itemrefs are built
     * while parsing, only metas earlier in the document take effect.
     */
    private SpreadLayoutSpec.DeviceOrientation mRenditionOrientation =
        SpreadLayoutSpec.DeviceOrientation.UNDEFINED;
    private SpreadLayoutSpec.RenditionLayout mRenditionLayout =
        SpreadLayoutSpec.RenditionLayout.UNDEFINED;
    private SpreadLayoutSpec.RenditionSpread mRenditionSpread =
        SpreadLayoutSpec.RenditionSpread.UNDEFINED;
    private SpreadLayoutSpec.AccessScroll mAccessScroll =
        SpreadLayoutSpec.AccessScroll.UNDEFINED;
    private SpreadLayoutSpec.AccessOrientation mAccessOrientation =
        SpreadLayoutSpec.AccessOrientation.UNDEFINED;

    /**
     * Global values from the layoutoptions metas, filled only when addSonyLayoutHandler has
     * registered its handlers; they feed createSpreadLayoutSpec and getOrientationFromProperties.
     */
    private SpreadLayoutSpec.DeviceOrientation mSonyLayoutOrientation =
        SpreadLayoutSpec.DeviceOrientation.UNDEFINED;
    private SpreadLayoutSpec.PageSpread mSonyLayoutPageSpread =
        SpreadLayoutSpec.PageSpread.AUTO;
    private boolean mIsSonyLayoutFixedLayout = false;
    private boolean mIsSonyLayoutOverflowScroll = false;
    private String mSonyLayoutViewport = null;

    // 想定外のmeta property処理用
    private final Map<String, List<String>> mAccessMetaProperties = new HashMap<String, List<String>>();

    /**
     * Patterns are tried from the most specific down to year only, and the first that parses wins.
     * The array is static and shared by every instance, and SimpleDateFormat keeps parse state, so
     * parseDataString locks on the array while using it.
     */
    private static final DateFormat[] mDataFormats;

    static {
        DateFormat[] arry = {
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm"),
            new SimpleDateFormat("yyyy-MM-dd'T'HH"),
            new SimpleDateFormat("yyyy-MM-dd"),
            new SimpleDateFormat("yyyy-MM"),
            new SimpleDateFormat("yyyy")
        };
        mDataFormats = arry;
    }

    /**
     * Reads the stream once. A null stream gives NullPointerException before anything is parsed;
     * parser configuration failures are wrapped in Error; a SAX parse error is swallowed so every
     * field keeps what was collected up to that point; and once the try block is entered the
     * stream is closed in every case.
     */
    public OPFPackageDocumentBase(InputStream is)
            throws IOException {

        // Built-in prefixes go in before parsing, so a prefix declared on the package element
        // overwrites an entry of the same name rather than being overwritten by it.
        mPrefixes.put("dcterms", "http://purl.org/dc/terms/");
        mPrefixes.put("epubsc", "http://idpf.org/epub/vocab/sc/#");
        mPrefixes.put("marc", "http://id.loc.gov/vocabulary/");
        mPrefixes.put("media", "http://www.idpf.org/epub/vocab/overlays/#");
        mPrefixes.put("onix", "http://www.editeur.org/ONIX/book/codelists/current.html#");
        mPrefixes.put("rendition", RENDITION_IRI_PREFIX);
        mPrefixes.put("schema", "http://schema.org/");
        mPrefixes.put("xsd", "http://www.w3.org/2001/XMLSchema#");
        mPrefixes.put("access", ACCESS_IRI_PREFIX);

        if (is == null) {
            throw new NullPointerException();
        }

        try {
            final SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Turns off external general and parameter entities and external DTD loading, and
            // turns on secure processing, where the factory supports each feature; an unsupported
            // feature is skipped instead of aborting construction.
            setFeatureIfSupported(factory,
                    "http://xml.org/sax/features/external-general-entities", false);
            setFeatureIfSupported(factory,
                    "http://xml.org/sax/features/external-parameter-entities", false);
            setFeatureIfSupported(factory,
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            final SAXParser parser = factory.newSAXParser();

            // For each SAX event the handlers run in the order added. Their work depends on
            // document order rather than on this order: the package element opens first, and
            // metadata and manifest precede the spine, so prefixes, global metas and manifest
            // items are already stored when an itemref is turned into an OPFItemRef.
            ChainedHandler handler = new ChainedHandler();

            // 事前準備
            // package要素からprefix属性を取り出してprefixリストを作成する。
            handler.add(new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    // localName is used because the factory is namespace-aware, so a prefixed
                    // package element still matches. The package element is the root, so its
                    // prefixes are in mPrefixes before any meta or item property is expanded.
                    if (localName.equals("package")) {
                        parsePrefixes(attributes.getValue("prefix"));
                    }
                }
            });

            // <title>要素のテキストを取得する。
            handler.add(new SimpleCharactorsHandler("title") {
                @Override
                protected void onFindCharactors(String str) {
                    // deactivate stops new captures, so only the first title element is kept and
                    // later ones, including titles in other namespaces with the same local name,
                    // are ignored.
                    mDefaultTitle = str;
                    deactivate();
                }
            });

            // <creator>要素のテキストをリストに集計する。
            handler.add(new SimpleCharactorsHandler("creator") {
                private List<String> mCreatorTmpList = new ArrayList<String>();

                @Override
                protected void onFindCharactors(String str) {
                    mCreatorTmpList.add(str);
                }

                @Override
                public void endDocument() throws SAXException {
                    // mCreators is a zero-length array here, so toArray allocates a new array
                    // sized to the list; for example three creator elements give a length-three
                    // array in document order.
                    mCreators = mCreatorTmpList.toArray(mCreators);
                }
            });

            // <date>要素のテキストを取得し、Dateオブジェクトに変換する。
            // EPUB3の仕様ではdate要素は1つしか持つことができない。
            handler.add(new SimpleCharactorsHandler("date") {
                @Override
                protected void onFindCharactors(String str) {
                    // parseDataString returns null when no pattern fits, leaving mDefaultDate
                    // null; deactivate keeps only the first date element even if that one failed
                    // to parse.
                    mDefaultDate = parseDataString(str);
                    deactivate();
                }
            });

            // <language>要素のテキストをリストに集計する
            handler.add(new SimpleCharactorsHandler("language") {
                private List<String> mLanguageTmpList = new ArrayList<String>();

                @Override
                protected void onFindCharactors(String str) {
                    mLanguageTmpList.add(str);
                }

                @Override
                public void endDocument() throws SAXException {
                    mLanguages = mLanguageTmpList.toArray(mLanguages);
                }
            });

            // <dc:description>要素のテキストを取得
            handler.add(new SimpleCharactorsHandler("description") {
                @Override
                protected void onFindCharactors(String str) {
                    mEBPAJGuide = str;
                }

                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    // A description without an id is ignored, and so is one with any id other than
                    // "ebpaj-guide". Capture only starts through super.startElement. The handler
                    // is never deactivated, so if several descriptions carry that id the last one
                    // wins.
                    String id = attributes.getValue("id");
                    if (id == null) {
                        return;
                    }
                    if (id.equals("ebpaj-guide")) {
                        // 解析を行う
                        super.startElement(uri, localName, qName, attributes);
                    } else {
                        // EBPAJガイドライン以外の解析は行わない。
                        return;
                    }
                }
            });

            // <meta property="rendition:layout">要素のテキストを取得
            handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "layout") {
                // MetaPropertyHandler instances are never deactivated, so when the same property
                // appears in several metas the last value read overwrites the earlier ones; the
                // same holds for the spread, scroll, orientation and guide-version handlers below.
                @Override
                protected void onFindCharactors(String str) {
                    mRenditionLayout = SpreadLayoutSpec.RenditionLayout.convert(str);
                }
            });

            // <meta property="rendition:spread">要素のテキストを取得
            handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "spread") {
                @Override
                protected void onFindCharactors(String str) {
                    mRenditionSpread = SpreadLayoutSpec.RenditionSpread.convert(str);
                }
            });

            // <meta property="http://www.ebpaj.jp/guide-version">要素のテキストを取得
            handler.add(new MetaPropertyHandler(EBPAJ_IRI_PREFIX + "guide-version") {
                @Override
                protected void onFindCharactors(String str) {
                    mEBPAJGuideVersion = str;
                }
            });

            // <meta property="access:scroll">要素のテキストを取得
            handler.add(new MetaPropertyHandler(ACCESS_IRI_PREFIX + "scroll") {
                @Override
                protected void onFindCharactors(String str) {
                    mAccessScroll = SpreadLayoutSpec.AccessScroll.convert(str);
                }
            });

            // <meta property="access:orientation">要素のテキストを取得
            handler.add(new MetaPropertyHandler(ACCESS_IRI_PREFIX + "orientation") {
                @Override
                protected void onFindCharactors(String str) {
                    mAccessOrientation = SpreadLayoutSpec.AccessOrientation.convert(str);
                }
            });

            // <meta property="rendition:orientation">要素のテキストを取得
            handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "orientation") {
                @Override
                protected void onFindCharactors(String str) {
                    mRenditionOrientation = SpreadLayoutSpec.DeviceOrientation.convert(str);
                }
            });

            // <meta property="access:">要素のテキストを取得
            handler.add(new ACCESSMetaPropertyHandler() {
                @Override
                protected void onFindProperty(String property, String value) {
                    // Values accumulate per reference name without the prefix. For example two
                    // metas with property "access:foo" store both texts under key "foo" in
                    // document order. access:scroll and access:orientation also arrive here, in
                    // addition to their dedicated handlers, because every handler sees the same
                    // events.
                    List<String> valueArray;
                    if (mAccessMetaProperties.containsKey(property)) {
                        valueArray = mAccessMetaProperties.get(property);
                    } else {
                        valueArray = new ArrayList<String>();
                    }
                    valueArray.add(value);
                    mAccessMetaProperties.put(property, valueArray);
                }
            });

            // Sonyレイアウト情報を取得するためにHandlerを追加する
            if (SUPPORT_SONY_EXTENSION) {
                addSonyLayoutHandler(handler);
            }

            // <item>要素の情報を集計する。
            handler.add(new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    if (localName.equals("item")) {
                        final String id = attributes.getValue("id");
                        final String mediaType = attributes.getValue("media-type");
                        final String href = attributes.getValue("href");
                        final String fallback = attributes.getValue("fallback");
                        // Items missing id, media-type or href are not stored, which keeps every
                        // manifest media type non-null for isSupportType; fallback and properties
                        // are optional.
                        if ((id == null) | (mediaType == null) | (href == null)) {
                            // 必須のattributeがない。
                            return;
                        }
                        OPFItem item = new OPFItem(id, mediaType, href, fallback);
                        mManifest.put(id, item);

                        String properties = attributes.getValue("properties");
                        // The properties tokens are compared after IRI expansion, so a bare "nav"
                        // token expands to DEFAULT_IRI_PREFIX + "nav" and matches, while an
                        // unknown-prefix token is skipped.
                        if (containedInList(DEFAULT_IRI_PREFIX + "nav", properties)) {
                            mNav = item;
                        } else if (containedInList(ACCESS_IRI_PREFIX + "metadata",
                                properties)) {
                            mRichNav = item;
                        }
                    }
                }
            });

            // <itemref>要素の情報を集計する。
            handler.add(new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    if (localName.equals("itemref")) {
                        final String id = attributes.getValue("id");
                        final String idref = attributes.getValue("idref");
                        final String linear = attributes.getValue("linear");
                        String properties = attributes.getValue("properties");
                        boolean isLinear = false;
                        // Only a missing attribute or the exact value "yes" counts as linear; "no"
                        // or any other value gives false.
                        if (linear == null || linear.equals("yes")) {
                            // 規格上の既定値はlinearになる。
                            isLinear = true;
                        }
                        // The viewport string is read at each itemref, so only a viewport meta
                        // seen earlier in the document applies; with the layoutoptions handlers
                        // unregistered it stays null and the viewport passed on is null.
                        String viewportString = mSonyLayoutViewport;
                        // An itemref without idref is dropped. The supported fallback item is
                        // resolved now from the manifest, which is already complete because it
                        // precedes the spine, so an image item can make the default layout
                        // pre-paginated.
                        if (idref != null) {
                            ViewportProperties viewport = viewportString != null
                                    ? ViewportProperties.parse(viewportString) : null;
                            OPFItem fallbackItem = getFallbackItem(idref);
                            SpreadLayoutSpec spreadLayoutSpec = createSpreadLayoutSpec(properties,
                                    fallbackItem, viewport);
                            OPFItemRef item = new OPFItemRef(id, idref, isLinear, spreadLayoutSpec);
                            mSpine.add(item);
                        }
                    }
                }
            });

            // <spine>要素の情報を取得する。
            handler.add(new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) throws SAXException {
                    if (localName.equals("spine")) {
                        final String toc = attributes.getValue("toc");
                        if (toc != null) {
                            // The toc value is stored as an idref into the manifest; getItem or
                            // getFallbackItem can resolve it later.
                            mToc = new OPFPackageDocumentBase.OPFItemRef(null, toc);
                        }
                        final String ppd = attributes.getValue("page-progression-direction");
                        if (ppd != null) {
                            // An unrecognised direction sets the field to null, the same as when
                            // the attribute is absent.
                            mPageProgressionDirection = stringToPageProgressionDirection(ppd);
                        }
                    }
                }

                private PageProgressionDirection stringToPageProgressionDirection(String ppd) {
                    if (ppd.equals("ltr")) {
                        return PageProgressionDirection.LEFT_TO_RIGHT;
                    } else if (ppd.equals("rtl")) {
                        return PageProgressionDirection.RIGHT_TO_LEFT;
                    } else {
                        return null;
                    }
                }
            });

            // The handler's resolveEntity is used because ChainedHandler overrides it, so external
            // entities resolve to empty input.
            parser.parse(is, handler);
        } catch (ParserConfigurationException e) {
            // Parser configuration failure is treated as unrecoverable, unlike a parse error in
            // the document.
            throw new Error(e);
        } catch (SAXException e) {
            // 解析エラーは無視し、それまでに得た情報を使う。
        } finally {
            // Runs after success, after a swallowed SAXException and when IOException or Error
            // propagates, so the caller never has to close the stream.
            is.close();
        }
    }

    /**
     * Both checked exceptions mean the factory does not recognise or support the feature; either
     * way the setting is skipped and the factory keeps its own default.
     */
    private static void setFeatureIfSupported(SAXParserFactory factory, String name,
                                              boolean value) {
        try {
            factory.setFeature(name, value);
        } catch (ParserConfigurationException e) {
            // この機能に対応していないパーサーでは設定しない
        } catch (SAXException e) {
            // この機能に対応していないパーサーでは設定しない
        }
    }

    /**
     * Registers handlers for the layoutoptions meta properties, each keyed by its full IRI.
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other text leaves
     * the fixed-layout or overflow-scroll flag false. The viewport is stored as raw text and
     * parsed per itemref.
     */
    private void addSonyLayoutHandler(ChainedHandler handler) {
        // <meta property="http://xmlns.sony.net/e-book/prs/layoutoptions/orientation">要素のテキストを取得
        handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "orientation") {
            @Override
            protected void onFindCharactors(String str) {
                mSonyLayoutOrientation = SpreadLayoutSpec.DeviceOrientation.convert(str);
            }
        });

        // <meta property="http://xmlns.sony.net/e-book/prs/layoutoptions/page-spread">要素のテキストを取得
        handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "page-spread") {
            @Override
            protected void onFindCharactors(String str) {
                mSonyLayoutPageSpread = SpreadLayoutSpec.PageSpread.convertSonyLayout(str);
            }
        });

        // <meta property="http://xmlns.sony.net/e-book/prs/layoutoptions/fixed-layout">要素のテキストを取得
        handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "fixed-layout") {
            @Override
            protected void onFindCharactors(String str) {
                mIsSonyLayoutFixedLayout = Boolean.parseBoolean(str);
            }
        });

        // <meta property="http://xmlns.sony.net/e-book/prs/layoutoptions/overflow-scroll">要素のテキストを取得
        handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "overflow-scroll") {
            @Override
            protected void onFindCharactors(String str) {
                mIsSonyLayoutOverflowScroll = Boolean.parseBoolean(str);
            }
        });

        // <meta property="http://xmlns.sony.net/e-book/prs/layoutoptions/viewport">要素のテキストを取得
        handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "viewport") {
            @Override
            protected void onFindCharactors(String str) {
                mSonyLayoutViewport = str;
            }
        });
    }

    /**
     * Passes each overridden SAX event to every registered handler in registration order. Events
     * it does not override, such as ignorableWhitespace or processingInstruction, reach only
     * DefaultHandler's empty implementations here and none of the chained handlers.
     */
    private static class ChainedHandler extends DefaultHandler {
        List<DefaultHandler> mHandlerChain = new ArrayList<DefaultHandler>();

        private void add(DefaultHandler handler) {
            mHandlerChain.add(handler);
        }

        /**
         * Every external entity resolves to empty input, so no external file is read even when the
         * factory did not support the entity feature flags.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
                throws IOException, SAXException {
            // 外部エンティティは読み込まない
            return new InputSource(new StringReader(""));
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            for (DefaultHandler handler : mHandlerChain) {
                handler.characters(ch, start, length);
            }
        }

        @Override
        public void endDocument() throws SAXException {
            for (DefaultHandler handler : mHandlerChain) {
                handler.endDocument();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            for (DefaultHandler handler : mHandlerChain) {
                handler.endElement(uri, localName, qName);
            }
        }

        @Override
        public void startDocument() throws SAXException {
            for (DefaultHandler handler : mHandlerChain) {
                handler.startDocument();
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            for (DefaultHandler handler : mHandlerChain) {
                handler.startElement(uri, localName, qName, attributes);
            }
        }
    }

    // <title>のように内部にテキストがあるだけの要素を処理するために用いる基底クラス
    private static abstract class SimpleCharactorsHandler extends DefaultHandler {
        private StringBuffer mBuffer;
        private final String mTagName;
        private boolean mIsActive;

        private SimpleCharactorsHandler(String tagName) {
            mTagName = tagName;
            mIsActive = true;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            // The null check keeps a capture in progress from being restarted, and mIsActive lets
            // subclasses stop capturing after the first hit.
            if (mIsActive && localName.equals(mTagName) && mBuffer == null) {
                mBuffer = new StringBuffer();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (mBuffer != null) {
                // Characters outside a capture are ignored because mBuffer is null then; every
                // handler in the chain receives all text, so this check is what limits each one to
                // its own element.
                mBuffer.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            if (localName.equals(mTagName)) {
                if (mBuffer != null) {
                    String str = mBuffer.toString();
                    // 前後の空白文字を削除する
                    str = str.replaceAll("^[ \\n\\r\\t]+|[ \\n\\r\\t]+$", "");
                    onFindCharactors(str);
                    // Resetting the buffer lets the next element with the same name start a fresh
                    // capture, and an end tag with no open buffer reports nothing.
                    mBuffer = null;
                }
            }
        }

        protected abstract void onFindCharactors(String str);

        /**
         * Blocks only future captures; the current element has already been reported when the
         * subclasses call it, since the buffer is reset right after onFindCharactors.
         */
        protected void deactivate() {
            mIsActive = false;
        }
    }

    // IsNot(ignorePrefix = "rendition", Uri = "http://www.idpf.org/vocab/rendition/")
    private boolean isIgnorablePrefixAndUri(String prefix, String uriString) {
        // Returns false only when the prefix is "rendition" and the IRI is
        // RENDITION_IRI_PREFIX_IGNORABLE; parsePrefixes skips pairs for which this returns false
        // and stores every other pair.
        return !(prefix.equals("rendition") && uriString.equals(RENDITION_IRI_PREFIX_IGNORABLE));
    }

    /**
     * 属性"prefix"の文字列からprefixリストを作成して{@link #mPrefixes}に登録する
     * @param prefixAttribute 属性"prefix"の文字列
     */
    private void parsePrefixes(String prefixAttribute) {
        if (prefixAttribute == null){
            return;
        }
        // A match is a run of non-space characters, a colon, one or more spaces, then a non-space
        // IRI. For "a: X b: Y" the pairs (a, X) and (b, Y) are stored; "a:X" with no space after
        // the colon does not match.
        Pattern pfx = Pattern.compile("(\\S+): +(\\S+)");
        Matcher m = pfx.matcher(prefixAttribute);
        while (m.find()) {
            String prefix = m.group(1);
            String uri = m.group(2);
            if (!isIgnorablePrefixAndUri(prefix, uri)) {
                continue;
            }
            mPrefixes.put(prefix, uri);
        }
    }

    /**
     * 拡張プロパティからIRIのprefix部分を取り出す
     * @param property 拡張プロパティ
     * @return IRIのprefix部分
     */
    private String extractIRIFromProperty(String property) {
        // A token with no colon belongs to the default package vocabulary, so "nav" gives
        // DEFAULT_IRI_PREFIX. "rendition:layout" gives the IRI mapped to "rendition"; an
        // undeclared prefix gives null, which callers treat as unexpandable.
        int colonIndex = property.indexOf(':');
        if (colonIndex < 0) {
            return DEFAULT_IRI_PREFIX;
        }
        final String prefix = property.substring(0, colonIndex);
        String iri = mPrefixes.get(prefix);
        if (iri == null) {
            return null;
        }
        return iri;
    }

    /**
     * 拡張プロパティから参照部分を取り出す
     * @param property 拡張プロパティ
     * @return 参照部分
     */
    private String extractReferenceFromProperty(String property) {
        // The part after the first colon, e.g. "rendition:spread-none" gives "spread-none"; a
        // token with no colon is returned whole.
        int colonIndex = property.indexOf(':');
        if (colonIndex < 0) {
            return property;
        }
        return property.substring(colonIndex + 1);
    }

    /**
     * 拡張プロパティをIRIに変換する
     * @param property 拡張プロパティ
     * @return IRI
     */
    private String expandPropertyToIRI(String property) {
        // Joins the prefix IRI and the reference, e.g. "rendition:spread-none" becomes
        // RENDITION_IRI_PREFIX + "spread-none"; null when the prefix is unknown, so callers can
        // skip the token.
        String iri = extractIRIFromProperty(property);
        if (iri == null) {
            return null;
        }
        final String reference = extractReferenceFromProperty(property);
        return iri + reference;
    }

    /**
     * プロパティリストにIRIにマッチするプロパティが存在するかどうか調べる
     * @param iri IRI
     * @param properties プロパティリスト
     * @return IRIにマッチするプロパティがある場合はtrue、無ければfalse
     */
    private boolean containedInList(String iri, String properties) {
        if (properties != null){
            // Tokens are split on runs of whitespace and each is expanded before an exact
            // comparison; a null properties string gives false.
            final String[] props = properties.split("\\s+");
            for (String prop : props) {
                String propIRI = expandPropertyToIRI(prop);
                if (propIRI == null) {
                    // 未知のprefixと判定された場合は展開不能
                    continue;
                }
                if (propIRI.contentEquals(iri)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * itemrefのpropertiesから設定を抜き出す
     * @param prefix プロパティのprefix
     * @param properties propertiesの文字列
     * @return それぞれのprefixに対応する値
     */
    private String getValueFromItemrefProperties(String prefix, String properties) {
        // The prefix is an expanded IRI such as RENDITION_IRI_PREFIX + "orientation", extended
        // with "-". The token "rendition:orientation-landscape" expands to that IRI plus
        // "-landscape", so "landscape" is returned. The first matching token wins; null when none
        // matches or properties is null.
        prefix = prefix + "-";
        if (properties == null) {
            return null;
        }
        final String[] props = properties.split("\\s+");
        for (String prop : props) {
            String propIRI = expandPropertyToIRI(prop);
            if (propIRI == null) {
                // 未知のprefixと判定された場合は展開不能
                continue;
            }
            if (propIRI.startsWith(prefix)) {
                return propIRI.substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, keeping only spine entries whose fallback chain reaches an
     * item of a supported media type; entries whose idref is missing from the manifest are dropped
     * too.
     */
    public List<OPFItemRef> getSpaineDefault() {
        List<OPFItemRef> ret = new ArrayList<OPFItemRef>();
        for (OPFItemRef ref : mSpine) {
            OPFItem item = getFallbackItem(ref);
            if (item == null) {
                continue;
            }
            ret.add(ref);
        }
        return ret;
    }

    public OPFItemRef getTOC() {
        return mToc;
    }

    public OPFItem getNavigationDocumentItem() {
        return mNav;
    }

    public OPFItem getRichNavigationDocumentItem() {
        return mRichNav;
    }

    public List<OPFItem> getManifestDefault() {
        return null;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    /**
     * Returns the position of the first linear entry. For linear flags [false, false, true] the
     * loop stops at 2; for [false, false] it runs to 2, which equals the size, so 0 is returned;
     * an empty list also gives 0.
     */
    public static int getStartSpineIndex(List<OPFItemRef> spine) {
        int index = 0;
        for (OPFItemRef ref : spine) {
            if (ref.mIsLinear) {
                break;
            }
            index++;
        }
        if (index >= spine.size()) {
            // linearが一箇所もない場合
            index = 0;
        }
        return index;
    }

    public OPFItem getItem(OPFItemRef item) {
        // Direct manifest lookup with no fallback handling; null when the idref is not a manifest
        // id.
        return mManifest.get(item.mIdref);
    }

    public String getDefalutTitle() {
        return mDefaultTitle;
    }

    public String[] getCreators() {
        return mCreators;
    }

    public Date getDefaultDate() {
        return mDefaultDate;
    }

    public String[] getLanguages() {
        return mLanguages;
    }

    public String getEBPAJGuide() {
        return mEBPAJGuide;
    }

    public String getEBPAJGuideVersion() {
        return mEBPAJGuideVersion;
    }

    public OPFItem getFallbackItem(OPFItemRef item) {
        return getFallbackItem(item.mIdref);
    }

    /**
     * Walks the chain starting at idref and returns the first item whose media type is supported;
     * null when idref is not in the manifest, the chain ends, or a cycle is reached without a
     * supported item.
     */
    public OPFItem getFallbackItem(String idref) {
        FallbackChainIterator chainIterator = new FallbackChainIterator(idref);
        while (chainIterator.hasNext()) {
            OPFItem fallbackItem = chainIterator.next();
            if (isSupportType(fallbackItem.getMediaType())) {
                return fallbackItem;
            }
        }
        return null;
    }

    public Iterator<OPFItem> getFallbackChain(String idref) {
        return new FallbackChainIterator(idref);
    }

    /**
     * Visits manifest items along fallback ids. mSeenIds holds every id already queued, starting
     * with idref, and a repeated id ends the walk and marks a cycle; a fallback id missing from
     * the manifest ends it without a cycle.
     */
    private class FallbackChainIterator implements Iterator<OPFItem> {
        private final Set<String> mSeenIds = new HashSet<String>();
        private OPFItem mNextItem;
        private boolean mHasFoundCycle;

        private FallbackChainIterator(String idref) {
            mSeenIds.add(idref);
            mHasFoundCycle = false;
            mNextItem = mManifest.get(idref);
        }

        @Override
        public boolean hasNext() {
            return mNextItem != null;
        }

        @Override
        public OPFItem next() {
            // Check whether we are done at the beginning of the call.
            OPFItem currentItem = mNextItem;
            if (currentItem == null) {
                return null;
            }

            String nextRef = currentItem.mFallback;
            // Example a -> b -> a: seen is {a}; the first next returns a and queues b; the second
            // returns b, finds a already seen, sets the cycle flag and stops. The flag is
            // recomputed on each call, so it reflects the last step taken.
            mHasFoundCycle = mSeenIds.contains(nextRef);
            if (nextRef == null || mHasFoundCycle) {
                // We are done in this call as the current item doesn't have fallback, or there is
                // a cycle in the fallback chain.
                mNextItem = null;
            } else {
                mNextItem = mManifest.get(nextRef);
                mSeenIds.add(nextRef);
            }
            return currentItem;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns whether there is a cycle in the current fallback chain traversal. The result is
         * valid only after hasNext() returns false.
         */
        public boolean hasFoundCycle() {
            return mHasFoundCycle;
        }
    }

    /**
     * IDによるfallbackチェインに循環がある場合は true (チェイン中が複数回同じアイテムにタッチしたら true)
     */
    public boolean hasCircularFallbackChain(String idref) {
        // A start id missing from the manifest gives an empty walk and false; a chain ending in a
        // null or unknown fallback also gives false.
        final FallbackChainIterator chainIterator = new FallbackChainIterator(idref);
        while (chainIterator.hasNext()) {
            // We don't actually do anything; we just want to complete the traversal.
            chainIterator.next();
        }
        return chainIterator.hasFoundCycle();
    }

    public OPFItemRef findItemRefByHref(String href) {
        // Searches only the filtered spine from getSpaineDefault, and within each entry the whole
        // fallback chain, so a href of any fallback item maps back to its spine entry; the first
        // matching entry is returned.
        List<OPFItemRef> spine = getSpaineDefault();
        for (OPFItemRef ref : spine) {
            OPFItem item = findItemByHref(ref, href);
            if (item != null) {
                return ref;
            }
        }
        return null;
    }

    /**
     * EPUB3で実装が求められているメディアタイプかどうかを判定する。
     * @param mediaType メディアタイプ
     * @return 実装が求められている場合はtrue、そうでない場合はfalse
     */
    private boolean isSupportType(String mediaType) {
        // Items reach here only from mManifest, whose media types are always non-null because the
        // item handler rejects missing ones, so equals is called on a real string.
        return mediaType.equals("application/xhtml+xml") ||
                mediaType.equals("application/x-dtbook+xml") ||
                mediaType.equals("text/x-oeb1-document") ||
                mediaType.equals("application/pdf") ||
                isImageType(mediaType);
    }

    private boolean isImageType(String mediaType) {
        return mediaType.equals("image/jpeg") ||
                mediaType.equals("image/png") ||
                mediaType.equals("image/gif") ||
                mediaType.equals("image/svg+xml");
    }

    private OPFItem findItemByHref(OPFItemRef ref, String href) {
        FallbackChainIterator chainIterator = new FallbackChainIterator(ref.mIdref);
        while (chainIterator.hasNext()) {
            OPFItem item = chainIterator.next();
            // The href is compared exactly as written in the manifest, with no path or fragment
            // normalisation.
            if (item.getHref().equals(href)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 拡張属性値 xsd:dateTimeをDateに変換する
     * @param str xsd:dateTimeの文字列
     * @return 変換して得たDateオブジェクト
     */
    private Date parseDataString(String str) {
        // A trailing "Z" becomes "+0000" and a "+09:00" style offset becomes "+0900", a form the
        // 'z' pattern accepts when parsing. For example "2012-01-01T10:00:00Z" parses with the
        // first pattern, while "2012-05" fails the first five and parses as "yyyy-MM".
        str = str.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
        // parse returns on the first success, so the lock is held only while trying patterns; a
        // ParseException just moves on to the next, less specific pattern.
        synchronized (mDataFormats) {
            for (DateFormat format : mDataFormats) {
                try {
                    return format.parse(str);
                } catch (ParseException e) {
                    // 次の書式を試す
                }
            }
        }
        // どの書式にも適合しない場合はnull
        return null;
    }

    /**
     * Captures the text of a meta element whose property expands to exactly the given IRI; a meta
     * without property or with an unknown prefix is ignored.
     */
    private abstract class MetaPropertyHandler extends SimpleCharactorsHandler {
        private final String mProperty;

        public MetaPropertyHandler(String property) {
            super("meta");
            mProperty = property;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            String prop = attributes.getValue("property");
            if (prop == null) {
                // 必須
                return;
            }

            final String propIRI = expandPropertyToIRI(prop);
            if (propIRI == null) {
                // 未知のprefixと判定された場合は展開不能
                return;
            }
            if (propIRI.contentEquals(mProperty)) {
                super.startElement(uri, localName, qName, attributes);
            }
        }
    }

    private abstract class ACCESSMetaPropertyHandler extends SimpleCharactorsHandler {
        String mProperty = null;
        public ACCESSMetaPropertyHandler() {
            super("meta");
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            String prop = attributes.getValue("property");
            if (prop == null) {
                // 必須
                return;
            }

            // mProperty is set before the IRI check. A non-access meta leaves it set but opens no
            // buffer, so nothing is reported and the next meta overwrites it. A token without a
            // colon expands to DEFAULT_IRI_PREFIX and is never taken as an access property.
            mProperty = extractReferenceFromProperty(prop);
            final String propIRI = extractIRIFromProperty(prop);
            if (propIRI == null) {
                // 未知のprefixと判定された場合は展開不能
                return;
            }
            if (!propIRI.contentEquals(ACCESS_IRI_PREFIX)) {
                return;
            }
            super.startElement(uri, localName, qName, attributes);
        }

        @Override
        protected void onFindCharactors(String str) {
            // mProperty is cleared after each report so one start tag yields at most one stored
            // value.
            if (mProperty == null) {
                return;
            } else {
                onFindProperty(mProperty, str);
                mProperty = null;
            }
        }

        protected abstract void onFindProperty(String property, String str);
    }

    /**
     * Checks in fixed priority: left, then right, then the rendition center value, then DEFAULT;
     * if several tokens are present the earlier one in this order wins.
     */
    private SpreadLayoutSpec.PageSide getPageSideFromProperties(String properties) {
        if (containedInList(DEFAULT_IRI_PREFIX + "page-spread-left", properties)) {
            return SpreadLayoutSpec.PageSide.LEFT;
        } else if (containedInList(DEFAULT_IRI_PREFIX + "page-spread-right", properties)) {
            return SpreadLayoutSpec.PageSide.RIGHT;
        } else if (containedInList(RENDITION_IRI_PREFIX + "page-spread-center", properties)) {
            return SpreadLayoutSpec.PageSide.CENTER;
        }
        return SpreadLayoutSpec.PageSide.DEFAULT;
    }

    /**
     * The value is chosen by cascade: the itemref's own "rendition:orientation-*" token, then the
     * global rendition meta, then the layoutoptions meta, and BOTH when none of them gives a value
     * other than UNDEFINED.
     */
    private SpreadLayoutSpec.DeviceOrientation
    getOrientationFromProperties(String properties) {
        // define orientation
        SpreadLayoutSpec.DeviceOrientation orientation =
            SpreadLayoutSpec.DeviceOrientation.convert(
                    getValueFromItemrefProperties(
                            RENDITION_IRI_PREFIX + "orientation", properties
                    )
            );
        if (orientation != SpreadLayoutSpec.DeviceOrientation.UNDEFINED) {
            return orientation;
        }
        if (mRenditionOrientation != SpreadLayoutSpec.DeviceOrientation.UNDEFINED) {
            return mRenditionOrientation;
        }
        if (mSonyLayoutOrientation != SpreadLayoutSpec.DeviceOrientation.UNDEFINED) {
            return mSonyLayoutOrientation;
        }
        return SpreadLayoutSpec.DeviceOrientation.BOTH;
    }

    /**
     * Cascade: the itemref's "rendition:layout-*" token, then the global meta value, then
     * defaultLayout from createSpreadLayoutSpec. The spread, scroll and access orientation lookups
     * below follow the same three-step order with their own tokens and globals.
     */
    private SpreadLayoutSpec.RenditionLayout
    getRenditionLayoutFromProperties(String properties,
            SpreadLayoutSpec.RenditionLayout defaultLayout) {
        // define rendition layout.
        SpreadLayoutSpec.RenditionLayout layout =
            SpreadLayoutSpec.RenditionLayout.convert(
                    getValueFromItemrefProperties(
                            RENDITION_IRI_PREFIX + "layout", properties
                    )
            );
        if (layout != SpreadLayoutSpec.RenditionLayout.UNDEFINED) {
            return layout;
        }
        if (mRenditionLayout != SpreadLayoutSpec.RenditionLayout.UNDEFINED) {
            return mRenditionLayout;
        }
        return defaultLayout;
    }

    private SpreadLayoutSpec.RenditionSpread
    getRenditionSpreadFromProperties(String properties,
            SpreadLayoutSpec.RenditionSpread defaultLayout) {
        // define rendition spread.
        SpreadLayoutSpec.RenditionSpread spread =
            SpreadLayoutSpec.RenditionSpread.convert(
                    getValueFromItemrefProperties(
                            RENDITION_IRI_PREFIX + "spread", properties
                    )
            );
        if (spread != SpreadLayoutSpec.RenditionSpread.UNDEFINED) {
            return spread;
        }
        if (mRenditionSpread != SpreadLayoutSpec.RenditionSpread.UNDEFINED) {
            return mRenditionSpread;
        }
        return defaultLayout;
    }

    private SpreadLayoutSpec.AccessScroll
    getAccessScrollFromProperties(String properties,
            SpreadLayoutSpec.AccessScroll defaultLayout) {
        // define access scroll.
        SpreadLayoutSpec.AccessScroll scroll =
            SpreadLayoutSpec.AccessScroll.convert(
                    getValueFromItemrefProperties(
                            ACCESS_IRI_PREFIX + "scroll", properties
                    )
            );
        if (scroll != SpreadLayoutSpec.AccessScroll.UNDEFINED) {
            return scroll;
        }
        if (mAccessScroll != SpreadLayoutSpec.AccessScroll.UNDEFINED) {
            return mAccessScroll;
        }
        return defaultLayout;
    }

    private SpreadLayoutSpec.AccessOrientation
    getAccessOrientationFromProperties(String properties,
            SpreadLayoutSpec.AccessOrientation defaultLayout) {
        // define access orientation.
        SpreadLayoutSpec.AccessOrientation orientation =
            SpreadLayoutSpec.AccessOrientation.convert(
                    getValueFromItemrefProperties(
                            ACCESS_IRI_PREFIX + "orientation", properties
                    )
            );
        if (orientation != SpreadLayoutSpec.AccessOrientation.UNDEFINED) {
            return orientation;
        }
        if (mAccessOrientation != SpreadLayoutSpec.AccessOrientation.UNDEFINED) {
            return mAccessOrientation;
        }
        return defaultLayout;
    }

    /**
     * アイテムCSSをもとにSpreadLayoutSpecを作成する
     * @param properties itemrefのpropertiesの文字列
     * @param item fallback解決後のアイテム
     * @return SpreadLayoutSpec 解析の結果生成された情報
     */
    private SpreadLayoutSpec createSpreadLayoutSpec(String properties,
            OPFItem item, ViewportProperties viewport) {
        // When the overflow-scroll flag is set, the defaults become pre-paginated, no spread,
        // scrolling both ways and both orientations, and the viewport, image and page-spread rules
        // below are skipped; itemref and global meta values can still override them.
        if (mIsSonyLayoutOverflowScroll) {
            return createDefaultSpreadLayoutSpec(properties, viewport,
                            SpreadLayoutSpec.RenditionLayout.PREPAGINATED,
                            SpreadLayoutSpec.RenditionSpread.NONE,
                            SpreadLayoutSpec.AccessScroll.BOTH,
                            SpreadLayoutSpec.AccessOrientation.BOTH);
        }
        //デフォルトは
        //    rendition:layout=reflowable
        //    rendition:spread=auto
        //    access:scroll=none
        //    access:orientation=both
        SpreadLayoutSpec.RenditionLayout defaultLayout =
            SpreadLayoutSpec.RenditionLayout.REFLOWABLE;
        SpreadLayoutSpec.RenditionSpread defaultSpread =
            SpreadLayoutSpec.RenditionSpread.AUTO;
        SpreadLayoutSpec.AccessScroll defaultScroll =
            SpreadLayoutSpec.AccessScroll.NONE;
        SpreadLayoutSpec.AccessOrientation defaultOrientaiton =
            SpreadLayoutSpec.AccessOrientation.BOTH;

        // A viewport with a positive width or height makes the default layout pre-paginated, then
        // an image media type does, then the fixed-layout flag. Because global and itemref values
        // come first in the cascade, a PNG item in a book whose meta says reflowable still ends up
        // reflowable.
        if (viewport != null && (viewport.getWidth() > 0 || viewport.getHeight() > 0)) {
            // a CSS viewport given and it should override the default behavior.
            defaultLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        } else if (item != null && isImageType(item.getMediaType())) {
            // if media is image type, it should be prepaginated defaultly.
            defaultLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        } else if (mIsSonyLayoutFixedLayout) {
            // a global fixed-layout metadata overrides the default value.
            defaultLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        }

        // FULL maps to no spread and DOUBLE to spreads in both orientations; AUTO and other values
        // keep AUTO.
        switch (mSonyLayoutPageSpread) {
            case FULL:
                defaultSpread = SpreadLayoutSpec.RenditionSpread.NONE;
                break;
            case DOUBLE:
                defaultSpread = SpreadLayoutSpec.RenditionSpread.BOTH;
                break;
            default:
                // do nothing.
        }

        return createDefaultSpreadLayoutSpec(properties, viewport,
                defaultLayout, defaultSpread, defaultScroll, defaultOrientaiton);
    }

    private SpreadLayoutSpec createDefaultSpreadLayoutSpec(String properties,
            ViewportProperties viewport,
            SpreadLayoutSpec.RenditionLayout defaultLayout,
            SpreadLayoutSpec.RenditionSpread defaultSpread,
            SpreadLayoutSpec.AccessScroll defaultScroll,
            SpreadLayoutSpec.AccessOrientation defaultOrientaiton) {
        // define page-side
        SpreadLayoutSpec.PageSide side = getPageSideFromProperties(properties);

        // define orientation
        SpreadLayoutSpec.DeviceOrientation orientation =
            getOrientationFromProperties(properties);

        // define rendition layout.
        SpreadLayoutSpec.RenditionLayout layout =
            getRenditionLayoutFromProperties(properties, defaultLayout);

        // define rendition spread.
        SpreadLayoutSpec.RenditionSpread spread =
            getRenditionSpreadFromProperties(properties, defaultSpread);

        // define access scroll.
        SpreadLayoutSpec.AccessScroll scroll =
            getAccessScrollFromProperties(properties, defaultScroll);

        // define access orientation.
        SpreadLayoutSpec.AccessOrientation orient =
            getAccessOrientationFromProperties(properties, defaultOrientaiton);

        // The raw global rendition layout, which may be UNDEFINED, is passed along with the
        // resolved layout, together with the layoutoptions page spread and the viewport.
        return new SpreadLayoutSpec(mSonyLayoutPageSpread,
                side, orientation, viewport,
                layout,
                spread,
                scroll,
                orient,
                mRenditionLayout
                );
    }

    public List<String> getAccessMetaProperties(String property) {
        // Keys are the references without the prefix, e.g. "foo" for "access:foo"; the list holds
        // values in document order, or null when the property never appeared.
        return mAccessMetaProperties.get(property);
    }

    public Map<String, String> getSupportedPrefixes() {
        // Returns the map the parser filled, holding the built-in prefixes plus those declared on
        // the package element.
        return mPrefixes;
    }

}
