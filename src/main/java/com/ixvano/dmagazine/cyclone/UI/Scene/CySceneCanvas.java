/*
 * Drives one scene screen of the app as a drawable canvas, which can also be stacked on top of
 * another scene canvas as a "more list". Notifications and UI events mostly set deferred flags
 * (buy, read and thumbnail-icon refresh). checkWhenUpdateEnd later turns those flags into status
 * requests through the application interactor. Their callbacks then mark the view for redraw via
 * the view controller. Thumbnail text, creator tag info and per-item status requests are issued
 * lazily as thumbnails load, and bookshelf lists are fetched on a background thread with a retry
 * when the selected shelf changes. A chain of stacked canvases, linked through mStackedCanvas down
 * to the base canvas, shares the base's info-request object, and flags, notifications and icon
 * refreshes are pushed down that chain.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import android.graphics.Color;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawList;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyWebSetProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneColumnProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CyInfoRequestForBaseScene;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements.CySceneAnalyticsDefault;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasFunctionIconRequest;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasIdState;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasMetadataRequest;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.scene.implement.CySceneCanvasIdStateFixedValue;
import com.ixvano.dmagazine.cyclone.application.scene.implement.CySceneCanvasIdStateNull;
import com.ixvano.dmagazine.cyclone.application.scene.implement.CySceneCanvasMyBookIdStateImplement;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;
import com.ixvano.dmagazine.cyclone.data.CyCreatorInfo;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;
import com.ixvano.dmagazine.top.TopActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

/**
 * A non-null mStackedCanvas means this canvas is a more list layered over that canvas; the base
 * scene is the one whose mStackedCanvas is null. Subclasses supply the column node and override
 * the many default hooks at the end of the class.
 */
