/*
 * Parses an EPUB navigation document and returns one NavigationList per XHTML nav element. Each
 * list holds the nav's heading text, its epub:type values and a flat list of items built from a
 * and span elements. Each parse call makes a new Handler that writes into a fresh result list,
 * while the SAXParser is built once and reused. Handler keeps counters for ol, a/span, rp and rt
 * nesting plus two flags, and these decide where each run of text or img alt text goes.
 * HiddenHandler sees every start and end before Handler does, so the hidden state is current when
 * an item begins.
 */
package com.talbeza.util.epub;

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
import org.xml.sax.helpers.DefaultHandler;

/**
 * ナビゲーション文書を解析して、nav要素ごとのナビゲーション項目群を構築します。
 */
class NavigationDocumentParser {
	// 名前空間URI(OPS仕様のバージョンに依存する)
	public static final String EPUB_NAMESPACE = "http://www.idpf.org/2007/ops"; //$NON-NLS-1$
	public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml"; //$NON-NLS-1$

	// 要素の名前(localName)
	public static final String NAV_ELEMENT_NAME = "nav"; //$NON-NLS-1$
	public static final String OL_ELEMENT_NAME = "ol"; //$NON-NLS-1$
	public static final String A_ELEMENT_NAME = "a"; //$NON-NLS-1$
	public static final String SPAN_ELEMENT_NAME = "span"; //$NON-NLS-1$
	public static final String IMG_ELEMENT_NAME = "img"; //$NON-NLS-1$
	public static final String RP_ELEMENT_NAME = "rp"; //$NON-NLS-1$
	public static final String RT_ELEMENT_NAME = "rt"; //$NON-NLS-1$

	// 属性名
	public static final String TYPE_ATTRIBUTE_NAME = "type"; // 名前空間あり //$NON-NLS-1$
	public static final String HREF_ATTRIBUTE_NAME = "href"; // 名前空間なし //$NON-NLS-1$
	public static final String ALT_ATTRIBUTE_NAME = "alt"; // 名前空間なし //$NON-NLS-1$
	public static final String HIDDEN_ATTRIBUTE_NAME = "hidden"; // 名前空間なし //$NON-NLS-1$

	// URI属性を指定された値が不正だった場合の値
	private static final URI EMPTY_URI = URI.create(""); //$NON-NLS-1$

	// プロパティ値を連結して表す文字列を分割するための正規表現
	private static final Pattern SPACE_PATTERN = Pattern.compile("\\s+"); //$NON-NLS-1$

	/**
	 * 要素名が見出し要素を表しているかどうかを返します。
	 * @param localName 要素名。
	 * @return h1～h6 要素のいずれかの場合、trueを返します。
	 */
	private static boolean isHeadingElementName(String localName) {
		// Examples: h3 gives true; h7 and hr give false because the second character is outside 1
		// to 6; head fails the length check.
		if (localName.length() == 2 && localName.charAt(0) == 'h') {
			char c = localName.charAt(1);
			return '1' <= c && c <= '6';
		}

		return false;
	}

	/**
	 * プロパティ値を連結した単一の文字列を、各プロパティ値に分解して配列として返します。
	 *
	 * @param propertyValues プロパティ値を連結した単一の文字列。
	 *                       nullの場合、null自身を返します。
	 * @return プロパティ値の配列。1つ以上の要素(空文字列を含む)を保持します。
	 */
	private static String[] splitPropertyValues(String propertyValues) {
		// Trimming first keeps leading whitespace from producing an empty first value, so a value
		// with leading spaces before toc landmarks yields toc and landmarks. Empty or
		// whitespace-only input yields a single empty string, because Pattern.split on empty input
		// returns one empty element.
		if (propertyValues == null) {
			return null;
		} else {
			// 両端の空白を除く。
			propertyValues = propertyValues.trim();

			// 空白で分割。
			return SPACE_PATTERN.split(propertyValues);
		}
	}

	/**
	 * XML文書のパーサーです。
	 */
	private final SAXParser mParser;

	/**
	 * 新しく初期化された状態のインスタンスを生成します。
	 * @throws SAXException パーサー生成時に失敗した場合。
	 */
	public NavigationDocumentParser() throws SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness lets the handler read epub:type by namespace URI and local name and
		// compare element URIs with XHTML_NAMESPACE; elements outside that namespace are ignored.
		factory.setNamespaceAware(true); // 名前空間を有効に

		// 外部エンティティを読み込まない(未対応のパーサーではそのまま続行)
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (Exception e) {
			// 設定できない場合は既定の動作のまま
		}

