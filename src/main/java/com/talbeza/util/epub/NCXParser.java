/*
 * Parses an NCX document into an NCX that holds a flat list of navPoints in document order, each
 * with its nesting depth, playOrder, labels and content URI. The constructor builds one
 * namespace-aware SAXParser, and every parse call reuses it with a fresh ParserHandler. The
 * handler reacts only to navPoint, navLabel and content elements in the NCX namespace. It fills
 * one reused NavPointBuilder and one reused NavLabelBuilder. A navPoint is emitted when the next
 * navPoint starts or when a navPoint ends, so a parent is listed before its children, and each
 * content src value passes through the URIFilter on the way in.
 */
package com.talbeza.util.epub;

import java.io.IOException;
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

/*
 * NCXのパーサーです。
 * スレッドセーフではありません。
 */
final class NCXParser {
	// 名前空間URI(NCX仕様のバージョンに依存する)
	public static final String NCX_NAMESPACE = "http://www.daisy.org/z3986/2005/ncx/"; //$NON-NLS-1$

	// 要素の名前(localName)
	public static final String CONTENT_ELEMENT_NAME = "content"; //$NON-NLS-1$
	public static final String NAV_LABEL_ELEMENT_NAME = "navLabel"; //$NON-NLS-1$
	public static final String NAV_POINT_ELEMENT_NAME = "navPoint"; //$NON-NLS-1$

	// 属性名
	public static final String PLAY_ORDER_ATTRIBUTE_NAME = "playOrder"; // 名前空間なし! //$NON-NLS-1$
	/**
	 * Looked up with Attributes.getValue(String), which matches the qualified name; an attribute
	 * without a prefix has the bare name as its qualified name.
	 */
	public static final String SRC_ATTRIBUTE_NAME = "src"; // 名前空間なし! //$NON-NLS-1$
	/**
	 * Also matched by qualified name, so the prefix must be spelled xml; XML reserves that prefix
	 * for this namespace, so conforming documents use it.
	 */
	public static final String XML_LANG_ATTRIBUTE_NAME = "xml:lang"; //$NON-NLS-1$

	// playOrder属性を指定された値が不正だった場合の値
	private static final int DEFAULT_PLAY_ORDER = 1;

	// URI属性を指定された値が不正だった場合の値
	private static final URI EMPTY_URI = URI.create(""); //$NON-NLS-1$

	// XML文書のパーサーです。
	private final SAXParser mParser;

	// 各navPoint要素のcontent要素のsrc属性値を処理します。
	private final URIFilter mUriFilter;

	public NCXParser(URIFilter uriHandler) throws SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler compares the uri argument with NCX_NAMESPACE and switches on localName;
		// without namespace awareness the parser would report an empty uri and no element would
		// match.
		factory.setNamespaceAware(true); // 名前空間を有効に

		// 外部エンティティを読み込まない(未対応のパーサーではそのまま続行)
		try {
			// Disabling the external entity features and external DTD loading keeps the parser from
			// loading content from outside the input. A parser that rejects a feature throws, and the catch leaves
			// its default behaviour in place.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (Exception e) {
			// 設定できない場合は既定の動作のまま
		}

		try {
			// newSAXParser can also throw SAXException, which leaves through the constructor's
			// throws clause; only ParserConfigurationException is turned into an AssertionError.
			mParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			// SAXParser生成時の致命的なエラーです。
			throw new AssertionError(e);
		}

