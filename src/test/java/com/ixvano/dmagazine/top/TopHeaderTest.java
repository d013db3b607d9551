package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertTrue;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.Implements.CydPointNumber;
import com.ixvano.dmagazine.cyclone.UI.Header.Magazine.CydPointSimpleButton;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The header's d point button, which the header makes for an account signed in with a d account
 * (user0001): asked to refresh the account, it shows the points that DAccountManager reads from
 * the d point server for the related id that the sign-in gave.
 */
@RunWith(RobolectricTestRunner.class)
public class TopHeaderTest {

    @Test
    public void sideMenusRefreshShowsTheDAccountsPointsOnTheHeader() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewController viewController = appView.getAppViewController();
        TopSession.waitUntil("the d point button", () -> pointButton(viewController) != null);

        // The side menu's refresh item (39168), one header height each under the top inset,
        // asks the header to read the account again.
        CyNodeContext context = viewController.getNodeContext();
        float top = context.mDeviceInfo._top;
        float headerHeight = context.mLayoutStatus.getHeaderHeight();
        TopSession.waitUntil("the header to take touches", viewController::canButtonTouch);
        TopActivityTest.tapUntil(activity, appView, appView.getWidth() - headerHeight / 2, top + headerHeight / 2,
                "the side menu to open", () -> !viewController.isMenuCloseFinish());
        TopSession.waitUntil("the side menu to open", viewController::isMenuOpenFinish);
        List<TopViewRelation.MenuItem> items = appView.getAppViewInteractor().getMenuList();
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mId == Setting.FRAGMENT_ID_UPDATE) {
                index = i;
            }
        }
        assertTrue("the refresh item", index >= 0);
        TopActivityTest.tap(activity, appView, appView.getWidth() - headerHeight, top + 1 + index * (headerHeight + 1) + headerHeight / 2);

        // the server stand-in's 900 points and 300 limited-time points of the d account
        TopSession.waitUntil("the d points", () -> shownPoints(pointButton(viewController)) == 1200);
        controller.pause().stop().destroy();
    }

    private static CydPointSimpleButton pointButton(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return find(viewController.getPresenterHolder().get());
        }
    }

    private static CydPointSimpleButton find(CyNode node) {
        if (node instanceof CydPointSimpleButton) {
            return (CydPointSimpleButton) node;
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                CydPointSimpleButton found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The number the d point button draws. */
    private static int shownPoints(CydPointSimpleButton button) {
        try {
            Field field = CydPointSimpleButton.class.getDeclaredField("_number");
            field.setAccessible(true);
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                return ((CydPointNumber) field.get(button)).getNumberInt();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
