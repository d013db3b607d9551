/*
 * Builds and owns the root layer of the app's scene graph, one per view. The constructor sets up
 * the singleton director and records whether the device is a phone. It then creates the shared
 * helper objects that the view and layers reach through public fields, attaches the app manager
 * child and registers itself as the root layer. When the GL surface first reports its size,
 * setFirstSize stores density and screen sizes in the director's device info. changeObject and
 * refresh drop or recreate the drum pair, and release tears everything down before passing on to
 * the base class.
 */
package com.ixvano.dmagazine.cyclone;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixvano.dmagazine.cyclone.Layer.CDLAppManager;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.common.util.DeviceUtility;

public class CDVAppMain extends CDSAppDelegate {

    /**
     * Used only to look up system bar height dimensions; cleared in release.
     */
    private Resources _resources;
    /**
     * The drum pair may be null after changeObject or release, so callers check for null before
     * use; both are always created or dropped together.
     */
    public CDODrumStringData _drumString;
    public CDODrumScroll _drumScroll;
    public CDOLayoutHelper _layoutHelper;
    public CDOResponseManager _responseManager;
    public CDOTextureManager _textureManager;
    public CDODialogManager _progressDialog;
    public CDORunCheck _runCheck;
    public CDOStateManager _stateManager;
    public CDOAnalytics _analytics;
    public CDORequestBook _requestBook;
    /**
     * Needed for orientation requests and window manager access; after release it is null, so
     * isInMultiWindowMode must not be called then.
     */
    public FragmentActivity _activity;

    public CDVAppMain(FragmentActivity activity, Resources resources) {
        super();
        this._name = "appMain";
        this._activity = activity;
        this._resources = resources;
        // The director is a process-wide singleton; it is created and sized before any helper is
        // built or the root layer is registered.
        CDSDirector director = CDSDirector.getInstance();
        director.create();
        director.setCache(800, 400);
        // The same phone flag decides below whether orientation is locked to portrait or left to
        // the user.
        boolean isPhone = !DeviceUtility.isTablet(activity);
        director._deviceInfo.setIsPhone(isPhone);
        this._layoutHelper = new CDOLayoutHelper();
        this._responseManager = new CDOResponseManager();
        this._textureManager = new CDOTextureManager(activity);
        this._progressDialog = new CDODialogManager(this._activity);
        this._runCheck = new CDORunCheck();
        this._stateManager = new CDOStateManager();
        this._analytics = new CDOAnalytics();
        this._requestBook = new CDORequestBook();
        this._drumString = new CDODrumStringData();
        this._drumScroll = new CDODrumScroll();
        // The view finds this child by the exact name "appManager" in its begin method, so the
        // name must stay in step with that lookup.
        this.addChild(new CDLAppManager(this), "appManager");
        director._layerManager.setRootLayer(this);
        if (isPhone) {
            this._activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this._activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Called once by the renderer on the first surface change; width and height feed only the
     * split-window test, while stored sizes come from the display. The stored height adds the
     * navigation bar, e.g. 1920 reported plus a 126 pixel bar gives 2046.
     */
    public void setFirstSize(int width, int height) {
        WindowManager wm = this._activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Point realSize = new Point();
        display.getSize(realSize);
        int naviBar = 0;
        // getIdentifier returns 0 when the system defines no such dimension, so each bar height
        // then stays 0.
        int naviBarId = this._resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (naviBarId > 0) {
            naviBar = this._resources.getDimensionPixelSize(naviBarId);
        }
        CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
        deviceInfo.setFirstConfig(metrics.density, metrics.widthPixels, (metrics.heightPixels + naviBar));
        // In split-window mode a second size is stored: the smallest width in the size range and
        // the largest height plus all three bars, e.g. min x 1080, max y 1700, bars 126, 63 and 0
        // give 1080 by 1889.
        if (this.isInMultiWindowMode(width, height)) {
            Point minimumSize = new Point(0, 0);
            Point maximumSize = new Point(0, 0);
            display.getCurrentSizeRange(minimumSize, maximumSize);
            // Skipped when the display reports an empty size range.
            if ((minimumSize.x > 0) && (maximumSize.y > 0)) {
                int statusBar = 0;
                int statusBarId = this._resources.getIdentifier("status_bar_height", "dimen", "android");
                if (statusBarId > 0) {
                    statusBar = this._resources.getDimensionPixelSize(statusBarId);
                }
                int titleBar = 0;
                int titleBarId = this._resources.getIdentifier("title_bar_height", "dimen", "android");
                if (titleBarId > 0) {
                    titleBar = this._resources.getDimensionPixelSize(titleBarId);
                }
                deviceInfo.setRoteSize(minimumSize.x , (maximumSize.y + naviBar + statusBar + titleBar));
            }
        }
    }

    /**
     * Pushes the current service mode into the layout helper and recreates the drum pair if
     * changeObject dropped it; unlike changeObject, the new scroll is not refreshed here.
     */
    public void refresh(GL10 gl) {
        this._layoutHelper.setDeviceData(this._stateManager._serviceMode);
        if (null == this._drumScroll) {
            this._drumScroll = new CDODrumScroll();
            this._drumString = new CDODrumStringData();
        }
    }

    /**
     * The texture manager doubles as a not-yet-released marker: it is nulled inside, so a second
     * call only reaches the base release.
     */
    public void release(GL10 gl) {
        if (null != this._textureManager) {
            this._layoutHelper = null;
            this._responseManager.release();
            this._responseManager = null;
            this._progressDialog.release();
            this._progressDialog = null;
            this._runCheck = null;
            this._stateManager.release();
            this._stateManager = null;
            this._analytics = null;
            this._requestBook.release();
            this._requestBook = null;
            this._textureManager.release(gl);
            this._textureManager = null;
            this._activity = null;
            this._drumString = null;
            if (null != this._drumScroll) {
                this._drumScroll.release();
            }
            this._drumScroll = null;
            this._resources = null;
        }
        super.release(gl);
    }

    public void changeObject(boolean ranked_check, int serviceMode ) {
        // Service mode 4 or a ranked check discards the drum pair; otherwise an absent pair is
        // recreated and laid out with the current layout helper.
        if ((4 == serviceMode) || ranked_check) {
            if (null != this._drumScroll) {
                this._drumScroll.release();
            }
            this._drumString = null;
            this._drumScroll = null;
        } else {
            if (null == this._drumScroll) {
                this._drumString = new CDODrumStringData();
                this._drumScroll = new CDODrumScroll();
                this._drumScroll.refresh(this._layoutHelper);
            }
        }
    }

    /**
     * Tests against the screen size last stored in the device info rather than a given surface
     * size.
     */
    public boolean isInMultiWindowMode() {
        CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
        return this.isInMultiWindowMode((int)deviceInfo._screenWidth, (int)deviceInfo._screenHeight);
    }

    public boolean isInMultiWindowMode(int width, int height) {
        // The window is treated as split when the display's size range exceeds the given surface size.
        boolean result = false;
        // Below API 24 the result is always false. Example: a landscape surface of 1200 by 700
        // with a size range maximum x of 1920 gives true, since 1920 exceeds 1200; a square size
        // is tested by both conditions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WindowManager wm = this._activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point minimumSize = new Point(0, 0);
            Point maximumSize = new Point(0, 0);
            display.getCurrentSizeRange(minimumSize, maximumSize);
            if ((width >= height) && ((maximumSize.x > width) || (minimumSize.y > height))) {
                return true;
            }
            if ((width <= height) && ((maximumSize.y > height) || (minimumSize.x > width))) {
                return true;
            }
            result = false;
        }
        return result;
    }

}
