/*
 * Supplies the app-specific hooks that the application view interactor calls into. The constructor
 * wires up the magazine favorite status, the free-plan ticket count holder and a product
 * repository. Update-complete notifications lead to favorites being re-requested, tickets being
 * reserved or the scene canvas being redrawn. The class also builds CyMetadataHolder objects for
 * first, running and custom requests, and tracks the personalization-setting flow in four
 * booleans. mMagazineAppData is static, so it outlives each instance, and onFinal hands it the IDs
 * to save. After onFinal, mPresenter and mTicketCountHolder are null, so the ticket and cart
 * methods must not run then.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Interactor.Magazine.CyMagazineAppData;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomMetadataLoader;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataRequestFixFlag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyStatusDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite.CyMagazineFavoriteStatus;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite.CyMagazineMetadataLoader;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite.CyMagazineTagIdSpecification;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ticketdialog.CyExplanTicketCountHolder;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.CyServiceType;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;
import com.ixvano.dmagazine.cyclone.data.CyProductRepositoryImplement;
import com.ixvano.dmagazine.cyclone.data.translator.implement.CyOwnedProductTranslatorImplement;
import com.ixvano.dmagazine.cyclone.data.translator.implement.CyProductTranslatorFactoryForDMagazine;

import java.util.ArrayList;

import jp.ixrivo.app.common.personalize.PersonalizeManager;

public class CyInteractorPartsForApp {
    private CyInteractorHolder mInteractorHolder;
    private boolean mIsRelease;
    private CyViewPresenter mPresenter;
    private CySceneIndexState mSceneIndexState;
    private CyServiceType mServiceType;
    private CyMetadataCalc mMetaCalc;
    private CyUpdateState mUpdateState;
    private boolean mIsFinishPersonalizeSetting;
    private boolean mIsOpenedPersonalizeSetting;
    private boolean mIsFirstRecommendSceneDraw;
    private boolean mNeedsDialogAfterPersonalizeSetting;

    private CyMetadataRequestFixFlag mMetadataRequestFixFlag;
    private final CyCustomTagIdSpecification mCustomTagIdSpecification;
    private final CyProductRepository mProductRepository;

    /**
     * Static, so every instance shares one object: the first constructor creates it and later
     * constructors call startActivity on it, and each onFinal calls releaseActivity.
     */
    private static CyMagazineAppData mMagazineAppData;
    private CyExplanTicketCountHolder mTicketCountHolder;
    private final CyMagazineFavoriteStatus mMagazineFavorite;

    public CyInteractorPartsForApp(CyApplicationViewInteractor interactor, CyViewPresenter presenter, CySceneIndexState sceneIndexState,
                                   CyServiceType serviceType, CyUpdateState updateState, CyMetadataCalc metaCalc) {
        // The interactor is reached through this holder. Only refreshSceneCanvas checks get() for
        // null; every other method uses the result directly.
        mInteractorHolder = new CyInteractorHolder(interactor);
        mPresenter = presenter;
        mSceneIndexState = sceneIndexState;
        mServiceType = serviceType;
        mUpdateState = updateState;
        mMetaCalc = metaCalc;

        mIsRelease = false;
        mMetadataRequestFixFlag = new CyMetadataRequestFixFlag();
        mCustomTagIdSpecification = new CyMagazineTagIdSpecification();
        // The repository receives the same tag-ID specification that getTagIdSpecification
        // returns, so callers and the repository agree on tag IDs.
        mProductRepository = new CyProductRepositoryImplement(new CyProductTranslatorFactoryForDMagazine(),
                new CyOwnedProductTranslatorImplement(mMetaCalc), mCustomTagIdSpecification);

        if (mMagazineAppData == null) {
            mMagazineAppData = new CyMagazineAppData();
        } else {
            mMagazineAppData.startActivity();
        }

        mTicketCountHolder = new CyExplanTicketCountHolder(presenter);

        mMagazineFavorite = new CyMagazineFavoriteStatus(metaCalc, presenter, mMagazineAppData);
        // Personalization counts as finished only when isdAccountLogin is true, the account is
        // neither free plan nor platform, and PersonalizeManager reports that no personalization
        // is needed. In every other case it is false, and setIsFinishPersonalizeSettingFromAPI
        // applies the same rule.
        if (interactor.isdAccountLogin()
                && !interactor.isFreePlan()
                && !interactor.isPlatFormAccount()) {
            mIsFinishPersonalizeSetting = !PersonalizeManager.needsPersonalization();
        } else {
            mIsFinishPersonalizeSetting = false;
        }
        mIsOpenedPersonalizeSetting = false;
        // If personalization is already finished at construction, the first recommend-scene draw
        // is treated as already done.
        mIsFirstRecommendSceneDraw = mIsFinishPersonalizeSetting;
        mNeedsDialogAfterPersonalizeSetting = false;
    }

    public void refreshSceneCanvas() {
        CyApplicationViewInteractor interactor = mInteractorHolder.get();
        if (interactor != null) {
            // Leaving the recommend scene drops the opened flag and any pending dialog, so a later
            // return to that scene starts clean.
            if (!interactor.getSceneIndexState().getCurrentSceneIndexValue().isRecommend()) {
                mIsOpenedPersonalizeSetting = false;
                mNeedsDialogAfterPersonalizeSetting = false;
            }
        }
    }

    public void onReceivedUpdateComp(CyNotification notification) {
        // Favorite and hide notifications both mark the favorite status for a new request and then
        // request it. A notification with both flags set therefore requests twice, and hide also
        // sends the right-up hide event.
        if (notification.isFavorite()) {
            mMagazineFavorite.setNeedsRequest();
            mMagazineFavorite.requestIfNeeds();
        }
        if (notification.isHide()) {
            mMagazineFavorite.setNeedsRequest();
            mMagazineFavorite.requestIfNeeds();

            mInteractorHolder.get().event(CyUIConfig.CyEventFunctionRequest, CyUIConfig.CY_RIGHTUPTYPE_HIDE);
        }
        if (notification.isTicket()) {
            requestReserveFreePlanTicket();
        }

    }

    /**
     * The branches are checked in order. App type 1 on a bookshelf scene comes first, then scene
     * index 14, then 9, then app type 1 off the bookshelf. A bookshelf scene under app type 1
     * never reaches the 14 or 9 checks, and another app type at any other scene refreshes nothing.
     */
    public void refreshSceneIfNeedsWhenReceivedUpdateComp(CyNotification notification) {
        CySceneIndexState sceneIndexState = mSceneIndexState;
        int sceneIndex = sceneIndexState.getCurrentSceneIndex();
        if (sceneIndexState.getAppType() == 1
                && sceneIndexState.isMyBookshelf(sceneIndex)) {
            if (notification.isHistoryMagazine()
                    || notification.isInterest()
                    || notification.isFavorite()
                    || notification.isDownload()
                    || notification.isBookmark()) {
                mInteractorHolder.get().refreshSceneCanvas();
            }
        } else if (sceneIndex == 14) {
            if (notification.isInterest()
                    || notification.isFavorite()) {
                mInteractorHolder.get().refreshSceneCanvas();
            }
        } else if (sceneIndex == 9) {
            if (notification.isHistoryArticle()
                    || notification.isHistoryMagazine()
                    || notification.isHistoryBook()
                    || notification.isVisiting()
                    || notification.isInterest()
                    || notification.isDownload()
                    ) {
                mInteractorHolder.get().refreshSceneCanvas();
            }
        } else if (sceneIndexState.getAppType() == 1
                && !sceneIndexState.isMyBookshelf(sceneIndex)) {
            if (notification.isHide()) {
                mInteractorHolder.get().refreshSceneCanvas();
            }
            // This check is independent of the hide check above, so one notification carrying both
            // hide and recommend-article on magazine home refreshes the canvas twice.
            if (sceneIndexState.getCurrentSceneIndexValue().isMagazineHome()) {
                if (notification.isRecommendArticle()) {
                    mInteractorHolder.get().refreshSceneCanvas();
                }
            }
        }
    }

    public void setIsCartChange() {
    }

    public void processWhenUpdateEnd() {
        // The ticket count is requested only for the free plan.
        if (mServiceType.isFreePlan()) {
            mTicketCountHolder.request();
        }
    }

    public void startCustomRequest(byte requestType) {
    }

    public boolean canCreateArchiveScene() {
        return false;
    }

    public ArrayList<CyContent> getContents(CySceneCanvas canvas) {
        return null;
    }

    public ArrayList<CyContent> getSeriesContents(CySceneCanvas canvas) {
        return null;
    }

    public void updateTagDBLoadedIDs() {
    }

    public CyCancelCheckForSearchList getCancelCheckForSearchList() {
        return null;
    }

    public void applySearchStatusWhenTextEditFinish(CySceneCanvas canvas) {
    }

    public void applySearchStatusWhenMoreListChange(CySceneCanvas canvas) {
    }

    public boolean isFinishSearchCheck(CySceneCanvas canvas) {
        return true;
    }

    public void checkSceneUpdateEnd(CySceneCanvas canvas) {
    }

    /**
     * The loaded IDs are copied out of mMagazineFavorite before its own onFinal runs. Afterwards
     * mPresenter is null, and finishCustomRequest is the only method that checks it.
     */
    public void onFinal() {
        mMagazineAppData.releaseActivity(mMagazineFavorite.copyTagDBLoadedIDsNeedsSave());
        if (mTicketCountHolder != null) {
            mTicketCountHolder.onFinal();
            mTicketCountHolder = null;
        }
        mMagazineFavorite.onFinal();
        mProductRepository.release();
        mInteractorHolder.onFinal();
        mIsRelease = true;
        mPresenter = null;
    }

    /**
     * When the web view closes, personalization is re-checked with needsDialog true if the
     * settings were opened or were already finished.
     */
    public void endWebView() {
        setIsFinishPersonalizeSettingFromAPIWithTest();
    }

    public void refreshWhenBuyedSceneEnd(CyStatusDelegate status) {
    }

    public void checkWhenEveryFrame() {
        mMagazineFavorite.checkWhenEveryFrame();
    }

    public void updateWhenResume() {
    }

    /**
     * A user refresh reserves a ticket request and rebuilds the tag DB with true, whereas
     * onReceivedRefresh passes false.
     */
    public void requestRefresh() {
        requestReserveFreePlanTicket();
        mMagazineFavorite.refreshTagDB(true);
    }

    /**
     * The status argument is not read; this only posts the refresh-tag-DB event to the interactor.
     */
    public void refreshTagDB(CyStatusDelegate status) {
        mInteractorHolder.get().event(CyUIConfig.CyEventRefreshTagDB, null);
    }

    public void onReceivedRefresh() {
        mMagazineFavorite.refreshTagDB(false);
    }

    public void refreshReadStatus(CySceneCanvas canvas) {
    }

    public void updateWhenRefreshOwnedStatus() {
    }

    public void requestOwnedIfNeeds() {
    }

    public void requestDownloadListIfNeeds() {
    }

    public void cancelCustomRequest() {
    }

    public boolean updateCartReturnIsChange() {
        return false;
    }

    /**
     * When the fix flag asks for a home reset, the favorite IDs awaiting save are pushed into the
     * shared app data first; a null copy is skipped. The custom list type is then reset to 0 in
     * every case.
     */
    public void refreshWhenSceneChange(CyStatusDelegate status) {
        if (mMetadataRequestFixFlag.needsClearHomeWithReset()) {
            ArrayList<String> magazineIDs = mMagazineFavorite.copyTagDBLoadedIDsNeedsSave();
            if (magazineIDs != null) {
                mMagazineAppData.updateMagazineDBLoadedIDsWhenMain(magazineIDs);
            }
        }
        setCustomListType((byte) 0, status);
    }

    public void setCustomListType(byte type, CyStatusDelegate status) {
    }

    public byte getCustomListType() {
        return 0;
    }

    public boolean isCustomListManagerType() {
        return false;
    }

    public void setTimeZone() {
        mMagazineFavorite.refreshWhenSetTimeZone();
    }

    public void requestWhenFinishInit() {
        mMagazineFavorite.requestWithSetShould(mSceneIndexState.getCurrentSceneIndexValue().isMagazineHome());
    }

    public CyCustomMetadataLoader createCustomScreenLoader() {
        return new CyMagazineMetadataLoader(mMagazineFavorite);
    }


    /**
     * The tag DB is rebuilt with true only when the app data reports that half a day has passed;
     * the status argument is not read.
     */
    public void refreshTagDBIfProgressDay(CyStatusDelegate mStatus) {
        if (mMagazineAppData.isProgressMagazineHalfDay()) {
            mMagazineFavorite.refreshTagDB(true);
        }
    }

    /**
     * The load type comes from the scene. Off the bookshelf, scene 5 gives 2, scene 6 gives 3 and
     * any other scene gives 1; on the bookshelf the type is always 3. For example, non-bookshelf
     * scene 5 gives 2, so the holder's selected index is then set from the start panel index.
     */
    public CyMetadataHolder createFirstMetadataHolder() {
        int sceneIndex = mSceneIndexState.getCurrentSceneIndex();

        int contentLoadType;
        if (!mSceneIndexState.isMyBookshelf(sceneIndex)) {
            if (sceneIndex == 5) {
                contentLoadType = 2;
            } else if (sceneIndex == 6) {
                contentLoadType = 3;
            } else {
                contentLoadType = 1;
            }
        } else {
            contentLoadType = 3;
        }
        // For scene 4 this runs before getSelectedID and getInMyBook are read, so the holder sees
        // whatever state it changes.
        if (sceneIndex == 4) {
            mSceneIndexState.adaptationFromIsSimpleBuyed();
        }
        CyMetadataHolder holder = createMetadataHolder(mSceneIndexState.getSelectedID(sceneIndex), (byte) contentLoadType, sceneIndex, mSceneIndexState.getInMyBook(sceneIndex), (byte) 0, true);
        if (contentLoadType == 2) {
            holder.setSelectedIndex(mSceneIndexState.getStartPanelIndex(sceneIndex));
        }

        return holder;
    }

    /**
     * Unlike the first holder, running-scene holders are not main requests. Adding content uses
     * load type 4; otherwise the type is 0.
     */
    public CyMetadataHolder createRunningSceneMetadataHolder(boolean isAddContent, byte requestType) {
        int sceneIndex = mSceneIndexState.getCurrentSceneIndex();
        byte contentLoadType;
        if (isAddContent) {
            contentLoadType = 4;
        } else {
            contentLoadType = 0;
        }
        return createMetadataHolder(mSceneIndexState.getSelectedID(sceneIndex), contentLoadType, sceneIndex, mSceneIndexState.getInMyBook(sceneIndex), requestType, false);
    }

    /**
     * Copies every field of the given holder, including its sort type, but swaps in the new
     * request type.
     */
    public CyMetadataHolder createMetadataHolderWithCustomRequestType(CyMetadataHolder holder, byte requestType) {
        CyMetadataHolder result = new CyMetadataHolder(mInteractorHolder.get(), holder.getSelectedID(), holder.getContentLoadType(), holder.getSceneIndex(), holder.getInMyBook(), requestType, holder.isMainRequest());
        result.setContentSortType(holder.getContentSortType());
        return result;
    }

    /**
     * Tells the fix flag that loading finished for the holder's scene, which
     * needsClearHomeWithReset later consults.
     */
    public void loadMetadataFinish(CyMetadataHolder holder) {
        mMetadataRequestFixFlag.loadFinish(holder.getSceneIndexValue());
    }

    public CyMetadataHolder createMetadataHolder(String contentID, byte contentLoadType, int sceneIndex, byte inMyBook, byte requestType, boolean isMainRequest) {
        return new CyMetadataHolder(mInteractorHolder.get(), contentID, contentLoadType, sceneIndex, inMyBook, requestType, isMainRequest);
    }

    public void finishCustomRequest(CyMetadataHolder holder, byte requestType) {
        if (mPresenter != null) {
            mPresenter.setIsListDraw(true, holder);
        }
    }

    /**
     * Returns the favorites count only for a non-null ID on a non-bookshelf scene that matches the
     * home favorites-magazines tag. Every other case returns -1, including a null ID.
     */
    public int getNotBlankContentCountIfNeeds(String currentLoadID, CySceneIndexValue indexState) {
        if (currentLoadID != null) {
            if (!indexState.isMyBookshelf()) {
                if (CyCustomHomeHashedTagIdSpecification.isTagIdOfFavoritesMagazinesForHome(currentLoadID)) {
                    //マガジンホーム「お気に入りの雑誌」
                    return mMagazineFavorite.getContentsCount();
                }
            }
        }
        return -1;
    }

    public void addCart(CyContent content) {

    }

    public CyProductRepository getProductRepository() {
        return mProductRepository;
    }

    public CyCustomTagIdSpecification getTagIdSpecification() {
        return mCustomTagIdSpecification;
    }

    public byte getAppType() {
        return mSceneIndexState.getAppType();
    }

    public byte getCustomRequestType() {
        return 0;
    }

    public void requestCart() {
        mPresenter.setNeedsDraw();
    }

    /**
     * mTicketCountHolder is null after onFinal.
     */
    public void requestReserveFreePlanTicket() {
        mTicketCountHolder.reserveRequest();
    }

    public Number getFreePlanTicketCountNumber() {
        return mTicketCountHolder.getCount();
    }

    /**
     * Marks the settings as opened, then re-checks the API state with needsDialog false.
     */
    public void openedPersonalizeSetting() {
        mIsOpenedPersonalizeSetting = true;
        setIsFinishPersonalizeSettingFromAPI(false);
    }

    public void setIsFinishPersonalizeSettingFromAPIWithTest() {
        setIsFinishPersonalizeSettingFromAPI(mIsOpenedPersonalizeSetting || mIsFinishPersonalizeSetting);
    }

    /**
     * The personalization state is recomputed and compared with the stored flag. If they are
     * equal, only the reset event is sent. If they differ, the new value is stored and acted on
     * only on the recommend scene outside parts view. For example, going from false to true after
     * the settings were opened sets the pending-dialog flag and sends the finish event, while
     * going from true to false redraws the canvas.
     */
    public void setIsFinishPersonalizeSettingFromAPI(boolean needsDialog) {
        CyApplicationViewInteractor interactor = mInteractorHolder.get();
        boolean tempIsFinishPersonalizeSetting = false;
        if (interactor.isdAccountLogin()
                && !interactor.isFreePlan()
                && !interactor.isPlatFormAccount()) {
            tempIsFinishPersonalizeSetting = !PersonalizeManager.needsPersonalization();
        }

        if (mIsFinishPersonalizeSetting == tempIsFinishPersonalizeSetting) {
            interactor.event(CyUIConfig.CyEventFinishPersonalizeReset, null);
        } else {
            mIsFinishPersonalizeSetting = tempIsFinishPersonalizeSetting;
            if (interactor.getSceneIndexState().getCurrentSceneIndexValue().isRecommend()
                    && !interactor.isPartsView()) {
                if (mIsFinishPersonalizeSetting) {
                    if (mIsOpenedPersonalizeSetting) {
                        mNeedsDialogAfterPersonalizeSetting = true;
                    }
                    interactor.event(CyUIConfig.CyEventFinishPersonalizeSetting, null);
                } else {
                    interactor.refreshSceneCanvas();
                }
            }
        }
    }

    public boolean isFinishPersonalizeSetting() {
        return mIsFinishPersonalizeSetting;
    }

    public void setIsFirstRecommendSceneDraw() {
        mIsFirstRecommendSceneDraw = true;
    }

    public boolean isFirstRecommendSceneDraw() {
        return mIsFirstRecommendSceneDraw;
    }

    /**
     * Clears the same two flags that refreshSceneCanvas clears on leaving the recommend scene.
     */
    public void finishRecommendFirstDialog() {
        mNeedsDialogAfterPersonalizeSetting = false;
        mIsOpenedPersonalizeSetting = false;
    }

    public boolean needsDialogAfterPersonalizeSetting() {
        return mNeedsDialogAfterPersonalizeSetting;
    }

    /**
     * Kept in the static app data, so the choice survives this instance and is seen by later ones.
     */
    public void setIsSelectedRecommend() {
        mMagazineAppData.setIsSelectedRecommend();
    }

    public boolean isSelectedRecommend() {
        return mMagazineAppData.isSelectedRecommend();
    }
}
