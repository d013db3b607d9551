/*
 * Gathers device facts for the app: screen size and tablet detection, orientation, display
 * metrics, device identifiers, runtime permission status, wake locks and a location-settings check
 * through Google Play services. Most methods read the application context from ContextUtility. On
 * API 30 and above, several screen methods read window metrics from the current top activity held
 * by ActivityLifecycleUtility, and they return zero sizes when no activity is on top. isTablet
 * measures the screen diagonal once and caches the answer in static fields that getIsTabletDecided
 * and setIsTabletDecided also use. requestLocationSetting reports its outcome asynchronously
 * through SetLocationCallback.
 */
package jp.ixrivo.app.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Closeable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixrivo.app.core.identity.device.DeviceManager;

import timber.log.Timber;

/**
 * デバイス関連のUtilityクラスです
 *
 */
public class DeviceUtility {

    /**
     * Wake Lock機能による経過処理を行う際のオブジェクト
     *
     */
    public static class WakeLockObject implements Closeable {
        /**
         * Null when acquireWakeLock was told not to use a wake lock, which makes close() do
         * nothing.
         */
        PowerManager.WakeLock mWakeLock;

        /**
         * Package-private, so callers outside the package get instances only from acquireWakeLock.
         */
        WakeLockObject(PowerManager.WakeLock wakeLock) {
            mWakeLock = wakeLock;
        }

