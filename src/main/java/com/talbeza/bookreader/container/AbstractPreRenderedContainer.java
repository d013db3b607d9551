/*
 * Builds a book of pre-rendered page images from an EPUB publication described by a JSON pack
 * file. getPublication loads that publication lazily and caches it, and onCreateBook turns its
 * spine into an anonymous PreRenderedBook. The bitmap loader takes page sizes from that same
 * Book's link data rather than from the images. The Book filters non-linear spine items by the
 * current mode, pairs pages into left/right spreads and builds clickable link maps scaled to the
 * loaded image size. Changing the preview id, the configuration path or the mode drops the cached
 * Book, and the first two also drop the publication.
 */
package com.talbeza.bookreader.container;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.welvimex.android.chogazo.core.AbstractBitmapLoader;
import jp.welvimex.android.chogazo.core.AccessOrientation;
import jp.welvimex.android.chogazo.core.AccessScroll;
import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.Cfi;
import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.SheetItem;
import jp.welvimex.android.chogazo.core.SheetLayout;
import jp.welvimex.android.chogazo.core.epub.EpubCfi;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.ramen.Size;

/**
 * 設定ファイルのパスが指定されていない場合は<preview id>_pack.jsonを読み込む。
 * preview idが未指定の場合はconfiguration_pack.jsonを読み込む。
 * 表示するページがまったく存在しない場合例外を投げる。
 */
