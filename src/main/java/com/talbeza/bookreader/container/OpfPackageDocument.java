/*
 * Reads an EPUB OPF package document in a single SAX pass. A chain of small handlers each watches
 * for one element or one meta property and writes what it finds into this object's fields:
 * metadata, a manifest map keyed by item id, the spine list and document-wide layout values. Every
 * handler sees every SAX event, in the order it was added. Each itemref's SpreadLayoutSpec is
 * built from the manifest and meta values that arrived earlier in the stream. After construction,
 * the query methods follow fallback chains to reach a supported item, and they compare properties
 * only after expanding "prefix:name" through the prefix map.
 */
package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.InputStream;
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

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.talbeza.bookreader.container.SpreadLayoutSpec.AccessOrientation;
import com.talbeza.bookreader.container.SpreadLayoutSpec.AccessScroll;
import com.talbeza.bookreader.container.SpreadLayoutSpec.DeviceOrientation;
import com.talbeza.bookreader.container.SpreadLayoutSpec.PageSide;
import com.talbeza.bookreader.container.SpreadLayoutSpec.PageSpread;
import com.talbeza.bookreader.container.SpreadLayoutSpec.RenditionLayout;
import com.talbeza.bookreader.container.SpreadLayoutSpec.RenditionSpread;

/**
 * OPFパッケージドキュメント(EPUB3)
 */
public class OpfPackageDocument extends OpfPackageDocumentBase {

	/**
	 * サポートする接頭辞と名前空間
	 */
	private final Map<String,String> mPrefixes = new HashMap<>();

	/**
	 * 構造化アイテム<id,OpfItem>のマップ
	 */
	private final Map<String,OpfItem> mManifest = new HashMap<>();

	/** cover-image指定のitemのhref */
	private String mCoverImagePath = null;

	/** EPUB2のmeta name="cover"が指すitemのid */
	private String mCoverItemId = null;

	/**
	 * 構造セット
	 */
	private OpfItemRef mToc = null;

	/**
	 * 必須ナビゲーションID
	 */
	private OpfItem mNav = null;

	/**
	 * Rich Navigation ID
	 */
	private OpfItem mRichNav = null;

	/**
	 * 構造化アイテム参照配列
	 */
	private final List<OpfItemRef> mSpine = new ArrayList<>();

	/** rendition:orientation */
	private DeviceOrientation mRenditionOrientation = DeviceOrientation.UNDEFINED;

	/** rendition:layout */
	private RenditionLayout mRenditionLayout = RenditionLayout.UNDEFINED;

	/** access:scroll */
	private AccessScroll mAccessScroll = AccessScroll.UNDEFINED;

	/** access:orientation */
	private AccessOrientation mAccessOrientation = AccessOrientation.UNDEFINED;

	/**
	 * Its key in the prefix map is "rendition", so "rendition:layout" expands to this IRI followed
	 * by "layout".
	 */
	public static final String RENDITION_IRI_PREFIX = "http://www.idpf.org/vocab/rendition/#";
	/**
	 * The same IRI without the trailing "#". isIgnorablePrefixAndUri uses it to keep a package
	 * prefix declaration from replacing the built-in rendition mapping.
	 */
	public static final String RENDITION_IRI_PREFIX_IGNORABLE = "http://www.idpf.org/vocab/rendition/";
	public static final String SONY_LAYOUT_IRI_PREFIX =
			"http://xmlns.sony.net/e-book/prs/layoutoptions/";
	/**
	 * Base used for property tokens that have no colon, so "nav" expands to this IRI followed by
	 * "nav".
	 */
	public static final String DEFAULT_IRI_PREFIX = "http://idpf.org/epub/vocab/package/#";
	public static final String EBPAJ_IRI_PREFIX =
			"http://www.ebpaj.jp/";
	public static final String IXRIVO_PREFIX = "https://mw-pf.jp/";

	/**
	 * When false, addSonyLayoutHandler is never called, and the layout-options fields keep their
	 * initial values: AUTO, UNDEFINED, false, false and null.
	 */
	public static final boolean SUPPORT_SONY_EXTENSION = false;

	/** layout:scroll */
	public static final String ACCESS_LAYOUT_IRI_PREFIX =
			"http://www.access-company.com/2012/layout#";
	/**
	 * ACCESSMetaPropertyHandler accepts this IRI. It is not in the built-in prefix map, so a
	 * property can only expand to it if the package prefix attribute declares it.
	 */
	public static final String ACCESS_MEDIA_IRI_PREFIX =
			"http://www.access-company.com/2014/media#";