        /**
         * Closeable lets the result be used in try-with-resources, so the lock is released when
         * the block ends, even on an exception.
         */
        @Override
        public void close() {
            if(mWakeLock != null) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Update interval for the location request built in requestLocationSetting: 1000 × 60 × 60 =
     * 3,600,000 ms, one hour. The int product fits before it is widened to long.
     */
    private static final long LOCATION_REQUEST_DEFAULT_INTERVAL = 1000 * 60 * 60;

    /** デバイスがタブレットか、スマートフォンかを判定するための閾値（インチ指定） */
    private static final double TABLET_INCH_SIZE = 6.6;

    /** pxを参考にしたタブレット判定用の基準値 */
    private static final int TABLET_SIZE = 600;

    /** タブレット判定を行ったかを示す */
    private static boolean sIsTabletDecided = false;

    /** デバイスはタブレットか否か */
    private static boolean sIsTablet = false;

    /**
     * Reports whether isTablet has already measured the screen and cached its answer.
     */
    public static boolean getIsTabletDecided() {
        return sIsTabletDecided;
    }

    /**
     * Passing false makes the next isTablet call with a non-null activity measure the screen
     * again. Passing true freezes whatever sIsTablet currently holds.
     */
    public static void setIsTabletDecided(boolean isTabletDecided) {
        sIsTabletDecided = isTabletDecided;
    }

    /** 位置設定エラーとして、設定処理が完了された際のIF */
    public interface SetLocationCallback {
        /**
         * When a callback is given, it is called once per requestLocationSetting run. It gets true
         * when settings are satisfied, cannot be changed, fail with another status, or no activity
         * was passed, and false when a resolution dialog is needed.
         */
        void onFinished(boolean isFinished);
    }

    /**
     * 指定した時間CPUを動作させるWakeLock機能を使用します
     *
     * @param tag デバイスのログに表示しやすくするためのTagを指定します。
     * @param timeoutMillis WakeLocを解放する時間を指定します
     * @param useWakeLock WakeLockを使用するかどうかを指定します
     * @return WakeLockObject
     */
    public static WakeLockObject acquireWakeLock(String tag, long timeoutMillis, boolean useWakeLock) {
        Timber.d("acquire wakelock %d, %s", timeoutMillis, useWakeLock);

        if(useWakeLock) {
            PowerManager powerManager = (PowerManager) ContextUtility.getContext().getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // With reference counting off, the single release() in close() drops the lock however
            // often it was acquired. acquire(timeoutMillis) also lets the system release it when
            // the timeout ends.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(timeoutMillis);
            return new WakeLockObject(wakeLock);
        } else {
            // Returning an object with no lock lets callers use the same try-with-resources code
            // whether or not a lock is wanted.
            return new WakeLockObject(null);
        }
    }

    /**
     * @param activity 有効な Activity を指定して下さい。
     * @return
     */
    public static boolean isTablet(Activity activity) {
        // Measures only on the first call with a non-null activity. Afterwards the cached result
        // is returned, even for other activities or orientations. A null activity before the first
        // measurement returns the initial false without caching it.
        if ((activity != null) && (!sIsTabletDecided)) {
            // 端末の画面サイズを算出
            DisplayMetrics displayMetrics = DeviceManager.getMwDisplayMetrics(activity);
            Point realPoint = getRealDisplaySize(activity);
            double inchX;
            double inchY;

            // When DeviceManager.isMDeviceInfo() is true, the metrics from DeviceManager are used.
            // Otherwise the real display size is used, which on API 30 and above is the top
            // activity's maximum window bounds, or (0,0) if no activity is on top.
            if (DeviceManager.isMDeviceInfo()) {
                // 単位:px / dpi で算出する
                inchX = displayMetrics.widthPixels / displayMetrics.xdpi;
                inchY = displayMetrics.heightPixels / displayMetrics.ydpi;
                Timber.d("isTablet(): inchX = displayMetrics.widthPixels / displayMetrics.xdpi= %d / %f", displayMetrics.widthPixels, displayMetrics.xdpi);
                Timber.d("isTablet(): inchY = displayMetrics.heightPixels / displayMetrics.ydpi= %d / %f", displayMetrics.heightPixels, displayMetrics.ydpi);
            } else {
                // 実画面サイズをdpiで割って画面サイズを算出
                inchX = realPoint.x / displayMetrics.xdpi;
                inchY = realPoint.y / displayMetrics.ydpi;

                Timber.d("isTablet(): inchX = realPoint.x / displayMetrics.xdpi= %d / %f", realPoint.x, displayMetrics.xdpi);
                Timber.d("isTablet(): inchY = realPoint.y / displayMetrics.ydpi= %d / %f", realPoint.y, displayMetrics.ydpi);
            }
            Timber.d("isTablet(): inchX=%f, inchY=%f", inchX, inchY);

            // 小数第2位で四捨五入
            BigDecimal bigInch = new BigDecimal(Math.sqrt(inchX * inchX + inchY * inchY)).setScale(1, BigDecimal.ROUND_HALF_UP);
            double inch = bigInch.doubleValue();
            Timber.d("isTablet(): inch=%f", Math.sqrt(inchX * inchX + inchY * inchY));
            Timber.d("isTablet(): inch=%f", inch);

            // The threshold is inclusive, so a diagonal that rounds to exactly 6.6 counts as a
            // tablet, while 6.4 counts as a phone. Setting the decided flag makes later calls skip
            // the measurement until setIsTabletDecided(false) is called.
            sIsTablet = ((inch >= TABLET_INCH_SIZE));
            sIsTabletDecided = true;
        }

        Timber.d("isTablet: %b", sIsTablet);

		return sIsTablet;
	}

    /**
     * configurationのsmallestScreenWidthDpから端末の種別を判定します。
     *
     * @return 600dp以上ならばtrue
     */
    public static boolean isTabletSmallScreenWidth(){
        // Reads the configuration live on every call and does not use the isTablet cache.
        // smallestScreenWidthDp is the shorter screen side in dp, so the result does not change
        // with rotation.
        return  (ContextUtility.getContext().getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SIZE);
    }

    /**
     * 横向きかつタブレットではないことを判定します。
     *
     * @param activity 有効な Activity を指定して下さい。
     * @return
     */
    public static boolean isPhoneAndLandScape(Activity activity) {
        // 画面向きが横向きかつタブレットではない場合のときtrueとする
        if (isTablet(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())) {
            // The tablet test uses the current top activity from ActivityLifecycleUtility (or the
            // cached answer), not the argument. The argument only decides the orientation.
            return false;
        }

        return isLandScape(activity);
    }

    /**
     * 横向きかつタブレットであることを判定します。
     *
     * @param activity 有効な Activity を指定して下さい。
     * @return
     */
    public static boolean isTabletAndLandScape(Activity activity) {
        // As in isPhoneAndLandScape, the tablet decision comes from the top activity or the cache,
        // and the argument is used only by isLandScape.
        if (!isTablet(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())) {
            return false;
        }

        return isLandScape(activity);
    }

    /**
     * 横向きか否かの判定を行います。
     *
     * @param activity 有効な Activity を指定して下さい。
     * @return
     */
    public static boolean isLandScape(Activity activity) {
        Resources resources;
        Configuration config;

        // A missing activity or resources yields false. ORIENTATION_PORTRAIT and
        // ORIENTATION_UNDEFINED also give false, so only an explicit landscape configuration
        // returns true.
        if (activity == null) {
            return false;
        }

        resources = activity.getResources();
        if (resources == null) {
            return false;
        }

        config = resources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        return false;
    }

    /**
     * Java picks the Activity overload instead when the argument's static type is Activity.
     */
    public static Point getRealDisplaySize(Context active) {
        return getRealDisplaySize(getDisplay(active));
    }

    public static Point getRealDisplaySize(Activity active) {
        // A null activity gives (0,0) without looking up a display.
        return (active != null) ? getRealDisplaySize(getDisplay(active)) : new Point(0,0);
    }

    private static Point getRealDisplaySize(final Display display) {
        Point realPoint = new Point(0, 0);

        // On API 30 and above the display argument is not used. The size is the maximum window
        // bounds of the current top activity, including system bars, and it stays (0,0) with no
        // top activity. Below API 30, Display.getRealSize fills in the full physical size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // WindowMetricsクラスを使用する (API30以上)
            FragmentActivity currentTopActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            if (currentTopActivity != null  && currentTopActivity.getWindowManager() != null) {
                Rect windowBounds = currentTopActivity.getWindowManager().getMaximumWindowMetrics().getBounds();
                realPoint = new Point(windowBounds.width(), windowBounds.height());
            }
        } else {
            display.getRealSize(realPoint);
        }

        Timber.d("getRealDisplaySize() -> %s", realPoint);

        return realPoint;
    }