abstract public class AbstractPreRenderedContainer
    extends AbstractFixedLayoutContainer
    implements StreamOpener, EpubPublicationContainer
{
    public AbstractPreRenderedContainer() {
        super();

        mNonLinearSpineItemMode = NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;

        // Sizes come from the Book, which getBook builds if needed; a GetSizeError is caught first
        // so it passes through unchanged, and any other CgvError from building the Book is wrapped
        // with its error code and the key.
        mLoader = new AbstractBitmapLoader() {
            @Override
            protected Size loadPseudoSize(String key)
                throws GetSizeError
            {
                try {
                    return ((PreRenderedBook)AbstractPreRenderedContainer.this.getBook()).getSize(key);
                } catch (GetSizeError e) {
                    throw e;
                } catch (CgvError e) {
                    throw new GetSizeError(e.errorCode, key, e);
                }
            }

            @Override
            public InputStream getInputStream(String key)
                throws IOException
            {
                return AbstractPreRenderedContainer.this.openContent(key);
            }

            @Override
            public void close() {}
        };
        mLoader.setBaseImageCache(DEFAULT_BASE_IMAGE_CACHE_SIZE);
    }

    @Override
    public void setPreviewId(String previewId) {
        // Both cached objects depend on the preview id, which also names the default pack file, so
        // both are dropped.
        mPreviewId = previewId;
        mPublication = null;
        clearBook();
    }

    @Override
    public String getPreviewId() {
        return mPreviewId;
    }

    @Override
    public void setNonLinearSpineItemMode(NonLinearSpineItemMode mode) {
        // The mode is read only while the Book's page list is built, so dropping the Book is
        // enough.
        mNonLinearSpineItemMode = mode;
        clearBook();
    }

    @Override
    public NonLinearSpineItemMode getNonLinearSpineItemMode() {
        return mNonLinearSpineItemMode;
    }

    public void setConfigurationFilePath(String path) {
        mConfigurationFilePath = path;
        mPublication = null; // lazy loadしたEpubPublicationを破棄
        clearBook();
    }

    public String getConfigurationFilePath() {
        return mConfigurationFilePath;
    }

    @Override
    public EpubPublication getPublication() {
        if (mPublication != null) return mPublication;

        // Picks the pack file: with no preview id it is configuration_pack.json, and with preview
        // id "p1" it is p1_pack.json. An explicit configuration path overrides both, while the
        // publication id still comes from the preview id.
        String publicationId = mPreviewId != null ? mPreviewId : "configuration";
        String configurationFilePath = mConfigurationFilePath != null ? mConfigurationFilePath : publicationId + "_pack.json";

        try {
            mPublication = new EpubPublicationJsonImpl(this, publicationId, configurationFilePath);
        } catch (IOException e) {
            // 読み込めない場合はnullを返す
            mPublication = null;
        }

        // Only a successful load is cached; after an IOException the field stays null and the next
        // call reads the file again.
        return mPublication;
    }

    /**
     * pre-rendered EPUB3を読込み、Bookを返す
     */
    @Override
    Book onCreateBook()
            throws CgvError {
        // Fails with E_001010 when the publication cannot be loaded and with E_001007 when its
        // spine is empty; the E_003002 check inside the Book covers a spine whose items are all
        // hidden.
        EpubPublication publication = getPublication();
        if (publication == null) {
            throw new CgvError(CgvError.E_001010);
        }

        final SpineItemRef[] spineItemRefs = publication.getSpineList();
        if (spineItemRefs.length == 0) {
            throw new CgvError(CgvError.E_001007);
        }

        return new PreRenderedBook() {
            // Every spine item, hidden or not, keyed by page key so getSize can find it; the
            // filtered list holds only the pages shown, in spine order.
            private final HashMap<String, OpfPageItem> mPageItems = new HashMap<>();
            private final ArrayList<OpfPageItem> mLinearFilteredSpineItems = new ArrayList<>();

            {
                // This initializer runs while the Book is constructed, so an all-hidden spine
                // makes onCreateBook throw instead of returning an empty Book.
                createLinearFilteredSpineItems(spineItemRefs);
                if (mLinearFilteredSpineItems.isEmpty()) {
                    throw new CgvError(CgvError.E_003002);
                }
            }

            @Override
            public int getPageCount() {
                return mLinearFilteredSpineItems.size();
            }

            @Override
            public String getKey(int aPageIndex) {
                // An out-of-range index yields null rather than an exception.
                if (aPageIndex < 0 || aPageIndex >= getPageCount()) {
                    return null;
                }
                return mLinearFilteredSpineItems.get(aPageIndex).getKey();
            }

            @Override
            public List<SheetItem> createSheetItems() {
                // Rebuilds the full spread list on every call and returns the part between the
                // reading begin and end indexes as a subList view of it.
                final List<SheetItem> resources = createBookItemList();
                return resources.subList(getReadingBeginIndex(), getReadingEndIndex());
            }

            @Override
            public boolean isRtl() {
                // Direction comes from the publication, not from any container setting.
                return publication.getPageProgressionDirection() == PageProgressionDirection.RIGHT_TO_LEFT;
            }

            @Override
            Size getSize(String key) throws GetSizeError {
                // The size is the first page-link entry's rectangle from the pack data, e.g. left
                // 0, top 0, right 1200, bottom 1600 gives 1200 by 1600. An unknown key, missing
                // link info or an empty list each fail with E_001010.
                OpfPageItem item = mPageItems.get(key);
                if (item == null) {
                    throw new GetSizeError(CgvError.E_001010, key);
                }
                Object fileLinkData = item.getSpineItemRef().getManifestItem().getFileLinkInfo();
                if (fileLinkData instanceof OpfPackageDocumentJson.FileLinkInfo) {
                    ArrayList<OpfPackageDocumentJson.PageLinkInfoItem> pageLinkInfoList =
                            ((OpfPackageDocumentJson.FileLinkInfo)fileLinkData).getPageLinkInfoList().getPageLinkInfoList();
                    if (pageLinkInfoList.isEmpty()) {
                        throw new GetSizeError(CgvError.E_001010, key);
                    }
                    Rectangle area = pageLinkInfoList.get(0).getSize();
                    return new Size(area.right - area.left, area.bottom - area.top);
                } else {
                    throw new GetSizeError(CgvError.E_001010, key);
                }
            }

            @Override
            protected BitmapLoader getLoader() {
                // The Book shares the container's loader, whose size lookups call back into
                // getSize above.
                return AbstractPreRenderedContainer.this.mLoader;
            }

            private void createLinearFilteredSpineItems(SpineItemRef[] spineItemRefs) {
                for (int i = 0; i < spineItemRefs.length; i++) {
                    SpineItemRef ref = spineItemRefs[i];
                    final OpfPageItem opfPageItem = createPageItem(ref, i);
                    mPageItems.put(opfPageItem.getKey(), opfPageItem);
                    // A spine item is shown if it is linear or the mode is anything but HIDDEN.
                    // For example, with HIDDEN and spine items 0 linear, 1 non-linear, 2 linear,
                    // pages 0 and 2 are shown, while all three stay in mPageItems.
                    if (ref.isLinear()
                            || AbstractPreRenderedContainer.this.mNonLinearSpineItemMode != NonLinearSpineItemMode.HIDDEN) {
                        mLinearFilteredSpineItems.add(opfPageItem);
                    }
                }
            }

            /**
             * spineの各ページを左右に振り分けてSheetItemのリストを作る
             */
            private ArrayList<SheetItem> createBookItemList() {
                OpfPackageDocumentBase opf = publication.getOpfPackageDocument();
                // Without a package document the global spread counts as UNDEFINED, so only an
                // item-level NONE or PORTRAIT forces centering.
                SpreadLayoutSpec.RenditionSpread globalRenditionSpread = opf != null
                        ? opf.getGlobalRenditionSpread() : SpreadLayoutSpec.RenditionSpread.UNDEFINED;

                final ArrayList<SheetItem> resources = new ArrayList<>();

                OpfPageItem leftPageResource = null;
                OpfPageItem rightPageResource = null;

                // The reading order is threaded through every addSheetItem call, which returns the
                // value to use for the next sheet.
                int pageReadingOrder = 0;

                for (final OpfPageItem linearFilteredSpineItem : mLinearFilteredSpineItems) {
                    final SpineItemRef ref = linearFilteredSpineItem.getSpineItemRef();
                    SpreadLayoutSpec.PageSide pageSide = ref.getSpreadLayoutSpec().getPageSide();
                    SpreadLayoutSpec.RenditionSpread renditionSpread = ref.getSpreadLayoutSpec().getRenditionSpread();
                    if (renditionSpread == SpreadLayoutSpec.RenditionSpread.AUTO) {
                        if (SpreadLayoutSpec.RenditionSpread.NONE == globalRenditionSpread
                                || SpreadLayoutSpec.RenditionSpread.PORTRAIT == globalRenditionSpread) {
                            // 属性未指定のページはグローバルのrendition:spread=noneまたはportraitを継承する
                            pageSide = SpreadLayoutSpec.PageSide.CENTER;
                        }
                    } else if (renditionSpread == SpreadLayoutSpec.RenditionSpread.NONE
                            || renditionSpread == SpreadLayoutSpec.RenditionSpread.PORTRAIT) {
                        pageSide = SpreadLayoutSpec.PageSide.CENTER;
                    }
                    // The default layout can only replace a side that is still DEFAULT; a null
                    // layout leaves it DEFAULT for the pairing below.
                    SheetLayout defaultLayout = getDefaultLayout();
                    if (pageSide == SpreadLayoutSpec.PageSide.DEFAULT && defaultLayout != null) {
                        switch (defaultLayout) {
                        case LEFT:
                            pageSide = SpreadLayoutSpec.PageSide.LEFT;
                            break;
                        case RIGHT:
                            pageSide = SpreadLayoutSpec.PageSide.RIGHT;
                            break;
                        case CENTER:
                            pageSide = SpreadLayoutSpec.PageSide.CENTER;
                            break;
                        }
                    }

                    switch (pageSide) {
                    case DEFAULT:
                        // DEFAULT pages fill the first side in reading order, then the second, and
                        // a third flushes the pair. Left-to-right A, B, C gives sheet (A, B) and
                        // leaves C pending on the left; right-to-left A, B, C gives sheet (left B,
                        // right A) and leaves C pending on the right.
                        if (isRtl()) {
                            if (leftPageResource != null) {
                                // 見開き
                                pageReadingOrder = addSheetItem(resources, leftPageResource, rightPageResource, pageReadingOrder);
                                leftPageResource = null;
                                rightPageResource = linearFilteredSpineItem;
                            } else if (rightPageResource == null) {
                                rightPageResource = linearFilteredSpineItem;
                            } else {
                                leftPageResource = linearFilteredSpineItem;
                            }
                        } else {
                            if (rightPageResource != null) {
                                // 見開き
                                pageReadingOrder = addSheetItem(resources, leftPageResource, rightPageResource, pageReadingOrder);
                                leftPageResource = linearFilteredSpineItem;
                                rightPageResource = null;
                            } else if (leftPageResource == null) {
                                leftPageResource = linearFilteredSpineItem;
                            } else {
                                rightPageResource = linearFilteredSpineItem;
                            }
                        }
                        break;
                    case LEFT:
                        // In right-to-left order a left page ends a spread with any pending right
                        // page; in left-to-right order it flushes any pending left page alone and
                        // then waits for its right partner.
                        if (isRtl()) {
                            // 左ページで見開きを確定
                            pageReadingOrder = addSheetItem(resources, linearFilteredSpineItem, rightPageResource, pageReadingOrder);
                            rightPageResource = null;
                        } else {
                            // 保留中の左ページを確定
                            pageReadingOrder = addSheetItem(resources, leftPageResource, null, pageReadingOrder);
                            leftPageResource = linearFilteredSpineItem;
                        }
                        break;
                    case RIGHT:
                        // Mirror of the LEFT case: right-to-left flushes any pending right page
                        // and waits, while left-to-right closes the spread with the pending left
                        // page.
                        if (isRtl()) {
                            // 保留中の右ページを確定
                            pageReadingOrder = addSheetItem(resources, null, rightPageResource, pageReadingOrder);
                            rightPageResource = linearFilteredSpineItem;
                        } else {
                            // 右ページで見開きを確定
                            pageReadingOrder = addSheetItem(resources, leftPageResource, linearFilteredSpineItem, pageReadingOrder);
                            leftPageResource = null;
                        }
                        break;
                    case CENTER:
                        // 左右ページ決定 中央ページ追加
                        pageReadingOrder = addSheetItem(resources, leftPageResource, rightPageResource, pageReadingOrder);
                        // The centred page goes in as its own sheet, carrying the item's access
                        // scroll and orientation, after the pending pair so reading order is kept.
                        pageReadingOrder = addSheetItem(resources, linearFilteredSpineItem, pageReadingOrder, getAccessScroll(ref), getAccessOrientation(ref));
                        leftPageResource = null;
                        rightPageResource = null;
                        break;
                    }
                }
                // Flushes whatever pair is still pending after the last page; the returned reading
                // order is no longer needed.
                addSheetItem(resources, leftPageResource, rightPageResource, pageReadingOrder);

                return resources;
            }

            // Each page item keeps its index in the full spine for its Cfi, so Cfis point at spine
            // positions even when hidden items were filtered out of the page list.
            private OpfPageItem createPageItem(final SpineItemRef spineItemRef, final int spineIndex) {
                final ManifestItem manifestItem = spineItemRef.getManifestItem();
                return new OpfPageItem() {

                    private static final String DEFAULT_FILE_NAME = "/0.jpeg";

                    @Override
                    public SpineItemRef getSpineItemRef() {
                        return mSpineItemRef;
                    }

                    @Override
                    public String getLocation() {
                        return manifestItem.getPath();
                    }

                    @Override
                    public Cfi getCfi() {
                        return mCfi;
                    }

                    @Override
                    public String getKey() {
                        // For example, a manifest path "img/p1" gives "img/p1/0.jpeg", the key
                        // under which mPageItems stores the item and under which the loader is
                        // asked for its size.
                        return manifestItem.getPath() + DEFAULT_FILE_NAME;
                    }

                    @Override
                    public ClickableMap getClickableMap() {
                        // A null map is not cached, so a page without usable link data is checked
                        // again on each call.
                        if (mClickableMap == null) {
                            mClickableMap = createClickableMap();
                        }

                        return mClickableMap;
                    }

                    private ClickableMap createClickableMap() {
                        Object fileLinkData = manifestItem.getFileLinkInfo();
                        if (!(fileLinkData instanceof OpfPackageDocumentJson.FileLinkInfo)) {
                            return null;
                        }

                        // Link rectangles are in the pack's page coordinates, and scale maps them
                        // onto the loaded image, e.g. a page declared 1200 wide and loaded 600
                        // wide gives 0.5.
                        float scale = 1;
                        try {
                            final String key = getKey();
                            // getSize here is the enclosing Book's lookup of the declared size; if
                            // either size is unavailable, the page gets no clickable map.
                            Size size = getSize(key);
                            Size resizedSize = AbstractPreRenderedContainer.this.mLoader.loadSize(getKey());
                            if (resizedSize == null) {
                                return null;
                            }
                            scale = (float)resizedSize.width / (float)size.width;
                        } catch (GetSizeError e) {
                            return null;
                        }

                        ClickableMap clickableMap = new ClickableMap();

                        for (final OpfPackageDocumentJson.PageLinkInfoItem item
                                : ((OpfPackageDocumentJson.FileLinkInfo)fileLinkData).getPageLinkInfoList().getPageLinkInfoList()) {
                            for (OpfPackageDocumentJson.ListItem listItem : item.getListItems()) {
                                // A LinkList entry without a Link object is null; a link without
                                // an Href or a Rect cannot be placed.
                                if (listItem == null || listItem.getHref() == null || listItem.getRect() == null) {
                                    continue;
                                }
                                try {
                                    URI uri = listItem.getUri();
                                    String uriString = uri.toASCIIString();
                                    ClickableMap.Anchor anchor;
                                    // Absolute URIs become platform Uri anchors; relative ones are
                                    // kept as plain file-name strings.
                                    if (uri.isAbsolute()) {
                                        anchor = new ClickableMap.Anchor(Uri.parse(uriString));
                                    } else {
                                        // ファイル名としてのみ扱う
                                        anchor = new ClickableMap.Anchor(uriString);
                                    }
                                    Rectangle rect = listItem.getRect();
                                    // Edges are turned into position and extent, then scaled, e.g.
                                    // rect 100, 200, 300, 400 at scale 0.5 gives x 50, y 100,
                                    // width 100, height 100.
                                    anchor.addRect(rect.left * scale,
                                                   rect.top * scale,
                                                   (rect.right - rect.left) * scale,
                                                   (rect.bottom - rect.top) * scale);
                                    clickableMap.addAnchor(anchor);
                                } catch (IllegalArgumentException e) {
                                    // URIもファイル名もUnexpectedのため無視
                                }
                            }
                        }

                        return clickableMap;
                    }

                    private ClickableMap mClickableMap;
                    private final Cfi mCfi = new EpubCfi(spineIndex);
                    private final SpineItemRef mSpineItemRef = spineItemRef;
                };
            }

            private AccessScroll getAccessScroll(SpineItemRef ref) {
                // Any value other than HORIZONTAL, VERTICAL or BOTH maps to NONE.
                switch(ref.getSpreadLayoutSpec().getAccessScroll()) {
                case HORIZONTAL:
                    return AccessScroll.HORIZONTAL;
                case VERTICAL:
                    return AccessScroll.VERTICAL;
                case BOTH:
                    return AccessScroll.BOTH;
                default:
                    break;
                }
                return AccessScroll.NONE;
            }

            private AccessOrientation getAccessOrientation(SpineItemRef ref) {
                // Any value other than PORTRAIT or LANDSCAPE maps to BOTH.
                switch(ref.getSpreadLayoutSpec().getAccessOrientation()) {
                case PORTRAIT:
                    return AccessOrientation.PORTRAIT;
                case LANDSCAPE:
                    return AccessOrientation.LANDSCAPE;
                default:
                    break;
                }
                return AccessOrientation.BOTH;
            }
        };
    }

    @Override
    public void close()
        throws IOException
    {
        // Clears only the loader caches; the cached Book and publication stay.
        mLoader.clearCache();
        mLoader.clearBaseImageCache();
    }

    /**
     * Adds the size lookup the loader needs; onCreateBook only ever returns this type, which is
     * why the loader's cast of getBook holds.
     */
    private abstract static class PreRenderedBook extends Book {
        abstract Size getSize(String key)
            throws GetSizeError;
    }

    /**
     * Page item that also exposes its spine reference, so spread settings and link data can be
     * read from it.
     */
    private interface OpfPageItem extends PageItem
    {
        SpineItemRef getSpineItemRef();
    }

    private final AbstractBitmapLoader mLoader;
    private NonLinearSpineItemMode mNonLinearSpineItemMode;
    private String mPreviewId;
    private String mConfigurationFilePath;
    /**
     * Cached publication; null means it is not loaded yet or the last load failed.
     */
    private EpubPublication mPublication;
}
