package com.ixvano.dmagazine.cyclone.UI.Menu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.Setting;

import java.util.ArrayList;
import java.util.List;

public class CyMenuPresenter {
    private final CyApplicationViewInteractor mInteractor;
    private final CyApplicationViewController mController;

    private final List<CyMenuButtonParameter> mMenuList;

    public CyMenuPresenter(final CyApplicationViewInteractor interactor,
                           final CyApplicationViewController controller) {
        mInteractor = interactor;
        mController = controller;

        mMenuList = new ArrayList<>();
    }

    /**
     * Clears and refills the same list instance on every call, so earlier callers see the new
     * contents. Button indices refer to this list.
     */
    public List<CyMenuButtonParameter> getMenuElements() {
        mMenuList.clear();

        List<TopViewRelation.MenuItem> menuList = mInteractor.getMenuList();
        for (TopViewRelation.MenuItem item : menuList) {
            final CyMenuButtonParameter menu = new CyMenuButtonParameter(item.mId, item.mTitle, item.mEnable);
            mMenuList.add(menu);
        }

        return mMenuList;
    }

    public void onPushedMenuItem(int selectIndex) {
        // selectIndex must be within the latest list, otherwise get throws.
        CyMenuButtonParameter parameter = mMenuList.get(selectIndex);
        if (parameter == null) {
            return;
        }

        // For the update item, requests a refresh, sends event 150 and requests the reserved
        // account; the side menu is not opened.
        if(parameter.isSameId(Setting.FRAGMENT_ID_UPDATE)) {
            // 更新
            mInteractor.requestRefresh();
            mController.event(CyUIConfig.CyEventMenuCloseAction, null);
            mInteractor.requestReservedAccount();
        } else {
            // The two bookshelf items send 3100 only when enabled and the scene state asks for it.
            // Every other identifier sets the other-view flag, and all of these open the side menu.
            if(parameter.isSameId(Setting.FRAGMENT_BOOK_LIST_VIEW) || parameter.isSameId(Setting.FRAGMENT_BOOK_GROUP_VIEW)) {
                if (parameter.mIsEnable) {
                    if (mInteractor.getSceneIndexState().needsBuyedScene()) {
                        mController.event(CyUIConfig.CyEventChangeSceneWithRefresh, 4);
                    }
                }
            } else {
                mController.setIsOpenOtherView(true);
            }

            mController.getViewDelegate().openSideMenu(parameter.mIdentifier);
        }
    }
}
