/*
 * Tracks the favorite tags of a magazine home section and turns each tag's latest content into a
 * displayable entry. A request cycle started by requestIfNeeds fetches the favorite tag list, asks
 * ProductsManager for each tag's latest content in batches of 100, and queues entries whose
 * product info is missing. checkWhenEveryFrame, polled every frame, drains that queue into
 * requestNotLoadedProductInfoRequest, and finishNotLoadInfoRequest ends the cycle. Shared state
 * sits in _keepContentDictionary and several lists guarded by _requestMutex, with _tagIDMutex for
 * the loaded-ID list and _dateMutex for date parsing; scene updates run inside
 * CyUIConfig.CY_SYNCHRO_GL. Each cycle has its own CyCancelCheck so that late callbacks of a
 * replaced or finalized cycle drop their results.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite;

import com.ixvano.dmagazine.cyclone.Interactor.Magazine.CyMagazineAppData;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentBlank;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.Implements.CyContentSortDic;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

public class CyMagazineFavoriteStatus {
    /**
     * Set by onFinal; createContentsInLock and the time-zone refresh stop early once it is true.
     */
    private boolean _isRelease = false;
    /**
     * Token of the current request cycle. requestIfNeeds cancels it and installs a new one, and
     * every callback checks the token it captured, so results of an older cycle are discarded.
     */
    private CyCancelCheck _cancelCheck = new CyCancelCheck();
    private CyMetadataCalc _metaCalc;
    private CyViewPresenter _presenter;
    private CyMagazineAppData _appData;

    /**
     * True when a new cycle should start. requestIfNeeds consumes it; setNeedsRequest,
     * refreshTagDB and the idle-run timeout set it again.
     */
    private boolean _needsRequest;
    /**
     * True from the start of a cycle until finishNotLoadInfoRequest, the empty-list path or the
     * idle timeout clears it; while true, requestIfNeeds starts nothing.
     */
    private boolean _runningRequest;
    /**
     * Set by refreshTagDB under _tagIDMutex. The next tag request then clears the loaded-ID list
     * and forces an update check, and finishRequestTagInfo skips saving the loaded IDs.
     */
    private boolean _isRequestTagDBWhenCreate;
    /**
     * Loaded IDs of the running cycle: set in the favorite-list callback and reset to null when
     * tag fetching ends. copyTagDBLoadedIDsNeedsSave copies it.
     */
    private ArrayList<String> _tagDBLoadedIDs;
    /**
     * Set by refreshTagDB; asks for product info of entries that already have it to be fetched
     * again through requestProductInfoForFix.
     */
    private boolean _needsRerequestForLoadedInfo;
    private boolean _runningLoadedInfoRequest;
    /**
     * Lets checkWhenEveryFrame abandon a running cycle that has been idle for at least
     * _waitRefreshBorder.
     */
    private boolean _canRefreshRequest;
    /**
     * Gate set by requestWithSetShould; while it is false, requestIfNeeds returns without starting
     * anything.
     */
    private boolean mShouldRequest;

    /**
     * nanoTime of the latest request activity. Every callback refreshes it, so the timeout
     * measures idle time rather than the total length of the cycle.
     */
    private long _loadSetTime;
    private long _waitRefreshBorder;

    /**
     * Entries waiting for product info (name and sale start). Tag callbacks append to it, and
     * checkWhenEveryFrame swaps it out in batches.
     */
    private ArrayList<CyContentHomeDic> _productInfoRequestList;
    /**
     * Entries whose info was already set. requestProductInfoForFix later uses this list to fetch
     * their info again.
     */
    private ArrayList<CyContentHomeDic> _infoLoadedList;
    /**
     * Size of _productInfoRequestList, cached so the per-frame check can read it without taking
     * the lock.
     */
    private int _productInfoRequestCount;
    /**
     * True once all tag batches are done. It raises the product info batch size and allows the
     * cycle to finish.
     */
    private boolean _isFinishedTagInfo;
    /**
     * True while a product info batch is in flight, so checkWhenEveryFrame sends one batch at a
     * time.
     */
    private boolean _runningProductInfoRequest;

    /**
     * Maps a tag ID to the entry for that tag's latest content. An entry survives a cycle while
     * its tag stays a favorite and its content ID and segment number are unchanged.
     */
    private HashMap<String, CyContentHomeDic> _keepContentDictionary;
    /**
     * Entries in the order last handed out by createContentsInLock. While non-empty, later calls
     * keep this order and append new entries at the end.
     */
    private ArrayList<CyContentHomeDic> _sortedHomeDicList;
    /**
     * New or replaced entries since the last createContentsInLock call; they are placed after the
     * kept entries.
     */
    private ArrayList<CyContentHomeDic> _addHomeDicList;
    /**
     * Dictionary size cached for getContentsCount.
     */
    private int _keepContentsCount;
    /**
     * Visible favorite tag IDs. Its size sets how many blank placeholders createContentsInLock may
     * add.
     */
    private ArrayList<String> _favoriteTagIDList;
    /**
     * While true, createContentsInLock pads with blanks up to the favorite tag count. It is
     * cleared when tag fetching finishes and set again when the status turns to "has favorites".
     */
    private boolean _needsCreateBlankContents;
    // 0: no favorites, 1: has favorites, 2: not yet determined
    private byte _haveStatus;

    private CyInflexibleDateFormatter _dateFormatter;
    /**
     * Guards the dictionary, the lists and most flags shared by callbacks running on different
     * threads.
     */
    private ReentrantLock _requestMutex;
    /**
     * Guards the loaded-ID list and _isRequestTagDBWhenCreate.
     */
    private ReentrantLock _tagIDMutex;
    /**
     * Guards _dateFormatter and the name and date written into entries, since
     * refreshWhenSetTimeZone replaces the formatter while callbacks may be parsing.
     */
    private ReentrantLock _dateMutex;

    /**
     * Starts with a request pending but gated off until requestWithSetShould(true). The favorite
     * status starts as undetermined (2), so canCreateScene stays false until the first result.
     */
    public CyMagazineFavoriteStatus(CyMetadataCalc metaCalc, CyViewPresenter presenter, CyMagazineAppData appData){
        _metaCalc = metaCalc;
        _presenter = presenter;
        _appData = appData;

        _needsRequest = true;
        _runningRequest = false;
        _isRequestTagDBWhenCreate = false;
        _tagDBLoadedIDs = null;
        _needsRerequestForLoadedInfo = false;
        _runningLoadedInfoRequest = false;
        _canRefreshRequest = false;
        mShouldRequest = false;

        _loadSetTime = System.nanoTime();
        // Fifteen minutes expressed as 15 * 60 times CY_ONESECOND_TIME, compared against
        // System.nanoTime differences in checkWhenEveryFrame.
        _waitRefreshBorder = CyUIConfig.CY_ONESECOND_TIME * 15L * 60L;

        _productInfoRequestList = new ArrayList<>();
        _infoLoadedList = new ArrayList<>();
        _productInfoRequestCount = 0;
        _isFinishedTagInfo = false;
        _runningProductInfoRequest = false;

        _keepContentDictionary = new HashMap<>();
        _sortedHomeDicList = new ArrayList<>();
        _addHomeDicList = new ArrayList<>();
        _keepContentsCount = 0;
        _favoriteTagIDList = new ArrayList<>();

        _needsCreateBlankContents = true;
        _haveStatus = 2;

        _dateFormatter = metaCalc.createDateFormatter();
        _requestMutex = new ReentrantLock();
        _tagIDMutex = new ReentrantLock();
        _dateMutex = new ReentrantLock();
    }


    /**
     * Starts a cycle only when mShouldRequest allows it, no cycle is running and one is needed.
     * Under _requestMutex it cancels the old token and resets the per-cycle lists, then queues a
     * thread that fetches the favorite list. The dictionary is kept so unchanged entries can be
     * reused. Each cycle ends through refreshWhenUpdateEnd, which calls this again, so a request
     * made during a run starts right after it.
     */
    public void requestIfNeeds(){
        if(!mShouldRequest) {
            return;
        }
        // The flags are read without the lock and are then changed under it.
        if(!_runningRequest && _needsRequest){
            _requestMutex.lock();
            // Canceling first makes every callback of the previous cycle bail out at its next
            // isCancel check.
            if(_cancelCheck != null)
                _cancelCheck.cancel();

            CyCancelCheck cancelCheck = new CyCancelCheck();
            this._cancelCheck = cancelCheck;

            this._runningRequest = true;
            this._needsRequest = false;
            this._runningLoadedInfoRequest = false;

            _loadSetTime = System.nanoTime();
            // Fresh list objects are created instead of clearing the old ones, so code still
            // holding the previous cycle's lists keeps writing to those rather than to this
            // cycle's.
            this._productInfoRequestList = new ArrayList<>();
            this._infoLoadedList = new ArrayList<>();
            this._sortedHomeDicList.clear();
            this._addHomeDicList.clear();
            this._productInfoRequestCount = 0;
            this._isFinishedTagInfo = false;
            this._runningProductInfoRequest = false;
            _requestMutex.unlock();

            Runnable thread = new Runnable() {
                @Override
                public void run() {
                    if(cancelCheck.isCancel()){
                        return;
                    }

                    // Fetches the entries of a fixed tag identifier, with -1 as the second
                    // argument; each returned map describes one favorite tag.
                    ProductsManager.getInstance().getListWithTagId("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab", -1, new ProductsManager.QualifiedListCallback() {
                        @Override
                        public void onFinished(List<Map<String, Object>> favoriteListResult) {
                            _loadSetTime = System.nanoTime();
                            if(cancelCheck.isCancel()){
                                return;
                            }
                            // firstIds takes the first 100 visible tags for the first batch, and
                            // the rest go to secondIds. Example: 230 tags give 100 and 130.
                            ArrayList<String> firstIds = new ArrayList<>();
                            ArrayList<String> secondIds = new ArrayList<>();
                            HashMap<String, CyContentHomeDic> saveDic = new HashMap<>();

                            _requestMutex.lock();
                            // The check is repeated under the lock, so a cancel that happened
                            // while waiting for the lock is still seen.
                            if(cancelCheck.isCancel()){
                                _requestMutex.unlock();
                                return;
                            }
                            // A null result leaves _favoriteTagIDList as it was, while the
                            // dictionary below becomes empty.
                            if(favoriteListResult != null) {
                                int favoriteListCount = favoriteListResult.size();
                                _favoriteTagIDList.clear();

                                int requestCount = 0;
                                for (int i = 0; i < favoriteListCount; i++) {
                                    Map<String, Object> oneData = favoriteListResult.get(i);
                                    String tagID = CyObjects.castToString(oneData.get("id"));
                                    if (tagID == null) {
                                        //id不正
                                        continue;
                                    }
                                    // Hidden tags are left out of the favorite list, the kept
                                    // entries and the batches.
                                    if(CyQualifiedProduct.isHide(oneData)){
                                        continue;
                                    }
                                    _favoriteTagIDList.add(tagID);
                                    // Only entries of tags still in the list are copied into
                                    // saveDic, so entries of tags that are no longer favorites are
                                    // dropped.
                                    CyContentHomeDic oldData = _keepContentDictionary.get(tagID);
                                    if (oldData != null) {
                                        saveDic.put(tagID, oldData);
                                    }
                                    if (requestCount < 100) {
                                        firstIds.add(tagID);
                                        requestCount++;
                                    } else {
                                        secondIds.add(tagID);
                                    }
                                }
                            }
                            _keepContentDictionary = saveDic;
                            _keepContentsCount = _keepContentDictionary.size();
                            _requestMutex.unlock();

                            // With no tags to fetch (an empty or null result), the cycle ends at
                            // once: the status follows the now-empty dictionary, and the cycle is
                            // closed under the GL lock.
                            if(firstIds.isEmpty()){
                                setHomeDicInMutex(cancelCheck);

                                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                    if (cancelCheck.isCancel()) {
                                        return;
                                    }
                                    _runningRequest = false;
                                    refreshWhenUpdateEnd();
                                }
                                return;
                            }

                            // Loads the app data's saved tag IDs if needed, then takes a copy that
                            // this cycle updates as tags are checked.
                            _appData.loadMagazineDBLoadedIDsIFNeeds();

                            _tagIDMutex.lock();
                            if(cancelCheck.isCancel()){
                                _tagIDMutex.unlock();
                                return;
                            }
                            // The copy was just taken, so any pending refresh flag is cleared
                            // here.
                            _isRequestTagDBWhenCreate = false;
                            ArrayList<String> loadedIDs = _appData.copyMagazineDBLoadedIDsNotNull();
                            _tagDBLoadedIDs = loadedIDs;
                            _tagIDMutex.unlock();

                            requestTagInfo(firstIds, secondIds, loadedIDs, cancelCheck);
                        }
                    });
                }
            };

            CyThreadManager.getInstance().addThreadSimple(thread);
        }
    }
    /**
     * Requests tag info for every ID in nextList, each answer arriving in its own callback. A
     * CyLoadCount sized to nextList counts the answers, and the callback whose answer finishes the
     * count calls finishRequestTagInfo with lastList, which schedules the next batch. Callers
     * always pass a non-empty nextList.
     */
    private void requestTagInfo(final ArrayList<String> nextList, final ArrayList<String> lastList, final ArrayList<String> loadedIDs, final CyCancelCheck cancelCheck){
        this._loadSetTime = System.nanoTime();
        ProductsManager metaDB = ProductsManager.getInstance();

        int tagCount = nextList.size();
        CyLoadCount loadCount = new CyLoadCount(tagCount);

        int listCount = nextList.size();
        for(int i = 0; i < listCount; i++){
            final String tagID = nextList.get(i);

            boolean updateCheck = false;

            this._tagIDMutex.lock();
            if(cancelCheck.isCancel()){
                _tagIDMutex.unlock();
                return;
            }

            // After refreshTagDB, the first tag of this batch clears the loaded IDs and is asked
            // with an update check. The tags after it are then missing from the emptied list and
            // are checked as well.
            if(_isRequestTagDBWhenCreate){
                loadedIDs.clear();
                _isRequestTagDBWhenCreate = false;
                updateCheck = true;
            }else{
                // Tags not yet recorded as loaded are requested with the update flag; tags already
                // recorded are requested without it.
                if(!loadedIDs.contains(tagID))
                    updateCheck = true;
            }
            _tagIDMutex.unlock();

            final boolean updateCheckFinal = updateCheck;
            metaDB.getTagInfoWithTagId(tagID, updateCheckFinal, new ProductsManager.TagInfoCallback() {
                @Override
                public void onFinished(Map<String, Object> tagInfoResult) {
                    _loadSetTime = System.nanoTime();

                    // Only update-checked tags are recorded as loaded. If a refresh arrived in the
                    // meantime, the list is cleared instead.
                    if(updateCheckFinal) {
                        _tagIDMutex.lock();

                        if(cancelCheck.isCancel()){
                            _tagIDMutex.unlock();
                            return ;
                        }

                        if(_isRequestTagDBWhenCreate){
                            loadedIDs.clear();
                            _isRequestTagDBWhenCreate = false;
                        }else
                            loadedIDs.add(tagID);
                        _tagIDMutex.unlock();
                    }else{
                        if(cancelCheck.isCancel())
                            return ;
                    }

                    Map<String, Object> latestData = null;
                    String contentID = null;
                    if(tagInfoResult != null){
                        // contentID comes from the "id" of the "latest" map. If the result, the
                        // map or the id is missing, contentID stays null.
                        latestData = CyObjects.castToMap(tagInfoResult.get("latest"));
                    }
                    if(latestData != null){
                        contentID = CyObjects.castToString(latestData.get("id"));
                    }

                    // A tag without latest content is removed from the dictionary and the favorite
                    // list, so it gets neither an entry nor a blank placeholder. Its answer still
                    // counts toward finishing the batch.
                    if(contentID == null){
                        _requestMutex.lock();
                        if(cancelCheck.isCancel()){
                            _requestMutex.unlock();
                            return ;
                        }
                        _keepContentDictionary.remove(tagID);
                        _keepContentsCount = _keepContentDictionary.size();
                        _favoriteTagIDList.remove(tagID);
                        boolean isFinish = loadCount.addLoadCount();

                        if(isFinish){
                            _requestMutex.unlock();
                            finishRequestTagInfo(lastList, loadedIDs, cancelCheck);
                        }else
                            _requestMutex.unlock();
                        return ;
                    }

                    _requestMutex.lock();
                    if(cancelCheck.isCancel()){
                        _requestMutex.unlock();
                        return ;
                    }
                    // Any tag that has latest content marks the status as having favorites.
                    setIsHaveWithEvent(true, cancelCheck);
                    CyContentHomeDic oldData = _keepContentDictionary.get(tagID);
                    _requestMutex.unlock();

                    // "000" is passed to castToString as the fallback for the segment number.
                    String latestSegmentNo = CyObjects.castToString(latestData.get("segment_no"), "000");

                    // differCheck decides whether the stored entry is stale. It is true when there
                    // is no stored entry, when the content ID is missing or different, or when the
                    // segment number differs. Example: stored id "a" with segment "001" against
                    // latest "a" with "002" gives true.
                    boolean differCheck = false;
                    if(oldData != null) {
                        String loadedID = CyObjects.castToString(oldData.getContent().get("id"));
                        if (loadedID == null) {
                            differCheck = true;
                        } else if (!contentID.equals(loadedID)) {
                            differCheck = true;
                        }

                        if(!differCheck) {
                            String loadedSegmentNo = oldData.getSegmentNo();
                            if (loadedSegmentNo == null) {
                                if (latestSegmentNo != null)
                                    differCheck = true;
                            } else {
                                if (latestSegmentNo == null) {
                                    differCheck = true;
                                } else if (!loadedSegmentNo.equals(latestSegmentNo)) {
                                    differCheck = true;
                                }
                            }
                        }
                    }else
                        differCheck = true;

                    CyContentHomeDic addData;
                    boolean needsInfoRequest;
                    // A stale entry is replaced by a new one. Any previous entry is removed from
                    // the recorded order, and the new one is queued in _addHomeDicList, so the
                    // next createContentsInLock places it after the kept entries.
                    if(differCheck){
                        addData = new CyContentHomeDic(latestData, tagID);

                        _requestMutex.lock();
                        if(cancelCheck.isCancel()){
                            _requestMutex.unlock();
                            return ;
                        }
                        // The dictionary is looked up again under the lock, because it may have
                        // changed since oldData was read.
                        if(_keepContentDictionary.get(tagID) != null){
                            if(oldData != null)
                                _sortedHomeDicList.remove(oldData);
                            _keepContentDictionary.remove(tagID);
                        }
                        _keepContentDictionary.put(tagID, addData);
                        _keepContentsCount = _keepContentDictionary.size();
                        CyViewPresenter presenter = _presenter;
                        if(presenter != null){
                            presenter.setNeedsUpdateFrame();
                        }
                        _addHomeDicList.add(addData);
                        needsInfoRequest = true;
                    }else {
                        _requestMutex.lock();
                        if(cancelCheck.isCancel()){
                            _requestMutex.unlock();
                            return ;
                        }
                        addData = oldData;
                        // An unchanged entry whose info is already set goes to _infoLoadedList.
                        // Otherwise it is queued for product info like a new entry.
                        if(oldData.isSetExStatus()){
                            _infoLoadedList.add(oldData);
                            needsInfoRequest = false;
                        }else{
                            needsInfoRequest = true;
                        }
                    }
                    if(needsInfoRequest){
                        _productInfoRequestList.add(addData);
                        _productInfoRequestCount = _productInfoRequestList.size();
                    }

                    // Counting and the finish decision happen under _requestMutex, but
                    // finishRequestTagInfo runs only after the lock is released.
                    boolean isFinish = loadCount.addLoadCount();
                    if(isFinish){
                        _requestMutex.unlock();
                        finishRequestTagInfo(lastList, loadedIDs, cancelCheck);
                    }else{
                        _requestMutex.unlock();
                    }
                }
            });
        }
    }
    /**
     * Clearing both order lists makes the next createContentsInLock sort all entries again. The
     * event and the frame request then tell the presenter to rebuild, unless onFinal has dropped
     * it.
     */
    private void eventForSceneRequestInLock(){
        _requestMutex.lock();
        this._sortedHomeDicList.clear();
        this._addHomeDicList.clear();
        _requestMutex.unlock();

        CyViewPresenter presenter = _presenter;
        if(presenter != null) {
            presenter.event(CyUIConfig.CyEventHomeFavoriteMagazineUpdate, null);
            presenter.setNeedsUpdateFrame();
        }
    }
    /**
     * Marks tag fetching as done. It stops blank padding, sets the status from whether any entry
     * remains, and sets _isFinishedTagInfo so checkWhenEveryFrame may send product info batches of
     * 100.
     */
    private void setHomeDicInMutex(final CyCancelCheck cancelCheck){
        _requestMutex.lock();
        if(cancelCheck.isCancel()){
            _requestMutex.unlock();
            return;
        }
        _needsCreateBlankContents = false;
        setIsHaveWithEvent(_keepContentDictionary.size() != 0, cancelCheck);
        _isFinishedTagInfo = true;
        _loadSetTime = System.nanoTime();
        _requestMutex.unlock();
    }

    /**
     * Called with the IDs still left after a batch. With none left, it ends tag fetching and saves
     * the loaded IDs to app data unless a refresh came in between. It ends the cycle directly if
     * no product info is queued or running; otherwise requestNotLoadedProductInfoRequest ends it.
     * With IDs left, it schedules the next batch of up to 100 on another thread.
     */
    private void finishRequestTagInfo(final ArrayList<String> nextList, final ArrayList<String> loadedIDs, final CyCancelCheck cancelCheck){
        if(cancelCheck.isCancel()){
            return;
        }

        int nextCount = nextList.size();
        if(nextCount <= 0){
            //すべて終了
            setHomeDicInMutex(cancelCheck);

            _requestMutex.lock();
            int infoRequestCount = this._productInfoRequestList.size();
            _requestMutex.unlock();

            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                if (cancelCheck.isCancel()) {
                    return;
                }

                //IDロードは不要
                this._tagDBLoadedIDs = null;

                this._tagIDMutex.lock();
                if(cancelCheck.isCancel()){
                    _tagIDMutex.unlock();
                    return;
                }
                //途中でメソッドフラグが変わったことは考慮しない、抜けた時点で特に処理はない
                if(_isRequestTagDBWhenCreate){
                    _isRequestTagDBWhenCreate = false;
                    _tagIDMutex.unlock();
                }else {
                    _tagIDMutex.unlock();
                    this._appData.updateMagazineDBLoadedIDsWhenMain(loadedIDs);
                }

                // When nothing awaits product info, the scene event comes from
                // finishNotLoadInfoRequest instead.
                if(infoRequestCount != 0){
                    //シーン更新
                    eventForSceneRequestInLock();
                }
            }

            _requestMutex.lock();
            if(cancelCheck.isCancel()){
                _requestMutex.unlock();
                return;
            }

            // If a batch is still running or entries are queued,
            // requestNotLoadedProductInfoRequest ends the cycle when the last answer of its batch
            // arrives.
            if(!_runningProductInfoRequest && infoRequestCount == 0){
                _requestMutex.unlock();
                finishNotLoadInfoRequest(cancelCheck);
            }else{
                _requestMutex.unlock();
            }

            return ;
        }

        // Example: 150 remaining IDs are split into 100 for now and 50 for the batch after. 80
        // remaining IDs go in one batch with an empty remainder.
        if(nextCount > 100){
            ArrayList<String> secondList = new ArrayList<>();
            ArrayList<String> newLastList = new ArrayList<>();

            int counter = 0;
            for(int i = 0; i < nextCount; i++){
                String id = nextList.get(i);

                if(counter < 100){
                    secondList.add(id);
                    counter++;
                }else
                    newLastList.add(id);
            }

            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    requestTagInfo(secondList, newLastList, loadedIDs, cancelCheck);
                }
            });
        }else {
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> newLastList = new ArrayList<>();
                    requestTagInfo(nextList, newLastList, loadedIDs, cancelCheck);
                }
            });
        }
    }
    /**
     * Handles one product info batch taken by checkWhenEveryFrame. Entries whose info is already
     * set just move to the cycle's loaded list; the others get their name and sale start date from
     * getProductInfo. When the last answer is counted, it clears _runningProductInfoRequest. If
     * tag fetching is finished and nothing is queued, it ends the cycle through
     * finishNotLoadInfoRequest; otherwise the next frame check sends the next batch.
     */
    public void requestNotLoadedProductInfoRequest(final ArrayList<CyContentHomeDic> requestList, final CyCancelCheck cancelCheck){
        this._loadSetTime = System.nanoTime();

        if(cancelCheck.isCancel()){
            return;
        }

        final int requestCount = requestList.size();

        // An empty batch has no callbacks, so the running flag and the finish check are handled
        // here.
        if(requestCount == 0){
            _requestMutex.lock();
            if(cancelCheck.isCancel()){
                _requestMutex.unlock();
                return;
            }
            _runningProductInfoRequest = false;
            if(_isFinishedTagInfo && this._productInfoRequestList.size() == 0){
                _requestMutex.unlock();
                finishNotLoadInfoRequest(cancelCheck);
                return;
            }
            _requestMutex.unlock();
        }

        // The cycle's loaded list is captured once, so entries go to the list of the cycle that
        // sent this batch.
        final ArrayList<CyContentHomeDic> infoLoadedList = _infoLoadedList;
        final CyLoadCount loadCount = new CyLoadCount(requestCount);
        ProductsManager metaDB = ProductsManager.getInstance();

        for(int i = 0; i < requestCount; i++){
            final CyContentHomeDic infoData = requestList.get(i);

            if(infoData.isSetExStatus()){
                _requestMutex.lock();
                if(cancelCheck.isCancel()){
                    _requestMutex.unlock();
                    return ;
                }
                infoLoadedList.add(infoData);
                boolean isFinish = loadCount.addLoadCount();
                if(isFinish){
                    if(cancelCheck.isCancel()){
                        _requestMutex.unlock();
                        return;
                    }
                    _runningProductInfoRequest = false;
                    if(_isFinishedTagInfo && _productInfoRequestList.size() == 0){
                        _requestMutex.unlock();
                        finishNotLoadInfoRequest(cancelCheck);
                        return;
                    }
                }
                _requestMutex.unlock();
            }else {
                metaDB.getProductInfo(infoData.getContentIDNotNull(), infoData.getSegmentNo(), new ProductsManager.ProductCallback() {
                    @Override
                    public void onFinished(ProductInfo.ContentInfo contentInfo) {
                        _loadSetTime = System.nanoTime();
                        if(cancelCheck.isCancel()){
                            return;
                        }
                        // A null answer leaves the entry unchanged but still counts toward the
                        // batch.
                        if (contentInfo != null) {
                            _dateMutex.lock();
                            if(cancelCheck.isCancel()){
                                _dateMutex.unlock();
                                return;
                            }
                            infoData.setContentName(contentInfo.getContentName());
                            String saleStart = contentInfo.getSaleStartTime();
                            // Parsing uses _dateFormatter under _dateMutex, because
                            // refreshWhenSetTimeZone can replace the formatter.
                            CyInflexibleDateWithoutTimezone saleStartDate = _metaCalc.objectToDate(saleStart, _dateFormatter);
                            infoData.setSaleStartDate(saleStartDate, saleStart);
                            _dateMutex.unlock();
                        }

                        _requestMutex.lock();
                        boolean isFinish = loadCount.addLoadCount();
                        if(isFinish){
                            if(cancelCheck.isCancel()){
                                _requestMutex.unlock();
                                return;
                            }
                            _runningProductInfoRequest = false;
                            if(_isFinishedTagInfo && _productInfoRequestList.size() == 0){
                                _requestMutex.unlock();
                                finishNotLoadInfoRequest(cancelCheck);
                                return;
                            }
                        }
                        _requestMutex.unlock();
                    }
                });
            }
        }
    }

    /**
     * Ends a cycle once: the _runningRequest check under the lock lets only the first caller go
     * on. It clears the queue, then refreshes the scene and starts any pending cycle through
     * refreshWhenUpdateEnd. When refreshTagDB asked for a re-fetch and no new cycle is pending, it
     * also re-fetches info for entries that were already loaded.
     */
    private void finishNotLoadInfoRequest(final CyCancelCheck cancelCheck){

        _requestMutex.lock();
        // Read before the flags change. It is false whenever _needsRequest is set.
        boolean needLastRequest = _needsRerequestForLoadedInfo && !_needsRequest;

        if(cancelCheck.isCancel() || !_runningRequest){
            _requestMutex.unlock();
            return;
        }
        _runningRequest = false;
        _productInfoRequestList.clear();
        _requestMutex.unlock();

        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (cancelCheck.isCancel()) {
                return;
            }

            _canRefreshRequest = false;
            refreshWhenUpdateEnd();
        }

        if (needLastRequest) {
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    requestProductInfoForFix(_infoLoadedList, cancelCheck);
                }
            });
        }
    }

    /**
     * Callers hold CY_SYNCHRO_GL. After the scene event, requestIfNeeds starts the next cycle if
     * one was requested during this one and requests are allowed.
     */
    private void refreshWhenUpdateEnd(){
        //ロック取得済み
        _canRefreshRequest = false;
        //情報が変わっているので更新呼び出し
        eventForSceneRequestInLock();
        requestIfNeeds();
    }

    /**
     * Fetches product info again for the given entries, in batches of 100, and chains the
     * remainder on another thread when each batch finishes. _runningLoadedInfoRequest is set at
     * the start; both re-fetch flags are cleared when a batch completes or when the list is empty.
     * After the final batch the scene is refreshed.
     */
    private void requestProductInfoForFix(final ArrayList<CyContentHomeDic> requestList, final CyCancelCheck cancelCheck){
        if (cancelCheck == null)
            return;
        if(cancelCheck.isCancel() || requestList == null){
            return ;
        }

        _runningLoadedInfoRequest = true;
        final ArrayList<CyContentHomeDic> lastList = new ArrayList<>();
        final ArrayList<CyContentHomeDic> firstList = new ArrayList<>();
        int requestCount = requestList.size();
        int listCount = 0;
        for(int i = 0; i < requestCount; i++){
            CyContentHomeDic oneHomeData = requestList.get(i);

            // Example: 130 entries give a batch of 100 and a remainder of 30.
            if(listCount < 100) {
                firstList.add(oneHomeData);
            }else
                lastList.add(oneHomeData);
            listCount++;
        }

        if(listCount == 0){
            //リクエストするものがない
            _requestMutex.lock();
            if(cancelCheck.isCancel()){
                _requestMutex.unlock();
                return;
            }
            _needsRerequestForLoadedInfo = false;
            _runningLoadedInfoRequest = false;
            _requestMutex.unlock();
            return;
        }

        final int requestedCount = firstList.size();
        CyLoadCount loadCount = new CyLoadCount(requestedCount);

        ProductsManager metaDB = ProductsManager.getInstance();
        for(int i = 0; i < requestedCount; i++){
            final CyContentHomeDic oneHomeData = firstList.get(i);

            metaDB.getProductInfo(oneHomeData.getContentIDNotNull(), oneHomeData.getSegmentNo(), new ProductsManager.ProductCallback() {
                @Override
                public void onFinished(ProductInfo.ContentInfo contentInfo) {

                    if (contentInfo != null) {

                        _dateMutex.lock();
                        if(cancelCheck.isCancel()){
                            _dateMutex.unlock();
                            return;
                        }
                        oneHomeData.setContentName(contentInfo.getContentName());
                        String saleStart = contentInfo.getSaleStartTime();
                        CyInflexibleDateWithoutTimezone saleStartDate = _metaCalc.objectToDate(saleStart, _dateFormatter);
                        oneHomeData.setSaleStartDate(saleStartDate, saleStart);
                        _dateMutex.unlock();
                    }
                    if(cancelCheck.isCancel()){
                        return;
                    }

                    boolean isFinishRequest = false;

                    _requestMutex.lock();
                    if(loadCount.addLoadCount()){
                        isFinishRequest = true;
                        if(cancelCheck.isCancel()){
                            //キャンセルまで考慮すると何もカウント関係の処理をしない
                            _requestMutex.unlock();
                            return;
                        }
                        _needsRerequestForLoadedInfo = false;
                        _runningLoadedInfoRequest = false;

                        // _infoLoadedList holds the remainder while it is being fetched; it
                        // becomes a new empty list once the final batch ends.
                        _infoLoadedList = lastList;

                    }
                    _requestMutex.unlock();

                    if(isFinishRequest){
                        if(lastList.size() == 0){
                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                if (cancelCheck.isCancel())
                                    return;
                                //シーン更新
                                _infoLoadedList = new ArrayList<>();
                                eventForSceneRequestInLock();
                            }
                        }else{
                            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                                @Override
                                public void run() {
                                    requestProductInfoForFix(lastList, cancelCheck);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Only marks the need; the cycle starts on the next requestIfNeeds call.
     */
    public void setNeedsRequest(){
        _needsRequest = true;
    }
    /**
     * Builds content objects for the given tag, reusing an old content when its ex dictionary
     * equals the current entry. If an order was recorded, kept entries keep their positions and
     * new ones follow; otherwise all entries are sorted and that order is recorded. While blanks
     * are enabled, it pads with CyContentBlank placeholders up to the number of favorite tags.
     */
    public ArrayList<CyContent> createContentsInLock(CyTag tag, byte firstBookType, List<CyContent> inOldContents) {

        ArrayList<CyContent> contents = new ArrayList<>();

        if(_isRelease)
            return contents;

        _requestMutex.lock();

        int tagCount = this._favoriteTagIDList.size();

        // Old contents are indexed by content ID; contents without an ID cannot be reused.
        HashMap<String, CyContent> oldDic;
        if(inOldContents == null){
            oldDic = null;
        }else {
            oldDic = new HashMap<>();
            int oldContentCount = inOldContents.size();
            for(int i = 0; i < oldContentCount; i++){
                CyContent content = inOldContents.get(i);
                String contentID = content.getId();
                if(contentID != null){
                    oldDic.put(contentID, content);
                }
            }
        }

        if(_sortedHomeDicList.size() > 0){
            ArrayList<CyContentHomeDic> homeList = new ArrayList<>();

            int sortedCount = this._sortedHomeDicList.size();
            for(int i = 0; i < sortedCount; i++){
                CyContentHomeDic loadedDic = this._sortedHomeDicList.get(i);
                CyContentHomeDic sortedData = this._keepContentDictionary.get(loadedDic.getTagID());
                // Entries replaced or removed since the order was recorded are skipped, because
                // the dictionary no longer holds an equal entry for that tag.
                if(sortedData == null || !sortedData.equals(loadedDic))
                    continue;
                homeList.add(sortedData);
            }

            int addCount = this._addHomeDicList.size();
            for(int i = 0; i < addCount; i++) {
                CyContentHomeDic loadedDic = this._addHomeDicList.get(i);
                CyContentHomeDic sortedData = this._keepContentDictionary.get(loadedDic.getTagID());
                if(sortedData == null || !sortedData.equals(loadedDic))
                    continue;
                homeList.add(sortedData);
                // Additions join the recorded order, so the next call keeps them in place.
                this._sortedHomeDicList.add(loadedDic);
            }

            this._addHomeDicList.clear();
            _requestMutex.unlock();

            int homeCount = homeList.size();
            for(int i = 0; i < homeCount; i++){
                CyContentHomeDic loadedDic = homeList.get(i);
                String contentID = loadedDic.getContentIDNotNull();
                CyContent oldContent = null;
                if(oldDic != null){
                    oldContent = oldDic.get(contentID);
                    if(oldContent != null){
                        Object exDictionary = oldContent.getExDictionary();
                        // An old content is reused only while it still belongs to this exact
                        // entry; otherwise a new CyContentHomeEx is made with firstBookType.
                        if(exDictionary == null || !loadedDic.equals(exDictionary)){
                            oldContent = null;
                        }
                    }
                }

                CyContent addContents;
                if(oldContent == null){
                    addContents = new CyContentHomeEx(loadedDic, tag);
                    addContents.setBookType(firstBookType);
                }else
                    addContents = oldContent;

                contents.add(addContents);
            }

        }else{
            ArrayList<CyContentHomeDic> homeList = new ArrayList<>();
            // Additions are cleared because the full sort below covers every entry.
            this._addHomeDicList.clear();

            for(String tagID: _keepContentDictionary.keySet()){
                homeList.add(_keepContentDictionary.get(tagID));
            }
            _requestMutex.unlock();

            ArrayList<CyContentSortDic> dicList = new ArrayList<>();
            int homeCount = homeList.size();
            for(int i = 0; i < homeCount; i++){
                CyContentHomeDic loadedDic = homeList.get(i);

                String contentID = loadedDic.getContentIDNotNull();
                CyContent oldContent = null;
                if(oldDic != null){
                    oldContent = oldDic.get(contentID);
                    if(oldContent != null){
                        Object exDictionary = oldContent.getExDictionary();
                        if(exDictionary == null || !loadedDic.equals(exDictionary)){
                            oldContent = null;
                        }
                    }
                }

                CyContent addContents;
                if(oldContent == null){
                    addContents = new CyContentHomeEx(loadedDic, tag);
                    addContents.setBookType(firstBookType);
                }else
                    addContents = oldContent;

                dicList.add(new CyContentSortDic(addContents, loadedDic.getSaleStartDate(), null, loadedDic.getContentName(), loadedDic.getContentIDNotNull()));
            }

            // Orders by sale start date through isLateDate1, with o2 asked about o1's date, and
            // breaks ties by content ID through isIDAcending.
            Collections.sort(dicList, new Comparator<CyContentSortDic>() {
                @Override
                public int compare(CyContentSortDic o1, CyContentSortDic o2) {
                    int intBuf = o2.isLateDate1(o1.getDate1());
                    if(intBuf != 0){
                        return intBuf;
                    }
                    return o1.isIDAcending(o2.getID());
                }
            });

            _requestMutex.lock();
            int dicCount = dicList.size();
            for(int i = 0; i < dicCount; i++){
                CyContent addContents = dicList.get(i).getContent();
                contents.add(addContents);
                // Recording the order makes the next call take the order-keeping branch until
                // eventForSceneRequestInLock clears it.
                this._sortedHomeDicList.add((CyContentHomeDic) addContents.getExDictionary());
            }
            _requestMutex.unlock();

        }
        if(_needsCreateBlankContents){
            int contentsCount = contents.size();
            // Example: 5 favorite tags with 2 contents built add 3 blanks, so placeholders stand
            // in for tags whose content has not arrived.
            if(contentsCount < tagCount && tagCount > 0){
                for(int i = contentsCount; i < tagCount; i++){
                    CyContentBlank blankContents = new CyContentBlank(tag);
                    contents.add(blankContents);
                }
            }
        }

        return contents;
    }

    /**
     * A snapshot of the dictionary's entries taken under the lock, for work done outside it.
     */
    private ArrayList<CyContentHomeDic> createHomeDicListSimpleInLock(){

        ArrayList<CyContentHomeDic> homeList = new ArrayList<>();

        _requestMutex.lock();
        for(String tagID: _keepContentDictionary.keySet()){
            homeList.add(_keepContentDictionary.get(tagID));
        }
        _requestMutex.unlock();

        return homeList;
    }


    /**
     * Sets the status to 0 or 1 and, only when it changes, schedules a scene event on another
     * thread inside CY_SYNCHRO_GL. A change to 1 turns blank padding back on. The callers in this
     * class call it while holding _requestMutex.
     */
    public void setIsHaveWithEvent(boolean isHave, final CyCancelCheck cancelCheck){
        if(cancelCheck.isCancel()){
            return ;
        }

        byte newStatus;
        if(isHave)
            newStatus = 1;
        else
            newStatus = 0;

        if(_haveStatus != newStatus){
            _haveStatus = newStatus;

            if(isHave){
                _needsCreateBlankContents = true;
            }

            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                        if (cancelCheck.isCancel())
                            return;
                        //シーン更新
                        eventForSceneRequestInLock();
                    }
                }
            });
        }
    }

    /**
     * Refreshes the app's tag data, then marks that the loaded IDs must be discarded and loaded
     * info fetched again. During a run it refreshes the scene and allows the idle-run timeout. The
     * new request waits until the current cycle ends or times out, because requestIfNeeds starts
     * nothing while a cycle runs.
     */
    public void refreshTagDB(boolean isNeedSaveMagazineDB){
        this._appData.refreshMagazineDB(isNeedSaveMagazineDB);

        this._tagIDMutex.lock();
        _isRequestTagDBWhenCreate = true;
        this._tagIDMutex.unlock();
        _needsRerequestForLoadedInfo = true;
        if(_runningRequest) {
            eventForSceneRequestInLock();
            _canRefreshRequest = true;
        }
        setNeedsRequest();
        requestIfNeeds();
    }

    /**
     * Polled every frame. First, when no product info batch runs and entries are queued, and
     * either tag fetching is done or more than 60 are waiting, it moves up to 100 entries (40
     * while tags are still being fetched) into a batch and keeps the rest queued. Example: 75
     * queued during fetching sends 40 and leaves 35. Second, when allowed, it abandons a cycle
     * idle for _waitRefreshBorder and starts a new one.
     */
    public void checkWhenEveryFrame(){

        if(!_runningProductInfoRequest && _productInfoRequestCount > 0 && _cancelCheck != null &&
                (_isFinishedTagInfo || _productInfoRequestCount > 60)){
            _loadSetTime = System.nanoTime();

            _requestMutex.lock();
            this._runningProductInfoRequest = true;

            ArrayList<CyContentHomeDic> connectArray = this._productInfoRequestList;
            // The batch carries the current token, so it is dropped if a new cycle starts.
            final CyCancelCheck cancelCheck = this._cancelCheck;
            this._productInfoRequestList = new ArrayList<>();

            final ArrayList<CyContentHomeDic> requestList = new ArrayList<>();
            int connectCount = connectArray.size();
            int maxRequestCount;
            if(_isFinishedTagInfo)
                maxRequestCount = 100;
            else
                maxRequestCount = 40;
            int requestCount = 0;
            for(int i = 0; i < connectCount; i++) {
                CyContentHomeDic nextHomeDic = connectArray.get(i);

                if (requestCount < maxRequestCount)
                    requestList.add(nextHomeDic);
                else
                    _productInfoRequestList.add(nextHomeDic);
                requestCount++;
            }
            _productInfoRequestCount = _productInfoRequestList.size();

            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    requestNotLoadedProductInfoRequest(requestList, cancelCheck);
                }
            });

            _requestMutex.unlock();
        }

        if(_canRefreshRequest && mShouldRequest){
            if(_runningRequest){
                long loadNano = System.nanoTime();
                // _loadSetTime is refreshed by every callback, so only a run with no recent
                // activity is abandoned.
                if(loadNano - _loadSetTime >= _waitRefreshBorder){
                    //前すぎるリクエストはキャンセル
                    _requestMutex.lock();
                    _canRefreshRequest = false;
                    if(_runningRequest) {
                        _runningRequest = false;
                        // Clearing _runningRequest and setting _needsRequest lets requestIfNeeds
                        // cancel the old token and start over.
                        this._needsRequest = true;
                        _requestMutex.unlock();

                        requestIfNeeds();

                    }else {
                        _requestMutex.unlock();
                    }
                }
            }else{
                // No cycle is running, so the permission to abandon one lapses.
                _canRefreshRequest = false;
            }
        }

    }
    public boolean isHave(){
        return _haveStatus == 1;
    }

    public int getContentsCount(){
        return  _keepContentsCount;
    }
    /**
     * False only while no result has yet set the status.
     */
    public boolean canCreateScene(){
        return this._haveStatus != 2;
    }

    /**
     * Opens or closes the request gate. When opened, it tries to start a cycle. If a cycle is
     * running, it resets the recorded order and allows the idle timeout; otherwise a pending
     * re-fetch from refreshTagDB is started over all kept entries with the current token.
     */
    public void requestWithSetShould(boolean shouldRequest) {
        mShouldRequest = shouldRequest;

        if (!shouldRequest) {
            return;
        }

        requestIfNeeds();

        if (this._runningRequest) {
            _requestMutex.lock();
            if(this._runningRequest){
                this._sortedHomeDicList.clear();
                this._addHomeDicList.clear();
            }
            _requestMutex.unlock();

            if(this._runningRequest)
                _canRefreshRequest = true;
        } else if(_needsRerequestForLoadedInfo && !_runningLoadedInfoRequest){
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    ArrayList<CyContentHomeDic> homeArray = createHomeDicListSimpleInLock();
                    requestProductInfoForFix(homeArray, _cancelCheck);
                }
            });
        }
    }

    /**
     * Replaces the formatter, then on another thread re-parses each entry's stored sale start
     * string with it and refreshes the scene unless released. Entries without a stored string are
     * left as they are.
     */
    public void refreshWhenSetTimeZone(){
        ArrayList<CyContentHomeDic> homeArray = createHomeDicListSimpleInLock();
        _dateMutex.lock();
        _dateFormatter = _metaCalc.createDateFormatter();
        _dateMutex.unlock();

        if(homeArray != null){
            final int homeCount = homeArray.size();
            if(homeCount <= 0){
                return ;
            }

            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    if(_isRelease)
                        return;

                    _dateMutex.lock();
                    for(int i = 0; i < homeCount; i++){
                        CyContentHomeDic oneHomeData = homeArray.get(i);
                        String saleStart = oneHomeData.getSaleStartString();
                        if(saleStart != null){
                            CyInflexibleDateWithoutTimezone saleStartDate = _metaCalc.objectToDate(saleStart, _dateFormatter);
                            oneHomeData.setSaleStartDate(saleStartDate, saleStart);
                        }
                    }
                    _dateMutex.unlock();

                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                        if (_isRelease)
                            return;
                        eventForSceneRequestInLock();
                    }
                }
            });
        }
    }

    /**
     * Returns a copy of the running cycle's loaded IDs, or null when none are held, a refresh is
     * pending or the list is empty. The unlocked check is repeated under _tagIDMutex because the
     * fields can change in between.
     */
    public ArrayList<String> copyTagDBLoadedIDsNeedsSave(){
        if(_tagDBLoadedIDs == null || _isRequestTagDBWhenCreate){
            return null;
        }
        _tagIDMutex.lock();
        if(_tagDBLoadedIDs == null || _isRequestTagDBWhenCreate){
            _tagIDMutex.unlock();
            return null;
        }

        ArrayList<String> copyArray = new ArrayList<>();
        int countNum = _tagDBLoadedIDs.size();
        for(int i = 0; i < countNum; i++){
            copyArray.add(_tagDBLoadedIDs.get(i));
        }
        if(copyArray.size() <= 0){
            _tagIDMutex.unlock();
            return null;
        }
        _tagIDMutex.unlock();
        return copyArray;
    }

    /**
     * Marks the instance released and cancels the current cycle so its callbacks stop. Dropping
     * the presenter keeps eventForSceneRequestInLock from sending it further events.
     */
    public void onFinal(){
        this._isRelease = true;
        if(_cancelCheck != null)
            _cancelCheck.cancel();

        _presenter = null;

    }

}