    public static Point getDisplaySize() {
        Point point ;
        // On API 30 and above this reproduces the legacy Display.getSize value: the current window
        // bounds minus navigation-bar and display-cutout insets, taken ignoring visibility so
        // hidden bars still count. Example: bounds of 1080 × 2400 with a 63 px top cutout and a
        // 126 px bottom bar give 1080 × 2211.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // WindowMetricsクラスを使用する (API30以上)
            FragmentActivity currentTopActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            if (currentTopActivity != null  && currentTopActivity.getWindowManager() != null) {
                WindowMetrics metrics = currentTopActivity.getWindowManager().getCurrentWindowMetrics();

                WindowInsets windowInsets = metrics.getWindowInsets();

                Insets insets = windowInsets.getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() |
                                WindowInsets.Type.displayCutout());

                int insetsWidth = insets.right + insets.left;
                int insetsHeight = insets.top + insets.bottom;

                // Legacy size that Display#getSize reports
                Rect bounds = metrics.getBounds();
                point = new Point(
                        bounds.width() - insetsWidth,
                        bounds.height() - insetsHeight
                );
            } else {
                // With no top activity the result is (0,0).
                point = new Point();
            }

        } else {
            // Below API 30 the default display of the application context's WindowManager is
            // measured.
            WindowManager windowManager = ((WindowManager) ContextUtility.getContext().getSystemService(Context.WINDOW_SERVICE));
            Display display = windowManager.getDefaultDisplay();
            point = new Point();
            display.getSize(point);
        }
        Timber.d("getDisplaySize() -> %s", point);

