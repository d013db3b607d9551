package com.ixvano.dmagazine.top;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.CyImageListCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * The recommend tab (CyImageListCanvas) of an account that has chosen what it likes: in place
 * of the personalisation intro (TopRecommendTest), its lists fill from the recommended tab of the
 * server stand-in's metadata. A class of its own: the app keeps the account's choice in memory
 * for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public class TopRecommendListTest {

    @Test
    public void recommendTabListsTheRecommendedIssuesOnceTheAccountHasChosen() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        // what the personalisation screen stores when the account has made its choice
        PersonalizeSelectedHolder.getInstance(SessionManager.getInstance().getAccountId(AccountType.MAIN))
                .save(new PersonalizeSelectedInfo());
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CySceneIndexState sceneIndexState = appView.getAppViewInteractor()._sceneIndexState;
        List<Integer> tabs = TopActivityTest.footerTabs(appView.getAppViewInteractor());
        TopActivityTest.tapFooterUntilSceneMoves(activity, appView, tabs.indexOf(1), tabs.size(), sceneIndexState, 1);

        // the server stand-in's recommended tab lists every issue of its catalogue
        TopSession.waitUntil("the recommended issues", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CySceneCanvas scene = appView.getAppViewController().getSceneCanvas();
                return scene instanceof CyImageListCanvas && scene.getAllContentsWithoutNewBook() != null
                        && scene.getAllContentsWithoutNewBook().size() == 6;
            }
        });
        controller.pause().stop().destroy();
    }
}