		try {
			// A SAXException from newSAXParser leaves through the constructor's throws clause;
			// only ParserConfigurationException becomes an AssertionError.
			mParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			// SAXParser生成時の致命的なエラーです。
			throw new AssertionError(e);
		}
	}

	/**
	 * 与えられたXML文書を解析して、各nav要素に対応する
	 * ナビゲーション項目群をリストとして構築して返します。
	 *
	 * @param uriFilter <a>要素のhref属性値を処理するフィルターです。
	 * @param input 解析対象のXML文書。
	 * @return 新しく構築したナビゲーション項目群の、変更不可能なリスト。
	 * @throws IOException 入力値が読めなかった場合。
	 * @throws SAXException 解析を続けることが不可能なほど致命的な構文エラーの場合。
	 */
	public List<? extends EPUBPublication.NavigationList> parse(URIFilter uriFilter, InputSource input)
		throws IOException, SAXException {
		// A fresh handler and list per call keep one document's state out of the next, while the
		// shared parser means calls must not overlap.
		List<EPUBPublication.NavigationList> navLists = new ArrayList<EPUBPublication.NavigationList>();
		Handler handler = new Handler(uriFilter, navLists);
		mParser.parse(input, handler);
		// Holds one list per nav element whose end tag was seen, in document order.
		return Collections.unmodifiableList(navLists);
	}

	private static final class Handler extends DefaultHandler {

		// nav要素の内側を解析中ならtrueです。
		private boolean mIsParsingNavElement = false;
		// headingの取得ならtrue、項目の取得ならfalse
		private boolean mIsParsingHeading = false;

		// ol要素の入れ子の数です。
		// 0なら、現在ol要素の内側ではありません。
		private int mOlNestLevel = 0;
		// 現在処理している要素以下でrp要素のネストが無い場合は0、さもなくば0より大きくなります。
		private int mRpNestLevel = 0;
		// 現在処理している要素以下でrt要素のネストが無い場合は0、さもなくば0より大きくなります。
		private int mRtNestLevel = 0;
		// a,span要素の入れ子の深さです。0ならどのa,span要素の内側でもありません。
		private int mItemNestLevel = 0;

		// ナビゲーション項目群と項目の構築器です。
		private final NavigationBuilder.NavigationListBuilder mListBuilder = new NavigationBuilder.NavigationListBuilder();
		private final NavigationBuilder.NavigationItemBuilder mItemBuilder = new NavigationBuilder.NavigationItemBuilder();

		// 非表示状態の状態を保持します。
		private final HiddenHandler mHiddenHandler = new HiddenHandler();

		// a要素のhref属性値を処理します。
		private final URIFilter mUriFilter;

		// このハンドラが生成したNavigationListをこのコレクションに追加します。
		private final List<? super EPUBPublication.NavigationList> mResultLists;

		public Handler(URIFilter filter, List<? super EPUBPublication.NavigationList> results) {
			mUriFilter = filter;
			mResultLists = results;
		}

		/**
		 * 要素の開始を処理します。
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// 非表示状態を通知。
			mHiddenHandler.startElement(uri, localName, qName, attributes);

			// mHiddenHandler has already counted this element, so an a or span that carries hidden
			// itself is seen as hidden in startItem.
			if (uri.contentEquals(XHTML_NAMESPACE)) {
				if (isHeadingElementName(localName)) {
					// heading要素
					startHeadingElement(attributes);
				} else if (localName.contentEquals(A_ELEMENT_NAME)) {
					// a要素
					startItem(attributes);
				} else if (localName.contentEquals(IMG_ELEMENT_NAME)) {
					// img要素
					startImgElement(attributes);
				} else if (localName.contentEquals(NAV_ELEMENT_NAME)) {
					// nav要素
					startNavElement(attributes);
				} else if (localName.contentEquals(OL_ELEMENT_NAME)) {
					// ol要素
					startOlElement(attributes);
				} else if (localName.contentEquals(RP_ELEMENT_NAME)) {
					// rp要素
					startRpElement(attributes);
				} else if (localName.contentEquals(RT_ELEMENT_NAME)) {
					// rt要素
					startRtElement(attributes);
				} else if (localName.contentEquals(SPAN_ELEMENT_NAME)) {
					// span要素
					startItem(attributes);
				}
			}
		}

		// nav要素の開始を処理します。
		private void startNavElement(Attributes attributes) {
			// The item counters and the heading flag restart for each nav, so depths and captions
			// from an earlier nav do not leak in.
			mIsParsingNavElement = true;
			mIsParsingHeading = false;
			mOlNestLevel = 0;
			mItemNestLevel = 0;

			// 新しい項目群を構築。
			mListBuilder.initialize();

			// 項目群の種類を取得。
			String[] types = splitPropertyValues(attributes.getValue(EPUB_NAMESPACE, TYPE_ATTRIBUTE_NAME));
			// A nav without epub:type gets null types; an empty or whitespace-only value gets one
			// empty string.
			mListBuilder.setTypes(types);
		}

		// heading要素の開始を処理します。
		private void startHeadingElement(Attributes attributes) {
			if (!mIsParsingNavElement) { return; }

			mIsParsingHeading = true;
			// A newline goes in before each heading's text to separate several headings. create
			// trims the ends, so one heading Contents yields Contents, two headings A and B give
			// A, a newline, then B, and a heading with no text yields an empty string rather than
			// null.
			mListBuilder.appendHeadingText("\n"); //$NON-NLS-1$
		}

		// ol要素の開始を処理します。
		private void startOlElement(Attributes attributes) {
			// ネストの階層を通知。
			if (!mIsParsingNavElement) {
				return;
			}
			// Only ol elements inside a nav are counted, since the count sets item depth there.
			mOlNestLevel += 1;
		}

		// rp要素の開始を処理します。
		private void startRpElement(Attributes attributes) {
			if (!mIsParsingNavElement) { return; }
			// While the rp or rt count is above zero, characters and img alt text are dropped, so
			// ruby annotations stay out of captions and headings.
			mRpNestLevel += 1;
		}

		// rt要素の開始を処理します。
		private void startRtElement(Attributes attributes) {
			if (!mIsParsingNavElement) { return; }
			mRtNestLevel += 1;
		}

		// a,span要素の開始を処理します。
		private void startItem(Attributes attributes) {
			if (!mIsParsingNavElement) { return; }

			// The post-increment tests the depth before this element: an outermost a or span sees
			// 0 and starts a new item, and a nested one sees 1 or more.
			if (mItemNestLevel++ > 0) {
				// 入れ子の子要素では、リンク先が未設定の場合のみhref属性値を採用します。
				if (!mItemBuilder.isURISet()) {
					// Example: a span without href holding an a with href y gives an item linked
					// to y, while an a with href x holding a span with href z keeps x.
					String href = attributes.getValue(HREF_ATTRIBUTE_NAME);
					mItemBuilder.setURI(toUri(href));
				}
			} else {
				// 新しい項目を構築。
				mItemBuilder.initialize();

				// 項目の種類を取得。
				String[] types = splitPropertyValues(attributes.getValue(EPUB_NAMESPACE, TYPE_ATTRIBUTE_NAME));
				mItemBuilder.setTypes(types);

				// リンク先のURIを取得。
				String href = attributes.getValue(HREF_ATTRIBUTE_NAME);
				mItemBuilder.setURI(toUri(href));

				// 入れ子の深さを取得。
				mItemBuilder.setNestLevel(Math.max(mOlNestLevel - 1, 0));

				// 非表示状態の設定。
				mItemBuilder.setHidden(mHiddenHandler.isHidden());
			}
		}

		/**
		 * href属性値を変換して、ナビゲーション項目のリンク先となるURIを返します。
		 * @param href href属性値を渡します。
		 * @return ナビゲーション項目のリンク先となるURI。href属性が無い場合はnull。
		 */
		private URI toUri(String href) {
			// href属性が無い場合は取得しない。
			if (href == null) {
				// Returning null leaves the link unset, so a nested a or span may still supply
				// one. An href the filter rejects becomes EMPTY_URI instead, which counts as set
				// and stops nested href values from being taken.
				return null;
			}

			URI uri = mUriFilter.filter(href);
			return (uri != null)? uri: EMPTY_URI;
		}

		// img要素の開始を処理します。
		private void startImgElement(Attributes attributes) {
			// An img without alt contributes nothing; otherwise its alt text joins the heading or
			// caption like ordinary text.
			String altString = attributes.getValue(ALT_ATTRIBUTE_NAME);
			if (altString == null) {
				return;
			}

			if (mRpNestLevel > 0 || mRtNestLevel > 0) {
				return;
			}

			if (mIsParsingHeading) {
				// h1～h6要素内のimg要素の場合

				// 見出し文字列を収集
				mListBuilder.appendHeadingText(altString);
			} else if (mItemNestLevel > 0) {
				// a,span要素内のimg要素の場合

				// ナビゲーション項目の文字列を収集
				mItemBuilder.appendCaption(altString);
			}
		}

		/**
		 * 入力内容の文字列を処理します。
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// Example: a ruby element with base text and an rt reading contributes only the base
			// text.
			if (mRpNestLevel > 0 || mRtNestLevel > 0) {
				// rp要素またはrt要素のネスト内は処理しない。
				return;
			}

			// Heading text wins over item text, so text in an a inside a heading goes to the
			// heading.
			if (mIsParsingHeading) {
				// h1～h6要素内の文字列なら、見出し文字列を収集。
				mListBuilder.appendHeadingText(ch, start, length);
			} else if (mItemNestLevel > 0) {
				// a,span要素内の文字列なら、ナビゲーション項目の文字列を収集。
				mItemBuilder.appendCaption(ch, start, length);
			}
		}

		/**
		 * 要素の終了を処理します。
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// 非表示状態を通知。
			mHiddenHandler.endElement(uri, localName, qName);

			if (uri.contentEquals(XHTML_NAMESPACE)) {
				if (isHeadingElementName(localName)) {
					// heading要素
					endHeadingElement();
				} else if (localName.contentEquals(A_ELEMENT_NAME)) {
					// a要素
					endItem();
				} else if (localName.contentEquals(NAV_ELEMENT_NAME)) {
					// nav要素
					endNavElement();
				} else if (localName.contentEquals(OL_ELEMENT_NAME)) {
					// ol要素
					endOlElement();
				} else if (localName.contentEquals(RP_ELEMENT_NAME)) {
					// rp要素
					endRpElement();
				} else if (localName.contentEquals(RT_ELEMENT_NAME)) {
					// rt要素
					endRtElement();
				} else if (localName.contentEquals(SPAN_ELEMENT_NAME)) {
					// span要素
					endItem();
				}
			}
		}

		// nav要素の終了を処理します。
		private void endNavElement() {
			// With nested nav elements, the inner start resets the builder and the inner end emits
			// the list, so the outer end returns here and adds nothing.
			if (!mIsParsingNavElement) { return; }
			mIsParsingNavElement = false;

			// 項目群を構築
			EPUBPublication.NavigationList list = mListBuilder.create();
			mResultLists.add(list);
		}

		// heading要素の終了を処理します。
		private void endHeadingElement() {
			mIsParsingHeading = false;
		}

		// ol要素の終了を処理します。
		private void endOlElement() {
			// ネストの階層を通知。
			mOlNestLevel -= 1;
		}

		// rp要素の終了を処理します。
		private void endRpElement() {
			// rp starts outside a nav are not counted, so their ends arrive with the count at
			// zero; the guard keeps it from going negative.
			if (mRpNestLevel <= 0) { return; }
			mRpNestLevel -= 1;
		}

		// rt要素の終了を処理します。
		private void endRtElement() {
			// Same guard as for rp, for rt starts that were not counted outside a nav.
			if (mRtNestLevel <= 0) { return; }
			mRtNestLevel -= 1;
		}

		// a,span要素の終了を処理します。
		private void endItem() {
			// Skips a or span ends whose starts were ignored because they were outside a nav.
			if (mItemNestLevel <= 0) { return; }
			mItemNestLevel -= 1;

			// Only the outermost a or span emits an item. For an a containing a span, the span end
			// takes the depth from 2 to 1 and returns, and the a end takes it to 0 and builds the
			// item.
			if (mItemNestLevel != 0) { return; }

			// 新しい項目を構築。
			EPUBPublication.NavigationItem item = mItemBuilder.create();
			mListBuilder.addItem(item);
		}
	}

	/**
	 * 要素の非表示状態を管理します。
	 * スレッドセーフではありません。
	 */
	private static final class HiddenHandler extends DefaultHandler {
		// hidden属性付きの要素が現在出現しているなら true
		private boolean mIsHidden = false;

		// 現在処理中の非表示部分の入れ子の深さ
		private int mNestLevel = 0;

		/**
		 * 要素の開始を処理します。
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// Inside a hidden region every element counts, whatever its namespace or attributes,
			// so a nested hidden attribute only deepens the count.
			if (mIsHidden) {
				mNestLevel += 1;
			} else {
				// Any hidden attribute without a namespace, even an empty one, starts a region.
				if (attributes.getValue(HIDDEN_ATTRIBUTE_NAME) != null) {
					mIsHidden = true;
					// Starting at 1 counts the hidden element itself, so its own end returns the
					// level to 0; for an li with hidden holding an a, the levels go 1, 2, 1, 0.
					mNestLevel = 1;
				}
			}
		}

		/**
		 * 要素の終了を処理します。
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (!mIsHidden) { return; }

			mNestLevel -= 1;
			if (mNestLevel == 0) {
				mIsHidden = false;
			}
		}

		/**
		 * 処理中のXML文章の位置が非表示部分かどうかを返します。
		 *
		 * @return hiddenを指定されたXML文書の範囲内にあるならtrue、さもなければfalse。
		 */
		public boolean isHidden() {
			return mIsHidden;
		}
	}
}