public class CySceneCanvas extends CyCanvas {
    protected final CyApplicationViewController				_appViewController;
    protected final CyApplicationViewInteractor				_appViewInteractor;
    /**
     * Stays null until a subclass builds its column; every use below checks for null first, so the
     * methods that read it do nothing or return null/false before then.
     */
    protected CySceneColumnProtocol							_columnNode;
    protected CySceneIndexValue								_sceneIndex;
    protected CyMetadataHolder								_metadataHolder;
    protected CySceneAnalyticsProtocol		 				_sceneAnalytics;
    protected CyDialog										_dialog;
    protected CySceneHeaderView								_sceneHeader;
    protected CySceneCanvasMetadataRequest 					mMetadataRequest;
    /**
     * Supplies the shelf id used by bookshelf requests and notification filtering; the
     * implementation is picked in the constructor from the scene kind and whether the canvas is
     * stacked.
     */
    protected CySceneCanvasIdState                          mIdState;
    /**
     * The canvas this one is stacked on, or null for the base scene; most recursive helpers walk
     * this link until they reach null.
     */
    protected CySceneCanvas									mStackedCanvas;
    /**
     * Owned by the base canvas and shared by reference with each stacked canvas, so all levels
     * feed the same info request.
     */
    protected CyInfoRequestForBaseScene                     mInfoRequestForBaseScene;
    protected CySceneCanvasFunctionIconRequest				mFunctionIconRequest;
    /**
     * Thumbnails whose status request is postponed until the end of the current update; duplicates
     * are filtered out when entries are added.
     */
    private List<CyThumbnail>								_afterRequestArray;
    /**
     * Deferred flags: updateComp, events and stacked canvases set them, and checkWhenUpdateEnd
     * clears them once it acts on them.
     */
    private boolean											_needsThmIconChange;
    private boolean											_needsBuyRequest;
    private boolean											_needsReadRequest;
    public CySceneCanvas(CyNodeContext context, CyApplicationViewController appViewController, final CyApplicationViewInteractor appViewInteractor, CyMetadataHolder holder, CySceneAnalyticsProtocol sceneAnalytics, CyDialog dialog, final CySceneHeaderView sceneHeader, CySceneCanvas stackedCanvas) {
        super(context);
        //基本構成
        _appViewController = appViewController;
		_appViewInteractor = appViewInteractor;
        _columnNode = null;
        _metadataHolder = holder;
        _dialog = dialog;
        mStackedCanvas = stackedCanvas;
        // Must be assigned before createAnalytics runs, because the default analytics object is
        // built from the scene index.
        _sceneIndex = holder.getSceneIndexValue();
        if(sceneAnalytics == null) {
            createAnalytics();
        } else {
            _sceneAnalytics = sceneAnalytics;
        }

        _sceneHeader = sceneHeader;
        mMetadataRequest = new CySceneCanvasMetadataRequest(appViewInteractor, this, holder);
        // A base canvas creates its own id state and info request. A stacked canvas freezes the
        // shelf id it was opened with, taken from the holder, and reuses the base's info request,
        // so a more list does not start a second one.
        if(stackedCanvas == null) {
            if (_sceneIndex.isMyBookshelf()) {
                mIdState = new CySceneCanvasMyBookIdStateImplement(appViewInteractor, this);
            } else {
                mIdState = new CySceneCanvasIdStateNull();
            }
            mInfoRequestForBaseScene = new CyInfoRequestForBaseScene(appViewController, appViewInteractor, this);
        } else {
            if(_sceneIndex.isMyBookshelf()) {
                mIdState = new CySceneCanvasIdStateFixedValue(holder.getInMyBook());
            } else {
                mIdState = new CySceneCanvasIdStateNull();
            }
            mInfoRequestForBaseScene = stackedCanvas.getInfoRequestForBaseScene();
        }
        mFunctionIconRequest = new CySceneCanvasFunctionIconRequest(appViewController, appViewInteractor, mContext, this);
        _afterRequestArray = new ArrayList<>();
        
        _needsThmIconChange = false;
        _needsBuyRequest = false;
        _needsReadRequest = false;
        
        //背景色とそのシステムUI
        if(!isMoreList()) {
            final CySceneCanvas _this = this;
            CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                @Override
                public void run() {
                    if (_this.isRelease()) {
                        return;
                    }
                    TopActivity activity = _appViewController.getTopActivity();
                    if(activity != null) {
                        activity.getFrameLayout()._backgroundBaseView.setBackgroundColor(_this.getAppBackGroundColor());
                    }
                }
            });
        }
        // Stacked lists other than search results stop screen-view analytics, so opening a more
        // list does not count as a new screen.
        if(isMoreList() && !_sceneIndex.isSearch()) {
            _sceneAnalytics.disableSendScreen();
        }
    }
    /**
     * Subclasses override this to change the window background colour painted in the constructor;
     * the default is black.
     */
    protected int getAppBackGroundColor() {
        return Color.rgb(0,0,0);
    }
    protected void createAnalytics() {
    	_sceneAnalytics = new CySceneAnalyticsDefault(_appViewInteractor, _sceneIndex.getSceneIndexAsInt());
    }
    /**
     * Decides from the notification which deferred requests this canvas needs, without sending
     * anything itself; checkWhenUpdateEnd does the requests later. A notification reporting
     * ownership always marks a buy-status refresh.
     */
    public void updateComp(CyNotification notification) {
        CySceneIndexState state = _appViewInteractor._sceneIndexState;
        if(notification.isOwned()) {
            _needsBuyRequest = true;
        }
        // On bookshelf scenes, idType classifies the visible tab: 0 for all, 2 for magazines, 4
        // for articles, 100 for anything else. The owned shelf always stays at 0. For example,
        // with app type 1 and id 11 it becomes 4, and any other id becomes 2. With another app
        // type, a favourite shelf with id 0 or 3 stays at 0, and every other id there becomes 100.
        if(_sceneIndex.isMyBookshelf()) {
            int idType = 0;
            if(_sceneIndex.isMyBookshelfOwned() == false) {
                if(state.getAppType() == 1) {
                    if(mIdState.getId() == 11) {
                        idType = 4;
                    } else {
                        idType = 2;
                    }
                } else {
                    byte myBookId = mIdState.getId();
                    if(_sceneIndex.isMyBookshelfHistory()) {
                        if(myBookId == 0) {
                            idType = 0;
                        } else {
                            idType = 100;
                        }
                    } else {
                        if(_sceneIndex.isMyBookshelfFavorite()) {
                            if(myBookId != 0 &&
                                    myBookId != 3) {
                                idType = 100;
                            }
                        } else {
                            idType = 100;
                        }
                    }

                }
            }
            // Each branch asks for a read-status refresh only when the notification concerns what
            // that tab shows, then requests a frame update so checkWhenUpdateEnd runs soon.
            if(idType == 0) {
                //タブがnull（全部）の場合
                if(notification.isOwned() || notification.isHistoryBook()) {
                    _needsReadRequest = true;
                    _appViewController.setNeedsUpdateFrame();
                } else if(_sceneIndex.isMyBookshelfOwned() == false && notification.isVisiting())  {
                    _needsReadRequest = true;
                    _appViewController.setNeedsUpdateFrame();
                }
            } else if(idType == 2) {
                //タブがマガジンの場合
                if(notification.isHistoryMagazine()) {
                    _needsReadRequest = true;
                    _appViewController.setNeedsUpdateFrame();
                } else if(notification.isVisiting()) {
                    _needsReadRequest = true;
                    _appViewController.setNeedsUpdateFrame();
                }
            } else if(idType == 4) {
                if(notification.isHistoryArticle()) {
                    _needsReadRequest = true;
                    _appViewController.setNeedsUpdateFrame();
                }
            } else {
                if (notification.isOwned()
                        || notification.isHistoryArticle()
                        || notification.isHistoryMagazine()
                        || notification.isHistoryBook()
                        || notification.isVisiting()) {
                    _needsReadRequest = true;
                    _appViewController.setNeedsUpdateFrame();
                }
            }
            // Bookshelf scenes end here, so the metadata re-requests below only apply to the other
            // scenes.
            return;
        } else {
            if(state.getAppType() == 1) {
            	// When app type 1 reports hidden content, the list is fetched again by tab id;
            	// search scenes do this only in their stacked list.
            	if(notification.isHide()) {
            		if(_sceneIndex.isMyBookshelf()) {
            		} else if(_sceneIndex.isSearch()) {
            			if(isMoreList()) {
            				mMetadataRequest.requestWithTabId();
            			}
            		} else {
            			mMetadataRequest.requestWithTabId();
            		}
            	}
                // The magazine home reloads only its recommended-article tags when a
                // recommended-article notification arrives, then schedules a redraw.
                if(_sceneIndex.isMagazineHome() && notification.isRecommendArticle()) {
                    mMetadataRequest.setRequestHashList(CyCustomHomeHashedTagIdSpecification.getRecommendArticleTags());
                    mMetadataRequest.request();
                    _appViewController.setNeedsDraw();
                }
            }
        }
    }
    /**
     * Runs at the end of an update pass and turns the flags gathered since the last pass into
     * work. The steps are: postponed thumbnail status requests, the thumbnail icon refresh, the
     * top-right icon refresh, then the buy and read status requests.
     */
    public void checkWhenUpdateEnd() {
        // Postponed entries are sent with forceRequest false, so each one asks the server only
        // when its content has no status yet.
        if(_afterRequestArray.size() > 0) {
            int size = _afterRequestArray.size();
            for(int i = 0; i < size; i++) {
                requestContentStatus(_afterRequestArray.get(i), false);
            }
            _afterRequestArray.clear();
        }
        if(_needsThmIconChange) {
            // The flag is cleared even when no column exists yet, so a refresh requested before
            // the column is built is dropped.
            _needsThmIconChange = false;
            if(_columnNode != null) {
                _columnNode.changeThmIcon();
                _appViewController.setNeedsDraw();
            }
        }
        if(mFunctionIconRequest.needsUpdateDrawingWithReset()) {
            if(_columnNode != null) {
                _columnNode.changeRightUpIcon();
                _appViewController.setNeedsDraw();
            }
        }
        // The buy refresh waits while a metadata request is running. The flag stays set in that
        // case, so a later pass retries. It is also passed to the canvas below, which then
        // refreshes itself too.
        if(_needsBuyRequest) {
            if (_sceneIndex.isMyBookshelfOwned() == false &&
            		mMetadataRequest.isRequestRunning(_appViewController) == false) {
                if(mStackedCanvas != null) {
                    mStackedCanvas.setBuyRequest();
                }
                _needsBuyRequest = false;
                // Status type 11 is used for buy status here and type 12 for read status below.
                // Each callback checks isRelease because the answer can arrive after the canvas is
                // gone.
                final List<CyThumbnail> thumbnailList = getContentStatusList((byte) 11);
                if (thumbnailList != null) {
                    ArrayList<CyContent> contents = new ArrayList<>();
                    int size = thumbnailList.size();
                    for (int i = 0; i < size; i++) {
                        CyThumbnail thumbnail = thumbnailList.get(i);
                        contents.add(thumbnail.getContent());
                    }
                    _appViewInteractor.requestStatus(contents, (byte) 11, new Runnable() {
                        @Override
                        public void run() {
                            if (isRelease()) {
                                return;
                            }
                            changeIsBuy(thumbnailList);
                        }
                    });
                }
            }
        }
        // Same waiting rule as the buy refresh. Here the active contents are re-queried and only
        // the thumbnail icons are redrawn afterwards.
        if(_needsReadRequest) {
            if ( _sceneIndex.isMyBookshelfOwned() == false &&
            		mMetadataRequest.isRequestRunning(_appViewController) == false) {
                if(mStackedCanvas != null) {
                    mStackedCanvas.setReadRequest();
                }
                _needsReadRequest = false;
                final ArrayList<CyContent> activeContentList = getActiveList();
                if (activeContentList != null) {
                    _appViewInteractor.requestStatus(activeContentList, (byte) 12, new Runnable() {
                        @Override
                        public void run() {
                            if (isRelease()) {
                                return;
                            }
                            changeThmIcon();
                        }
                    });
                }
            }
        }
        // Passes this canvas to any function-icon requests that were queued while the canvas was
        // busy.
        mFunctionIconRequest.runningRequestFromBooking(this);
        if(_appViewController.isContentMenuOpenFinish() == false) {
            if(_columnNode != null) {
                _columnNode.checkWhenItemMenuUpdateEnd();
            }
        }
    }
    /**
     * Maps the buy status of each normal book (book type 0) to its function icon: bought (1) gives
     * 4, not bought (0) gives 1, and any other status gives 0. Other book types are left
     * unchanged.
     */
    private void changeIsBuy(List<CyThumbnail> list) {
        _appViewController.setNeedsUpdateFrame();
        int size = list.size();
        for(int i = 0; i < size; i++) {
            CyThumbnail thumbnail = list.get(i);
            CyContent content = thumbnail.getContent();
            if (content.getBookType() == 0) {
                byte nextType = 0;
                byte isBuy = content.getBuyStatus();
                if (isBuy == 1) {
                    nextType = 4;
                } else if(isBuy == 0) {
                    nextType = 1;
                }
                mFunctionIconRequest.changeForThumbnail(thumbnail, nextType);
            }
        }
        // Cart-enabled lists also redraw their function icons, because the cart state depends on
        // the new buy status.
        if (needsCart()) {
            mFunctionIconRequest.setNeedsUpdateDrawing();
        }
    }
    @Override
    public void touch(CyTouch touch, CyCanvasViewPort viewport) {
        // Touches are dropped unless a scene is running or other view parts are open. Even then, a
        // header that locks the scene canvas blocks them.
        if(_appViewController.isSceneRunning() || isOtherViewParts() == true ) {
            //レイヤーをロックさせる
            if(_sceneHeader == null || _sceneHeader.isLockSceneCanvas() == false) {
                super.touch(touch, viewport);
            }
        }
    }

    @Override
    public void onRefreshScreen() {
        //サイズを変更させる
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        setViewPort(deviceInfo._left,
                deviceInfo._top,
                deviceInfo._safeWidth,
                deviceInfo._safeHeight);
        if(_sceneHeader != null) {
            if(isMoreList() == false) {
                // With app type 1, the header height has to be set before refreshScreenFromOther,
                // which lays the header out from that height.
                if (_appViewInteractor.getAppType() == 1) {
                    //先に呼ぶ
                    _sceneHeader.setHeight(mContext.mLayoutStatus.getHeaderHeight());
                }
            }
            _sceneHeader.refreshScreenFromOther();
        }
    }
    /**
     * Called when another canvas is pushed on top. Canvases that skip capture get a refresh event;
     * the others unload their column contents.
     */
    public void startStacked() {
        //コンテンツを消す
        if(isSkipCapture()) {
            //キャプチャをしない画面の遷移先
            event(CyUIConfig.CyEventCreatedRefreshWhenSkipCapture, null);
        } else {
            if(_columnNode != null) {
                _columnNode.unloadAll();
            }
        }
    }
    public void setTouchCancelIfNeeds() {
        //すぐにロックさせる
        _appViewController.setCanButtonTouch(!_appViewController.isOpening());
    }
    /**
     * Only sets the flag and asks for a redraw; checkWhenUpdateEnd then tells the column to redraw
     * the icons, so several calls in one frame cause one update.
     */
    public void changeThmIcon() {
        _needsThmIconChange = true;
        _appViewController.setNeedsDraw();
    }
    public void setNeedsRefreshSideIconForSimpleBuyed() {
        if(_columnNode != null) {
            // Only simple-bought lists refresh their side icons.
            if(isSimpleBuyed()) {
                _columnNode.setNeedsRefreshSideIcon();
                _appViewController.setNeedsDraw();
            }
        }
    }
    public CySceneIndexValue getSceneIndexValue() {
        return _sceneIndex;
    }
    public int getSceneIndex() {
        return _sceneIndex.getSceneIndexAsInt();
    }
    /**
     * Climbs the stack to the base canvas, so the one shared info request receives the sub request
     * of any stacked canvas.
     */
    public void subRequest(CySceneCanvas canvas) {
        if(mStackedCanvas != null) {
            mStackedCanvas.subRequest(canvas);
        } else {
            mInfoRequestForBaseScene.subRequest(canvas);
        }
    }
    //Header関連
    public float getHeaderHeight() {
        if(_sceneHeader == null) {
            return mContext.mLayoutStatus.getDefaultHeaderHeight();
        } else {
            return _sceneHeader.getHeight();
        }
    }
    /**
     * Currently returns the same value as getHeaderHeight; subclasses can override it to include
     * extra areas above the content.
     */
    public float getUpperAreaHeight() {
        if(_sceneHeader == null) {
            return mContext.mLayoutStatus.getDefaultHeaderHeight();
        } else {
            return _sceneHeader.getHeight();
        }
    }
    //base
    public boolean isMoreList() {
        return mStackedCanvas != null;
    }
    /**
     * Only a list column can report article mode; any other column, or no column, gives false.
     */
    public boolean isArticleFromListColumn() {
        if(_columnNode != null &&
                _columnNode instanceof CyListColumnNode) {
            CyListColumnNode listColumnNode = (CyListColumnNode)_columnNode;
            return listColumnNode.isArticle();
        }
        return false;
    }

    /**
     * Gets a thumbnail's text ready step by step and returns true when a text request was issued
     * or loading reached state 2. First it decides whether the text can be built now. Then it
     * fetches creator or tag info that is still missing. Finally it applies text that has already
     * loaded.
     */
    public boolean requestThumbnailText(CyThumbnail thumbnail, CyThumbnailLineStatus status, boolean wasPinched) {
        CyContent content = thumbnail.getContent();
        byte bookType = content.getBookType();
        boolean isEx = content.isEx();
        boolean isExSeries = content.isExSeries();
        boolean isExTag = false;
        boolean isReturn = false;
        // An ex item that is not a series and has book type 1, 3 or 5 takes its text from its tag;
        // for example, book type 3 gives isExTag true.
        if(isEx && isExSeries == false) {
            if(bookType == 3 ||
                    bookType == 1 ||
                    bookType == 5) {
                isExTag = true;
            }
        }
        CyCancelCheck thmCancel = thumbnail.getThmCancelCheck();
        boolean enableThmCreate = false;
        boolean findCreatorInfo = true;
        // Thumbnails that may skip the text checks can build their text at once.
        if(thumbnail.canRequestTextSkip()) {
            enableThmCreate = true;
        } else {
            List<CyCreatorInfo> list = content.getCreators();
            enableThmCreate = isAbleToCreateText(thumbnail, content, isEx, isExTag, list);
            // Ex books and ex series with text not yet loaded need creator names. Text creation
            // stays blocked until every creator tag has loaded its info or has a name.
            if (isEx && (bookType == 0 || isExSeries) && thumbnail.getTextLoad() == 0 ) {
                if (thmCancel != null) {
                    //CreatorのInfoを見に行く
                    requestTagInfoForCreatorsIfNeeds(thumbnail, content, list, thmCancel);
                    if (enableThmCreate) {
                        List<CyTagEx> creatorList = thumbnail.getCreatorsTagList();
                        int size = creatorList.size();
                        for (int i = 0; i < size; i++) {
                            CyTagEx tag = creatorList.get(i);
                            if (tag.isInfoLoadedOrGetName() == false) {
                                enableThmCreate = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // findCreatorInfo false means tag or product info must still be fetched below. On the
        // owned shelf, any text that cannot be built yet counts. Elsewhere this applies only to
        // book types other than 0 that are not home ex content.
        if (_sceneIndex.isMyBookshelfOwned()) {
            if (enableThmCreate == false) {
                findCreatorInfo = false;
            }
        } else {
            if (enableThmCreate == false && bookType != 0 && content.isHomeEx() == false) {
                findCreatorInfo = false;
            }
        }
        if (enableThmCreate) {
            if (thmCancel != null) {
                if (thumbnail.isCreateThmObject()) {
                    // When the thumbnail asks for new text after a pinch, the existing text is
                    // kept on screen as a placeholder only when it was already set and this call
                    // comes from a pinch.
                    if (thumbnail.getNeedsRequestTextForPinch()) {
                        boolean setedText = thumbnail.isSettedText();
                        boolean needsHolder = setedText && wasPinched == true;
                        thumbnail.requestText(status, needsHolder);
                        _appViewController.setNeedsDraw();
                        isReturn = true;
                    } else {
                        // Without a pinch, text is requested only once, while the text load state
                        // is still 0.
                        if (thumbnail.getTextLoad() == 0) {
                            thumbnail.requestText(status, false);
                            _appViewController.setNeedsDraw();
                            isReturn = true;
                        }
                    }
                } else {
                    //一応更新
                    _appViewController.setNeedsUpdateFrame();
                }
            }
        }
        if (findCreatorInfo == false) {
            if (thmCancel != null) {
                //Tag or Info
                if (isExTag) {
                    CyTagEx tag = (CyTagEx) content.getTag();
                    tag.setThmCancelCheck(thmCancel);
                    if (tag.isInfoRequest() == false) {
                        final CyApplicationViewController appViewController = _appViewController;
                        _appViewInteractor.tagInfoForTag(tag, new Runnable() {
                            public void run() {
                                appViewController.setNeedsDraw();
                            }
                        });
                    }
                } else {
                    CyContent volumeContent = content.getVolumeContent();
                    if (volumeContent.isInfoRequest() == false) {
                        _appViewInteractor.productInfoForContent(volumeContent);
                    }
                }
            }
        }
        // State 1 means the text has arrived and can be applied; if applying it moves the state to
        // 2, the method reports success.
        if(thumbnail.getTextLoad() == 1) {
            thumbnail.setText(status);
            if(thumbnail.isSettedText()) {
                _appViewController.setNeedsDraw();
            }
            if(thumbnail.getTextLoad() == 2) {
                isReturn = true;
            }
        }
        return isReturn;
    }
    /**
     * Returns false for book type 100 and for ex content whose needed info has not loaded. Home ex
     * content depends only on its own loaded flag, and non-ex content is always ready.
     */
    private boolean isAbleToCreateText(CyThumbnail thumbnail, CyContent content, boolean isEx, boolean isExTag, List<CyCreatorInfo> creators) {
        byte bookType = content.getBookType();
        if(bookType == 100) {
            return false;
        }
        if(content.isHomeEx()) {
            return content.isLoadedForTextCreate();
        }
        if(isEx == false) {
            return true;
        } else {
            // A series also needs either loaded info or a creator list, in addition to its tag.
            if(content.isExSeries()) {
                CyTagEx tag = (CyTagEx) content.getTag();
                if(tag.isInfoLoadedOrGetName() == false || (content.isLoadedInfo() == false && creators == null)) {
                    return false;
                }
            } else if(isExTag) {
                CyTagEx tag = (CyTagEx) content.getTag();
                if(tag.isInfoLoadedOrGetName() == false) {
                    return false;
                }
            }else {
                // A plain ex book without loaded info can still be drawn from its list data. That
                // requires an existing book with creators and a name, plus a positive file size
                // when the size is shown.
                if(content.isLoadedInfo() == false) {
                    if(content.isNewBook() || creators == null || content.getContentName() == null) {
                        return false;
                    }
                    if(thumbnail.needsCreateFileSizeText()) {
                        //サイズがわかるものでないとだめ
                        if(content.getFileSizeByte() <= 0) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    /**
     * Keeps the thumbnail's creator tags in step with the creator list and asks for info on any
     * tag that lacks it.
     */
    private void requestTagInfoForCreatorsIfNeeds(CyThumbnail thumbnail, CyContent content, List<CyCreatorInfo> creators, CyCancelCheck thmCancel) {
        // Without loaded info and without creators there is nothing to build yet.
        if(content.isLoadedInfo() == false && creators == null) {
            return;
        }
        // When the tag list has one tag per creator and every tag already has a request, nothing
        // more is needed. A size mismatch or an unrequested tag rebuilds the list.
        if(thumbnail.hasCreatorsTagList()) {
            List<CyTagEx> creatorTagList = thumbnail.getCreatorsTagList();
            int creatorSize = creators == null ? 0 : creators.size();
            int tagSize = creatorTagList.size();
            if(tagSize == creatorSize) {
                boolean flag = true;
                for(int i = 0; i < tagSize; i++) {
                    CyTagEx tagInfo = creatorTagList.get(i);
                    if(tagInfo.isInfoRequest() == false) {
                        flag = false;
                        break;
                    }
                }
                if(flag) {
                    //全てリクエストが済んでいる
                    return;
                }
            }
        }

        // The creator-tag dictionary is shared per scene index with other thumbnails, so it is
        // only read and filled while holding the interactor's lock.
        synchronized (_appViewInteractor.getSyncKeepCreatorStatus()) {
            //再度作り直し
            List<CyTagEx> creatorsTagList = thumbnail.getCreatorsTagList();
            creatorsTagList.clear();
            if(CyCollections.isNullOrEmpty(creators)) {
                return;
            }
            HashMap<String, CyTagEx> parentTagDic = _appViewInteractor.getKeepCreatorTagDictionary(_sceneIndex.getSceneIndexAsInt());
            int size = creators.size();
            for (int i = 0; i < size; i++) {
                CyCreatorInfo creatorInfo = creators.get(i);
                // Creators without an id are skipped, so the tag list may end up shorter than the
                // creator list.
                String creatorId = creatorInfo == null ? null :creatorInfo.getCreatorId();
                if (creatorId == null) {
                    continue;
                }
                // One tag object per creator id is reused across thumbnails; new tags start from
                // the blank entity and take the creator name when they have none.
                CyTagEx tag = parentTagDic.get(creatorId);
                if (tag == null) {
                    tag = new CyTagEx(_appViewInteractor.getBlankTagEntity(), (byte) 0, creatorId);
                    parentTagDic.put(creatorId, tag);
                }
                creatorsTagList.add(tag);
                if (tag.getName() == null) {
                    tag.setName(creatorInfo.getCreatorName());
                }
                if (tag.isInfoLoadedOrGetName() == false) {
                    tag.setThmCancelCheck(thmCancel);
                    if (tag.isInfoRequest() == false) {
                        final CyApplicationViewController appViewController = _appViewController;
                        _appViewInteractor.tagInfoForTag(tag, new Runnable() {
                            public void run() {
                                // The callback runs off the drawing thread, so it takes the GL
                                // lock before touching the controller and the column. It then asks
                                // the column to rebuild text from the new info.
                                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                    appViewController.setNeedsDraw();
                                    if (isRelease() == false) {
                                        if (_columnNode != null) {
                                            _columnNode.setUpdateFromProductInfo();
                                        }
                                    }

                                }
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Queues the thumbnail for checkWhenUpdateEnd instead of requesting at once; adding the same
     * thumbnail twice keeps one entry.
     */
    public void requestThumbnailLoaded(CyThumbnail thumbnail) {
        if(_afterRequestArray.contains(thumbnail) == false) {
            _afterRequestArray.add(thumbnail);
        }
    }
    /**
     * Sets the top-right icon type for a loaded thumbnail and then, if needed, asks for its
     * status. Unloaded thumbnails (state 0) and book type 100 are ignored.
     */
    public void requestContentStatus(final CyThumbnail panel, boolean forceRequest) {
        if(panel.getThumbnailLoad() == 0) {
            return;
        }
        CyContent content = panel.getContent();
        byte bookType = content.getBookType();
        if(bookType == 100) {
            return;
        }
        // On the owned shelf the icon is fixed locally. Series show 0 in simple-bought lists and 2
        // otherwise. New books show 0 and become unbought unless already bought; every other book
        // shows 4 and is marked bought.
        if(_sceneIndex.isMyBookshelfOwned()) {
            if(content.isExSeries()) {
                if(isSimpleBuyed()) {
                    content.setRightUpType((byte) 0);
                } else {
                    content.setRightUpType((byte) 2);
                }
            } else {
                if (content.isNewBook()) {
                    content.setRightUpType((byte) 0);
                    if(content.getBuyStatus() != 1) {
                        content.setBuyStatusFromFlag((byte)0);
                    }
                } else {
                    content.setRightUpType((byte) 4);
                    content.setBuyStatusFromFlag((byte) 1);
                }
            }
        } else {
            // Elsewhere a type is derived only while it is still 0. For example, book type 2 with
            // app type 0 gives 4 for magazine members and 1 otherwise. With app type 1 it gives 0
            // for non-members or free plans and 4 otherwise. Book type 4 stays 0.
            if (content.getRightUpType() == 0) {
                byte currentType = content.getRightUpType();
                byte newType = currentType;
                if (bookType == 1 ||
                        bookType == 3 ||
                        bookType == 5) {
                    newType = _appViewInteractor.getAppType() == 1 ?
                            (byte) 0
                            : (byte) 2;
                } else if (bookType == 2) {
                    if (_appViewInteractor.getAppType() == 1) {
                        if (_appViewInteractor.isMagazineMember() == false || _appViewInteractor.isFreePlan()) {
                            newType = 0;
                        } else {
                            newType = 4;
                        }
                    } else {
                        if (_appViewInteractor.isMagazineMember()) {
                            newType = 4;
                        } else {
                            newType = 1;
                        }
                    }
                } else if (bookType == 4) {
                    newType = 0;
                }
                content.setRightUpType(newType);
            }
        }
        //リクエストを発行していないなら「リクエストする」
        //リクエストするのは強制
        //リクエストしないなら要求したものがすでにある
        boolean needsRequest = false;
        // Forced calls rely only on the panel's own request flag. Normal calls also need the
        // content to have no status yet. needsContentStatusRequestWithReset sits second in that
        // check, so a normal call only consumes the panel's flag when the status is missing.
        if(forceRequest) {
            if(panel.needsContentStatusRequestWithReset()) {
                needsRequest = true;
            }
        } else {
            if(content.getContentStatus() == null && panel.needsContentStatusRequestWithReset()) {
                needsRequest = true;
            }
        }
        //一時的でFreeのみ回避
        if(content.isRecommend() && content.getIsFreeStatusForRecommend() == 48) {
            needsRequest = true;
        }
        if(needsRequest) {
            _appViewInteractor.requestStatusSingle(panel, panel.getThmCancelCheck(), new Runnable() {
                public void run() {
                    if (isRelease()) {
                        return;
                    }
                    // The thumbnail may have been unloaded while the request ran; finishing then
                    // would mark it for loading again, so the callback stops.
                    if(panel.getThumbnailLoad() == 0) {
                        //タイミングによってNoneなっていた場合は再度なってしまうので判定する
                        return;
                    }
                    finishRequestContentStatus(panel);
                }
            });
        } else {
            // With no full request needed, a normal call still refreshes the flag display: the
            // owned shelf asks only for the top-right state, and other scenes ask for a replacing
            // status.
            if (forceRequest == false) {
                //flagの表示だけ
                if(_sceneIndex.isMyBookshelfOwned()) {
                    _appViewInteractor.requestRightUpStateSingle(panel, new Runnable() {
                        public void run() {
                            if (isRelease()) {
                                return;
                            }
                            if(panel.getThumbnailLoad() == 0) {
                                //タイミングによってNoneなっていた場合は再度なってしまうので判定する
                                return;
                            }
                            finishRequestContentStatus(panel);
        
                        }
                    });
                } else {
                    _appViewInteractor.requestStatusForReplace(panel, panel.getThmCancelCheck(), new Runnable() {
                        public void run() {
                            if (isRelease()) {
                                return;
                            }
                            if(panel.getThumbnailLoad() == 0) {
                                //タイミングによってNoneなっていた場合は再度なってしまうので判定する
                                return;
                            }
                            finishRequestContentStatus(panel);
                        }
                    });
                }
            }
        }
    }
    /**
     * Announces the loaded status and marks both the thumbnail icons and the function icons for
     * redraw.
     */
    private void finishRequestContentStatus(CyThumbnail thumbnail) {
        _appViewController.event(CyUIConfig.CyEventLoadedStatusWithThm, thumbnail);
        changeThmIcon();
        mFunctionIconRequest.setNeedsUpdateDrawing();
    }
    public void selectFunctionIcon(CyContent content, byte flag,  byte type, CySceneCanvasFunctionIconRequest.CyRightUpChangeCallback callback) {
        mFunctionIconRequest.select(content, flag, type, callback);
    }
    public void requestMetadata() {
        mMetadataRequest.request();
    }
    /**
     * True only when both menus are closed and a metadata request is pending; the pending flag is
     * cleared by the check itself. If this canvas is not the active one, the request is reserved
     * to start when the covering list closes.
     */
    protected boolean canRequestMetadataEachClassWithReset() {
        if(_appViewController.isContentMenuOpenFinish() == false &&
                _appViewController.isMenuOpenFinish() == false &&
                mMetadataRequest.needsRequestWithReset()) {
            //リクエスト発行済み
            if(_appViewController.isActiveSceneCanvas(this) == false) {
                mMetadataRequest.reserveRequestForClose();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    /**
     * Handles only custom request type 2. When the app can create the archive scene, any running
     * request is cancelled and the archive is requested with content load type 4. Otherwise the
     * request is only flagged. Any other type returns false.
     */
    public boolean requestCustomMetadata() {
        if(mMetadataRequest.getCustomRequestType() == 2) {
            if(_appViewInteractor.getPartsForApp().canCreateArchiveScene()) {
                if(_metadataHolder != null) {
                    _metadataHolder.metaRequestCancel();
                }
                CyMetadataHolder holder = mMetadataRequest.createRequestHolderWithSet();
                holder.setContentLoadType((byte) 4);
                requestSortMyBookData(holder);
            } else {
                mMetadataRequest.setNeedsRequestOnlyFlag();
            }
            return true;
        }
        return false;
    }
	public void requestMetadataWithTagIdIfWait(String tagId) {
		// Starts a tag request only when no holder is already being requested.
		if(mMetadataRequest.getRequestingHolder() == null) {
            mMetadataRequest.setRequestHash(tagId);
	        mMetadataRequest.request();
		}
	}
    /**
     * Custom request types 1 and 2 always read shelf id 4; otherwise the current id state is used.
     * The fetch runs on a background thread and its result is applied under the GL lock.
     */
    public void requestSortMyBookData(final CyMetadataHolder holder) {
		//書棚
        byte customRequestType = mMetadataRequest.getCustomRequestType();
        byte bookId;
		if(customRequestType == 2 ||
                customRequestType == 1) {
            bookId = 4;
		} else {
            bookId = mIdState.getId();
        }
		final byte inMyBook = bookId;
        holder.setInMyBook(bookId);

        if(holder.isHolderCancel()) {
			return;
		}
		final byte mCustomRequestType = customRequestType;
        Runnable requestTask = new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked before the fetch and again inside the lock, because the
                // holder can be cancelled while the request runs.
                if(holder.isHolderCancel()) {
                    return;
                }
                _appViewInteractor.requestForMyBookshelf(inMyBook, holder, holder.getTagList(), holder.getContentsList(), holder.getCancelCheck());
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if(holder.isHolderCancel()) {
                        return;
                    }
					byte currentIdType = mIdState.getId();
					boolean isSameId = inMyBook == currentIdType;
                	if(mCustomRequestType == 2 ||
                            mCustomRequestType == 1) {
						// If the custom list type changed during the fetch, the holder is finished
						// as a custom request instead of being shown.
						if(mCustomRequestType != getCustomListType()) {
							holder.finish();
            				mMetadataRequest.finishCustomRequest(holder, mCustomRequestType);
            				return;
						}
						isSameId = true;
                	}
					// If the user switched shelves while the fetch ran, the results belong to the
					// old id. The lists are cleared and the request runs again with the new id;
					// custom requests never retry.
					if(isSameId) {
						holder.finishForContentsChange();
                        _appViewController.setNeedsDraw();
					} else {
						holder.getContentsList().clear();
						holder.getTagList().clear();
						requestSortMyBookData(holder);
					}
				}
            }
        };
        CyThreadManager.getInstance().addThreadSimple(requestTask);
    }

    public void setReadRequest() {
        _needsReadRequest = true;
    }
    public void setBuyRequest() {
        _needsBuyRequest = true;
    }
    //本棚
    public boolean isSelectEditContent() {
        boolean result = false;
        //currentMyBookのみ判定
        if( getCustomListType() == 0 ) {
            if(_columnNode != null &&
                    _columnNode instanceof CyListColumnNode) {
                CyListColumnNode listColumnNode = (CyListColumnNode)_columnNode;
                result = listColumnNode.isSelectEditContent();
            }
        }
        return result;
    }
    public byte getSelectStateEditContent() {
        byte result = 0;
        //currentMyBookのみ判定
        if( getCustomListType() == 0 ) {
            if(_columnNode != null &&
                    _columnNode instanceof CyListColumnNode) {
                CyListColumnNode listColumnNode = (CyListColumnNode)_columnNode;
                result = listColumnNode.getSelectStateEditContent();
            }
        }
        return result;
    }
    /**
     * Returns null when no column exists.
     */
    public ArrayList<CyContent> getAllContentsWithoutNewBook() {
        if(_columnNode != null) {
            return _columnNode.getAllContentsWithoutNewBook();
        }
        return null;
    }
    public boolean needsCart() {
        // The cart is used only in stacked comic lists outside the bookshelf, when the scene index
        // state asks for one.
        return isMoreList() &&
                    _appViewInteractor.getSceneIndexState().needsCart() &&
                    _sceneIndex.isComicWithoutMyBookshelf();
    }
    //イベント
    @Override
    public boolean onEvent(int eventId, Object params) {
        // Returning true ends handling here. Cases that break or fall out of the switch reach the
        // parent class, which passes events on to child panels.
        switch(eventId) {
            // Returning from a web view, resuming or refreshing the tag database restarts the
            // bought-info request, but only from the base canvas.
            case CyUIConfig.CyEventEndWebView:
            case CyUIConfig.CyEventResume:
            case CyUIConfig.CyEventRefreshTagDB:
                if(isMoreList() == false) {
                    mInfoRequestForBaseScene.startBuyedInfoRequest();
                }
                return true;
            case CyUIConfig.CyEventFunctionRequest:
                mFunctionIconRequest.setNeedsRequest((Byte) params);
                break;
            // Before a stacked list changes, its pending read and buy flags move to the canvas
            // below, and its own metadata is requested if needed. Icons are marked for redraw and
            // touches in progress are cancelled.
            case CyUIConfig.CyEventMoreListBeforeChange:
                if(isMoreList()) {
                    if(_needsReadRequest) {
                        mStackedCanvas.setReadRequest();
                    }
                    if(_needsBuyRequest) {
                        mStackedCanvas.setBuyRequest();
                    }
                    requestMetadataEachClassIfNeeds();
                }
                _needsThmIconChange = true;

                mFunctionIconRequest.setNeedsUpdateDrawing();
                //もし要求があるなら更新
                event(CyUIConfig.CyEventTouchesCancelled, null);
                return true;
            // A new more list inherits this canvas's pending metadata request (when both have the
            // same custom list type) and its read and buy flags, so nothing is lost when it covers
            // this one.
            case CyUIConfig.CyEventMoreListCreated:
                CySceneCanvas listModeCanvas = (CySceneCanvas)params;
                if(listModeCanvas.getCustomListType() == getCustomListType()) {
                    if (mMetadataRequest.needsRequest()) {
                        listModeCanvas.setNeedsRequest();
                    }
                }
                if(_needsReadRequest) {
                    listModeCanvas.setReadRequest();
                }
                if(_needsBuyRequest) {
                    listModeCanvas.setBuyRequest();
                }
                return super.onEvent(eventId, params);
            // When the covering list closes, only the active canvas acts. A reserved metadata
            // request becomes a started one, the base info request is told, and the custom request
            // type chosen by the app is started.
            case CyUIConfig.CyEventMoreListClose:
                //画面外に飛んでいってなかったら
                if(_appViewController.isActiveSceneCanvas(this) == false) {
                    return super.onEvent(eventId,params);
                }
                //reserveならstartRequestに切り替え
                mMetadataRequest.startRequestWhenClose();
                mInfoRequestForBaseScene.onClosedMoreList(this, params);
                byte nextType = _appViewInteractor.getPartsForApp().getCustomRequestType();
                mMetadataRequest.startCustomRequest(nextType);
                return super.onEvent(eventId, params);
            // After owned items are sorted, the owned shelf (except the archive, type 2)
            // re-requests its owned data and marks its metadata for a new request.
            case CyUIConfig.CyEventBuyedSortWhenRequestEnd:
                if (_sceneIndex.isMyBookshelfOwned() && getCustomListType() != 2) {
                    _appViewInteractor.getPartsForApp().requestOwnedIfNeeds();
                    mMetadataRequest.setNeedsRequest();
                }
                return false;
            case CyUIConfig.CyEventBuyedSortIDWhenRequestEnd:
                // Sort-id updates reload only owned-shelf lists that are simple-bought or custom
                // types 1 or 2, and only with sort type 0.
                if(_sceneIndex.isMyBookshelfOwned() && (
                        isSimpleBuyed() ||
                                mMetadataRequest.getCustomRequestType() == 2 ||
                                mMetadataRequest.getCustomRequestType() == 1
                )) {
                    if(getContentSortType() == 0) {
                        mMetadataRequest.setNeedsRequest();
                    }
                }
                return false;
            case CyUIConfig.CyEventFinishArchiveRequest:
                if(_sceneIndex.isMyBookshelfOwned() && getCustomListType() == 2) {
                    mMetadataRequest.setNeedsRequest();
                }
                return false;
            // Only the active canvas switches its custom request type; the parameter is any Number
            // narrowed to a byte.
            case CyUIConfig.CyEventSetCustomRequestType:
            	if(_appViewController.isActiveSceneCanvas(this) == false) {
					return false;
            	}
                byte customType = ((Number) params).byteValue();
                mMetadataRequest.startCustomRequest(customType);
                return false;

            case CyUIConfig.CyEventHomeFavoriteMagazineUpdate:
                if(_sceneIndex.isMagazineHome()) {
                    mMetadataRequest.setRequestHashList(CyCustomHomeHashedTagIdSpecification.getFavoriteTags());
                    mMetadataRequest.request();
                    _appViewController.setNeedsDraw();
                }
            	return false;
            // Runs on every periodic check; when other views are open, the base info request also
            // updates the sub list.
            case CyUIConfig.CyEventCheckWhenAlways:
            	//一応
            	mFunctionIconRequest.onCheckWhenAllways();
            	//サブリストの更新
            	if(_appViewController.isOpenOtherView()) {
                    subRequest(this);
            	}
                return true;
            case CyUIConfig.CyEventOpeningEnd:
                sendAnalyticsOnEndOpening();
                return super.onEvent(eventId, params);
        }
        return super.onEvent(eventId, params);	//子objectPanel
    }
    /**
     * Sends the screen and display analytics once opening finishes. What is sent depends on
     * whether this is the bookshelf, a search, a stacked list, and the app type.
     */
    public void sendAnalyticsOnEndOpening() {
        if(_sceneAnalytics == null) {
            return;
        }
        if(_sceneIndex.isMyBookshelf()) {
            // Custom-manager lists send their own management screen name once, for types 1 and 2
            // only, and then stop further screen sends.
            if(_sceneAnalytics.needsSendScreen() && isCustomManagerBaseList()) {
                AnalyticsScreenName screenName = null;
                byte type = getCustomListType();
                switch (type) {
                    case 1:
                        screenName = AnalyticsScreenName.BOOKSHELF_MANAGEMENT_SCREEN;
                        break;
                    case 2:
                        screenName = AnalyticsScreenName.ARCHIVE_MANAGEMENT_SCREEN;
                        break;
                }
                if(screenName != null) {
                    _appViewInteractor.sendScreen(screenName);
                    _sceneAnalytics.disableSendScreen();
                }
            }
            if(_columnNode != null) {
                //リスト表示
                _sceneAnalytics.sendSceneScreen(isSimpleBuyed());
                if (_columnNode instanceof CyListColumnNode) {
                    // List columns report their request tag as the displayed tag; other columns
                    // report none.
                    _sceneAnalytics.sendDisplay(((CyListColumnNode) _columnNode).getRequestTag());
                } else {
                    _sceneAnalytics.sendDisplay(null);
                }
            }
            return;
        }
        if(_sceneIndex.isSearch() && isMoreList() == false) {
            _sceneAnalytics.sendSceneScreen(isSimpleBuyed());
            return;
        }
        // With app type 0, a scene without a column sends nothing.
        if(_columnNode == null) {
            if(_appViewInteractor.getAppType() == 0) {
                return;
            }
        }
        
        if(isMoreList()) {
            // Stacked lists also send a list screen for app type 0 or home scenes. With app type 0
            // they then stop sending display events.
            if (_appViewInteractor.getAppType() == 0 || _sceneIndex.isHome()) {
                _appViewInteractor.sendListScreen();
            }
            _sceneAnalytics.sendSceneScreen(isSimpleBuyed());

            if(_appViewInteractor.getAppType() == 0) {
                _sceneAnalytics.disableSendDisplay();
            }
        } else {
            _sceneAnalytics.sendSceneScreen(isSimpleBuyed());
        }
    }
    public float getBottomArea() {
    	return mContext.mLayoutStatus.getFooterHeight();
    }
    /**
     * Each of these wrappers returns null (or false) while no column exists, so callers such as
     * checkWhenUpdateEnd must handle null.
     */
    protected List<CyThumbnail> getContentStatusList(byte type) {
        List<CyThumbnail> result = null;
        if(_columnNode != null) {
            result = _columnNode.getContentStatusList(type);
        }
        return result;
    }
    public ArrayList<CyContent> getRequestRightUpList(byte type) {
        ArrayList<CyContent> result = null;
        if(_columnNode != null) {
            result = _columnNode.getRequestRightUpList(type);
        }
        return result;
    }
    public float getBottomFloatHeight() {
    	return 0;
    }
    public ArrayList<CyContent> getActiveList() {
        ArrayList<CyContent> result = null;
        if(_columnNode != null) {
            result = _columnNode.getActiveList();
        }
        return result;
    }
    public boolean needsLatestInfoRequestFromDrawTag() {
        if(_columnNode != null) {
            return _columnNode.needsLatestInfoRequestFromDrawTag();
        }
        return false;
    }
    public void setActiveLatest(ArrayList<CyContent> netLis, ArrayList<CyContent> exList) {
        if(_columnNode != null) {
            _columnNode.setActiveLatest(netLis, exList);
        }
    }
    public boolean isMyBook() {
        return _sceneIndex.isMyBookshelf();
    }
    // モードによって変化(リストなど)
    public boolean canSkipTutorial() {
    	return false;
    }
    // タッチ可能かどうか
    public boolean canTouch() {
        return true;
    }
    // 訪問ログを送るか
    public boolean canVisitAnalytics() {
        return true;
    }
    public boolean createFirstMoreListIfNeeds() {
    	return false;
    }
    public boolean needsDrawNewBook() {
    	return false;
    }
    public boolean isContentsRequest() {
        return false;
    }
    public CyContent getNewBookContentIfDrawFromRowCanvas(CyTag tag) {
    	return null;
    }

    /**
     * Adds and lays out a node only when this canvas does not already hold it; null is ignored.
     */
    public void addChildWithRefreshScreenIfNeeds(CyNode node) {
        if(node == null) {
            return;
        }
        if(containsNodeWithoutChild(node) == false) {
            addChild(node);
            node.refreshScreen();
        }
    }
    /**
     * Asks down the stack, so the base canvas decides. The base returns false unless a subclass
     * overrides this.
     */
    public boolean isOtherViewParts() {
    	if(mStackedCanvas != null) {
    		return mStackedCanvas.isOtherViewParts();
    	}
        return false;
    }
    public boolean isEnableColumnNode() {
        return (_columnNode != null);
    }
    public CySceneColumnProtocol getColumnNode() {
        return _columnNode;
    }
    public CyDialog getDialog() {
        return _dialog;
    }
    public CySceneAnalyticsProtocol getSceneAnalytics() {
        return _sceneAnalytics;
    }
    public boolean openContentWithCheck(CyContent content, CyTag tag) {
        // Selection analytics are sent only when the view delegate agrees to open the content.
        if(_appViewController.getViewDelegate().openContentWithCheck(content, _sceneAnalytics.getListIDForViewerAPI(tag, content), _sceneIndex)) {
            _sceneAnalytics.sendSelect(tag, _sceneAnalytics.getListIDForViewerSelect(tag, content));
            return true;
        }
        return false;
    }
    public boolean openContentWithCheck(CyContent content, CyTag tag, int index, boolean isFlag) {
        if(_appViewController.getViewDelegate().openContentWithCheck(content, _sceneAnalytics.getListIDForViewerAPI(tag, content), _sceneIndex)) {
            _sceneAnalytics.sendSelect(index, tag, _sceneAnalytics.getListIDForViewerSelect(tag, content), isFlag);
            return true;
        }
        return false;
    }
    public CyMetadataHolder getMetadataHolder() {
        return _metadataHolder;
    }
    public CySceneCanvasIdState getIdState() {
        return mIdState;
    }
    /**
     * With app type 1, shelf id 13 is the favourites. Otherwise only scene index 14 with shelf id
     * 3 counts.
     */
    public boolean isFavoriteFromMyBookshelfId() {
        byte myBookId = mIdState.getId();
        if(_appViewInteractor.getAppType() == 1) {
            return myBookId == 13;
        }
        return _sceneIndex.getSceneIndexAsInt() == 14 && myBookId == 3;
    }
    public void finishCreateFromMetadata() {
        removeChildIfBlank();
        _appViewController.setNeedsDraw();
    }
    public boolean isMetadataRequestRunning() {
        return mMetadataRequest.isRequestRunning(_appViewController);
    }
    public void setNeedsRequest() {
        mMetadataRequest.setNeedsRequest();
    }
    public void setRequestForMoreListStart(CySceneCanvasMetadataRequest request, byte type) {
        mMetadataRequest.setRequestForMoreListStart(request, type);
    }
    /**
     * Adopts a more list's running holder only when it was made for this canvas's custom list
     * type.
     */
    public void shareRequestFromMoreList(CyMetadataHolder holder) {
        if(getCustomListType() == holder.getCustomRequestType()) {
            mMetadataRequest.setRequestingHolder(holder);
            setHolderDataWhenBeforeRequest(holder);
        }
    }
    /**
     * Product lists may be requested only while no metadata holder is running.
     */
    public boolean canProductListRequest() {
        return mMetadataRequest.getRequestingHolder() == null;
    }
    public CySceneHeaderView getSceneHeader() {
        return _sceneHeader;
    }
    public CySceneCanvas getStackedCanvas() {
        return mStackedCanvas;
    }
    public boolean isBlankColumn() {
        if(_columnNode == null) {
            return false;
        }
        return _columnNode.isBlankColumn();
    }
    /**
     * Follows the stack down to the canvas that has no canvas beneath it.
     */
    public CySceneCanvas getBaseSceneCanvas() {
        if(mStackedCanvas == null) {
            return this;
        }
        return mStackedCanvas.getBaseSceneCanvas();
    }
    /**
     * Delivers the event to every canvas below this one, nearest first; this canvas itself does
     * not receive it.
     */
    public void notifyEventToStackedCanvas(int eventId, Object params) {
        if(mStackedCanvas == null) {
            return;
        }
        mStackedCanvas.event(eventId, params);
        mStackedCanvas.notifyEventToStackedCanvas(eventId, params);
    }
    /**
     * Unlike the notify helper, these apply to this canvas first and then to every canvas below
     * it.
     */
    public void updateCompRecursively(CyNotification notification) {
        updateComp(notification);
        if(mStackedCanvas != null) {
            mStackedCanvas.updateCompRecursively(notification);
        }
    }
    public void changeThmIconRecursively() {
        changeThmIcon();
        if(mStackedCanvas != null) {
            mStackedCanvas.changeThmIconRecursively();
        }
    }
    public void changeRightUpIconRecursively() {
        mFunctionIconRequest.setNeedsUpdateDrawing();
        if(mStackedCanvas != null) {
            mStackedCanvas.changeRightUpIconRecursively();
        }
    }
    /**
     * When the request type differs from the list's, a category list may only be created while a
     * scene runs. In that case the pending custom request is cancelled and a normal request is
     * flagged.
     */
    public boolean canCreateCategoryList() {
        if(mMetadataRequest.getCustomRequestType() != getCustomListType()) {
            if(_appViewController.isSceneRunning() == false) {
                return false;
            }
            mMetadataRequest.setNeedsRequest();
            _appViewInteractor.getPartsForApp().cancelCustomRequest();
        }
        return true;
    }
    public CyInfoRequestForBaseScene getInfoRequestForBaseScene() {
        return mInfoRequestForBaseScene;
    }
    public CyCancelCheck getSceneCancelCheck() {
        return _appViewController.getSceneCancelCheck();
    }

    public boolean isBackPressedWithToast(boolean isToast) {
        return true;
    }
    public String getRequestID() {
        return null;
    }
    public ArrayList<CyContent> getSortContents() {
            return null;
    }
    public ArrayList<CyContent> getWithoutSortContents() {
        return null;
    }
    /**
     * Default sort type; the sort-id event above reloads only when a subclass returns 0.
     */
    public byte getContentSortType() {
        return 64;
    }
    @Override
    public void release() {
        // The scroll position is saved before the parent release runs.
        savePosition();
        super.release();
    }
    /**
     * Clears the postponed queue and shuts down each helper. The base canvas also shuts down the
     * shared info request, depending on which canvas is passed to it. The column reference is
     * dropped last.
     */
    @Override
    public void onFinal() {
        _afterRequestArray.clear();
        _appViewInteractor.releaseRequestIfCancel();
        mFunctionIconRequest.onFinal();
        mIdState.onFinal();
        mInfoRequestForBaseScene.onFinalIfNeeds(this);
        _columnNode = null;
    }
    /**
     * Empty hook for subclasses that keep a scroll position; release calls it.
     */
    public void savePosition(){}
    public CyContentsHolder requestContents(CyTag tag, CyMetadataDelegate.CyLoadContentsCallback delegate) {
        return null;
    }
    public void setHolderDataWhenBeforeRequest(CyMetadataHolder holder){}
    public void requestMetadataEachClassIfNeeds(){}
    public CyOverlaySceneNode getListModeNode() {
    	return null;
    }

    public CySceneSortStatus getSceneSortStatus() {
        return null;
    }

    public CyTag getTag() {
        return null;
    }
    public boolean isHeaderEnableFromOpenKeyboard() {
        return true;
    }
    public void fadeAnimation(float rate) {}
    public byte getCustomListType() {
        return 0;
    }
    public boolean isMoveX() { return false; }
    public CyWebSetProtocol getWebViewWhenCapture() {
        return null;
    }
    public CyDrawList getDrawListWhenCapture() {
        return null;
    }
    public boolean isSkipCapture() {
        return false;
    }
    public List<CyGenreInfo> getGenreList() {
        return null;
    }
    public CyGenreInfo getSelectedGenre() {
        return null;
    }
    public boolean isSimpleBuyed() {
        return false;
    }
    public boolean isCustomManagerBaseList() {
    	return false;
    }
}
