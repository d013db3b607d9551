/*
 * Holds which top-level scene is shown, plus per-scene saved state: selected tag ID, start panel
 * index and rate, and filter values for the three my-bookshelf scenes. Scene indices come in
 * blocks of five per app type; setSceneIndex keeps value % 5, adds appType * 5, and sends any
 * remainder-4 index to the last used my-book scene. The constructor picks the first scene: a
 * pending search parameter map wins, otherwise the tab saved in the top-view relation state is
 * mapped back to an index and checked against app type and purchase status. Simple-book mode swaps
 * the default bookshelf's filter and saved position with a separate slot through savePosition and
 * adaptationFromIsSimpleBuyed.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndex;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationState;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationStateRepository;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.core.identity.session.SessionManager;

public class CySceneIndexState
{
    private CySceneIndexValue _sceneIndex;
    private final String[] mSaveSelectedTagId;
    private byte _listLineType;
    private final int[] mSavePositionIndex;
    private final float[] mSavePositionRate;
    private final boolean _isEnablePurchase;
    private final byte _appType;
    /**
     * Cached from TopViewRelation.isSimpleBook(); refreshed only by the constructor and
     * updateSimpleBookState.
     */
    private boolean mIsSimpleBuyed;
    /**
     * My-book scene used when a remainder-4 index is requested; updated whenever a bookshelf scene
     * becomes current.
     */
    private int mIndexWhenMyBook;
    private byte _inMyBookDefault;
    private byte _inMyBookHistory;
    private byte _inMyBookFavorite;
    /**
     * Copy of the list-mode default filter, restored by adaptationFromIsSimpleBuyed when simple
     * mode is off.
     */
    private byte _inMyBookDefaultKeep;
    private boolean mNeedsBuyedScene;
    private Map<String, Object> mActionSearchStatusMap;

    public CySceneIndexState(final byte appType, boolean isBuyed, boolean isSubScene, CyTopViewRelationStateRepository state)
    {
        // Starting from NONE means the first setSceneIndex below always counts as a change.
        _sceneIndex = CySceneIndexValue.create(CySceneIndex.NONE.ordinal());
        this._appType = appType;
        _isEnablePurchase = SessionManager.getInstance().isEnablePurchaseFlow();
        mSaveSelectedTagId = new String[CyUIConfig.CY_SCENEINDEX_MAX];
        mSavePositionIndex = new int[CyUIConfig.CY_SCENEINDEX_MAX];
        mSavePositionRate = new float[CyUIConfig.CY_SCENEINDEX_MAX];
        _listLineType = 0;
        _inMyBookDefault = 0;
        for(int i=0; i<CyUIConfig.CY_SCENEINDEX_MAX; i++) {
            mSaveSelectedTagId[i] = null;
            mSavePositionIndex[i] = 0;
            mSavePositionRate[i] = 0.0f;
        }
        int moveIndex = 0;
        String changeTagId = null;
        // Comics return to the default bookshelf, or to history once bought; mNeedsBuyedScene is
        // the negation of isBuyed.
        if(_appType == CyUIConfig.CY_APPTYPE_COMIC) {
            mSavePositionIndex[5] = -1;
            mIndexWhenMyBook = CyUIConfig.CY_SCENE_MYBOOK_DEFAULT;
            _inMyBookHistory = 0;
            _inMyBookFavorite = 0;
            mNeedsBuyedScene = ! isBuyed;
            if (isBuyed) mIndexWhenMyBook = CyUIConfig.CY_SCENE_MYBOOK_HISTORY;
        } else {
            mSavePositionIndex[0] = -1;
            mNeedsBuyedScene = false;
            // Magazines start on magazine home with favorite as the my-book scene; both filters
            // default to 12, or to 10 when bought.
            moveIndex = CyUIConfig.CY_MAGAZINESCENE_HOME;
            mIndexWhenMyBook = CyUIConfig.CY_SCENE_MYBOOK_FAVORITE;
            _inMyBookHistory = 12;
            _inMyBookFavorite = 12;
            if (isBuyed) {
                _inMyBookHistory = 10;
                _inMyBookFavorite = 10;
            }
        }
        mIsSimpleBuyed = TopViewRelation.isSimpleBook();
        mActionSearchStatusMap = null;
        setActionSearchMap();
        if(mActionSearchStatusMap != null) {
            // A pending search map selects remainder 3 in the app type's block, e.g. appType 1
            // gives 1 * 5 + 3 = 8.
            moveIndex = _appType * 5 + 3;
        } else {
            CyTopViewRelationState topState = state.getState();
            String tabId = (topState == null) ? null : topState.getTabId();
            // An unknown or missing tab gives -1, which skips restoring and keeps the default
            // moveIndex.
            int fromTabId = (tabId != null) ? getIndexFromTabId(tabId) : -1;
            if(fromTabId >= 0) {
                if(topState.isBookshelf()) {
                    boolean isMoveCurrentMyBook = false;
                    // The default bookshelf tab is only kept, with its filter, when the bought
                    // scene is needed; otherwise it turns into the remembered my-book scene.
                    if (fromTabId == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT) {
                        if (mNeedsBuyedScene) isMoveCurrentMyBook = true;
                        else fromTabId = mIndexWhenMyBook;
                    }
                    else if (fromTabId % 5 == 4) {
                        // Any remainder-4 tab is also treated as a my-book target.
                        isMoveCurrentMyBook = true;
                    }
                    if (isMoveCurrentMyBook) {
                        mIndexWhenMyBook = fromTabId;
                        // A stored bookshelf ID is clamped into the range the target scene accepts
                        // before setInMyBook stores it.
                        if (topState.existsBookshelfId()) {
                            byte filterId = (byte) topState.getBookshelfId();
                            // Magazines always land on favorite; IDs outside 10..14 fall back to
                            // the favorite default, 11..13 also fall back when bought, and 14 when
                            // not bought but in a sub scene. Example: ID 12 with isBuyed becomes
                            // _inMyBookFavorite, which is 10.
                            if (_appType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
                                mIndexWhenMyBook = CyUIConfig.CY_SCENE_MYBOOK_FAVORITE;
                                fromTabId = CyUIConfig.CY_SCENE_MYBOOK_FAVORITE;
                                if (filterId < 10 || 14 < filterId) {
                                    filterId = _inMyBookFavorite;
                                } else if (isBuyed) {
                                    if (filterId == 11 ||
                                            filterId == 12 ||
                                            filterId == 13) {
                                        filterId = _inMyBookFavorite;
                                    }
                                } else if (isSubScene && filterId == 14) {
                                    filterId = _inMyBookFavorite;
                                }
                            }
                            else {
                                // Comics clamp per scene: default keeps 0..4 or falls to 0,
                                // history keeps 0..4 or falls to its default, favorite keeps 0..5
                                // or falls to its default.
                                switch (fromTabId) {
                                    case CyUIConfig.CY_SCENE_MYBOOK_DEFAULT:
                                        if (filterId < 0
                                                || 4 < filterId) {
                                            filterId = 0;
                                        }
                                        break;
                                    case CyUIConfig.CY_SCENE_MYBOOK_HISTORY:
                                        if (filterId < 0
                                                || 4 < filterId) {
                                            filterId = _inMyBookHistory;
                                        }
                                        break;
                                    case CyUIConfig.CY_SCENE_MYBOOK_FAVORITE:
                                        if (filterId < 0
                                                || 5 < filterId) {
                                            filterId = _inMyBookFavorite;
                                        }
                                        break;
                                }
                            }
                            setInMyBook(filterId, fromTabId, mIsSimpleBuyed);
                        }
                    }
                    moveIndex = fromTabId;
                }
                else {
                    // Tabs with remainder 4 or index 10 and above fall back to the default start
                    // scene and drop nothing else.
                    String tagId = topState.getTagId();
                    if (fromTabId % 5 == 4 ||
                            fromTabId >= 10) {
                        fromTabId = moveIndex;
                    }
                    // A tab is restored only when its block matches the app type (index 5 and
                    // above is magazine, below 5 comic); when bought, remainder-1 tabs are
                    // skipped. Example: tab 6 in the magazine app, not bought, gives moveIndex 6
                    // and keeps its tag ID.
                    boolean newAppType = fromTabId >= 5;
                    if (_appType == (newAppType ? CyUIConfig.CY_APPTYPE_MAGAZINE : CyUIConfig.CY_APPTYPE_COMIC)) {
                        if (!isBuyed || fromTabId % 5 != 1) {
                            changeTagId = tagId;
                            moveIndex = fromTabId;
                        }
                    }
                }
            }
        }
        setSceneIndex(moveIndex);
        // Stores the restored tag under the scene actually chosen; when nothing was restored this
        // writes null there.
        setSelectedID(changeTagId, _sceneIndex.getSceneIndexAsInt());
        // Filter 4 is reserved for simple mode: it is forced there, and cleared back to 0
        // otherwise, so a restored 4 does not leak into list mode.
        if(mIsSimpleBuyed) {
            _inMyBookDefault = 4;
            _inMyBookDefaultKeep = 0;
        } else {
            if(_inMyBookDefault == 4) {
                _inMyBookDefault = 0;
            }
            _inMyBookDefaultKeep = _inMyBookDefault;
        }
    }

    public void release()
    {
    }

    public CySceneIndexValue getCurrentSceneIndexValue()
    {
        return _sceneIndex;
    }

    public int getCurrentSceneIndex()
    {
        return _sceneIndex.getSceneIndexAsInt();
    }

    public byte getAppType()
    {
        return _appType;
    }

    public boolean isMyBookshelf()
    {
        return _sceneIndex.isMyBookshelf();
    }

    public byte getListLineType()
    {
        return _listLineType;
    }

    public byte getInMyBook(CySceneIndexValue sceneIndex)
    {
        return getInMyBook(sceneIndex.getSceneIndexAsInt());
    }

    /**
     * Returns -1 for any index that is not one of the three bookshelf scenes.
     */
    public byte getInMyBook(int sceneIndexAsInt)
    {
        if(sceneIndexAsInt == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT) return _inMyBookDefault;
        if(sceneIndexAsInt == CyUIConfig.CY_SCENE_MYBOOK_HISTORY) return _inMyBookHistory;
        if(sceneIndexAsInt == CyUIConfig.CY_SCENE_MYBOOK_FAVORITE) return _inMyBookFavorite;
        return -1;
    }

    /**
     * The index must be below CY_SCENEINDEX_MAX or the array access throws.
     */
    public String getSelectedID(int sceneIndex)
    {
        return mSaveSelectedTagId[sceneIndex];
    }

    /**
     * Only the magazine recommended scene gets its own label; every other index uses its tab ID.
     */
    public static String getAnalyticsTopLabel(int sceneIndex, final byte appType)
    {
        return sceneIndex == CyUIConfig.CY_MAGAZINESCENE_RECOMMENDED ? "10-04" : getTabIdFromIndex(sceneIndex, appType);
    }

    /**
     * Unknown indices give an empty string; with appType 1, history and favorite both give
     * "00-03".
     */
    public static String getTabIdFromIndex(int sceneIndex, final byte appType)
    {
        String tagId;
        switch(sceneIndex) {
            case CyUIConfig.CY_COMICSCENE_HOME:
                tagId = "20-00";
                break;
            case CyUIConfig.CY_COMICSCENE_RECOMMENDED:
                tagId = "20-01";
                break;
            case CyUIConfig.CY_COMICSCENE_RANKING:
                tagId = "20-02";
                break;
            case CyUIConfig.CY_COMICSCENE_SEARCH:
                tagId = "20-03";
                break;
            case CyUIConfig.CY_SCENE_MYBOOK_DEFAULT:
                tagId = "00-00";
                break;
            case CyUIConfig.CY_MAGAZINESCENE_HOME:
                tagId = "10-00";
                break;
            case CyUIConfig.CY_MAGAZINESCENE_RECOMMENDED:
                tagId = "10-01";
                break;
            case CyUIConfig.CY_MAGAZINESCENE_RANKING:
                tagId = "10-02";
                break;
            case CyUIConfig.CY_MAGAZINESCENE_SEARCH:
                tagId = "10-03";
                break;
            case CyUIConfig.CY_SCENE_MYBOOK_HISTORY:
                tagId = (appType == 1) ? "00-03" : "00-02";
                break;
            case CyUIConfig.CY_SCENE_MYBOOK_FAVORITE:
                tagId = (appType == 1) ? "00-03" : "00-01";
                break;
            default:
                tagId = "";
                break;
        }
        return tagId;
    }

    /**
     * The do-while(false) lets each match break past the remaining tests; "00-03" and "00-01" both
     * map to favorite, so history under appType 1 comes back as favorite.
     */
    private int getIndexFromTabId(String tabId)
    {
        int result = -1;
        do {
            if(tabId == null) break;
            if(tabId.equals("20-00")) {
                result = CyUIConfig.CY_COMICSCENE_HOME;
                break;
            }
            if(tabId.equals("20-01")) {
                result = CyUIConfig.CY_COMICSCENE_RECOMMENDED;
                break;
            }
            if(tabId.equals("20-02")) {
                result = CyUIConfig.CY_COMICSCENE_RANKING;
                break;
            }
            if(tabId.equals("20-03")) {
                result = CyUIConfig.CY_COMICSCENE_SEARCH;
                break;
            }
            if(tabId.equals("10-00")) {
                result = CyUIConfig.CY_MAGAZINESCENE_HOME;
                break;
            }
            if(tabId.equals("10-01")) {
                result = CyUIConfig.CY_MAGAZINESCENE_RECOMMENDED;
                break;
            }
            if(tabId.equals("10-02")) {
                result = CyUIConfig.CY_MAGAZINESCENE_RANKING;
                break;
            }
            if(tabId.equals("10-03")) {
                result = CyUIConfig.CY_MAGAZINESCENE_SEARCH;
                break;
            }
            if(tabId.equals("00-00")) {
                result = CyUIConfig.CY_SCENE_MYBOOK_DEFAULT;
                break;
            }
            if(tabId.equals("00-03")) {
                result = CyUIConfig.CY_SCENE_MYBOOK_FAVORITE;
                break;
            }
            if(tabId.equals("00-01")) {
                result = CyUIConfig.CY_SCENE_MYBOOK_FAVORITE;
                break;
            }
            if(tabId.equals("00-02")) {
                result = CyUIConfig.CY_SCENE_MYBOOK_HISTORY;
                break;
            }
        } while(false);
        return result;
    }

    public boolean isMyBookshelf(int sceneIndex)
    {
        return sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT || sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_FAVORITE ||
               sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_HISTORY;
    }

    public void setSelectedID(String tagId, int sceneIndex)
    {
        mSaveSelectedTagId[sceneIndex] = null;
        mSaveSelectedTagId[sceneIndex] = tagId;
    }

    /**
     * Returns whether the scene changed. Example with appType 1: value 2 becomes 2 % 5 + 5 = 7,
     * while value 9 (remainder 4) becomes mIndexWhenMyBook.
     */
    public boolean setSceneIndex(int value)
    {
        int moveTo = (value % 5 == 4) ?
                     mIndexWhenMyBook :  value % 5 + _appType * 5;
        return setSceneIndexNotFix(moveTo);
    }

    /**
     * Accepts only bookshelf scenes and returns true only when the stored one changes.
     */
    public boolean setIndexWhenMyBook(int value)
    {
        if(isMyBookshelf(value) && mIndexWhenMyBook != value) {
            mIndexWhenMyBook = value;
            return true;
        }
        return false;
    }

    /**
     * Rejects an unchanged index and any value that maps to NONE; entering a bookshelf scene
     * records it for later remainder-4 requests, and any scene other than search drops the pending
     * search map.
     */
    private boolean setSceneIndexNotFix(int value)
    {
        if(_sceneIndex != null && _sceneIndex.getSceneIndexAsInt() == value) return false;
        CySceneIndexValue data = CySceneIndexValue.create(value);
        if(data.getSceneIndex() == CySceneIndex.NONE || data.equals(_sceneIndex)) return false;
        _sceneIndex = data;
        if(_sceneIndex.isMyBookshelf()) {
            mIndexWhenMyBook = _sceneIndex.getSceneIndexAsInt();
        }
        if(! _sceneIndex.isSearch()) resetActionSearchStatusMap();
        return true;
    }

    /**
     * Returns true only when the value changed.
     */
    public boolean setListLineType(byte value)
    {
        if(_listLineType != value) {
            _listLineType = value;
            return true;
        }
        return false;
    }

    /**
     * In simple mode the default bookshelf filter is left alone, since it is held at 4 there.
     */
    public void setInMyBook(byte value, int sceneIndex, boolean isSimpleBuyed)
    {
        if(sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT) {
            if (!isSimpleBuyed) _inMyBookDefault = value;
        } else if(sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_HISTORY) {
            _inMyBookHistory = value;
        } else if(sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_FAVORITE) {
            _inMyBookFavorite = value;
        }
    }

    public int getStartPanelIndex(int sceneIndex)
    {
        return mSavePositionIndex[sceneIndex];
    }

    public float getPositionRate(int sceneIndex)
    {
        return mSavePositionRate[sceneIndex];
    }

    /**
     * The index must be below CY_SCENEINDEX_MAX; only the default bookshelf also mirrors into a
     * mode-specific slot.
     */
    public void savePosition(int index, int startPanelIndex, float startPanelRate)
    {
        mSavePositionIndex[index] = startPanelIndex;
        mSavePositionRate[index] = startPanelRate;
        if (index == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT) {
            // Keep separate positions for the simple-book and the normal bookshelf list
            if (_inMyBookDefault == 4) {
                mSavePositionIndex[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_SIMPLE] = startPanelIndex;
                mSavePositionRate[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_SIMPLE] = startPanelRate;
            } else {
                mSavePositionIndex[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_LIST] = startPanelIndex;
                mSavePositionRate[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_LIST] = startPanelRate;
                // Remembering the list-mode filter here lets adaptationFromIsSimpleBuyed restore
                // it after simple mode ends.
                _inMyBookDefaultKeep = _inMyBookDefault;
            }
        }
    }

    /**
     * Only refreshes the flag; adaptationFromIsSimpleBuyed must follow to swap the default
     * bookshelf's position and filter.
     */
    public void updateSimpleBookState() {mIsSimpleBuyed = TopViewRelation.isSimpleBook();}
    public boolean isSimpleBuyed() {return mIsSimpleBuyed;}
    /**
     * Copies the saved position of the mode now active into the default bookshelf slot, and sets
     * the filter to 4 or back to the kept list value.
     */
    public void adaptationFromIsSimpleBuyed()
    {
        if(isSimpleBuyed()) {
            mSavePositionIndex[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT] = mSavePositionIndex[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_SIMPLE];
            mSavePositionRate[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT] = mSavePositionRate[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_SIMPLE];
            _inMyBookDefault = 4;
        } else {
            mSavePositionIndex[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT] = mSavePositionIndex[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_LIST];
            mSavePositionRate[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT] = mSavePositionRate[CyUIConfig.CY_SCENE_MYBOOK_DEFAULT_LIST];
            _inMyBookDefault = _inMyBookDefaultKeep;
        }
    }
    /**
     * Fixed at construction from the purchase state passed in.
     */
    public boolean needsBuyedScene()
    {
        return mNeedsBuyedScene;
    }
    /**
     * Purchase availability is read once in the constructor, so later session changes are not seen
     * here.
     */
    public boolean needsCart()
    {
        return _isEnablePurchase && _appType == 0;
    }
    public Map<String, Object> getActionSearchStatusMap()
    {
        return mActionSearchStatusMap;
    }
    /**
     * A null map from TopViewRelation leaves the current map in place and returns false.
     */
    public boolean setActionSearchMap()
    {
        HashMap<String, Object> dic = TopViewRelation.getSearchParamMap();
        if(dic == null) {
            return false;
        }
        mActionSearchStatusMap = dic;
        return true;
    }

    public void resetActionSearchStatusMap()
    {
        mActionSearchStatusMap = null;
    }
};
