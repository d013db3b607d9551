/*
 * Collects screen metrics for the app. One setFirstConfig overload records the density scale and
 * the long and short screen sides, and the Activity overload also sets the phone flag. The
 * onRefresh methods then record the current content size and report whether it changed. Scale is
 * clamped to at least 0.1 and every size to at least 10.
 */
package com.ixvano.dmagazine.cyclone.Library;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import jp.ixrivo.app.common.util.DeviceUtility;

public class CyDeviceInfo {


    // メンバ変数
    // 端末情報
    public float _screenScale;
    public float _fixHeight;    // 固定の高さ

    // 画面情報
    public float _safeWidth;  // 見切れを回避した際の領域の幅
    public float _safeHeight; // 見切れを回避した際の領域の高さ

    public float _landscapeWidth; // 画面の長辺
    public float _portraitWidth;  // 画面の短辺
    public boolean _landscape;        // 横画面かどうか
    public float _screenWidth;    // 表示されているコンテンツの幅
    public float _screenHeight;    // 表示されているコンテンツの高さ

    public float _top;
    public float _bottom;
    public float _left;
    public float _right;

    public boolean _isPhone = false;


    /**
     * Screen size starts at 0, and refresh raises sizes to at least 10 before comparing, so the
     * first refresh call always reports a change.
     */
    public CyDeviceInfo() {
        _landscape = false;
        _screenWidth = 0f;
        _screenHeight = 0f;

        _top = 0f;
        _bottom = 0f;
        _left = 0f;
        _right = 0f;

    }


    // デバイス情報を設定する。起動時の一回だけ
    public void setFirstConfig(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();

        // 端末のデバイス判定
        setIsPhone(!DeviceUtility.isTablet(activity));


        // 画面情報を取る
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Density comes from the display metrics, while the long and short sides come from the
        // utility's real display size.
        Point size = DeviceUtility.getRealDisplaySize(activity);

        _screenScale = dm.density;
        if (_screenScale < 0.1) {
            _screenScale = 0.1f;
        }

        float screenW = (float) size.x;
        float screenH = (float) size.y;
        // 最小値を保証する
        if (screenW < 10) {
            screenW = 10;
        }
        if (screenH < 10) {
            screenH = 10;
        }

        // 長辺と短辺を振り分ける
        if (screenW > screenH) {
            _landscapeWidth = screenW;
            _portraitWidth = screenH;
        } else {
            _landscapeWidth = screenH;
            _portraitWidth = screenW;
        }

    }

    /**
     * Applies the same clamping and long/short split from values the caller supplies, and leaves
     * the phone flag unchanged.
     */
    public void setFirstConfig(float screenScale, int width, int height) {

        _screenScale = screenScale;
        if (_screenScale < 0.1) {
            _screenScale = 0.1f;
        }

        // 最小値を保証する
        int screenW = width;
        int screenH = height;
        if (screenW < 10) {
            screenW = 10;
        }
        if (screenH < 10) {
            screenH = 10;
        }


        // 長辺と短辺を振り分ける
        if (screenW > screenH) {
            _landscapeWidth = screenW;
            _portraitWidth = screenH;
        } else {
            _landscapeWidth = screenH;
            _portraitWidth = screenW;
        }

    }


    // 画面サイズを受け取る
    // 変更があった場合は更新してtrueを返す
    public boolean onRefreshScreen(float screenW, float screenH) {

        // 最小値を保証する
        if (screenW < 10) {
            screenW = 10;
        }
        if (screenH < 10) {
            screenH = 10;
        }

        // サイズが変わっていなければ更新の必要はない
        if (_screenWidth == screenW &&
                _screenHeight == screenH) {

            // The comparison uses the clamped values, so a repeated size of 5 by 3 becomes 10 by
            // 10 each time and reports no change after the first call.
            return false;
        }

        // 横長なら横画面とする
        _landscape = (screenW > screenH);

        _screenWidth = screenW;
        _screenHeight = screenH;

        // The safe area and fixed height copy the screen size with nothing subtracted. For
        // example, 1920 by 1080 gives landscape true, safe size 1920 by 1080 and fixed height
        // 1080.
        _safeWidth = screenW;
        _safeHeight = screenH;
        _fixHeight = screenH;


        // 更新が必要なケースだったので更新が必要なことを返す
        return true;
    }

    // ビューパーツ用の画面サイズ変更通知
    // 横画面扱いにはしない
    public boolean onRefreshScreenForViewParts(float screenW, float screenH) {

        // 最小値を保証する
        if (screenW < 10) {
            screenW = 10;
        }
        if (screenH < 10) {
            screenH = 10;
        }

        // サイズが変わっていなければ更新の必要はない
        if (_screenWidth == screenW && _screenHeight == screenH) {

            return false;
        }

        // Landscape is forced false whatever the proportions. Both refresh methods compare against
        // the same stored size, so a call to one can make the other report no change.
        _landscape = false;

        _screenWidth = screenW;
        _screenHeight = screenH;

        _safeWidth = screenW;
        _safeHeight = screenH;
        _fixHeight = screenH;

        // 更新が必要なケースだったので更新が必要なことを返す
        return true;
    }


    // 横画面かどうかのフラグを設定する
    public void setLandscape(boolean is_landscape) {
        _landscape = is_landscape;
    }

    // スマートフォンかどうかのフラグを設定する
    public void setIsPhone(boolean isPhone) {
        _isPhone = isPhone;
    }
}
