/*
 * Presents a plain array of image file names as a prepaginated EPUB publication. getSpineList
 * turns image i into one spine item with id "id-i", idref "idref-i", a media type taken from the
 * file extension, and a layout spec whose page side comes from the reading direction and the cover
 * side. When a spine item is asked for its fallback chain, it passes its idref back to the outer
 * getFallbackChain, which parses the index out of it and builds a one-item manifest entry for the
 * same file. Metadata and navigation getters return null or empty arrays.
 */
package com.talbeza.util.epub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EPUBPublicationSimpleImageListImpl implements EPUBPublication {
    protected OCFContainer mContainer;
    private String[] mImageFileList;
    private PageProgressionDirection mDirection;
    private SpreadLayoutSpec.PageSide mCoverPageSide;

    public EPUBPublicationSimpleImageListImpl(OCFContainer container, String[] imageFileList,
            PageProgressionDirection direction, SpreadLayoutSpec.PageSide coverPageSide) throws IOException {
        mContainer = container;
        mImageFileList = imageFileList;
        mDirection = direction;
        mCoverPageSide = coverPageSide;
    }

    /**
     * Recovers the index from the idref made in getSpineList: "idref-3" splits on "-" to "3",
     * giving id "id-3" and the file at index 3 as both path and href. The result always holds
     * exactly one item. An index outside mImageFileList throws ArrayIndexOutOfBoundsException.
     */
    private ManifestItem[] getFallbackChain(String idref) {
        List<ManifestItemImpl> ret = new ArrayList<ManifestItemImpl>();
        int index = Integer.parseInt(idref.split("-")[1]);
        String id = new String("id-" + index);
        String path = mImageFileList[index], href = mImageFileList[index], mediaType = getMediaType(mImageFileList[index]);
        ret.add(new ManifestItemImpl(id, path, href, mediaType));
        return ret.toArray(new ManifestItem[ret.size()]);
    }

    /**
     * For LEFT, RIGHT and DEFAULT covers, even indices get the cover's side and odd indices get
     * the other side. Example, left-to-right with a DEFAULT cover: index 0 is RIGHT, 1 is LEFT, 2
     * is RIGHT. Right-to-left with a DEFAULT cover: 0 is LEFT, 1 is RIGHT, 2 is LEFT.
     */
    private SpreadLayoutSpec.PageSide getPageSide(int index) {
        if (index == 0) { //1ページ目（表紙）のページサイドを決める
            return (mCoverPageSide == SpreadLayoutSpec.PageSide.DEFAULT ? ((mDirection == PageProgressionDirection.LEFT_TO_RIGHT) ? SpreadLayoutSpec.PageSide.RIGHT : SpreadLayoutSpec.PageSide.LEFT) : mCoverPageSide);
        } else { //2ページ目以降のページサイドを決める
            boolean isEven = ((index % 2) == 0);
            if (mDirection == PageProgressionDirection.LEFT_TO_RIGHT) { //左から右のページ送り向き
                if (mCoverPageSide == SpreadLayoutSpec.PageSide.LEFT) { //1ページ目（表紙）が左側扱いの場合、左→右のページ送り向きの偶数ページは左側扱いとする
                    return (isEven ? SpreadLayoutSpec.PageSide.LEFT : SpreadLayoutSpec.PageSide.RIGHT);
                } else { //1ページ目（表紙）が（右側扱い又は見開き表示の場合）右側扱いの場合、左→右のページ送り向きの偶数ページは右側扱いとする
                    return (isEven ? SpreadLayoutSpec.PageSide.RIGHT : SpreadLayoutSpec.PageSide.LEFT);
                }
            } else { // 右から左のページ送り向き
                if (mCoverPageSide == SpreadLayoutSpec.PageSide.RIGHT) { //1ページ目（表紙）が右側扱いの場合、右→左のページ送り向きの偶数ページは右側扱いとする
                    return (isEven ? SpreadLayoutSpec.PageSide.RIGHT : SpreadLayoutSpec.PageSide.LEFT);
                } else {  //1ページ目（表紙）が（左側扱い又は見開き表示の場合）左側扱いの場合、右→左のページ送り向きの偶数ページは左側扱いとする
                    return (isEven ? SpreadLayoutSpec.PageSide.LEFT : SpreadLayoutSpec.PageSide.RIGHT);
                }
            }
        }
    }

    /**
     * Only the page side varies with the index. Every other setting is the same for all pages:
     * auto spread, both orientations, prepaginated layout with a prepaginated fallback, and no
     * scrolling.
     */
    private SpreadLayoutSpec getSpreadLayoutSpec(int index) {
        SpreadLayoutSpec.PageSpread pageSpread = SpreadLayoutSpec.PageSpread.AUTO;
        SpreadLayoutSpec.PageSide pageSide = getPageSide(index);
        SpreadLayoutSpec.DeviceOrientation orientation = SpreadLayoutSpec.DeviceOrientation.BOTH;
        SpreadLayoutSpec.RenditionLayout layout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        SpreadLayoutSpec.RenditionSpread spread = SpreadLayoutSpec.RenditionSpread.BOTH;
        SpreadLayoutSpec.AccessScroll scroll = SpreadLayoutSpec.AccessScroll.NONE;
        SpreadLayoutSpec.AccessOrientation access_orientation = SpreadLayoutSpec.AccessOrientation.UNDEFINED;
        SpreadLayoutSpec.RenditionLayout fallbackLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        return new SpreadLayoutSpec(pageSpread, pageSide, orientation, null, layout, spread, scroll, access_orientation, fallbackLayout);
    }

    /**
     * Lowercases first so that ".JPG" also matches. Any other extension gives null, and that null
     * is carried into both the spine item and the fallback chain.
     */
    private String getMediaType(String imageName) {
        String filename = imageName.toLowerCase();
        if (filename.endsWith(".jpeg") || filename.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (filename.endsWith(".png")) {
            return "image/png";
        }
        return null;
    }

    // EPUBPublication interface ////////////////////////////////////////////////////////////////////////////
    public SpineItemRef[] getSpineList() {
        // A new array is built on each call. The cfiIndex (i + 1) * 2 gives 2, 4, 6 and so on, the
        // even child steps that EPUB CFI uses for the i-th spine element. The idref format
        // "idref-i" must stay in step with the split in getFallbackChain.
        SpineItemRef[] ref = new SpineItemRef[mImageFileList.length];
        for (int i = 0; i < ref.length; i++) {
            String id = "id-" + i;
            String idref = "idref-" + i;
            String href = mImageFileList[i];
            String mediaType = getMediaType(href);
            SpreadLayoutSpec specs = getSpreadLayoutSpec(i);
            boolean isLinear = true;
            ref[i] = new SpineItemRefImpl(id, href, mediaType, specs, /* cfiIndex */(i + 1) * 2, idref, isLinear);
        }
        return ref;
    }

    /**
     * Reading starts at the first image, which getPageSide treats as the cover.
     */
    @Override
    public int getStartSpineIndex() {
        return 0;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mDirection;
    }

    /**
     * Image lists carry no metadata: the title, date, access properties and guide getters return
     * null.
     */
    @Override
    public String getDefaultTitle() {
        return null;
    }

    @Override
    public String[] getCreators() {
        return new String[0];
    }

    @Override
    public String[] getLanguages() {
        return new String[0];
    }

    @Override
    public Date getDefaultDate() {
        return null;
    }

    @Override
    public List<String> getAccessMetaProperties(String name) {
        return null;
    }

    @Override
    public String getEBPAJGuide() {
        return null;
    }

    @Override
    public String getEBPAJGuideVersion() {
        return null;
    }

    /**
     * There is no navigation: the array getters return empty arrays, and the single-list and
     * document-path getters return null.
     */
    @Override
    public NavPoint[] getNavPoints() {
        return new NavPoint[0];
    }

    @Override
    public NavigationList[] getNavigationLists() {
        return new NavigationList[0];
    }

    @Override
    public NavigationList getNavigationList(String role) {
        return null;
    }

    @Override
    public String getRichNavigationDocumentPath() {
        return null;
    }

    @Override
    public String getNavigationDocumentPath() {
        return null;
    }

    @Override
    public RichNavigationItem[] getRichNavigationItems() {
        return new RichNavigationItem[0];
    }

    /**
     * Immutable per-page spine entry. Its fallback chain is not stored but rebuilt from mIdref on
     * each call through the outer instance.
     */
    protected class SpineItemRefImpl implements SpineItemRef {
        private final String mId; //Spine要素のid属性値
        private final String mHref; //画像ファイルのパス
        private final String mMediaType; //画像ファイルのメディアタイプ
        private final SpreadLayoutSpec mSpreadLayoutSpec; //1ページ分のSpineItemRefとして必要なSpreadLayoutSpec
        private final int mCFIIndex;
        private final String mIdref;
        private final boolean mIsLinear;

        public SpineItemRefImpl(String id, String href, String mediaType, SpreadLayoutSpec spreadLayoutSpec, int cfiIndex, String idref,
                boolean isLinear) {
            mId = id;
            mHref = href;
            mMediaType = mediaType;
            mSpreadLayoutSpec = spreadLayoutSpec;
            mCFIIndex = cfiIndex;
            mIdref = idref;
            mIsLinear = isLinear;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getHref() {
            return mHref;
        }

        @Override
        public String getMediaType() {
            return mMediaType;
        }

        @Override
        public SpreadLayoutSpec getSpreadLayoutSpec() {
            return mSpreadLayoutSpec;
        }

        @Override
        public int getCFIIndex() {
            return mCFIIndex;
        }

        @Override
        public ManifestItem[] getFallbackChain() {
            return EPUBPublicationSimpleImageListImpl.this.getFallbackChain(mIdref);
        }

        @Override
        public boolean isLinear() {
            return mIsLinear;
        }

        /**
         * The chain built by getFallbackChain has one item, so it cannot loop back on itself.
         */
        @Override
        public boolean hasCircularFallbackChain() {
            return false;
        }

        @Override
        public DynamicAdvertisement getDynamicAdvertisement() {
            return null;
        }

        @Override
        public String getFallbackType() {
            return null;
        }
    }

    /**
     * Manifest entry for one image file. Path and href hold the same file name, and there is no
     * link info.
     */
    private static class ManifestItemImpl implements ManifestItem {
        private final String mId;
        private final String mPath;
        private final String mHref;
        private final String mMediaType;

        public ManifestItemImpl(String id, String path, String href, String mediaType) {
            mId = id;
            mPath = path;
            mHref = href;
            mMediaType = mediaType;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public String getHref() {
            return mHref;
        }

        @Override
        public String getMediaType() {
            return mMediaType;
        }

        @Override
        public Object getFileLinkInfo() {
            return null;
        }
    }

    /**
     * Reports no package document path.
     */
    @Override
    public String getPath() {
        return null;
    }
}
