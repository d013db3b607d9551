/*
 * Opens an EPUB through an AbstractEpubLoader: container.xml gives the OPF path for the chosen
 * rendition, and the OPF gives metadata, manifest items, the spine and item fallbacks. Then the
 * first manifest item flagged as navigation is read for table-of-contents entries. All of this
 * runs in the constructor, so a book either finishes construction fully parsed or CgvError is
 * thrown. Pages are the spine items kept after the non-linear filter, and their keys drive the
 * loader. initSheetItems pairs pages into spreads by page-spread properties and reading direction,
 * while protected shouldThrow hooks decide which missing resources are fatal.
 */
package jp.welvimex.android.chogazo.core.epub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.NavItem;
import jp.welvimex.android.chogazo.core.SheetItem;
import jp.welvimex.android.chogazo.core.SheetLayout;
import jp.welvimex.android.chogazo.core.SimpleNavItem;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.chogazo.core.util.IoUtils;
import jp.welvimex.android.chogazo.core.util.StringUtils;
import jp.welvimex.android.chogazo.core.util.XmlUtils;
import jp.welvimex.android.chogazo.core.xml.XmlReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ePubの仕様に準拠したBook処理の実装クラス。
 *
 * {@link AbstractEpubLoader}の実装クラスと合わせて動作する。
 *
 */
public class EpubBook extends Book {

    private static final String CONTAINER_FILENAME = "META-INF/container.xml";

    private static final String TAG_ITEM = "item";
    private static final String TAG_NAV = "nav";
    private static final String TAG_A = "a";

    private static final String TAG_ITEMREF = "itemref";
    private static final String TAG_SPINE = "spine";
    private static final String TAG_MANIFEST = "manifest";

    /**
     * Ordered by priority: parseNav compares these numerically, so a higher value replaces entries
     * captured under a lower one, and -1 means no nav has been captured yet.
     */
    private static final int NAV_TYPE_DEFAULT = -1;
    private static final int NAV_TYPE_NONE = 0;
    private static final int NAV_TYPE_PAGE_LIST = 1;
    private static final int NAV_TYPE_LANDMARKS = 2;
    private static final int NAV_TYPE_TOC = 3;

    /**
     * 非linear指定アイテムの読み方
     *
     */
    public enum NonLinearSpineItemMode {
        /**
         * 含まない
         */
        HIDDEN,
        /**
         * 通常ページと分け隔てなく含める
         */
        SHOWN_AS_NORMAL_PAGES
    }

    private final AbstractEpubLoader mLoader;

    private final EpubBookParams mParams;

    /**
     * Set by open before any manifest item is built, since every OpfItem is constructed with it.
     */
    private String mOpfPath;
    /**
     * Manifest items keyed by id; a duplicate id replaces the earlier item.
     */
    private final HashMap<String, OpfItem> mItems = new HashMap<>();
    /**
     * Every accepted spine entry in document order, non-linear ones included.
     */
    private final ArrayList<OpfSpineItem> mSpineItems = new ArrayList<>();
    /**
     * The book's pages: page indexes, keys, nav targets and sheets are all positions in this list,
     * not in mSpineItems.
     */
    private final ArrayList<OpfSpineItem> mLinearFilteredSpineItems = new ArrayList<>();
    private OpfMeta mOpfMeta;
    private OpfItem mCoverImageItem;
    private final ArrayList<NavItem> mNavItems = new ArrayList<>();

    /**
     * Stays DEFAULT unless a spine tag sets it; isRtl treats DEFAULT as right-to-left.
     */
    private PageDirection mPageDirection = PageDirection.DEFAULT;

    public EpubBook(AbstractEpubLoader loader) throws CgvError {
        this(loader, new EpubBookParams.Builder().build());
    }

    /**
     * params is stored without a null check and is read at once during parsing.
     */
    public EpubBook(AbstractEpubLoader loader, EpubBookParams params) throws CgvError {
        if (loader == null) {
            throw new IllegalArgumentException("loader is null");
        }

        mLoader = loader;
        mParams = params;

        open(loader);
    }