        return point;
    }

    /**
     * 現在のデバイスのソフトウェア ボタン バーの高さを取得します。
     *
     * @return ソフトウェア ボタン バーの高さ(px)
     */
    public static int getSoftButtonsBarSizeHeight() {
        Resources resources = ContextUtility.getContext().getResources();
        if (resources != null) {
            // Looks up the framework's navigation_bar_height dimension by name. getIdentifier
            // returns 0 when no such resource exists, which leads to a result of 0. The value is
            // the configured dimension, whether or not a bar is shown.
            int navigationBarSizeId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarSizeId > 0) {
                return resources.getDimensionPixelSize(navigationBarSizeId);
            }
        }
        return 0;
    }

    public static String getDeviceId() throws SecurityException {
        // If the required phone permission is missing, the SecurityException from TelephonyManager
        // passes to the caller, as the throws clause declares.
        TelephonyManager telephonyManager = (TelephonyManager) ContextUtility.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getDeviceId();
        } else {
            return "";
        }
    }

    public static String getSerial() throws SecurityException {
        String serial = null;
        // From API 26, Build.getSerial() is permission-checked and can throw SecurityException to
        // the caller. Older versions read the static Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serial = Build.getSerial();
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * 電話の許可がされているか否かを返します。
     *
     * @return true：許可あり、false：許可なし
     */
    public static boolean hasPhonePermission () {
        Context context = ContextUtility.getContext();

        // Checks only READ_PHONE_STATE against the application context.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<String> deniedNotificationPermissionList() {
        ArrayList<String> checkPermissionList = new ArrayList<String>();
        // POST_NOTIFICATIONS is checked only from API 33. On older versions the check list is
        // empty, so the result is an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        return getDeniedPermissionList(checkPermissionList);
    }

    private static ArrayList<String> getDeniedPermissionList(ArrayList<String> checkPermissionList) {
        ArrayList<String> deniedPermissionList = new ArrayList<String>();
        // Keeps the input order and builds a new list of only the permissions not granted to the
        // application context. An empty input gives an empty list.
        for (String permission : checkPermissionList) {
            if (ActivityCompat.checkSelfPermission(ContextUtility.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }

        return deniedPermissionList;
    }

    /**
     * 必要な権限が付与されているか否かを返します
     * API 29以上はチェック対象がないため常に空のリストを返します
     * @return 許可の無い権限のリスト
     */
    public static ArrayList<String> deniedPermissionList() {
        ArrayList<String> checkPermissionList = new ArrayList<String>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            checkPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            checkPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        // Same filtering as getDeniedPermissionList: an entry is kept only when
        // checkSelfPermission reports it as not granted.
        ArrayList<String> deniedPermissionList = new ArrayList<String>();
        for (String permission : checkPermissionList) {
            if (ActivityCompat.checkSelfPermission(ContextUtility.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }

    public static ArrayList<String> deniedLocationPermissionList() {
        // Both coarse and fine location are checked. An app granted only approximate location
        // still gets ACCESS_FINE_LOCATION back in the list.
        List<String> checkPermissionList = new ArrayList<String>(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION));

        ArrayList<String> deniedPermissionList = new ArrayList<String>();
        for (String permission : checkPermissionList) {
            if (ActivityCompat.checkSelfPermission(ContextUtility.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList;
    }


    /**
     * 位置情報許可設定画面を表示する必要がない時にtrue
     * @return
     */
    public static boolean isLocationPermission() {
        ArrayList<String> deniedLocationPermissionList = deniedLocationPermissionList();
        // Returns true only when both coarse and fine location are granted.
        if (deniedLocationPermissionList != null && !deniedLocationPermissionList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public static void requestLocationSetting(Activity activity, final int requestCode, final SetLocationCallback cb) {
        // Delegates with isDialog true, so a resolvable settings problem launches the resolution
        // dialog.
        requestLocationSetting(activity , requestCode, true, cb);
    }

    /**
     * 位置情報許可設定画面を表示します
     *
     * @param isDialog true:位置情報設定画面表示する, false:表示しない
     * @param cb
     */
    public static void requestLocationSetting(final Activity activity, final int requestCode, final boolean isDialog, final SetLocationCallback cb) {
        Timber.d("requestLocationSetting() : start");
        // Without an activity no settings client can be created. The callback gets true at once,
        // on the calling thread.
        if (activity == null) {
            Timber.d("Activity is null.");
            if (cb != null) {
                cb.onFinished(true);;
            }
            return;
        }

        // Only the device's location settings are checked against a low-power request with the
        // one-hour interval. No location updates are started here.
        LocationSettingsRequest settingsRequest =
                new LocationSettingsRequest.Builder()
                        .setAlwaysShow(true) // 位置情報設定ダイアログを常に表示する
                        .addLocationRequest( new LocationRequest.Builder(LOCATION_REQUEST_DEFAULT_INTERVAL)
                                .setPriority(Priority.PRIORITY_LOW_POWER)
                                .build())
                        .build();
        Task<LocationSettingsResponse> response = LocationServices.getSettingsClient(activity)
                .checkLocationSettings(settingsRequest);
        response.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                // When cb is non-null, each path leads to exactly one callback call. True comes
                // from success, SETTINGS_CHANGE_UNAVAILABLE or any other status. False comes only
                // from RESOLUTION_REQUIRED, through the check after the switch.
                boolean isFinished = true;
                try {
                    // getResult(ApiException.class) rethrows a failure of that type so its status
                    // code can be read below. The response value itself is not used.
                    task.getResult(ApiException.class); // LocationSettingsResponse locationSettingsResponse
                    Timber.d("requestLocationSetting() : response.getResult ok.");

                    // All location settings are satisfied. The client can initialize location requests here.
                    if (cb != null) {
                        cb.onFinished(true);;
                    }
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // The dialog launch is only queued on ActivityLifecycleUtility's
                            // pausable post handler. When isDialog is false, nothing is launched,
                            // but the callback still receives false.
                            isFinished = false; // 設定ダイアログを表示したので、入力結果によって判断する
                            if (isDialog) {
                                // Location settings are not satisfied. Show the user a dialog to upgrade location settings
                                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // launchResolutionForResult needs the activity to be
                                                    // a BaseActivity. Otherwise the cast fails, the
                                                    // error is logged and no dialog appears, while the
                                                    // callback still receives false from the check after
                                                    // the switch.
                                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                                    ((BaseActivity) activity).launchResolutionForResult(resolvable, requestCode);
                                                    Timber.d("requestLocationSetting() : launchResolutionForResult() ok.");
                                                } catch (ClassCastException e) {
                                                    Timber.e(e, "requestLocationSetting() : ClassCastException.");
                                                }
                                            }
                                        }
                                );
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            Timber.d("requestLocationSetting() : SETTINGS_CHANGE_UNAVAILABLE.");

                            if (cb != null) {
                                cb.onFinished(true);;
                            }
                            break;
                        default:
                            Timber.d("requestLocationSetting() : default.");

                            if (cb != null) {
                                cb.onFinished(true);
                            } else {
                                isFinished = false;
                            }
                    }
                }
                // 設定ダイアログによる解決が必要な場合は false で通知する
                if (cb != null && !isFinished) {
                    cb.onFinished(false);
                }
            }
        });
    }

    /**
     * Android 8.1以上の場合、位置情報（GPS)の設定が必要
     * ただし、Google Play開発者サービスを利用しているかは本メソッドでは判定しない
     */
    public static boolean needLocation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    public static Display getDisplay(Activity active) {
        // API 30 and above use Activity.getDisplay(). Older versions use
        // WindowManager.getDefaultDisplay().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return active.getDisplay();
        } else {
            WindowManager windowManager = active.getWindowManager();
            return windowManager.getDefaultDisplay();
        }
    }

    public static Display getDisplay(Context context) {
        // On API 30 and above, Context.getDisplay() needs a context tied to a display, such as an
        // activity. The platform throws UnsupportedOperationException for other contexts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getDisplay();
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay();
        }
    }

    /**
     * dpをpixelに変換します。
     *
     * @param dp 変換元になるdp
     *
     * @return 算出されたpixelの値
     */
    public static int convertDp2Px(float dp, Context context) {
        // applyDimension multiplies dp by the display density, and the cast truncates. Example: 10
        // dp at density 2.625 gives 26.25, returned as 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