		// Stored as given and called once for each content element that has a src attribute.
		mUriFilter = uriHandler;
	}

	/*
	 * 与えられたXML文書を解析して、新しいNCXを構築して返します。
	 * @param input 解析対象のXML文書。
	 * @return 新しく構築したNCX。
	 * @throws IOException 入力値が読めなかった場合。
	 * @throws SAXException 解析を続けることが不可能なほど致命的な構文エラーの場合。
	 */
	public NCX parse(InputSource input) throws IOException, SAXException {
		// A new handler per call means no navPoint, depth or label state carries over from an
		// earlier document; the SAXParser itself is shared, so calls must not overlap.
		ParserHandler handler = new ParserHandler(mUriFilter);
		mParser.parse(input, handler);
		// Every navPoint start in a well-formed document has a matching end, and
		// endNavPointElement flushes any pending navPoint, so nothing is still pending when this
		// runs.
		return handler.createNewNCX();
	}

	/*
	 * navLabel要素の構築器です。
	 * navLabel要素内の文字列のみを収集し、img要素などの内容は無視します。
	 */
	private static final class NavLabelBuilder {
		// 文言の言語を特定する言語コードです。
		private String mLang;

		// 文言の文字列表現です。
		private final StringBuilder mText = new StringBuilder();

		/*
		 * このオブジェクトを生成したばかりの状態に戻します。
		 */
		public void initialize() {
			mLang = null;
			mText.setLength(0);
		}

		/*
		 * 言語コードを設定します。
		 * @param lang 言語コード(httpContentLanguageType)
		 */
		public void setLang(String lang) {
			mLang = lang;
		}

		/*
		 * テキスト要素の文字列を追加します。
		 * @param ch テキストを読み取る文字配列。
		 * @param start テキストの開始位置のオフセット。
		 * @param length テキストの長さ。負の値は設定できません。
		 */
		public void addText(char[] ch, int start, int length) {
			mText.append(ch, start, length);
		}

		/*
		 * このオブジェクトの保持する情報から新しいNavLabelを生成します。
		 * テキスト文字列の前後の空白は取り除きます。
		 * @return 新しく生成されたnavLabel。
		 */
		public NCX.NavLabel createNavLabel() {
			// Text arrives in pieces from several characters calls, including whitespace around
			// child elements; trim removes only the ends, so a newline, two spaces, Chapter 1 and
			// a newline become Chapter 1 while inner spacing stays.
			String stripedText = mText.toString().trim();
			// mLang stays null when the navLabel has no xml:lang attribute.
			return new NCX.NavLabel(mLang, stripedText);
		}
	}

	/*
	 * navPoint要素の構築器です。
	 */
	private static final class NavPointBuilder {
		// ラベルの入れ子の深さです。
		private int mNestLevel;

		// 読み込み優先順位です。
		private int mPlayOrder;

		// 各ラベルの配列です。
		private final List<NCX.NavLabel> mNavLabels = new ArrayList<NCX.NavLabel>(1);

		// コンテンツ文書のURIです。
		private URI mUri;

		/*
		 * 新しく初期化された状態のNavPointBuilderを生成します。
		 */
		public NavPointBuilder() {
			initialize();
		}

		/*
		 * 保持する情報をクリアして、このオブジェクトを生成したばかりの状態に戻します。
		 */
		public void initialize() {
			// These defaults stand for a navPoint with no playOrder and no content element: depth
			// 0, playOrder 1, no labels and the empty URI.
			mNestLevel = 0;
			mPlayOrder = DEFAULT_PLAY_ORDER;
			mNavLabels.clear();
			mUri = EMPTY_URI;
		}

		/*
		 * ラベルの入れ子の深さを設定します。0以上の値のみが設定可能です。
		 * @throws IllegalArgumentException 負の値を指定された場合。
		 */
		public void setNestLevel(int nestLevel) {
			if (nestLevel < 0) {
				throw new IllegalArgumentException();
			} else {
				mNestLevel = nestLevel;
			}
		}

		/*
		 * 読み込み優先順位を設定します。
		 * 1以上の値のみが設定可能です。
		 * @throws IllegalArgumentException 無効な値を指定された場合。
		 */
		public void setPlayOrder(int playOrder) {
			// The handler passes values from extractPlayOrder, which never returns less than 1, so
			// the handler never reaches this exception.
			if (playOrder <= 0) {
				throw new IllegalArgumentException();
			} else {
				mPlayOrder = playOrder;
			}
		}

		/*
		 * このnavPointに子navLabelを追加します。
		 * @param navLabel 追加するnavLabel。
		 * @throws NullPointerException null値を指定された場合。
		 */
		public void addNavLabel(NCX.NavLabel navLabel) {
			if (navLabel == null) {
				throw new NullPointerException();
			} else {
				mNavLabels.add(navLabel);
			}
		}

		/*
		 * コンテンツ文書のURIを設定します。
		 * @throws NullPointerException null値を指定された場合。
		 */
		public void setURI(URI uri) {
			if (uri == null) {
				throw new NullPointerException();
			} else {
				mUri = uri;
			}
		}

		/*
		 * このオブジェクトの保持する情報から新しいNavPointを生成します。
		 * @return 新しく生成されたNavPoint。
		 */
		public NCX.NavPoint createNavPoint() {
			// The labels are copied because initialize clears mNavLabels for the next navPoint;
			// without the copy, every built NavPoint would share one list and lose its labels.
			List<NCX.NavLabel> labelList = Collections.unmodifiableList(
				new ArrayList<NCX.NavLabel>(mNavLabels)
			);

			return new NCX.NavPoint(mNestLevel, mPlayOrder, labelList, mUri);
		}
	}

	/*
	 * XMLイベントを処理して新しいNCXオブジェクトを構築します。
	 */
	private static final class ParserHandler extends DefaultHandler {
		// 現在解析中のnavPoint要素のネストの深さです。
		// 0の場合はどのnavPoint要素も解析中でないことを示します。
		private int mNavPointNestLevel = 0;

		// 現在構築中のnavPoint要素です。
		private final NavPointBuilder mNavPointBuilder = new NavPointBuilder();

		// 構築したnavPoint要素がまだmNavPointsに追加されていない場合trueです。
		private boolean mHasUncreatedNavPoint = false;

		// 現在構築中のnavLabel要素です。
		private final NavLabelBuilder mNavLabelBuilder = new NavLabelBuilder();

		// navLabel要素の内側にあるかどうかです。
		private boolean mIsParsingNavLabel = false;

		// NCXの各セクションです。
		private final List<NCX.NavPoint> mNavPoints = new ArrayList<NCX.NavPoint>();

		// 各navPoint要素のcontent要素のsrc属性値を処理します。
		private final URIFilter mUriFilter;

		/*
		 * 新しく初期化された状態のParserHandlerを生成します。
		 */
		public ParserHandler(URIFilter uriHandler) {
			mUriFilter = uriHandler;
		}

		/*
		 * 要素の開始を処理します。
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// With namespace awareness, SAX passes an empty string, not null, for elements in no
			// namespace, so contentEquals can be called directly.
			if (uri.contentEquals(NCX_NAMESPACE)) {
				if (localName.contentEquals(NAV_POINT_ELEMENT_NAME)) {
					// 1. <navPoint>要素
					startNavPointElement(attributes);
				} else if (localName.contentEquals(NAV_LABEL_ELEMENT_NAME)) {
					// 2. <navLabel>要素
					startNavLabelElement(attributes);
				} else if (localName.contentEquals(CONTENT_ELEMENT_NAME)) {
					// 3. <content>要素
					startContentElement(attributes);
				}
			}
		}

		// navPoint要素の開始を処理します。
		private void startNavPointElement(Attributes attributes) {
			// The builder is about to be reset, so a navPoint still pending, the parent of this
			// one, is built first; anything the parent declares after its first child navPoint
			// never reaches the parent's NavPoint.
			finishCurrentNavPoint();
			mHasUncreatedNavPoint = true;
			mNavPointBuilder.initialize();

			// 入れ子構造を構築。
			mNavPointBuilder.setNestLevel(mNavPointNestLevel);

			// playOrder属性値を設定。
			int playOrder = extractPlayOrder(attributes);
			mNavPointBuilder.setPlayOrder(playOrder);

			// Depth is read before this increment, so a top-level navPoint gets 0, its children
			// get 1, and so on.
			mNavPointNestLevel++;
		}

		// 現在処理中のnavPointのNavPointインスタンス生成が完了しているなら、何もせずに終了します。
		// さもなければ新しいNavPointを生成して、mNavPointsに追加します。
		private void finishCurrentNavPoint() {
			// A parent's end arrives after its children were emitted, and its own NavPoint was
			// built when its first child started, so this returns without adding a duplicate.
			if (!mHasUncreatedNavPoint) {
				return;
			}

			NCX.NavPoint navPoint = mNavPointBuilder.createNavPoint();
			mNavPoints.add(navPoint);
			mHasUncreatedNavPoint = false;
		}

		// navPoint要素のplayOrder属性値を解析して返します。
		private int extractPlayOrder(Attributes attributes) {
			int playOrder = DEFAULT_PLAY_ORDER;

			// Worked values: 3 gives 3, abc falls back to 1, 0 or -2 parse and are then replaced
			// by 1, and a missing attribute gives 1.
			String strPlayOrder = attributes.getValue(PLAY_ORDER_ATTRIBUTE_NAME);
			if (strPlayOrder != null) {
				try {
					// 解析可能な有効値なら、その値を保持。
					playOrder = Integer.parseInt(strPlayOrder);
				} catch (NumberFormatException e) {
					// 解析できない場合、既定値を保持。
					playOrder = DEFAULT_PLAY_ORDER;
				}
			}

			// Non-positive parsed values are replaced here, so setPlayOrder's precondition of at
			// least 1 always holds.
			if (playOrder <= 0) {
				playOrder = DEFAULT_PLAY_ORDER;
			}
			return playOrder;
		}

		// navLabel要素の開始を処理します。
		private void startNavLabelElement(Attributes attributes) {
			mIsParsingNavLabel = true;
			mNavLabelBuilder.initialize();

			// 言語コードを設定。
			String lang = attributes.getValue(XML_LANG_ATTRIBUTE_NAME);
			// getValue returns null when xml:lang is absent, and the label keeps that as no
			// language.
			mNavLabelBuilder.setLang(lang);
		}

		// content要素の開始を処理します。
		private void startContentElement(Attributes attributes) {
			URI contentUri = null;
			String uriString = attributes.getValue(SRC_ATTRIBUTE_NAME);
			if (uriString != null) {
				// A null filter result, like a missing src, becomes the empty URI below, so the
				// builder never receives null.
				contentUri = mUriFilter.filter(uriString);
			}

			if (contentUri == null) {
				contentUri = EMPTY_URI; // 有効なURIが取得できなかった場合
			}

			// Only the last content element before the navPoint is emitted counts; a content
			// element seen after the navPoint was built, or outside any navPoint, changes the
			// builder but is never emitted.
			mNavPointBuilder.setURI(contentUri);
		}

		/*
		 * 要素の終了を処理します。
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// content needs no end handling, since its only data is the src attribute read at its
			// start.
			if (uri.contentEquals(NCX_NAMESPACE)) {
				if (localName.contentEquals(NAV_POINT_ELEMENT_NAME)) {
					// 1. <navPoint>要素
					endNavPointElement();
				} else if (localName.contentEquals(NAV_LABEL_ELEMENT_NAME)) {
					// 2. <navLabel>要素
					endNavLabelElement();
				}
			}
		}

		// navPoint要素の終了を処理します。
		private void endNavPointElement() {
			finishCurrentNavPoint();

			// Keeps the depth at zero or above, which setNestLevel requires of every later
			// navPoint.
			if (mNavPointNestLevel > 0) {
				mNavPointNestLevel -= 1;
			}
		}

		// navLabel要素の終了を処理します。
		private void endNavLabelElement() {
			if (!mIsParsingNavLabel) {
				return;
			}

			NCX.NavLabel navLabel = mNavLabelBuilder.createNavLabel();
			// The label goes to whatever the builder holds; a navLabel of navMap or navList
			// outside a pending navPoint is either cleared by the next navPoint's initialize or
			// never emitted.
			mNavPointBuilder.addNavLabel(navLabel);
			mIsParsingNavLabel = false;
		}

		/*
		 * 入力内容の文字列を処理します。
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Text in child elements of navLabel, such as text, is collected too, because only the
			// navLabel flag is checked.
			if (mIsParsingNavLabel) {
				// navLabel要素内のテキストを処理。
				mNavLabelBuilder.addText(ch, start, length);
			}
		}

		/*
		 * このオブジェクトの保持する情報から新しいNCXオブジェクトを構築します。
		 */
		public NCX createNewNCX() {
			// The list is wrapped without a copy; the handler is dropped after parse, so nothing
			// adds to it later.
			return new NCX(Collections.unmodifiableList(mNavPoints));
		}
	}
}