    @Override
    protected BitmapLoader getLoader() {
        return mLoader;
    }

    @Override
    public boolean isRtl() {
        // Books whose direction stays DEFAULT read right-to-left, as do RTL ones; only another
        // explicit direction gives left-to-right.
        return mPageDirection == PageDirection.RTL || mPageDirection == PageDirection.DEFAULT;
    }

    @Override
    public int getPageCount() {
        return mLinearFilteredSpineItems.size();
    }

    @Override
    public String getKey(int index) {
        // Out-of-range indexes give null instead of an exception.
        if (index < 0 || index >= getPageCount()) {
            return null;
        }

        return mLinearFilteredSpineItems.get(index).getKey();
    }

    @Override
    public List<SheetItem> createSheetItems() {
        // Sheets are rebuilt on each call and trimmed to the base class's reading range; the
        // result is a view backed by the new list.
        return initSheetItems().subList(getReadingBeginIndex(), getReadingEndIndex());
    }

    @Override
    public List<NavItem> getNavItems() {
        return mNavItems;
    }

    @Override
    public String getCoverImageKey() {
        if (mCoverImageItem == null) {
            return null;
        }
        // getKey may throw CgvError, and a cover whose key cannot be built is reported as absent.
        try {
            return mCoverImageItem.getKey();
        } catch (CgvError err) {
            return null;
        }
    }

    /**
     * Nav read or XML errors are fatal by default with E_003003; returning false keeps the book
     * with whatever nav entries were read.
     */
    protected boolean shouldThrowNavigationBroken() {
        return true;
    }

    public EpubBookParams getParams() {
        return mParams;
    }

    /**
     * Two phases share one reader variable, each closed in its own finally. container.xml must
     * come first because it names the OPF. A null stream or a read or XML failure maps to E_003001
     * for the container and E_003002 for the OPF, while an out-of-range rendition index surfaces
     * as IllegalArgumentException.
     */
    private void open(AbstractEpubLoader loader) throws CgvError {
        XmlReader reader = null;
        try {
            InputStream is = loader.getInputStream(CONTAINER_FILENAME);

            if (null == is) {
                throw new CgvError(CgvError.E_003001);
            }

            reader = XmlUtils.newXmlReader(is);
            mOpfPath = getOpfPath(reader, mParams.getRenditionIndex());

        } catch (XmlPullParserException | IOException e) {
            throw new CgvError(CgvError.E_003001, e);
        } finally {
            IoUtils.close(reader);
        }

        try {
            InputStream is = loader.getInputStream(mOpfPath);

            if (null == is) {
                throw new CgvError(CgvError.E_003002);
            }

            reader = XmlUtils.newXmlReader(is);
            final XmlPullParser parser = XmlUtils.newPullParser(reader);

            // OpfMeta.parse reads from the same parser that parseOpf then continues from, so the
            // two must run in this order.
            mOpfMeta = OpfMeta.parse(parser);
            if (mOpfMeta.getTitle() != null) {
                setTitle(mOpfMeta.getTitle());
            }
            if (mOpfMeta.getAuthor() != null) {
                setAuthor(mOpfMeta.getAuthor());
            }
            if (mOpfMeta.getPublisher() != null) {
                setPublisher(mOpfMeta.getPublisher());
            }

            parseOpf(loader, parser);
        } catch (XmlPullParserException | IOException e) {
            throw new CgvError(CgvError.E_003002, e);
        } finally {
            IoUtils.close(reader);
        }
    }

