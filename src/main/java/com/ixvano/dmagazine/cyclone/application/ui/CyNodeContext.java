/*
 * Bundles what nodes share: activity, update state, texture loader, release queue, device info and
 * layout status. A root context takes or builds its device info and creates the layout status. A
 * child context gets new device info copied from its parent but the very same layout status
 * object, so a font scale change made through either is seen by both. Texture loads add an "_r"
 * suffix to the path when the resource type is 1, and the update calls only forward to the update
 * state.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;

public class CyNodeContext {

  public final CyUpdateState mUpdateState;

  public FragmentActivity mActivity;

  public CyTextureLoaderForApplication mTextureLoader;

  // 開放予約キュー
  public final CyReleaseBookingQueue mReleaseBookingQueue;

  // デバイス情報
  public final CyDeviceInfo mDeviceInfo;

  // 画面サイズ情報
  public final CyLayoutStatus mLayoutStatus;

  public CyNodeContext(FragmentActivity activity,
                       byte sceneResourceType,
                       CyUpdateState updateState,
                       CyDeviceInfo deviceInfo,
                       CyTextureLoaderForApplication textureLoader,
                       CyReleaseBookingQueue releaseBookingQueue,
                       CyNodeContext parent) {
    mActivity = activity;
    mTextureLoader = textureLoader;
    mUpdateState = updateState;
    mReleaseBookingQueue = releaseBookingQueue;

    if (parent == null) {

      if (deviceInfo == null) {
        mDeviceInfo = new CyDeviceInfo();
        mDeviceInfo.setFirstConfig(mActivity);
      } else {
        // A passed-in device info is kept by reference, not copied.
        mDeviceInfo = deviceInfo;
      }

      // sceneResourceType matters only for a root; a child inherits it through the shared layout
      // status.
      mLayoutStatus = new CyLayoutStatus(mDeviceInfo, sceneResourceType);

    } else {
      // 親要素のデバイス情報を複製し、画面サイズ情報は共有する
      mDeviceInfo = new CyDeviceInfo();
      // Widths are cast to int, so fractional values are truncated; for example, 1194.7 becomes
      // 1194.
      mDeviceInfo.setFirstConfig(parent.mDeviceInfo._screenScale,
              (int)parent.mDeviceInfo._landscapeWidth,
              (int)parent.mDeviceInfo._portraitWidth);
      mDeviceInfo.setIsPhone(parent.mDeviceInfo._isPhone);

      mLayoutStatus = parent.mLayoutStatus;
    }
  }

  public void setTextureLoader(CyTextureLoaderForApplication textureLoader) {
    mTextureLoader = textureLoader;
  }

  public CyTexture loadTextureFromPathWithScale(String path) {
    byte sceneResourceType;
    // For example, layout scale 3.0 picks type 1 and loads path + "_r", while 2.0 picks type 0 and
    // loads the path as given. The stored scene resource type is not consulted.
    if (mLayoutStatus.getLayoutScale() >= 2.5f) {
      sceneResourceType = (byte) 1;
    } else {
      sceneResourceType = (byte) 0;
    }
    return loadTextureFromPathWithResourceType(path, sceneResourceType);
  }

  public CyTexture loadTextureFromPathWithResourceType(String path) {
    return loadTextureFromPathWithResourceType(path, mLayoutStatus._sceneResourceType);
  }

  public CyTexture loadTextureFromPathWithResourceType(String path, byte sceneResourceType) {
    // 高解像度リソースは "_r" 付きのパスを読み込む
    if (sceneResourceType != 1) {
      return mTextureLoader.loadTextureFromResource(path);
    }
    return mTextureLoader.loadTextureFromResource(path + "_r");
  }

  public boolean refreshFontScaleIfNeeds() {
    if (mActivity == null) {
      return false;
    }
    // Defaults to 1.0 if the setting is absent. A changed value is stored, so the next call
    // returns false until the setting changes again.
    float scale = Settings.System.getFloat(mActivity.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
    if (mLayoutStatus._fontScale != scale) {
      mLayoutStatus.setFontScale(scale);
      return true;
    } else {
      return false;
    }
  }

  public void lockOrientation() {
    lockOrientation(mActivity, mDeviceInfo);
  }

  private void lockOrientation(Activity activity, CyDeviceInfo deviceInfo) {
    if (activity == null) {
      return;
    }

    // 画面の向きはユーザー設定に従う
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
  }

  public FragmentActivity getActivity() {
    return mActivity;
  }

  public void setNeedsUpdateFrame() {
    mUpdateState.setNeedsUpdateFrame();
  }

  public void setNeedsDraw() {
    mUpdateState.setNeedsDraw();
  }

  public void onFinal(){
    // Afterwards refreshFontScaleIfNeeds returns false, lockOrientation does nothing and
    // getActivity returns null. Texture loading and the update flags do not use the activity.
    mActivity = null;
  }
}
