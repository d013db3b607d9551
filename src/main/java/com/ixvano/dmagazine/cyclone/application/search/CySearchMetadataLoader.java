/*
 * Loads search results from a remote search call one page at a time and merges them into one
 * ordered content list that grows up and down from a starting page. requestIfNeeds drives the
 * loading: it works out the first page from a target item index, then starts at most one
 * background request, tracked by mCancelCheck. Each response is parsed on a worker thread, stored
 * on its page status under mSyncConvertMap, and marked as waiting in a per-direction page range.
 * setAllContents and the beyond-index checks later move waiting pages into mAllContents and the
 * cached list of non-hidden items. An empty or failed response sets a blank-or-fail flag that
 * stops all requests until resetAllRequest, and the first response can force a restart from page
 * zero when the server's total disagrees.
 */
package com.ixvano.dmagazine.cyclone.application.search;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentSimpleForSearch;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyBoolean;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.CyMagazineProduct;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CySearchMetadataLoader {
    /**
     * Marked for a frame update after each response, cancel or failure so the view redraws.
     */
    private CyUpdateState mUpdateState;
    private CySearchMetadataParameter mMetadataParameter;
    /**
     * Value 4 selects search type "2" and sub function type 16, and any other value selects "1"
     * and 1.
     */
    private final byte mBookType;
    private CyTag mTag;
    /**
     * Handle of the single request in flight, or null when none is running; a handle that has
     * already been cancelled is cleared at the start of requestIfNeeds.
     */
    private CyCancelCheck mCancelCheck;
    /**
     * Lock for the page list, waiting ranges, counts and flags that worker threads and the
     * caller's thread both change.
     */
    private Object mSyncConvertMap;
    /**
     * Ascending by page order: downward requests append and upward requests insert at index 0. The
     * merge methods find a page at position pageOrder minus the first page's order, which relies
     * on the pages being consecutive.
     */
    private ArrayList<CySearchMetadataLoaderPage> mPageStatusList;
    /**
     * Snapshot taken when hide state changes, handed out once by
     * getPageStatusListForHideWithReset.
     */
    private ArrayList<CySearchMetadataLoaderPage> mPageStatusListForHide;
    /**
     * The four wait fields give the page ranges that are fetched downward or upward but not yet
     * merged into mAllContents; -1 means none.
     */
    private int mWaitUnderDirStartPage;
    private int mWaitUnderDirEndPage;
    private int mWaitOverDirStartPage;
    private int mWaitOverDirEndPage;
    private ArrayList<CyContent> mAllContents;
    /**
     * Null means it must be rebuilt from mAllContents by getContentsWithoutHide.
     */
    private ArrayList<CyContent> mContentsWithoutHide;
    /**
     * Seeded from the saved parameter, then replaced by total_length from the first response.
     */
    private int mHitCount;
    /**
     * Starts at 100 and may shrink to the id count of page 0 after a reset.
     */
    private int mOnePageCount;
    private boolean mIsFirstRequest;
    /**
     * Set when the first response disagrees with the expected counts; the next requestIfNeeds then
     * clears the page list and works out the first page again.
     */
    private boolean mIsResetRequestFromFirst;
    /**
     * Read in requestIfNeeds without a null check, so setIsOtherFail must be called before the
     * first request.
     */
    private CyBoolean mIsOtherFail;
    private CyBoolean mIsFail;
    /**
     * Set by the caller; after the first load, a direction whose flag is false is not requested.
     */
    private boolean mIsLackOverRequest;
    private boolean mIsLackUnderRequest;

    /**
     * Item index the view wants to start at, or -1.
     */
    private int mFirstLoadIndex;
    private int mFirstLoadPage;
    /**
     * Inclusive range of page orders already merged into mAllContents; -1 until the first merge.
     */
    private int mLoadedEndPageOrder;
    private int mLoadedStartPageOrder;
    /**
     * Once true, canRequest returns false and every later response is dropped.
     */
    private boolean mIsBlankOrFail;
    /**
     * Latches true once isFirstLoaded has decided the first screen is ready.
     */
    private boolean mIsFirstLoaded;
    /**
     * Series and genre filters, captured at reset and sent with every request.
     */
    private String mSeriesTagId;
    private String mGenreId;

    public CySearchMetadataLoader(CyApplicationViewInteractor interactor,
                                  int firstLoadIndex, byte bookType) {
        mUpdateState = interactor.getNodeContext().mUpdateState;
        mMetadataParameter = interactor.getSearchMetadataParameter();
        mBookType = bookType;
        mTag = null;
        mCancelCheck = null;
        mSyncConvertMap = new Object();
        mPageStatusList = new ArrayList<>();
        mPageStatusListForHide = new ArrayList<>();
        mWaitUnderDirStartPage = -1;
        mWaitUnderDirEndPage = -1;
        mWaitOverDirStartPage = -1;
        mWaitOverDirEndPage = -1;
        mAllContents = new ArrayList<>();
        mContentsWithoutHide = new ArrayList<CyContent>();
        mHitCount = mMetadataParameter.getHitCountForSave(mBookType);
        mOnePageCount = 100;
        mIsFirstRequest = true;
        mIsResetRequestFromFirst = false;
        mIsFail = new CyBoolean(false);
        resetAllRequest();
        mFirstLoadIndex = firstLoadIndex;
        mIsBlankOrFail = false;
        mIsOtherFail = null;
        mIsLackOverRequest = true;
        mIsLackUnderRequest = true;
        mIsFirstLoaded = false;
    }

    void setIsOtherFail(CyBoolean isOtherFail) {
        mIsOtherFail = isOtherFail;
    }

    public CyBoolean getIsFail() {
        return mIsFail;
    }

    /**
     * Returns the loader to its start state for a new search. Cancelling the in-flight request
     * makes its callback discard its result. Filters and the saved hit count are read again from
     * the parameter object.
     */
    void resetAllRequest() {
        mLoadedEndPageOrder = -1;
        mLoadedStartPageOrder = -1;
        mFirstLoadIndex = -1;
        mFirstLoadPage = -1;
        mTag = null;
        mSeriesTagId = mMetadataParameter.getSeriesTagId();
        mGenreId = mMetadataParameter.getGenreId();

        stopRequest();
        mAllContents = new ArrayList<>();
        mContentsWithoutHide = null;

        synchronized (mSyncConvertMap) {
            mIsBlankOrFail = false;
            mIsFail.set(false);
            mHitCount = mMetadataParameter.getHitCountForSave(mBookType);
            mOnePageCount = 100;
            mPageStatusList = new ArrayList<>();
            mPageStatusListForHide = null;
            mIsFirstRequest = true;
            mIsResetRequestFromFirst = false;
            mWaitUnderDirStartPage = -1;
            mWaitUnderDirEndPage = -1;
            mWaitOverDirStartPage = -1;
            mWaitOverDirEndPage = -1;
            mIsFirstLoaded = false;
        }
    }

    /**
     * Must be called repeatedly, for example once per frame. Each call starts at most one request,
     * and only when no request is in flight.
     */
    void requestIfNeeds(boolean isScrolling) {
        if (mCancelCheck != null && mCancelCheck.isCancel()) {
            mCancelCheck = null;
        }

        // Copies a failure of the other loader into this one, so both stop together.
        if (!mIsBlankOrFail && mIsOtherFail.get()) {
            synchronized (mSyncConvertMap) {
                mIsBlankOrFail = true;
                mIsFail.set(true);
                mIsResetRequestFromFirst = false;
            }
        }

        // During scrolling no new request starts, but the failure check above still runs.
        if (!canRequest() || isScrolling) {
            return;
        }

        // The tag is built once per search; a null keyword becomes an empty name.
        if (mTag == null) {
            String keyword = mMetadataParameter.getKeyword();
            if (keyword == null) {
                keyword = "";
            }
            mTag = new CyTag(new CyImmutableTagEntity("aea143e1144c3d7f3e6ab27b2ad986bcbd0a73470c4a903fe8d71fd5c0883c56", keyword));
        }

        if (mCancelCheck != null) {
            return;
        }

        // Works out the first page before the first request and again after a reset. Example with
        // page size 100: if the top index 230 maps to page 2, then 230 < 2*100+45, so page 1 is
        // loaded first so that there are items above the target. With 180 hits the page is then
        // capped at 180/100 = 1.
        if (mFirstLoadPage < 0 || mIsResetRequestFromFirst) {
            if (mIsResetRequestFromFirst) {
                synchronized (mSyncConvertMap) {
                    if (mPageStatusList.size() > 0) {
                        mPageStatusList = new ArrayList<>();
                    }
                    mPageStatusListForHide = null;
                }
            }
            if (mFirstLoadIndex > 0 && mHitCount > 0 && mOnePageCount > 0) {
                mFirstLoadPage = mMetadataParameter.calcPageOrderFromTopIndex(mFirstLoadIndex, mOnePageCount);
                if (mFirstLoadIndex < mFirstLoadPage * mOnePageCount + 45) {
                    mFirstLoadPage--;
                }
                int maxPage = mHitCount / mOnePageCount;
                if (mFirstLoadPage > maxPage) {
                    mFirstLoadPage = maxPage;
                }
                if (mFirstLoadPage <= 0) {
                    mFirstLoadPage = 0;
                }
            } else {
                mFirstLoadPage = 0;
            }
        }

        // Before the first load is ready, pages are fetched downward from the first page until
        // nothing is left below, and only then upward. After that, isPriorityRequestUnderDir picks
        // which direction is tried first.
        if (isFirstLoaded()) { // 先頭ロード完了
            if (isPriorityRequestUnderDir()) { // 下方向優先
                if (mCancelCheck == null && mIsLackUnderRequest) {
                    mCancelCheck = requestUnderDirPage();
                }
                if (mCancelCheck == null && mIsLackOverRequest) {
                    mCancelCheck = requestOverDirPage();
                }
            } else { // 上方向優先
                if (mCancelCheck == null && mIsLackOverRequest) {
                    mCancelCheck = requestOverDirPage();
                }
                if (mCancelCheck == null && mIsLackUnderRequest) {
                    mCancelCheck = requestUnderDirPage();
                }
            }
        } else {
            if (canRequestOnlyUnder()) { // 下方向に取得できるなら下を読む
                if (mCancelCheck == null) {
                    mCancelCheck = requestUnderDirPage();
                }
            } else { // 下方向に取得できないときは上を読む
                if (mCancelCheck == null) {
                    mCancelCheck = requestOverDirPage();
                }
            }
        }
    }

    /**
     * Returns true when the next request should go downward. Reaching page 0 means there is
     * nothing above, and running out of hits below means there is nothing below. Otherwise the
     * direction that has no pages yet is preferred.
     */
    private boolean isPriorityRequestUnderDir() {
        if (!isFirstLoaded()) {
            return true;
        }

        int minPriorityIndex = overLoadedIndex();
        if (minPriorityIndex == 0) {
            return true;
        }

        int maxPriorityIndex = underLoadedIndex();
        if (!canRequestFromUnderDirIndex(maxPriorityIndex)) {
            return false;
        }

        if (mIsLackOverRequest) {
            return minPriorityIndex >= 0 && maxPriorityIndex < 0;
        } else {
            return !(maxPriorityIndex >= 0 && minPriorityIndex < 0);
        }
    }

    /**
     * Requests the page after the highest merged or waiting page, or the first load page when
     * there is none. Pages already finished are not fetched again; they are added to the waiting
     * range so the next merge picks them up. Returns null when the hit count leaves no more pages.
     * Example: 250 hits and page size 100 allow pages 0 to 2.
     */
    private CyCancelCheck requestUnderDirPage() {
        int pageOrder;
        int requestPageOrder = underLoadedIndex();
        if (requestPageOrder >= 0) {
            pageOrder = requestPageOrder + 1;
        } else {
            pageOrder = mFirstLoadPage;
        }
        if (!canRequestFromUnderDirIndex(pageOrder - 1)) {
            return null;
        }
        for (; ; pageOrder++) {
            final CySearchMetadataLoaderPage pageStatus;
            synchronized (mSyncConvertMap) {
                pageStatus = createUnderDirPageStatusInSync(pageOrder);
            }
            if (!pageStatus.isFinish()) {
                final CyCancelCheck cancelCheck = new CyCancelCheck();
                // Copied into a final local so that a later reset of mTag does not change the
                // request already queued.
                final CyTag tag = mTag;
                CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        requestSearchResultList(pageStatus, tag, true, cancelCheck);
                    }
                });
                return cancelCheck;
            }
            if (requestPageOrder < pageOrder) {
                if (mWaitUnderDirStartPage > pageOrder || mWaitUnderDirStartPage < 0) {
                    mWaitUnderDirStartPage = pageOrder;
                }
                if (mWaitUnderDirEndPage < pageOrder) {
                    mWaitUnderDirEndPage = pageOrder;
                }
            }
            if (!canRequestFromUnderDirIndex(pageOrder)) {
                return null;
            }
        }
    }

    /**
     * Requests the page before the lowest merged or waiting page, or the page before the first
     * load page. Example: with first load page 0 the candidate is -1, and
     * canRequestFromOverDirIndex(0) fails, so null is returned.
     */
    private CyCancelCheck requestOverDirPage() {
        int pageOrder;
        int requestPageOrder = overLoadedIndex();
        if (requestPageOrder > 0) {
            pageOrder = requestPageOrder - 1;
        } else {
            pageOrder = mFirstLoadPage - 1;
        }
        if (!canRequestFromOverDirIndex(pageOrder + 1)) {
            return null;
        }
        for (; ; pageOrder--) {
            final CySearchMetadataLoaderPage pageStatus;
            synchronized (mSyncConvertMap) {
                pageStatus = createOverDirPageStatusInSync(pageOrder);
            }
            if (!pageStatus.isFinish()) {
                final CyCancelCheck cancelCheck = new CyCancelCheck();
                final CyTag tag = mTag;
                CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        requestSearchResultList(pageStatus, tag, false, cancelCheck);
                    }
                });
                return cancelCheck;
            }
            if (mWaitOverDirStartPage < pageOrder || mWaitOverDirStartPage < 0) {
                if (requestPageOrder > pageOrder) {
                    mWaitOverDirStartPage = pageOrder;
                }
                if (mWaitOverDirEndPage < pageOrder) {
                    mWaitOverDirEndPage = pageOrder;
                }
            }
            if (!canRequestFromOverDirIndex(pageOrder)) {
                return null;
            }
        }
    }

    /**
     * Caller must hold mSyncConvertMap. Scans from the end for an existing page status with this
     * order, stops at the first smaller order, and otherwise appends a new one.
     */
    private CySearchMetadataLoaderPage createUnderDirPageStatusInSync(int pageOrder) {
        for (int i = mPageStatusList.size() - 1; i >= 0; i--) {
            CySearchMetadataLoaderPage pageStatus = mPageStatusList.get(i);
            if (pageStatus.getPageOrder() == pageOrder) {
                return pageStatus;
            } else if (pageStatus.getPageOrder() < pageOrder) {
               break;
            }
        }
        CySearchMetadataLoaderPage pageStatus = new CySearchMetadataLoaderPage(pageOrder);
        mPageStatusList.add(pageStatus);
        return pageStatus;
    }

    /**
     * Caller must hold mSyncConvertMap. Mirrors the downward search from the front and inserts a
     * new status at index 0.
     */
    private CySearchMetadataLoaderPage createOverDirPageStatusInSync(int pageOrder) {
        for (int i = 0, n = mPageStatusList.size(); i < n; i++) {
            CySearchMetadataLoaderPage pageStatus = mPageStatusList.get(i);
            if (pageStatus.getPageOrder() == pageOrder) {
                return pageStatus;
            } else if (pageStatus.getPageOrder() > pageOrder) {
                break;
            }
        }
        CySearchMetadataLoaderPage pageStatus = new CySearchMetadataLoaderPage(pageOrder);
        mPageStatusList.add(0, pageStatus);
        return pageStatus;
    }

    /**
     * Runs on a worker thread. The server page number is 1-based, so page order 2 is sent as "3".
     * An empty tag name is sent as null.
     */
    private void requestSearchResultList(final CySearchMetadataLoaderPage pageStatus, final CyTag tag,
                                         final boolean isUnderDir, final CyCancelCheck cancelCheck) {
        if (cancelCheck.isCancel()) {
            return;
        }
        final String oneType = mBookType == 4 ? "2" : "1";
        String tagName = tag.getName();
        if (CyString.isNullOrEmpty(tagName)) {
            tagName = null;
        }

        TopViewRelation.SearchResultMapCallback callback = new TopViewRelation.SearchResultMapCallback() {
            @Override
            public void onFinished(final Map<String, Object> searchResultMap) {
                // If the callback arrives on the main thread, processing is moved to a worker
                // thread; otherwise it runs directly.
                if (CyThreadManager.getInstance().isMainThread()) {
                    CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                        @Override
                        public void run() {
                            loadedProductList(pageStatus, searchResultMap, tag, isUnderDir, cancelCheck);
                        }
                    });
                } else {
                    loadedProductList(pageStatus, searchResultMap, tag, isUnderDir, cancelCheck);
                }
            }
        };

        TopViewRelation.getSearchResultMap(oneType, (pageStatus.getPageOrder() + 1) + "",
                tagName, "1", mSeriesTagId, mGenreId, callback);
    }

    /**
     * Applies one response. The steps are: discard it if cancelled, stop on an empty map, check
     * counts on the first or reset response, parse the ids, then store the page and mark it
     * waiting.
     */
    private void loadedProductList(CySearchMetadataLoaderPage pageStatus, Map<String, Object> resultMap,
                                   CyTag tag, boolean isUnderDir, CyCancelCheck cancelCheck) {
        if (cancelCheck.isCancel()) {
            mUpdateState.setNeedsUpdateFrame();
            return;
        }
        boolean isFail = (resultMap == null || resultMap.size() <= 0);
        if (isFail) {
            synchronized (mSyncConvertMap) {
                // Checked again under the lock because stopRequest or a reset may cancel while the
                // response is being read.
                if (cancelCheck.isCancel()) {
                    mUpdateState.setNeedsUpdateFrame();
                    return;
                }
                mIsBlankOrFail = true;
                mIsFail.set(true);
                mIsResetRequestFromFirst = false;
            }
            cancelCheck.cancel();
            mUpdateState.setNeedsUpdateFrame();
            return;
        }
        if (mIsBlankOrFail) {
            cancelCheck.cancel();
            mUpdateState.setNeedsUpdateFrame();
            return;
        }
        List idList = (List)resultMap.get("ids");
        // After a reset, page 0's id count becomes the page size when it is smaller than the hit
        // count. Example: 250 hits and 30 ids give pages of 30.
        if (mIsResetRequestFromFirst) {     //　リセットあり
            synchronized (mSyncConvertMap) {
                if (pageStatus.getPageOrder() == 0) {
                    int idCount = 0;
                    if (idList != null) {
                        idCount = idList.size();
                    }
                    if (idCount > 0 && mHitCount > idCount) {
                        mOnePageCount = idCount;
                    }
                }
                mIsResetRequestFromFirst = false;
            }
        } else if (mIsFirstRequest) {     //　初回リクエスト時は総件数を確認
            synchronized (mSyncConvertMap) {
                if (cancelCheck.isCancel()) {
                    return;
                }
                int totalLength = 0;
                // total_length may be a number or a string; a string that does not parse counts as
                // 0, which skips the checks below.
                Object valueObj = resultMap.get("total_length");
                if (valueObj != null) {
                    if (valueObj instanceof Number) {
                        totalLength = ((Number)valueObj).intValue();
                    } else if (valueObj instanceof String) {
                        try {
                            totalLength = Integer.parseInt((String)valueObj);
                        } catch (Exception e) {
                            totalLength = 0;
                        }
                    }
                }
                int idCount = 0;
                if (idList != null) {
                    idCount = idList.size();
                }
                if (totalLength > 0) {
                    if (mHitCount != totalLength) {
                        mHitCount = totalLength;
                        // Example: page 3 with page size 100 and a total of 250 gives 300 > 250,
                        // so the page lies past the end and loading restarts from the first page.
                        if (mOnePageCount * pageStatus.getPageOrder() > totalLength) {
                            mIsResetRequestFromFirst = true;
                            mIsFirstRequest = false;
                            cancelCheck.cancel();
                            mUpdateState.setNeedsUpdateFrame();
                            return;
                        }
                    }
                    // The id count must be either a full page or the remainder. Example: total
                    // 250, page 2, page size 100 expects 100 or 50 ids; 40 ids drop the target
                    // index and restart from page 0.
                    if (mOnePageCount != idCount && totalLength - mOnePageCount * pageStatus.getPageOrder() != idCount) {
                        mFirstLoadIndex = -1;
                        mFirstLoadPage = -1;
                        mIsResetRequestFromFirst = true;
                        mIsFirstRequest = false;
                        cancelCheck.cancel();
                        mUpdateState.setNeedsUpdateFrame();
                        return;
                    }
                }
                mIsFirstRequest = false;
            }
        }

        ArrayList<CyContent> contents = new ArrayList<>();
        CyContent content;
        if (idList != null) {
            // Each entry becomes a product. A missing id becomes an empty string, and isHide "1"
            // marks the item hidden, with "0" as the default.
            for (Map idDic : (List<Map>) idList) {
                String id = CyCollections.getStringFrom(idDic, "id", null);
                if (id == null) {
                    id = "";
                }
                String cashQuota = CyCollections.getStringFrom(idDic, "segment_no", null);
                String title = CyCollections.getStringFrom(idDic, "text_main", null);
                String price = CyCollections.getStringFrom(idDic, "text_sub", null);
                Object startTime = CyCollections.getObjectFrom(idDic, "start_time", null);
                CyMagazineProduct product = new CyMagazineProduct(id, cashQuota, title, price, startTime);
                boolean isHide = "1".equals(CyCollections.getStringFrom(idDic, "isHide", "0"));
                CyContentSimpleForSearch searchContent = new CyContentSimpleForSearch(product, tag, mBookType, isHide);
                if (mBookType == 4) {
                    searchContent.setSubFunctionType((byte) 16);
                } else {
                    searchContent.setSubFunctionType((byte) 1);
                }
                content = searchContent;
                contents.add(content);
            }
        }
        int loadedCount = contents.size();
        int pageOrder = pageStatus.getPageOrder();

        synchronized (mSyncConvertMap) {
            if (cancelCheck.isCancel()) {
                return;
            }
            // A page with no items is treated as the end of the results and stops all later
            // requests.
            if (loadedCount > 0 && !mIsBlankOrFail) {
                pageStatus.setResultDic(resultMap);
                pageStatus.setContents(contents);
                if (isUnderDir) {
                    if (mWaitUnderDirStartPage > pageOrder || mWaitUnderDirStartPage < 0) {
                        mWaitUnderDirStartPage = pageOrder;
                    }
                    if (mWaitUnderDirEndPage < pageOrder || mWaitUnderDirEndPage < 0) {
                        mWaitUnderDirEndPage = pageOrder;
                    }
                } else {
                    if (mWaitOverDirStartPage > pageOrder || mWaitOverDirStartPage < 0) {
                        mWaitOverDirStartPage = pageOrder;
                    }
                    if (mWaitOverDirEndPage < pageOrder || mWaitOverDirEndPage < 0) {
                        mWaitOverDirEndPage = pageOrder;
                    }
                }
            } else {
                mIsBlankOrFail = true;
            }
            mIsFirstRequest = false;
            // Always cancels the handle so isLoadingAPI reports false and the next requestIfNeeds
            // may start another request.
            cancelCheck.cancel();
            mUpdateState.setNeedsUpdateFrame();
        }
    }

    public boolean setAllContents() {
        boolean isHideChanged = setAllContentsFromUnderDir();
        // The upward merge is called before the || so that it runs even when the downward merge
        // returned true.
        isHideChanged = setAllContentsFromOverDir() || isHideChanged;
        return isHideChanged;
    }

    /**
     * Appends the waiting downward pages to mAllContents, walking forward from the waiting start
     * page until a page has no contents. Pages inside the merged range are skipped. Item index is
     * page order times page size plus position, so page 3 of size 100 gives 300 to 399. Returns
     * true whenever a waiting range existed.
     */
    private boolean setAllContentsFromUnderDir() {
        if (mWaitUnderDirStartPage < 0) {
            return false;
        }

        synchronized (mSyncConvertMap) {
            int startPageOrder = mWaitUnderDirStartPage;
            ArrayList<CyContent> contentsWithoutHide = mContentsWithoutHide;
            int pageStatusCount = mPageStatusList.size();
            int firstPageOrder = (pageStatusCount > 0 ? mPageStatusList.get(0).getPageOrder() : 0);
            int loadedInsideUnderPage = -1;
            for (int i = startPageOrder - firstPageOrder; i < pageStatusCount; i++) {
                CySearchMetadataLoaderPage pageStatus = mPageStatusList.get(i);
                ArrayList<CyContent> contents = pageStatus.getContents();
                if (contents == null) {
                    break;
                }
                int pageOrder = pageStatus.getPageOrder();
                if (mLoadedStartPageOrder < 0 || pageOrder < mLoadedStartPageOrder || pageOrder > mLoadedEndPageOrder) {
                    int contentIndex = pageOrder * mOnePageCount;
                    for (CyContent content : contents) {
                        content.setIndexIfNeeds(contentIndex);
                        mAllContents.add(content);
                        if (contentsWithoutHide != null && !content.isHide()) {
                            contentsWithoutHide.add(content);
                        }
                        contentIndex++;
                    }
                    loadedInsideUnderPage = i;
                }
            }
            // Turns the list position back into a page order.
            loadedInsideUnderPage += firstPageOrder;
            if (loadedInsideUnderPage >= 0) {
                fixPageOrder(startPageOrder, loadedInsideUnderPage);
            }
            mWaitUnderDirStartPage = -1;
            mWaitUnderDirEndPage = -1;
        }
        mMetadataParameter.setShouldSet(mBookType);
        return true;
    }

    /**
     * Prepends the waiting upward pages, limited to the waiting range's length. Items are
     * collected in ascending order, then inserted at index 0 from last to first, so the list stays
     * ascending.
     */
    private boolean setAllContentsFromOverDir() {
        if (mWaitOverDirStartPage < 0) {
            return false;
        }

        synchronized (mSyncConvertMap) {
            int startPageOrder = mWaitOverDirStartPage;
            int pageStatusCount = mPageStatusList.size();
            int firstPageOrder = (pageStatusCount > 0 ? mPageStatusList.get(0).getPageOrder() : 0);
            int startIndex = startPageOrder - firstPageOrder;
            int lastIndex = startIndex + mWaitOverDirEndPage - mWaitOverDirStartPage + 1;
            if (lastIndex > pageStatusCount) {
                lastIndex = pageStatusCount;
            }
            int loadedInsideOverPage = -1;
            ArrayList<CyContent> smallerContents = new ArrayList<>();
            for (int i = startIndex; i < lastIndex; i++) {
                CySearchMetadataLoaderPage pageStatus = mPageStatusList.get(i);
                ArrayList<CyContent> contents = pageStatus.getContents();
                if (contents == null) {
                    break;
                }
                int pageOrder = pageStatus.getPageOrder();
                if (mLoadedStartPageOrder < 0 || pageOrder < mLoadedStartPageOrder || pageOrder > mLoadedEndPageOrder) {
                    int contentIndex = pageOrder * mOnePageCount;
                    for (CyContent content : contents) {
                        content.setIndexIfNeeds(contentIndex);
                        smallerContents.add(content);
                        contentIndex++;
                    }
                    loadedInsideOverPage = i;
                }
            }
            loadedInsideOverPage += firstPageOrder;
            ArrayList<CyContent> contentsWithoutHide = mContentsWithoutHide;
            for (int i = smallerContents.size() - 1; i >= 0; i--) {
                CyContent content = smallerContents.get(i);
                mAllContents.add(0, content);
                if (contentsWithoutHide != null && !content.isHide()) {
                    contentsWithoutHide.add(0, content);
                }
            }
            if (loadedInsideOverPage >= 0) {
                fixPageOrder(startPageOrder, loadedInsideOverPage);
            }
            mWaitOverDirStartPage = -1;
            mWaitOverDirEndPage = -1;
        }
        mMetadataParameter.setShouldSet(mBookType);
        return true;
    }

    /**
     * Widens the merged page range to cover the given pages.
     */
    private void fixPageOrder(int startPageOrder, int endPageOrder) {
        if (mLoadedStartPageOrder < 0) {
            mLoadedStartPageOrder = startPageOrder;
            mLoadedEndPageOrder = endPageOrder;
        } else {
            if (mLoadedStartPageOrder > startPageOrder) {
                mLoadedStartPageOrder = startPageOrder;
            }
            if (mLoadedStartPageOrder > endPageOrder) {
                mLoadedStartPageOrder = endPageOrder;
            }

            if (mLoadedEndPageOrder < endPageOrder) {
                mLoadedEndPageOrder = endPageOrder;
            }
        }
    }

    /**
     * Returns true if merging happened; otherwise returns true if the last visible item's index is
     * past the given index.
     */
    public boolean isUnderDirBeyondIndexLoaded(int index) {
        if (setAllContentsFromUnderDir()) { // ロードを弾かせない
            return true;
        }
        if (mContentsWithoutHide == null) {
            getContentsWithoutHide();
        }
        return index >= 0 && mContentsWithoutHide != null && mContentsWithoutHide.size() > 0
                && mContentsWithoutHide.get(mContentsWithoutHide.size() - 1).getIndexIfNeeds() > index;
    }

    /**
     * Same as the downward check, using the first visible item and testing for an index before the
     * given one.
     */
    public boolean isOverDirBeyondIndexLoaded(int index) {
        if (setAllContentsFromOverDir()) { // ロードを弾かせない
            return true;
        }
        if (mContentsWithoutHide == null) {
            getContentsWithoutHide();
        }
        return index >= 0 && mContentsWithoutHide != null && mContentsWithoutHide.size() > 0
                && mContentsWithoutHide.get(0).getIndexIfNeeds() < index;
    }

    void reloadWhenStop() {
    }

    void stopRequest() {
        if (mCancelCheck != null) {
            mCancelCheck.cancel();
            mCancelCheck = null;
            mUpdateState.setNeedsUpdateFrame();
        }
    }

    /**
     * False after a failure. True before the first response is handled or while a reset is
     * pending. Otherwise true if more pages remain below, or if the lowest page is not 0; -1
     * counts as not 0.
     */
    boolean canRequest() {
        if (mIsBlankOrFail) {
            return false;
        }
        int maxOverIndex = underLoadedIndex();
        if (maxOverIndex >= 0 && !mIsFirstRequest && !mIsResetRequestFromFirst) {
            if (canRequestFromUnderDirIndex(maxOverIndex)) {
                return true;
            }
            int minIndex = overLoadedIndex();
            if (minIndex != 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Like canRequest, but looks only at the downward direction.
     */
    private boolean canRequestOnlyUnder() {
        if (mIsBlankOrFail) {
            return false;
        }
        int maxIndex = underLoadedIndex();
        if (maxIndex >= 0 && !mIsFirstRequest && !mIsResetRequestFromFirst) {
            return canRequestFromUnderDirIndex(maxIndex);
        }
        return true;
    }

    private boolean canRequestFromUnderDirIndex(int pageOrder) {
        // Example with 250 hits and page size 100: page 1 gives 200 <= 250, so page 2 may follow;
        // page 2 gives 300 > 250, so it is the last. With exactly 200 hits page 2 is still
        // requested, comes back empty and sets the blank flag.
        return (pageOrder + 1) * mOnePageCount <= mHitCount;
    }

    private boolean canRequestFromOverDirIndex(int pageOrder) {
        return pageOrder > 0 && mHitCount > 0;
    }

    /**
     * Cancels the in-flight request, calls setNeedsHideRequest on every page and keeps them for
     * getPageStatusListForHideWithReset. The visible list is then rebuilt on next use.
     */
    void refreshWhenHideChange() {
        stopRequest();

        synchronized (mSyncConvertMap) {
            mPageStatusListForHide = new ArrayList<>();
            for (CySearchMetadataLoaderPage pageStatus : mPageStatusList) {
                pageStatus.setNeedsHideRequest();
                mPageStatusListForHide.add(pageStatus);
            }
        }
        mContentsWithoutHide = null;
    }

    void refreshContentsWithoutHide() {
        mContentsWithoutHide = null;
    }

    /**
     * Decides whether the area around the target index is ready. It is ready at once when stopped,
     * when nothing is waiting yet, or when there is no target page. Otherwise, after merging, it
     * needs 300 merged items, no more pages below, or at least 45 visible items from the first
     * item at or after the target. Example: visible items from index 200 and target 250 need 45
     * items from 250 on.
     */
    boolean isFirstLoaded() {
        if (mIsBlankOrFail || mIsFirstLoaded) {
            return true;
        } else if (mIsFirstRequest || mIsResetRequestFromFirst) {
            return false;
        } else if (mWaitUnderDirStartPage < 0 && mAllContents.size() <= 0) {
            return false;
        } else if (mFirstLoadIndex < 0 || mFirstLoadPage <= 0) {
            return true;
        }
        synchronized (mSyncConvertMap) {
            setAllContents();
            getContentsWithoutHide();
            int maxIndex = mContentsWithoutHide.size();
            if (maxIndex > 0) {
                if (mAllContents.size() >= 300) {
                    return mIsFirstLoaded = true;
                }
                if (!canRequestOnlyUnder()) {
                    return mIsFirstLoaded = true;
                }
            } else {
                if (!canRequest()) {
                    return mIsFirstLoaded = true;
                }
            }
            for (int i = 0; i < maxIndex; i++) {
                if (mFirstLoadIndex > mContentsWithoutHide.get(i).getIndexIfNeeds()) {
                    continue;
                }
                if (mFirstLoadIndex >= mContentsWithoutHide.get(0).getIndexIfNeeds() && maxIndex - i >= 45) {
                    return mIsFirstLoaded = true;
                }
                break;
            }
            return false;
        }
    }

    /**
     * Highest page order merged or waiting below, or -1.
     */
    private int underLoadedIndex() {
        int maxOverIndex = mLoadedEndPageOrder;
        if (maxOverIndex < mWaitUnderDirEndPage) {
            maxOverIndex = mWaitUnderDirEndPage;
        }
        return maxOverIndex;
    }

    /**
     * Lowest merged page order, lowered to the waiting upward start. While nothing is merged it
     * stays -1.
     */
    private int overLoadedIndex() {
        int minIndex = mLoadedStartPageOrder;
        if (mWaitOverDirStartPage >= 0 && minIndex > mWaitOverDirStartPage) {
            minIndex = mWaitOverDirStartPage;
        }
        return minIndex;
    }

    /**
     * Rebuilds the non-hidden list from mAllContents when it has been set to null.
     */
    ArrayList<CyContent> getContentsWithoutHide() {
        if (mContentsWithoutHide == null) {
            mContentsWithoutHide = new ArrayList<>();
            for (CyContent content : mAllContents) {
                if (!content.isHide()) {
                    mContentsWithoutHide.add(content);
                }
            }
        }
        return mContentsWithoutHide;
    }

    /**
     * Returns the hide snapshot once and clears it, so later calls get null until the next
     * refreshWhenHideChange.
     */
    ArrayList<CySearchMetadataLoaderPage> getPageStatusListForHideWithReset() {
        ArrayList<CySearchMetadataLoaderPage> pageStatusListForHide = mPageStatusListForHide;
        if (pageStatusListForHide != null) {
            mPageStatusListForHide = null;
            return pageStatusListForHide;
        }
        return null;
    }

    public int getHitCount() {
        return mHitCount;
    }

    public boolean isLoadingAPI() {
        // The field is read once so a concurrent stopRequest setting it to null cannot cause a
        // null dereference here.
        CyCancelCheck cancelCheck = mCancelCheck;
        return cancelCheck != null && !cancelCheck.isCancel();
    }

    public void setIsLackOverRequest(boolean isLackOverRequest) {
        mIsLackOverRequest = isLackOverRequest;
    }

    public void setIsLackUnderRequest(boolean isLackUnderRequest) {
        mIsLackUnderRequest = isLackUnderRequest;
    }

    public void onFinal() {
        stopRequest();
    }
}