    /**
     * Manifest items are read until the manifest end tag and spine entries until the spine end
     * tag. Then fallback links are resolved, at least one page is required, and finally the nav
     * document is read. The nav step comes last because parseNav maps links to positions in
     * mLinearFilteredSpineItems.
     */
    private void parseOpf(AbstractEpubLoader loader, XmlPullParser parser)
            throws XmlPullParserException, IOException, CgvError {
        final HashMap<OpfItem, String> fallbackMap = new HashMap<>();
        int spineIndex = 0, eventType = parser.getEventType();

        // parse manifest
        while ((eventType != XmlPullParser.END_DOCUMENT)) {
            final String name = parser.getName();

            if (eventType == XmlPullParser.END_TAG && TAG_MANIFEST.equals(name)) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG && TAG_ITEM.equals(name)) {
                // id
                final String id = parser.getAttributeValue(null, "id");

                // href
                final String href = parser.getAttributeValue(null, "href");

                // id and href are mandatory; a missing one rejects the whole OPF with E_003002.
                if (id == null || href == null) {
                    throw new CgvError(CgvError.E_003002);
                }

                final OpfItem item = new OpfItem(
                        loader,
                        mParams,
                        mOpfPath,
                        id,
                        href,
                        parser.getAttributeValue(null, "media-type"),
                        parser.getAttributeValue(null, "properties")
                );

                // Off by default; when enabled, the item's path is checked as a local file rather
                // than through the loader.
                if (shouldThrowResourceNotFound()) {
                    // Confirm if the resource exists
                    final File file = new File(item.getPath());
                    if (!file.isFile()) {
                        throw new CgvError(CgvError.E_003002); // Throw error
                    }
                }

                // If several items are cover images, the last one wins.
                if (item.isCoverImage()) {
                    mCoverImageItem = item;
                }

                mItems.put(item.getId(), item);

                // Fallback ids are kept and resolved after the whole manifest is read, because a
                // fallback may name an item that appears later.
                final String fallback = parser.getAttributeValue(null, "fallback");
                if (fallback != null && fallback.length() > 0) {
                    fallbackMap.put(item, fallback);
                }
            }

            eventType = parser.next();
        }

        // The parser still sits on the manifest end tag, which the spine loop ignores before
        // moving on.
        eventType = parser.getEventType();