	/**
	 * コンストラクタ
	 * @param stream InputStream
	 * @throws IOException
	 * @throws NullPointerException InputStream is null
	 */
	public OpfPackageDocument(InputStream stream) throws IOException {
		// サポートする接頭辞と名前空間を設定
		mPrefixes.put("dcterms", "http://purl.org/dc/terms/");
		mPrefixes.put("epubsc", "http://idpf.org/epub/vocab/sc/#");
		mPrefixes.put("marc", "http://id.loc.gov/vocabulary/");
		mPrefixes.put("media", "http://www.idpf.org/epub/vocab/overlays/#");
		mPrefixes.put("onix", "http://www.editeur.org/ONIX/book/codelists/current.html#");
		mPrefixes.put("rendition", RENDITION_IRI_PREFIX);
		mPrefixes.put("schema", "http://schema.org/");
		mPrefixes.put("xsd", "http://www.w3.org/2001/XMLSchema#");
		mPrefixes.put("access", ACCESS_LAYOUT_IRI_PREFIX);

		// The check comes before the try block, so the finally clause never calls close on a null
		// stream.
		if (stream == null) {
			throw new NullPointerException();
		}

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Every handler matches on localName. A parser that is not namespace aware may report
			// an empty localName, and then nothing would match.
			factory.setNamespaceAware(true);
			try {
				// 外部エンティティを読み込まない
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException | SAXException e) {
				// 未対応のパーサではそのまま続行する
			}
			SAXParser parser = factory.newSAXParser();
			// Each SAX event goes to every added handler in add order. That is why the manifest is
			// filled by the item handler before any itemref in a later event looks it up.
			ChainedHandler handler = new ChainedHandler();
			handler.add(new DefaultHandler()  {
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					// The package element is the root, so the declared prefixes are merged before
					// any meta or properties value is expanded.
					if (localName.equals("package")) {
						parsePrefixes(attributes.getValue("prefix"));
					}
				}
			});
			// Only the first title is kept, because deactivate stops any later title element from
			// starting a buffer. The match is on local name only.
			handler.add(new SimpleCharactorsHandler("title") {
				@Override
				protected void onFindCharactors(String charactos) {
					mDefaultTitle = charactos;
					deactivate();
				}
			});
			// Each creator is collected in document order. The list is copied into the inherited
			// array only at endDocument, so if parsing stops early the array keeps its earlier
			// value.
			handler.add(new SimpleCharactorsHandler("creator") {
				private List<String> mCreatorTmpList = new ArrayList<>();
				@Override
				protected void onFindCharactors(String charactos) {
					mCreatorTmpList.add(charactos);
				}
				@Override
				public void endDocument() throws SAXException {
					mCreators = mCreatorTmpList.toArray(mCreators);
				}
			});
			// Only the first date is used. It becomes null if no format in mDataFormats accepts
			// it.
			handler.add(new SimpleCharactorsHandler("date") {
				@Override
				protected void onFindCharactors(String charactos) {
					mDefaultDate = parseDataString(charactos);
					deactivate();
				}
			});
			handler.add(new SimpleCharactorsHandler("language") {
				private List<String> mLanguageTmpList = new ArrayList<>();
				@Override
				protected void onFindCharactors(String charactos) {
					mLanguageTmpList.add(charactos);
				}
				@Override
				public void endDocument() throws SAXException {
					mLanguages = mLanguageTmpList.toArray(mLanguages);
				}
			});
			// The buffer starts only for a description whose id is "ebpaj-guide". This handler is
			// never deactivated, so if several match, the last one wins.
			handler.add(new SimpleCharactorsHandler("description") {
				@Override
				protected void onFindCharactors(String charactos) {
					mEBPAJGuide = charactos;
				}
				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					String id = attributes.getValue("id");
					if (id == null) {
						return;
					} else if (id.equals("ebpaj-guide")) {
						super.startElement(uri, localName, qName, attributes);
					}
				}
			});
			// This sets the package-wide layout, which is used when an itemref gives no
			// rendition:layout. A later matching meta replaces an earlier one.
			handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "layout"){
				@Override
				protected void onFindCharactors(String charactos) {
					mRenditionLayout = RenditionLayout.convert(charactos);
				}
			});
			handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "spread"){
				@Override
				protected void onFindCharactors(String charactos) {
					mRenditionSpread = RenditionSpread.convert(charactos);
				}
			});
			handler.add(new MetaPropertyHandler(EBPAJ_IRI_PREFIX + "guide-version") {
				@Override
				protected void onFindCharactors(String charactos) {
					mEBPAJGuideVersion = charactos;
				}
			});

			// The access:scroll value becomes the package-wide fallback read by
			// getAccessScrollFromProperties.
			handler.add(new MetaPropertyHandler(ACCESS_LAYOUT_IRI_PREFIX + "scroll"){
				@Override
				protected void onFindCharactors(String charactos) {
					mAccessScroll = AccessScroll.convert(charactos);
				}
			});
			handler.add(new MetaPropertyHandler(ACCESS_LAYOUT_IRI_PREFIX + "orientation"){
				@Override
				protected void onFindCharactors(String charactos) {
					mAccessOrientation = AccessOrientation.convert(charactos);
				}
			});
			// Only the exact value "scrolled-continuous" gives true. Any other value, including
			// "paginated", sets false.
			handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "flow"){
				@Override
				protected void onFindCharactors(String charactos) {
					mIsScrolledContinuous = "scrolled-continuous".equals(charactos);
				}
			});
			// Only the id is kept here. getCoverImagePath resolves it later, so the meta may come
			// before or after the item it names.
			handler.add(new DefaultHandler() {
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					// EPUB2: <meta name="cover" content="(item id)"/>
					if (localName.equals("meta") && "cover".equals(attributes.getValue("name"))) {
						mCoverItemId = attributes.getValue("content");
					}
				}
			});
			// Second in the order used by getOrientationFromProperties, after the itemref's own
			// value.
			handler.add(new MetaPropertyHandler(RENDITION_IRI_PREFIX + "orientation"){
				@Override
				protected void onFindCharactors(String charactos) {
					mRenditionOrientation = DeviceOrientation.convert(charactos);
				}
			});

			// Collects every meta whose prefix expands to either access IRI, keyed only by the
			// part after the colon. Repeated properties append values in document order.
			handler.add(new ACCESSMetaPropertyHandler() {
				@Override
				protected void onFindProperty(String property, String charactos) {
					List<String> values = null;
					if(mAccessMetaProperties.containsKey(property)){
						values = mAccessMetaProperties.get(property);
					} else {
						values = new ArrayList<String>();
					}
					values.add(charactos);
					mAccessMetaProperties.put(property, values);
				}
			});

			// Items missing id, href or media-type are skipped. A duplicate id replaces the
			// earlier entry in mManifest.
			handler.add(new DefaultHandler() {
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					if (localName.equals("item")) {
						String id = attributes.getValue("id");
						String media_type = attributes.getValue("media-type");
						String href = attributes.getValue("href");
						String fallback = attributes.getValue("fallback");
						if (id == null || href == null | media_type == null) {
							return;
						}
						OpfItem opfItem = new OpfItem(id, media_type, href, fallback);
						mManifest.put(id, opfItem);

						String properties = attributes.getValue("properties");
						// Because of the else-if, an item carrying both "nav" and the metadata
						// property becomes only mNav. If several items carry nav, the last one
						// wins.
						if (containedInList(DEFAULT_IRI_PREFIX + "nav", properties)) {
							mNav = opfItem;
						} else if (containedInList(ACCESS_LAYOUT_IRI_PREFIX + "metadata", properties)) {
							mRichNav = opfItem;
						}
						// This is checked separately from nav. If several items carry cover-image,
						// the last href wins.
						if (containedInList(DEFAULT_IRI_PREFIX + "cover-image", properties)) {
							mCoverImagePath = href;
						}
					}
				}
			});
			handler.add(new DefaultHandler() {
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					if (localName.equals("itemref")) {
						String id = attributes.getValue("id");
						String idref = attributes.getValue("idref");
						String linear = attributes.getValue("linear");
						String itemProperties = attributes.getValue("properties");
						String sonyViewport = mSonyLayoutViewport; // see addSonyLayoutHandler()
						// Only an absent attribute or exactly "yes" counts as linear. "no", "YES"
						// and any other value give false.
						boolean isLinear = (linear == null || linear.equals("yes")) ? true : false;
						// Itemrefs without idref are dropped and do not appear in mSpine.
						if (idref != null) {
							ViewportProperties viewportSize = null;
							DynamicAdvertisement dynamicAdvertisement = null;

							if (sonyViewport != null) {
								viewportSize = ViewportProperties.parse(sonyViewport);
							}
							// Null when the idref is not in the manifest, or when no item on its
							// fallback chain has a supported type. createSpreadLayoutSpec accepts
							// null.
							OpfItem manifest = getFallbackItem(idref);
							if(isInsertItemProperties(itemProperties) ){
								dynamicAdvertisement = new DynamicAdvertisement(idref);
							}
							SpreadLayoutSpec spreadLayoutSpec = createSpreadLayoutSpec(itemProperties, manifest, viewportSize);
							OpfItemRef itemRef = new OpfItemRef(id, idref, dynamicAdvertisement, isLinear, spreadLayoutSpec);
							mSpine.add(itemRef);
						}
					}
				}
			});
			// Any page-progression-direction value other than "ltr" or "rtl" sets the inherited
			// field to null.
			handler.add(new DefaultHandler() {
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException {
					if (localName.equals("spine")) {
						String toc = attributes.getValue("toc");
						if (toc != null) {
							// The toc is stored as an itemref with a null id, linear false and the
							// default layout spec.
							mToc = new OpfItemRef(null, toc);
						}
						String pageProgressionDirection = attributes.getValue("page-progression-direction");
						if (pageProgressionDirection != null) {
							mPageProgressionDirection = stringToPageProgressionDirection(pageProgressionDirection);
						}
					}
				}
				private PageProgressionDirection stringToPageProgressionDirection(String pgdString) {
					if (pgdString.equals("ltr")) {
						return PageProgressionDirection.LEFT_TO_RIGHT;
					} else if (pgdString.equals("rtl")) {
						return PageProgressionDirection.RIGHT_TO_LEFT;
					} else {
						return null;
					}
				}
			});
			if (SUPPORT_SONY_EXTENSION) {
				addSonyLayoutHandler(handler);
			}
			// The handlers write straight into this object's fields during this call. Whatever
			// they set before a SAXException stays in place.
			parser.parse(stream, handler);
		} catch (ParserConfigurationException e) {
			// A ParserConfigurationException becomes an Error. A SAXException ends parsing with
			// the fields collected up to that point.
			throw new Error(e);
		} catch (SAXException e) {
			// TODO log
		} finally {
			// The stream is closed on every path after parsing begins, including failures, so the
			// caller must not reuse it.
			stream.close();
		}
	}

	/**
	 * Sony Layout Optionsのために必要になるタグ等に関するハンドラ。
	 * @param handler
	 */
	private void addSonyLayoutHandler(ChainedHandler handler) {
		// Third in the order used by getOrientationFromProperties.
		handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "orientation") {
			@Override
			protected void onFindCharactors(String charactos) {
				mSonyLayoutOrientation = DeviceOrientation.convert(charactos);
			}
		});
		handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "page-spread") {
			@Override
			protected void onFindCharactors(String charactos) {
				mSonyLayoutPageSpread = PageSpread.convertSonyLayout(charactos);
			}
		});
		handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "fixed-layout") {
			@Override
			protected void onFindCharactors(String charactos) {
				mIsSonyLayoutFixedLayout = Boolean.parseBoolean(charactos);
			}
		});
		handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "overflow-scroll") {
			@Override
			protected void onFindCharactors(String charactos) {
				mIsSonyLayoutOverflowScroll = Boolean.parseBoolean(charactos);
			}
		});
		// createSpreadLayoutSpec reads this value for each itemref, so the meta must come before
		// the spine to have an effect.
		handler.add(new MetaPropertyHandler(SONY_LAYOUT_IRI_PREFIX + "viewport") {
			@Override
			protected void onFindCharactors(String charactos) {
				mSonyLayoutViewport = charactos;
			}
		});
	}
	/**
	 * Sony Layout Optionsの page-spreadの値
	 */
	private SpreadLayoutSpec.PageSpread mSonyLayoutPageSpread = SpreadLayoutSpec.PageSpread.AUTO;

	/**
	 *  Sony Layout Optionsの"http://xmlns.sony.net/e-book/prs/layoutoptions/orientation"の値を設定する。
	 */
	private DeviceOrientation mSonyLayoutOrientation = DeviceOrientation.UNDEFINED;

	/**
	 * Sony Layout Optionsの"fixed-layout"の値が true のとき trueとなる変数。
	 */
	private boolean mIsSonyLayoutFixedLayout = false;

	/**
	 * Sony Layout Optionsの"overflow-scroll"の値が true のとき trueとなる変数。
	 */
	private boolean mIsSonyLayoutOverflowScroll = false;

	/**
	 * Sony Layout Optionsの"viewport"の値を設定する。
	 */
	private String mSonyLayoutViewport = null;


	/**
	 * ページサイドを取得する
	 * @param itemProperties 構造化アイテムリファレンスのproperties属性
	 * @return ページサイド
	 */
	private SpreadLayoutSpec.PageSide getPageSideFromProperties(String itemProperties) {
		// Checked in order left, right, center, and the first match wins. Left and right expand
		// under the default IRI; center must use the rendition prefix. For example,
		// "rendition:page-spread-center" matches, while a bare "page-spread-center" expands to the
		// default IRI and does not.
		if (containedInList(DEFAULT_IRI_PREFIX + "page-spread-left", itemProperties)) {
			return SpreadLayoutSpec.PageSide.LEFT;
		} else if (containedInList(DEFAULT_IRI_PREFIX + "page-spread-right", itemProperties)) {
			return SpreadLayoutSpec.PageSide.RIGHT;
		} else if (containedInList(RENDITION_IRI_PREFIX + "page-spread-center", itemProperties)) {
			return SpreadLayoutSpec.PageSide.CENTER;
		} else {
			return SpreadLayoutSpec.PageSide.DEFAULT;
		}
	}

	/**
	 * 表示方向を取得する
	 * @param itemProperties 構造化アイテムリファレンスのproperties属性
	 * @return 表示方向
	 */
	private SpreadLayoutSpec.DeviceOrientation getOrientationFromProperties(String itemProperties) {
		// The order is: the itemref value, then the package rendition value, then the
		// layout-options value, then BOTH. For example, "rendition:orientation-landscape" yields
		// "landscape" here.
		String value = getValueFromItemrefProperties(RENDITION_IRI_PREFIX + "orientation", itemProperties);
		DeviceOrientation orientation = DeviceOrientation.convert(value);
		if (orientation != DeviceOrientation.UNDEFINED) {
			return orientation;
		} else if (mRenditionOrientation != DeviceOrientation.UNDEFINED) {
			return mRenditionOrientation;
		} else if (mSonyLayoutOrientation != DeviceOrientation.UNDEFINED) {
			return mSonyLayoutOrientation;
		} else {
			return SpreadLayoutSpec.DeviceOrientation.BOTH;
		}
	}

	/**
	 * レンディションレイアウトを取得する
	 * @param itemProperties 構造化アイテムリファレンスのproperties属性
	 * @param defaultLayout デフォルトのレンディションレイアウト
	 * @return レンディションレイアウト
	 */
	private SpreadLayoutSpec.RenditionLayout getRenditionLayoutFromProperties(String itemProperties, RenditionLayout defaultLayout) {
		// The order is: the itemref value, then the package rendition:layout, then the caller's
		// default. So an explicit value always overrides the defaults that createSpreadLayoutSpec
		// derives.
		String value = getValueFromItemrefProperties(RENDITION_IRI_PREFIX + "layout", itemProperties);
		RenditionLayout layout = RenditionLayout.convert(value);
		if (layout != RenditionLayout.UNDEFINED) {
			return layout;
		} else if (mRenditionLayout != RenditionLayout.UNDEFINED) {
			return mRenditionLayout;
		} else {
			return defaultLayout;
		}
	}

	/**
	 * 表示開き方指定を取得する
	 * @param itemProperties 構造化アイテムリファレンスのproperties属性
	 * @param defaultSpread デフォルト値
	 * @return 表示開き方指定
	 */
	private SpreadLayoutSpec.RenditionSpread getRenditionSpreadFromProperties(String itemProperties, RenditionSpread defaultSpread) {
		// Same order as layout: the itemref spread, then the inherited package spread, then
		// defaultSpread.
		String value = getValueFromItemrefProperties(RENDITION_IRI_PREFIX + "spread", itemProperties);
		RenditionSpread spread = RenditionSpread.convert(value);
		if (spread != SpreadLayoutSpec.RenditionSpread.UNDEFINED) {
			return spread;
		} else if (mRenditionSpread != SpreadLayoutSpec.RenditionSpread.UNDEFINED) {
			return mRenditionSpread;
		} else {
			return defaultSpread;
		}
	}

	/**
	 * コンテンツのスクロール指定を取得する
	 * @param itemProperties
	 * @param defaultScroll デフォルトのスクロール指定
	 * @return コンテンツのスクロール指定
	 */
	private SpreadLayoutSpec.AccessScroll getAccessScrollFromProperties(String itemProperties, AccessScroll defaultScroll) {
		// Same order for access:scroll: itemref, then package meta, then defaultScroll.
		String value = getValueFromItemrefProperties(ACCESS_LAYOUT_IRI_PREFIX + "scroll", itemProperties);
		AccessScroll scroll = AccessScroll.convert(value);
		if(scroll != AccessScroll.UNDEFINED){
			return scroll;
		} else if(mAccessScroll != AccessScroll.UNDEFINED) {
			return mAccessScroll;
		} else{
			return defaultScroll;
		}
	}

	/**
	 * コンテンツの自動回転種別を取得する
	 * @param itemProperties
	 * @param defaultOrientation デフォルトの自動回転種別
	 * @return コンテンツの自動回転種別
	 */
	private SpreadLayoutSpec.AccessOrientation getAccessOrientationFromProperties(String itemProperties, AccessOrientation defaultOrientation) {
		// Same order for access:orientation: itemref, then package meta, then defaultOrientation.
		String value = getValueFromItemrefProperties(ACCESS_LAYOUT_IRI_PREFIX + "orientation", itemProperties);
		AccessOrientation orientation = AccessOrientation.convert(value);
		if(orientation != AccessOrientation.UNDEFINED){
			return orientation;
		} else if(mAccessOrientation != AccessOrientation.UNDEFINED) {
			return mAccessOrientation;
		}else {
			return defaultOrientation;
		}
	}
	/**
	 * 構造化アイテムリファレンスが持つレイアウト設定をまとめたオブジェクトを作成する
	 * 関係する設定は以下の通り
	 *  -page-spread-left
	 *  -page-spread-right
	 *  -page-spread-center
	 *  -rendition:orientation
	 *  -rendition:layout
	 *  -rendition:spread
	 *  -access:scroll
	 *  -access:orientation
	 * @param itemProperties
	 * @param manifest
	 * @param viewportSize
	 * @return
	 */
	private SpreadLayoutSpec createSpreadLayoutSpec(String itemProperties, OpfItem manifest, ViewportProperties viewportSize) {
		// With overflow-scroll set, the defaults are fixed: pre-paginated, no spread, scroll both
		// ways. Itemref and package values can still override them inside
		// createDefaultSpreadLayoutSpec.
		if (mIsSonyLayoutOverflowScroll) {
			return createDefaultSpreadLayoutSpec(itemProperties, viewportSize, RenditionLayout.PREPAGINATED, RenditionSpread.NONE, AccessScroll.BOTH, AccessOrientation.BOTH);
		} else {
			// Defaults are reflowable, auto spread, no scroll and both orientations. Layout
			// becomes pre-paginated if the viewport has a positive width or height, if the item is
			// an image, or if fixed-layout is set. For example, a PNG item with no layout meta
			// becomes PREPAGINATED.
			RenditionLayout layout = RenditionLayout.REFLOWABLE;
			RenditionSpread spread = RenditionSpread.AUTO;
			AccessScroll scroll = AccessScroll.NONE;
			AccessOrientation orientation = AccessOrientation.BOTH;
			//rendition:layout ++++++++++++++++++
			if (viewportSize != null && (viewportSize.getWidth() > 0 || viewportSize.getHeight() > 0)) {
				// viewportのサイズが指定されている場合はprepaginatedとする
				layout = RenditionLayout.PREPAGINATED;
			} else if (manifest != null && isImageType(manifest.mMediaType)) {
				//タイプによる強制prepaginatedの指定
				layout = RenditionLayout.PREPAGINATED;
			} else if (mIsSonyLayoutFixedLayout) {
				layout = RenditionLayout.PREPAGINATED;
			}
			// rendition:spread ++++++
			switch (mSonyLayoutPageSpread) {
				// FULL gives spread NONE and DOUBLE gives BOTH. Any other value keeps AUTO.
				case FULL:
					spread = RenditionSpread.NONE;
				break;
				case DOUBLE:
					spread = RenditionSpread.BOTH;
					break;
				default:
					break;
			}
			return createDefaultSpreadLayoutSpec(itemProperties, viewportSize, layout, spread,scroll,orientation);
		}
	}
	/**
	 * 動的広告挿入用のPropertiesを含むか判定する
	 * @param itemProperties
	 * @return true:挿入可能 false:挿入不可能
	 */
	private boolean isInsertItemProperties(String itemProperties){

		// The built-in prefix map has no entry for this IRI. A prefixed "insert-item" token
		// matches only when the package prefix attribute maps its prefix to this IRI.
		if(containedInList(IXRIVO_PREFIX + "insert-item",  itemProperties)){
			return true;
		}
		return false;
	}
	/**
	 * 固定レイアウトかどうかより、開き方を作成
	 * @param itemProperties
	 * @param viewportSize
	 * @param layout
	 * @param spread
	 * @param scroll
	 * @param orientation
	 * @return
	 */
	private SpreadLayoutSpec createDefaultSpreadLayoutSpec(
			String itemProperties, ViewportProperties viewportSize,
			RenditionLayout layout, RenditionSpread spread,AccessScroll scroll,AccessOrientation orientation){
		// Page side and device orientation come only from the properties and package values. The
		// other four start from the caller's defaults. The package-level mRenditionLayout is also
		// passed as it is, even when UNDEFINED.
		PageSide pageSide = getPageSideFromProperties(itemProperties);
		DeviceOrientation deviceOrientation = getOrientationFromProperties(itemProperties);
		layout = getRenditionLayoutFromProperties(itemProperties, layout);
		spread = getRenditionSpreadFromProperties(itemProperties, spread);
		scroll = getAccessScrollFromProperties(itemProperties,scroll);
		orientation = getAccessOrientationFromProperties(itemProperties,orientation);
		return new SpreadLayoutSpec(mSonyLayoutPageSpread, pageSide, deviceOrientation,
				viewportSize, layout, spread,
				scroll,orientation,mRenditionLayout);
	}

	/**
	 * Returns true for every pair except prefix "rendition" with the "#"-less IRI. parsePrefixes
	 * stores only the pairs that return true, so the built-in "#" form of rendition survives that
	 * one declaration.
	 */
	private boolean isIgnorablePrefixAndUri(String prefix, String uri) {
		if (!prefix.equals("rendition") || !uri.equals(RENDITION_IRI_PREFIX_IGNORABLE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *  prefix属性に記述されていた名前空間のパースを行う。
	 */
	private void parsePrefixes(String prefixesValue) {
		if (prefixesValue == null) {
			return;
		}
		Pattern p = Pattern.compile("(\\S+): +(\\S+)");
		Matcher m = p.matcher(prefixesValue);
		while (m.find()) {
			String prefix = m.group(1);
			String uri = m.group(2);
			if (!isIgnorablePrefixAndUri(prefix, uri)) {
				// continue
			} else {
				mPrefixes.put(prefix, uri);
			}
		}
	}

	/**
	 * Reservedプレフィックスなどの指定がない場合のベースとなるプレフィックスを指定する。
	 */
	private String extractIRIFromProperty(String property) {
		// Splits at the first colon. With no colon the default IRI is returned. An unknown prefix
		// returns null, and callers skip that token. For example, "rendition:layout" gives
		// RENDITION_IRI_PREFIX, while "foo:bar" gives null.
		int colonPosition = property.indexOf(':');
		if (colonPosition < 0) {
			return DEFAULT_IRI_PREFIX;
		}
		String prefix = property.substring(0, colonPosition);
		String base = mPrefixes.get(prefix);
		if (base == null) {
			return null;
		}
		return base;
	}

	/**
	 * メタタグのプロパティ名を取得する。
	 * @param property
	 * @return
	 */
	private String extractReferenceFromProperty(String property) {
		// Returns the text after the first colon, or the whole string if there is none. For
		// example, "rendition:layout" gives "layout".
		int colonPosition = property.indexOf(':');
		if (colonPosition < 0) {
			return property;
		}
		return property.substring(colonPosition + 1);
	}

	/**
	 * プロパティ名をURIとしてのプレフィックスに追加させる形でURIに展開する。
	 *
	 * プロパティ名からIRIに展開した後にわかりやすくするためにこのメソッド内で展開処理を行えるようにしている。
	 *
	 */
	private String expandPropertyToIRI(String property) {
		// For example, "rendition:spread-none" becomes RENDITION_IRI_PREFIX followed by
		// "spread-none". The result is null when the prefix is unknown.
		String prefix = extractIRIFromProperty(property);
		if (prefix == null) {
			return null;
		}
		String ref = extractReferenceFromProperty(property);
		return prefix + ref;
	}

	/**
	 * URIにdecodeせずに判定。
	 *
	 * 展開しきってから判定を行っている。
	 * @param key
	 * @param properties
	 * @return
	 */
	private boolean containedInList(String key, String properties) {
		// Each whitespace-separated token is expanded and must equal the key exactly; a partial
		// match is not enough. Tokens with unknown prefixes are ignored.
		if (properties == null) {
			return false;
		}
		String[] splitted = properties.split("\\s+");
		for (String property : splitted) {
			String prop = expandPropertyToIRI(property);
			if (prop == null) {
				continue;
			} else if (prop.contentEquals(key)) {
				// 展開しきってから判断するので、"cp:*"のような指定がなされないように注意する。
				return true;
			}
		}
		return false;
	}

	/**
	 * properties属性から "prefixed-値" の形式のプロパティを探し、値の部分を取得する
	 * @param prefixed 展開済みのプロパティ名
	 * @param properties properties属性
	 * @return 値。見つからない場合はnull
	 */
	private String getValueFromItemrefProperties(String prefixed, String properties) {
		// Returns the rest of the first expanded token that begins with the key plus "-". For
		// example, "rendition:layout-pre-paginated" gives "pre-paginated" for the key
		// RENDITION_IRI_PREFIX + "layout".
		String prefixWithDelim = prefixed + '-';
		if (properties == null) {
			return null;
		}
		String[] splitted = properties.split("\\s+");
		for (String property : splitted) {
			String prop = expandPropertyToIRI(property);
			if (prop == null) {
				continue;
			}
			if (prop.startsWith(prefixWithDelim)) {
				return prop.substring(prefixWithDelim.length());
			}
		}
		return null;
	}

	/**
	 * 構造化アイテムリファレンスを取得
	 * @return 表示可能なアイテムを持つ構造化アイテムリファレンス
	 */
	public List<OpfItemRef> getSpineDefault() {
		// Builds a new list on each call, in spine order. It keeps only itemrefs whose fallback
		// chain reaches a supported media type.
		List<OpfItemRef> spineList = new ArrayList<>();
		for (OpfItemRef itemRef : mSpine) {
			if (getFallbackItem(itemRef) == null) {
				continue;
			}
			spineList.add(itemRef);
		}
		return spineList;
	}

	/**
	 * 表紙画像のパスを取得. EPUB3のcover-image指定を優先し、なければEPUB2のmeta name="cover"が指すitem.
	 * @return パッケージ文書からの相対パス. 指定がない場合はnull
	 */
	public String getCoverImagePath() {
		// The EPUB3 cover-image href wins. The EPUB2 meta id is used only if it names an existing
		// manifest item.
		if (mCoverImagePath != null) {
			return mCoverImagePath;
		}
		if (mCoverItemId != null) {
			OpfItem item = mManifest.get(mCoverItemId);
			if (item != null) {
				return item.getHref();
			}
		}
		return null;
	}

	/**
	 * 構造セットを取得
	 * @return 構造セット
	 */
	public OpfItemRef getToc() {
		// Null when the spine had no toc attribute. Only the idref of the result is meaningful.
		return mToc;
	}

	/**
	 * 必須ナビゲーションドキュメントを取得
	 * @return ナビゲーションドキュメント
	 */
	public OpfItem getNavigationDocumentItem(){
		// Null when no manifest item carried the nav property.
		return mNav;
	}

	/**
	 * Rich Navigation を取得
	 * @return Rich Navigationドキュメント
	 */
	public OpfItem getRichNavigationDocumentItem(){
		// Set only for an item that has the access metadata property but not nav.
		return mRichNav;
	}
	/**
	 * 構造化アイテムを取得
	 * @return 常にnull
	 */
	public List<OpfItem> getManifestDefault() {
		return null;
	}

	/**
	 * Returns the index of the first linear entry. For example, [non-linear, non-linear, linear]
	 * gives 2. An empty list, or one with no linear entry, gives 0, the same value as when the
	 * first entry is linear.
	 */
	public static int getStartSpineIndex(List<OpfItemRef> items){
		int startcount = 0;
		for(OpfItemRef item : items){
			if(item.mIsLinear){
				return startcount;
			}
			startcount++;
		}
		return 0;
	}

	/**
	 * 構造化アイテムを取得
	 * @param spineItem 構造化アイテムリファレンス
	 * @return 構造化アイテム
	 */
	public OpfItem getItem(OpfItemRef spineItem){
		// A direct manifest lookup with no fallback. It returns null for an unknown idref.
		return mManifest.get(spineItem.mIdref);
	}

	/**
	 * For example, "2012-05" fails the first five patterns because each needs "-dd", then matches
	 * "yyyy-MM" as May 1, 2012, midnight in the default zone.
	 */
	private static final DateFormat[] mDataFormats = {
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"), // 日時 + タイムゾーン
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), // 日時
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm"), // 分まで
			new SimpleDateFormat("yyyy-MM-dd'T'HH"), // 時間まで
			new SimpleDateFormat("yyyy-MM-dd"), // 年月日まで
			new SimpleDateFormat("yyyy-MM"), // 年月まで
			new SimpleDateFormat("yyyy"), // 年だけ
		};

	private Date parseDataString(String datestring) {
		// DateFormat.parse(String) accepts a match on a leading part of the text, so the order of
		// formats matters. For example, with "yyyy" first, "2012-05-01" would parse as the start
		// of 2012. If no format matches, the result is null. "Z" and "+09:00" are rewritten to
		// "+0000" and "+0900", which the zone pattern accepts; the shared formats are not
		// thread-safe.
		datestring = datestring.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2");
		synchronized (mDataFormats) {
			for (DateFormat format : mDataFormats) {
				try {
					return format.parse(datestring);
				} catch (ParseException e) {
					continue;
				}
			}
		}
		return null;
	}

	/**
	 * フォールバックアイテムを解析する
	 * @param itemref 解析対象のOpfItemRef
	 * @return OpfItem 開ける形式へフォールバックした形
	 */
	public OpfItem getFallbackItem(OpfItemRef itemref) {
		return getFallbackItem(itemref.mIdref);
	}

	/**
	 * フォールバックアイテムを解析する
	 * @param id 解析対象のID(OpfItemRef#mIdref)
	 * @return OpfItem 開ける形式へフォールバックした形
	 */
	public OpfItem getFallbackItem(String id) {
		// The walk starts with the item for the id itself. For example, if a is
		// "application/x-foo" with fallback b, and b is "image/png", the result is b. The result
		// is null if the id is unknown, or if the chain ends or loops before reaching a supported
		// type.
		Iterator<OpfItem> i = getFallbackChain(id);
		while (i.hasNext()) { // loop終了条件①
			OpfItem item = i.next();
			if (isSupportType(item.getMediaType())) {
				return item; // loop終了条件②
			}
		}
		return null;
	}

	/**
	 * フォールバックチェインを提供する
	 * @param id フォールバックチェインの開始位置となるID
	 * @return フォールバックチェインを辿るためのIterator。フォールバック先チェインはこれが終点となる。
	 * remove()によるOpfItemの削除は行えない。
	 */
	public Iterator<OpfItem> getFallbackChain(String id) {
		// Each call creates a fresh iterator with its own set of seen ids.
		return new FallbackChainIterator(id);
	}

	/**
	 * フォールバックチェインに循環がある場合にtrueを返す
	 * @param id フォールバックチェインの開始位置となるID
	 */
	public boolean hasCircularFallbackChain(String id) {
		// Drains the chain and reports the flag left by the last next call. For example, a chain a
		// to b to a gives true.
		FallbackChainIterator it = new FallbackChainIterator(id);
		while (it.hasNext()) {
			it.next();
		}
		return it.hasFoundCycle();
	}

	/**
	 * href に示されるファイルの表示に必要なOpfItemRefを取得する
	 * @param href
	 * @return OpfItemRef
	 */
	public OpfItemRef findItemRefByHref(String href) {
		// Searches only the displayable itemrefs, in spine order. An itemref matches if any item
		// on its fallback chain has exactly this href, not just the item that would be displayed.
		List<OpfItemRef> spineList = getSpineDefault();

		for (OpfItemRef spineItem : spineList) {
			OpfItem target = findItemByHref(spineItem, href);
			if (target != null) {
				return spineItem;
			}
		}
		return null;
	}

	/**
	 * Callers pass media types from manifest items, which always have one, since items without
	 * media-type are skipped when parsing.
	 */
	private boolean isSupportType(String mediaType) {
		return	mediaType.equals("application/xhtml+xml") ||
				mediaType.equals("application/x-dtbook+xml") ||
				mediaType.equals("text/x-oeb1-document") ||
				mediaType.equals("application/pdf") ||
				isImageType(mediaType);
	}

	/**
	 * The same image list also forces pre-paginated layout in createSpreadLayoutSpec.
	 */
	private boolean isImageType(String mediaType){
		return	mediaType.equals("image/jpeg") ||
				mediaType.equals("image/png") ||
				mediaType.equals("image/gif") ||
				mediaType.equals("image/svg+xml");
	}

	private OpfItem findItemByHref(OpfItemRef itemRef, String href) {
		Iterator<OpfItem> i = getFallbackChain(itemRef.mIdref);
		while (i.hasNext()) {
			OpfItem item = i.next();
			if (item.getHref().equals(href)){
				return item;
			}
		}
		return null;
	}

	/**
	 * Follows fallback ids from the start item. It stops when a fallback is absent, names an
	 * unknown id, or names an id already seen. For example, with a to b to a: next returns a and
	 * moves to b; the next call returns b, finds a already seen, and ends with the cycle flag set.
	 */
	private class FallbackChainIterator implements Iterator<OpfItem> {

		private final Set<String> mSeenIds = new HashSet<String>();
		private OpfItem mNextItem;
		private boolean mHasFoundCycle;

		private FallbackChainIterator(String startId) {
			mSeenIds.add(startId);
			mHasFoundCycle = false;
			mNextItem = mManifest.get(startId);
		}

		@Override
		public boolean hasNext() {
			return (mNextItem != null);
		}

		@Override
		public OpfItem next() {
			OpfItem item = mNextItem;
			// Past the end this returns null rather than throwing, so callers rely on hasNext.
			if (item == null) { // loop終了条件①
				return null;
			}
			String nextId = item.mFallback;
			// The flag is recomputed on every step and is meaningful only after the final item. A
			// missing fallback target ends the chain with the flag false.
			mHasFoundCycle = mSeenIds.contains(nextId);
			//nextIdが未指定の場合とcycleになる場合は次がない
			if (nextId == null || mHasFoundCycle) {
				mNextItem = null;
			} else {
				mNextItem = mManifest.get(nextId);
				mSeenIds.add(nextId);
			}
			return item;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		public boolean hasFoundCycle() {
			return mHasFoundCycle;
		}
	}

	/**
	 * OPFにおける構造化アイテムリファレンスを表す。
	 */
	public static class OpfItemRef {
		/**
		 * The enclosing class reads mIdref directly to look up manifest items.
		 */
		private final String mId;
		private final String mIdref;
		private final boolean mIsLinear;
		private final SpreadLayoutSpec mSpreadLayoutSpec;
		private final DynamicAdvertisement mDynamicAdvertisement;

		/**
		 * @param id OPFのitemrefId
		 * @param idref OPFのitemrefIdRef
		 */
		public OpfItemRef(String id, String idref) {
			// Gives a non-linear itemref with no advertisement and the default spec. The spine toc
			// is built this way.
			this(id, idref, null, false);
		}

		/**
		 * @param id OPFのitemrefId
		 * @param idref OPFのitemrefIdRef
		 * @param dynamicAdvertisement 動的広告設定(挿入しない場合はnull)
		 * @param linear リニア指定
		 */
		public OpfItemRef(String id, String idref, DynamicAdvertisement dynamicAdvertisement, boolean linear) {
			this(id, idref, dynamicAdvertisement, linear, SpreadLayoutSpec.DEFAULT);
		}

		/**
		 * @param id OPFのitemrefId
		 * @param idref OPFのitemrefIdRef
		 * @param dynamicAdvertisement 動的広告設定(挿入しない場合はnull)
		 * @param linear リニア指定
		 * @param spreadLayout 開き方を表すオブジェクト
		 */
		public OpfItemRef(String id, String idref, DynamicAdvertisement dynamicAdvertisement, boolean linear, SpreadLayoutSpec spreadLayout) {
			mId = id;
			mIdref = idref;
			mIsLinear = linear;
			mSpreadLayoutSpec = spreadLayout;
			mDynamicAdvertisement = dynamicAdvertisement;
		}

		public String getId() {
			return mId;
		}

		public String getIdref() {
			return mIdref;
		}

		public boolean getIsLinear() {
			return mIsLinear;
		}

		public SpreadLayoutSpec getSpreadLayoutSpec(){
			return mSpreadLayoutSpec;
		}

		public DynamicAdvertisement getDynamicAdvertisement() {
			return mDynamicAdvertisement;
		}
	}

	/**
	 * OPFにおける構造化アイテムを表す
	 */
	public static class OpfItem {
		/**
		 * mFallback holds another item's id, or null. FallbackChainIterator follows it.
		 */
		private final String mId;
		private final String mMediaType;
		private final String mHref;
		private final String mFallback;
		/**
		 * @param id OPFのid属性
		 * @param mediaType OPFのmedia-type属性
		 * @param href OPFのhref属性
		 * @param fallback OPFのfallback属性
		 */
		public OpfItem(String id, String mediaType, String href, String fallback) {
			mId = id;
			mMediaType = mediaType;
			mHref = href;
			mFallback = fallback;
		}

		/**
		 * @return OPFのid属性
		 */
		public String getId(){
			return mId;
		}

		/**
		 * @return OPFのmedia-type属性
		 */
		public String getMediaType() {
			return mMediaType;
		}

		/**
		 * @return OPFのhref属性
		 */
		public String getHref() {
			return mHref;
		}

		/**
		 * @return OPFのfallback属性
		 */
		public String getFallback() {
			return mFallback;
		}
	}

	/**
	 * サポートする接頭辞と名前空間を取得
	 * @return 接頭辞と名前空間のマップ
	 */
	public Map<String, String> getSupportedPrefixes() {
		// Returns the live map, so any change made by a caller affects later property expansion.
		return mPrefixes;
	}

	/**
	 * Collects the text of each element with the given local name, trims ASCII spaces, tabs, CR
	 * and LF at both ends, then passes it to onFindCharactors. For example, "\n  Title \n" becomes
	 * "Title".
	 */
	private abstract static class SimpleCharactorsHandler extends DefaultHandler {

		private final String mTagName;
		private boolean mIsActive;
		private StringBuffer mBuffer;

		private SimpleCharactorsHandler(String tagName) {
			mTagName = tagName;
			mIsActive = true;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// A buffer that is already open is never replaced. A nested element with the same name
			// appends to it, and its end tag delivers the text gathered so far.
			if (mIsActive && localName.equals(mTagName) && mBuffer == null) {
				mBuffer = new StringBuffer();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text from any child elements is appended while the buffer is open.
			if (mBuffer != null) {
				mBuffer.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equals(mTagName)) {
				if (mBuffer != null){
					String charactos = mBuffer.toString();
					String trimreplacechars = "^[ \\n\\r\\t]+|[ \\n\\r\\t]+$";
					charactos = charactos.replaceAll(trimreplacechars, "");
					onFindCharactors(charactos);
					mBuffer = null;
				}
			}
		}

		/**
		 * This only stops new buffers from starting. A buffer already open still completes.
		 */
		protected void deactivate() {
			mIsActive = false;
		}

		protected abstract void onFindCharactors(String charactos);
	}

	/**
	 * The buffer starts only for a meta whose property, once expanded, equals the target IRI
	 * exactly. For example, property "rendition:layout" matches RENDITION_IRI_PREFIX + "layout".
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
			String property = attributes.getValue("property");
			if (property == null) {
				return;
			}
			String prop = expandPropertyToIRI(property);
			if (prop == null) {
				return;
			}
			if (prop.contentEquals(mProperty)) {
				// 展開しきってから判断するので、"cp:*"のような指定がなされないように注意する。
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
			String property = attributes.getValue("property");
			if (property == null) {
				return;
			}
			// The name is recorded before the prefix check. For a meta that is not accepted, no
			// buffer opens and onFindCharactors never runs, and the next meta overwrites the name.
			mProperty = extractReferenceFromProperty(property);
			String prop = extractIRIFromProperty(property);
			if (prop == null) {
				return;
			}
			if (prop.contentEquals(ACCESS_LAYOUT_IRI_PREFIX) ||
					prop.contentEquals(ACCESS_MEDIA_IRI_PREFIX)) {
				// 展開しきってから判断するので、"cp:*"のような指定がなされないように注意する。
				super.startElement(uri, localName, qName, attributes);
			}
		}

		@Override
		protected void onFindCharactors(String charactos) {
			// The name is cleared after use, so each recorded name is delivered at most once.
			if (mProperty == null) {
				return;
			} else {
				onFindProperty(mProperty ,charactos);
				mProperty = null;
			}
		}
		protected abstract void onFindProperty(String property, String charactos);
	}

	/**
	 * Only the five overridden events are forwarded, to each handler in add order. An exception
	 * from one handler stops the rest from receiving that event.
	 */
	private static class ChainedHandler extends DefaultHandler {

		List<DefaultHandler> mHandlerChain = new ArrayList<>();

		private void add(DefaultHandler handler) {
			mHandlerChain.add(handler);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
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
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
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
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			for (DefaultHandler handler : mHandlerChain) {
				handler.startElement(uri, localName, qName, attributes);
			}
		}
	}
}
