/*
 * Builds the ordered list of button states for one content item's menu. Each button is decided
 * from the content, the screen type, the item's menu state, the app type and the interactor's
 * per-feature plan switches. create is the only public entry point. It calls
 * createFavoriteMenuButtonsIfNeeds at one of two positions depending on app type, and it calls
 * createHideMenuButtonIfNeeds last. The controller, thumbnail, tag and canvas given to the
 * constructor are passed into the thumbnail actions that the read, details and notification
 * buttons run.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfBookDetails;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfDownload;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfFavorite;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfFavoriteNotification;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfInterest;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.CyContentMenuButtonStateOfRead;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.magazine.CyContentMenuButtonStateOfBookmark;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement.magazine.CyContentMenuButtonStateOfHide;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailActionOfFavoriteNotification;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailActionOfOpenMagazineIntroduction;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailActionOfRead;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.List;

public class CyContentMenuButtonStateBuilder {
    private final CyApplicationViewController mController;
    private final CyApplicationViewInteractor mInteractor;
    private CyTag mTag;
    /**
     * Package-private and shared with every hide button this builder creates, so those buttons
     * work on the same state cache as the menu that owns it.
     */
    CyItemMenuStateList mItemMenuStateList;
    private CyThumbnail mThumbnail;
    private CySceneCanvas mSceneCanvas;
    public CyContentMenuButtonStateBuilder(CyApplicationViewController controller, 
                                           CyApplicationViewInteractor interactor, CyItemMenuStateList mItemState, CyThumbnail mThumbnail,
                                           CyTag tag, CySceneCanvas sceneCanvas) {
        mController = controller;
        mInteractor = interactor;
        mItemMenuStateList = mItemState;
        this.mThumbnail = mThumbnail;
        mTag = tag;
        mSceneCanvas = sceneCanvas;
    }
    
    /**
     * Returns a new, never-null list with buttons appended in a fixed order: read, trial read,
     * favorites (app type 1), interest or bookmark, favorites (app type 0), download, book
     * details, hide. isDisabledButtons suppresses only the interest or bookmark button and the
     * download button. For example, with app type 0 and screen type 4, a publication gets read,
     * then bookmark if allowed, then details, and no hide button.
     */
    public List<CyContentMenuButtonState> create(CyContent downloadContent, CyContent targetContent, byte screenType, CyItemMenuState state, boolean isDisabledButtons) {
        CySceneIndexState sceneIndexState = mInteractor._sceneIndexState;
        List<CyContentMenuButtonState> newMenuButtons = new ArrayList<CyContentMenuButtonState>();
        if(targetContent.isPublication(false, state)) {
            newMenuButtons.add(new CyContentMenuButtonStateOfRead("今すぐ読む", new CyThumbnailActionOfRead(mThumbnail, mController, mSceneCanvas, mTag)));
            // Screen type 4 gets only the immediate-read button. On other screens, a trial-read
            // button is added only for non-members and only when the content allows trial reading
            // for this state.
            if(screenType == 4) {
            } else {
                if(!mInteractor.isMagazineMember()) {
                    if(targetContent.isDrawFromTrial(state)) {
                        newMenuButtons.add(new CyContentMenuButtonStateOfRead("試し読み", new CyThumbnailActionOfRead(mThumbnail, mController, mSceneCanvas, mTag, true)));
                    }
                }
            }
        }
        // For app type 1 the favorite buttons come before interest, and for app type 0 they come
        // after it. The helper returns null when nothing applies, hence the null-or-empty check.
        if(sceneIndexState.getAppType() == 1) {
            List<CyContentMenuButtonState> newList = createFavoriteMenuButtonsIfNeeds(downloadContent, screenType);
            if(!CyCollections.isNullOrEmpty(newList)) {
                newMenuButtons.addAll(newList);
            }
        }
        if(!isDisabledButtons) {
            // Screen type 5 gets neither bookmark nor interest. Screen type 4 gets bookmark, and
            // all other screens get interest.
            if(screenType == 5) {
            } else if(screenType == 4) {
                byte planState = mInteractor._useState.getPlanSwitch("bookmark");
                byte currentState = downloadContent.getBookmarkSelect();
                // A plan switch of 2 or a selection state of 64 means no button. The same two
                // values gate the interest, favorite and hide buttons.
                if(planState != 2 && currentState != 64) {
                    newMenuButtons.add(new CyContentMenuButtonStateOfBookmark(currentState, planState));
                }
            } else {
                byte planState = mInteractor._useState.getPlanSwitch("interest");
                byte currentState = downloadContent.getInterestSelect();
                if(planState != 2 && currentState != 64) {
                    newMenuButtons.add(new CyContentMenuButtonStateOfInterest(currentState, planState, sceneIndexState.getAppType()));
                }
            }
        }
        if(sceneIndexState.getAppType() == 0) {
            List<CyContentMenuButtonState> newList = createFavoriteMenuButtonsIfNeeds(downloadContent, screenType);
            if(!CyCollections.isNullOrEmpty(newList)) {
                newMenuButtons.addAll(newList);
            }
        }
        // The download button needs all of these: a member, enabled buttons, app type 1 and a
        // download selection other than 64.
        if(mInteractor.isMagazineMember() && !isDisabledButtons ) {
            if(sceneIndexState.getAppType() == 1) {
                byte planState = downloadContent.getDownloadSelect();
                if(planState != 64) {
                    newMenuButtons.add(new CyContentMenuButtonStateOfDownload(planState, sceneIndexState.getAppType()));
                }
            }
        }
        // Book details is added on every screen type except 5.
        if(screenType != 5) {
            CyThumbnailActionOfOpenMagazineIntroduction open = new CyThumbnailActionOfOpenMagazineIntroduction(mThumbnail, mController, mSceneCanvas, mTag);
            newMenuButtons.add(new CyContentMenuButtonStateOfBookDetails(open, sceneIndexState.getAppType()));
        }
        // The hide button comes last so that it always ends the menu when present.
        CyContentMenuButtonState hideButton = createHideMenuButtonIfNeeds(screenType, state);
        if(hideButton != null) {
            newMenuButtons.add(hideButton);
        }
        return newMenuButtons;
    }
    /**
     * Returns null, not an empty list, when the screen type is 4, the favorite plan switch is 2 or
     * the favorite selection is 64. Otherwise the list holds the favorite button and, in narrow
     * cases, a favorite-notification button after it.
     */
    private List<CyContentMenuButtonState> createFavoriteMenuButtonsIfNeeds(CyContent downloadContent,
            byte screenType) {
        if(screenType == 4) {
            return null;
        }
        byte planState = mInteractor._useState.getPlanSwitch("favorite");
        byte currentState = downloadContent.getFavoriteSelect();
        if(planState == 2 || currentState == 64) {
            return null;
        }
        CySceneIndexState sceneIndexState = mInteractor._sceneIndexState;
        List<CyContentMenuButtonState> newMenuButtons = new ArrayList<CyContentMenuButtonState>();
        // The disable duration is turned from milliseconds into seconds by dividing by 1000f, then
        // converted by the controller. For example, 500 ms becomes 0.5 seconds before conversion.
        newMenuButtons.add(new CyContentMenuButtonStateOfFavorite(currentState, planState, mController.convertFromSecondToAbsolute(TopViewRelation.BUTTON_DISABLE_MILLISECOND/1000f), sceneIndexState.getAppType()));
        // Every condition must hold for the notification button: app type not 1, plan switch not
        // 0, favorite selection exactly 1, scene index 14, ex content, a non-null tag and a tag ID
        // equal to one of three fixed IDs.
        if (sceneIndexState.getAppType() != 1 && !isKindle() && planState != 0
                && currentState == 1
                && mSceneCanvas.getSceneIndex() == 14
                && downloadContent.isEx()) {
                if(mTag != null) {
                    String targetId = mTag.getIDNotNull();
                    if(targetId.equals("57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c") 
                            || targetId.equals("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab") 
                            || targetId.equals("f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4")
                            ) {
                        newMenuButtons.add(new CyContentMenuButtonStateOfFavoriteNotification(new CyThumbnailActionOfFavoriteNotification(mThumbnail)));
                    }
                }
        }
        return newMenuButtons;
    }
    /**
     * Always returns false, so the !isKindle() test in the notification condition never excludes
     * anything.
     */
    private boolean isKindle() {
        return false;
    }

    /**
     * Reads app type from mInteractor.getAppType(), not from the scene index state that create
     * uses. Returns null unless app type is 1, the canvas is not my-book and the screen type is
     * not 4.
     */
    private CyContentMenuButtonState createHideMenuButtonIfNeeds(byte screenType, CyItemMenuState state)
    {
        if (mInteractor.getAppType() != 1
                || mSceneCanvas.isMyBook()
                || screenType == 4) {
            return null;
        }

        byte selectState = mInteractor._useState.getPlanSwitch("hide");
        //非表示リストが未開放状態の場合
        if (selectState == 2) {
            return null;
        }

        // CyItemMenuState starts with hide state 64, so a hide button appears only after one of
        // its hide-state setters has stored another value.
        byte currentState = state.getHideState();
        //非表示リストが処理対象外状態の場合
        if (currentState == 64) {
            return null;
        }

        CyContentMenuButtonState newMenuButton = null;
        newMenuButton = new CyContentMenuButtonStateOfHide(mItemMenuStateList, currentState, selectState, mController.convertFromSecondToAbsolute(TopViewRelation.BUTTON_DISABLE_MILLISECOND/1000f));

        return newMenuButton;
    }

}