        // parse spine
        while (eventType != XmlPullParser.END_DOCUMENT) {
            final String name = parser.getName();

            if (eventType == XmlPullParser.END_TAG && TAG_SPINE.equals(name)) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG) {
                switch (name) {
                case TAG_SPINE:
                    // Only the spine element's attribute sets the direction.
                    mPageDirection = PageDirection.parse(
                            parser.getAttributeValue(null, "page-progression-direction"));
                    break;
                case TAG_ITEMREF:
                    // idref
                    final String idref = parser.getAttributeValue(null, "idref");
                    final OpfItem item = mItems.get(idref);

                    // An itemref naming no manifest item is fatal by default; otherwise it is
                    // logged and skipped without taking a spine index.
                    if (item == null) {
                        if (shouldThrowSpineItemNotFound()) {
                            throw new CgvError(CgvError.E_003002);
                        } else {
                            CgvLog.w("Detected a unregistered item.");
                            break;
                        }
                    }

                    // spineIndex counts every accepted itemref, hidden ones included, so it is a
                    // position in mSpineItems rather than a page index.
                    final OpfSpineItem spineItem = new OpfSpineItem(
                            spineIndex,
                            mOpfMeta,
                            item,
                            parser.getAttributeValue(null, "properties"),
                            parser.getAttributeValue(null, "linear"));
                    mSpineItems.add(spineItem);

                    // With HIDDEN, only linear items become pages, and any other mode keeps every
                    // item; e.g. spine A, B (non-linear), C under HIDDEN gives pages A and C with
                    // spine indexes 0 and 2.
                    if (NonLinearSpineItemMode.HIDDEN != mParams.getNonLinearSpineItemMode()
                            || spineItem.isLinear()) {
                        mLinearFilteredSpineItems.add(spineItem);
                    }

                    spineIndex++;
                    break;
                }
            }
            eventType = parser.next();
        }

        // fallback
        for (final OpfItem item : fallbackMap.keySet()) {
            // A missing fallback is tolerated by default and stored as null.
            final OpfItem fallback = mItems.get(fallbackMap.get(item));

            if (fallback == null && shouldThrowFallbackItemNotFound()) {
                throw new CgvError(CgvError.E_003002);
            }

            item.setFallback(fallback);
        }

        // 表表示可能ページが一つもない場合エラー
        if (mLinearFilteredSpineItems.isEmpty()) {
            throw new CgvError(CgvError.E_001007);
        }

        // use nav
        for (String key : mItems.keySet()) {
            final OpfItem item = mItems.get(key);

            if (item == null || !item.isNav()) {
                continue;
            }

            XmlReader r = null;
            try {
                // A null stream is turned into FileNotFoundException so it takes the
                // missing-resource path, which is silent by default.
                InputStream is = loader.getInputStream(item.getPath());
                if (is == null) {
                    throw new FileNotFoundException();
                } else {
                    r = XmlUtils.newXmlReader(is);

                    parseNav(r, item);
                }
            } catch (FileNotFoundException fne) {
                if (shouldThrowResourceNotFound()) {
                    // Throw the filenotfound error
                    throw new CgvError(CgvError.E_001001, fne);
                }
            } catch (IOException | XmlPullParserException e) {
                // navigation resources is broken
                if (shouldThrowNavigationBroken()) {
                    throw new CgvError(CgvError.E_003003, e);
                }
            } finally {
                IoUtils.close(r);
            }
            break;
        }
    }

    /**
     * Walks the pages once, holding at most one open spread in a (left slot) and b (right slot)
     * and flushing it through addSheetItem, which returns the next sheet index. Right-to-left
     * reading fills b first, left-to-right fills a first. E.g. RTL with four unspecified pages: p0
     * goes to b, p1 to a, p2 flushes (p1,p0) and takes b, p3 goes to a, and the final flush adds
     * (p3,p2).
     */
    private ArrayList<SheetItem> initSheetItems() {
        final ArrayList<SheetItem> ret = new ArrayList<>();
        int index = 0;
        OpfSpineItem a = null;
        OpfSpineItem b = null;

        for (int i = 0, size = mLinearFilteredSpineItems.size(); i < size; i++) {
            final OpfSpineItem item = mLinearFilteredSpineItems.get(i);

            PageSpread pageSpread = item.getPageSpread();
            final RenditionSpread renditionSpread = item.getRenditionSpread();

            // portraitの場合は中央表示固定になる
            if (renditionSpread == RenditionSpread.NONE
                    || renditionSpread == RenditionSpread.PORTRAIT) {
                pageSpread = PageSpread.CENTER;
            }

            // Spreadの指定がなく且つパラメータに指定のあるページは
            // パラメータに応じたPageSpreadをセットする
            final SheetLayout defaultLayout = getDefaultLayout();
            // Only pages with no spread of their own take the base class's default layout.
            if (pageSpread == PageSpread.NONE && defaultLayout != null) {
                switch (defaultLayout) {
                case CENTER:
                    pageSpread = PageSpread.CENTER;
                    break;
                case RIGHT:
                    pageSpread = PageSpread.RIGHT;
                    break;
                case LEFT:
                    pageSpread = PageSpread.LEFT;
                    break;
                default:
                    break;
                }
            }

            switch (pageSpread) {
            // A centred page closes any open spread first, then gets a sheet of its own carrying
            // its scroll and orientation settings.
            case CENTER:
                index = addSheetItem(ret, a, b, index);
                a = b = null;
                index = addSheetItem(
                        ret,
                        item,
                        index,
                        item.getAccessScroll(),
                        item.getAccessOrientation());
                break;

            // In RTL a left page completes a spread with the pending right page b, after flushing
            // an older full pair; in LTR it flushes and opens a new spread.
            case LEFT:
                if (isRtl()) {
                    if (a != null) {
                        index = addSheetItem(ret, a, b, index);
                        a = b = null;
                    }
                    index = addSheetItem(ret, item, b, index);
                    b = null;
                } else {
                    index = addSheetItem(ret, a, b, index);
                    a = item;
                    b = null;
                }
                break;

            // In RTL a right page starts a new spread after flushing; in LTR it closes one,
            // pairing with a pending left page a, or alone after flushing a stale pair.
            case RIGHT:
                if (isRtl()) {
                    index = addSheetItem(ret, a, b, index);
                    a = null;
                    b = item;
                } else {
                    if (b != null) {
                        index = addSheetItem(ret, a, b, index);
                        a = b = null;
                    }
                    index = addSheetItem(ret, a, item, index);
                    a = b = null;
                }
                break;

            // Unspecified pages fill the slot the reading direction reaches next, flushing a full
            // pair first.
            case NONE:
                if (isRtl()) {
                    if (a != null) {
                        index = addSheetItem(ret, a, b, index);
                        a = null;
                        b = item;
                    } else if (b == null) {
                        b = item;
                    } else {
                        a = item;
                    }
                } else {
                    if (b != null) {
                        index = addSheetItem(ret, a, b, index);
                        a = item;
                        b = null;
                    } else if (a != null) {
                        b = item;
                    } else {
                        a = item;
                    }
                }
                break;

            default:
                break;
            }
        }

        // Flushes the last open spread; its returned index is not needed.
        addSheetItem(ret, a, b, index);

        return ret;
    }

    /**
     * Collects every rootfile full-path in document order and picks the one at renditionIndex:
     * with two rootfiles, index 1 gives the second and index 2 throws IllegalArgumentException. A
     * rootfile without full-path, or no rootfile at all, fails with E_003001.
     */
    private static String getOpfPath(XmlReader reader, int renditionIndex)
            throws XmlPullParserException, IOException, CgvError {
        final List<String> opfList = new ArrayList<>();
        final XmlPullParser parser = XmlUtils.newPullParser(reader);
        int eventType = parser.getEventType();

        while (XmlPullParser.END_DOCUMENT != eventType) {
            if (eventType == XmlPullParser.START_TAG
                    && "rootfile".equals(parser.getName())) {
                String opfPath = parser.getAttributeValue(null, "full-path");
                if (opfPath != null) {

                    CgvLog.v("opf found %s", opfPath);

                    opfList.add(opfPath);
                } else {
                    throw new CgvError(CgvError.E_003001);
                }
            }
            eventType = parser.next();
        }

        if (opfList.isEmpty()) {
            throw new CgvError(CgvError.E_003001);
        }

        if (opfList.size() <= renditionIndex) {
            throw new IllegalArgumentException();
        }

        final String result = opfList.get(renditionIndex);

        CgvLog.v("OPF path =%s", result);

        return result;
    }

    /**
     * Keeps the entries of one nav element, chosen by priority: a nav whose type ranks above the
     * current one clears what was collected and is captured, and a toc nav ends parsing at its end
     * tag. E.g. with page-list then toc, the toc entries replace the page-list ones. A nav without
     * a type attribute is captured as NONE only when nothing was captured yet.
     */
    private void parseNav(XmlReader reader, OpfItem navItem)
            throws XmlPullParserException, IOException {
        int eventType,
                captureNavType = NAV_TYPE_DEFAULT;
        String href, title;

        boolean captureTargetNav = false;
        final XmlPullParser parser = XmlUtils.newPullParser(reader);

        eventType = parser.getEventType();

        while (XmlPullParser.END_DOCUMENT != eventType) {

            // 特定のnavのみ採用
            if (eventType == XmlPullParser.START_TAG
                    && TAG_NAV.equals(parser.getName())) {
                for (int i = 0, numAttrs = parser.getAttributeCount(); i < numAttrs; i++) {
                    if ("type".equals(parser.getAttributeName(i))) {
                        int navType = navPriorityOf(parser.getAttributeValue(i));

                        if (captureNavType == NAV_TYPE_TOC) {
                            return;
                        }

                        if (captureNavType < navType) {
                            mNavItems.clear();
                            captureNavType = navType;
                            captureTargetNav = true;
                        }
                        break;
                    }
                }

                if (captureNavType == NAV_TYPE_DEFAULT) {
                    captureNavType = NAV_TYPE_NONE;
                    captureTargetNav = true;
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && TAG_NAV.equals(parser.getName())) {
                if (captureNavType == NAV_TYPE_TOC) {
                    return;
                }

                captureTargetNav = false;
            }

            // 読み取り
            if (captureTargetNav && eventType == XmlPullParser.START_TAG
                    && TAG_A.equals(parser.getName())) {
                // Query and fragment are dropped so links to anchors inside a page still match
                // that page's path.
                href = StringUtils.trimQueryFragment(
                        parser.getAttributeValue(null, "href"));
                final OpfItem item = findItem(navItem.getPath(), href);
                if (item == null) {
                    CgvLog.w("parseNav item not found:%s", href);
                } else {
                    // Links to items that are not pages, such as non-linear items hidden by the
                    // params, get -1 and are skipped.
                    final int pageIndex = getSheetIndex(item.getId());
                    if (pageIndex == -1) {
                        CgvLog.w("parseNav pageIndex not found:%s, id:%s", href, item.getId());
                    } else {
                        // getATagText consumes events up to the closing a tag, so the outer loop
                        // resumes after the link.
                        title = getATagText(parser);
                        mNavItems.add(new SimpleNavItem(title, pageIndex));
                        CgvLog.v("navPoint added. title:%s pageIndex:%d path:%s",
                                title, pageIndex, item.getPath());
                    }
                }
            }

            eventType = parser.next();
        }
    }

    /**
     * Returns the position in mLinearFilteredSpineItems of the first page with a matching id,
     * which is a page index, or -1 when none matches.
     */
    private int getSheetIndex(String id) {
        OpfSpineItem spineItem;
        String s;

        for (int i = 0, size = mLinearFilteredSpineItems.size(); i < size; i++) {
            spineItem = mLinearFilteredSpineItems.get(i);
            s = spineItem.getId();
            if (s != null && s.equals(id)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Called on an a start tag; it concatenates every TEXT event, nested elements included, until
     * the a end tag at the same depth, e.g. "Part " plus a bold "2" gives "Part 2". Whitespace is
     * kept as parsed.
     */
    private static String getATagText(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        final StringBuilder ret = new StringBuilder();

        int event = parser.next();
        while (true) {
            if (event == XmlPullParser.END_TAG
                    && depth == parser.getDepth()
                    && TAG_A.equals(parser.getName())) {
                break;
            }
            if (parser.getEventType() == XmlPullParser.TEXT) {
                ret.append(parser.getText());
            }
            event = parser.next();
        }

        return ret.toString();
    }

    /**
     * Unknown or missing types rank as NONE, the lowest priority that still captures.
     */
    private static int navPriorityOf(String navType) {
        if ("toc".equals(navType)) {
            return NAV_TYPE_TOC;
        } else if ("landmarks".equals(navType)) {
            return NAV_TYPE_LANDMARKS;
        } else if ("page-list".equals(navType)) {
            return NAV_TYPE_PAGE_LIST;
        } else {
            return NAV_TYPE_NONE;
        }
    }

    /**
     * 完全一致の場合のみ意味あり
     *
     */
    private OpfItem findItem(String path, String href) {
        // href is resolved against the nav document's path, then compared by exact string equality
        // with each item's path; the path parameter is reused as a loop variable.
        if (href == null) {
            return null;
        }

        href = StringUtils.canonicalizePath(path, href);

        OpfItem item;
        for (Map.Entry<String, OpfItem> entry : mItems.entrySet()) {
            item = entry.getValue();
            path = item.getPath();

            if (href.equals(path)) {
                CgvLog.v("found! %s", path);
                return item;
            }
        }

        CgvLog.w("not found! %s", href);
        return null;
    }

    /**
     * Fatal by default: an itemref with an unknown idref aborts opening.
     */
    protected boolean shouldThrowSpineItemNotFound() {
        return true;
    }

    /**
     * Off by default; returning true turns on the local-file check for every manifest item and
     * makes a missing nav document fatal with E_001001.
     */
    protected boolean shouldThrowResourceNotFound() {
        return false;
    }

    /**
     * Off by default, which leaves an item's fallback null when its target id is absent.
     */
    protected boolean shouldThrowFallbackItemNotFound() {
        return false;
    }
}
