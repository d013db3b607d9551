/*
 * Derives scale factors from the device's screen size and turns them into pixel heights for
 * headers, footers, buttons and list parts. The layout scale is fixed at construction against a
 * base width of 812. Header and footer scales are recomputed by onRefreshScreen: for app type 1
 * they fit the current orientation, and otherwise they copy the layout scale. The height getters
 * read those scales, so their results change only after onRefreshScreen runs.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;

public class CyLayoutStatus {

	private final float mLayoutScale;
	private float mHeaderScale;
	private float mFooterScale;
	private byte mAppType;

	public final int _greenLineWidth;
	public final byte _sceneResourceType;
	public float _fontScale;

	public CyLayoutStatus(CyDeviceInfo deviceInfo, byte appType) {

		mAppType = appType;

		// 基準幅812に対する表示幅のスケール値
		mLayoutScale = deviceInfo._landscapeWidth / 812.0f;

		// For a landscape width of 1218 the scale is 1.5, so 1.5 × 1.5 = 2.25, which rounds up to
		// 3 pixels.
		_greenLineWidth = (int) Math.ceil(1.5f * mLayoutScale); // 1.5dpの区切り線（緑色線）を切り上げた幅で表示する。

		// Only widths above 1920 select resource type 1; a width of exactly 1920 stays at 0.
		if (deviceInfo._landscapeWidth > 1920) {
			_sceneResourceType = 1;
		} else {
			_sceneResourceType = 0;
		}

		_fontScale = 1.0f;
		
		// Runs last because it reads mAppType and needs the layout scale already set.
		onRefreshScreen(deviceInfo);
	}

	public void onRefreshScreen(CyDeviceInfo deviceInfo) {

		if (mAppType == 1) {
			float shorter = deviceInfo._screenHeight;
			float short_defaultHeight = deviceInfo._portraitWidth;
			float long_defaultHeight = deviceInfo._landscapeWidth;
			
			//アクティブのスクリーン縦横比
			boolean islandscape = deviceInfo._screenWidth > shorter;

			//基準にする幅
			float baseWidth = (!islandscape && !(shorter < short_defaultHeight)) ? long_defaultHeight : short_defaultHeight;

			//向きと端末種別に応じた比率
			float areaRatio;
			if (islandscape) {
				areaRatio = deviceInfo._isPhone ? 0.128f : 0.065f;
			} else {
				areaRatio = deviceInfo._isPhone ? 0.059f : 0.049f;
			}
			// Example: a phone in landscape with a short side of 1080 and a portrait width of 1080
			// uses base 1080. 1080 × 0.128 = 138.24 is under the 20% cap of 216, so the header
			// scale is 138.24 / 45 ≈ 3.07 and the footer scale is 138.24 / 50 ≈ 2.76.
			float areaHeight = baseWidth * areaRatio;

			//画面高さの20%を超えず、1未満にならないように制限
			float maxHeight = shorter * 0.2f;
			if (areaHeight > maxHeight) {
				areaHeight = maxHeight;
			} else if (areaHeight < 1.0f) {
				areaHeight = 1.0f;
			}
			
			//スケーリング
			mHeaderScale = areaHeight / 45.0f;
			mFooterScale = areaHeight / 50.0f;
			
		} else {

			// These types use the 812-based scale for both areas, so a refresh leaves them
			// unchanged.
			mHeaderScale = mFooterScale = mLayoutScale;
		}
	}

	public float getLayoutScale() {
		return mLayoutScale;
	}

	public float getHeaderAreaScale() {
		return mHeaderScale;
	}

	public float getFooterAreaScale() {
		return mFooterScale;
	}

	public float getHeaderHeight() {
		// The height is truncated to whole pixels but returned as a float; a header scale of 2.0
		// gives 90.
		return (int) (45.0f * mHeaderScale);
	}

	public float getFooterHeight() {
		if (mAppType == 1) {
			return (int) (50.0f * mFooterScale);
		} else {
			// The 46-unit body gets a separator of scale / 1.5, rounded up; at scale 2.0 that is
			// 92 + ceil(1.33) = 94.
			return ((int) (46.0f * mFooterScale)) + ((int) Math.ceil(1.0f * mFooterScale / 1.5f));
		}
	}

	private float getButtonBaseHeight() {
		return mHeaderScale * 24.0f;
	}

	public float getMenuButtonHeight() {
		// The factor is 22/24, so menu buttons are 22 units tall before scaling, and list buttons,
		// at 0.75, are 18.
		return getButtonBaseHeight() * 0.9166667f;
	}

	public float getListButtonHeight() {
		return getButtonBaseHeight() * 0.75f;
	}

	//ヘッダ高さデフォルト
	public float getDefaultHeaderHeight() {
		return mHeaderScale * 100.0f;
	}

	//マイ本棚ヘッダ高さ
	public float getMyBookHeaderHeight() {
		if (mAppType == 1) {
			return getHeaderHeight();
		} else {
			return mHeaderScale * 83.0f;
		}
	}

	//リストヘッダ高さ
	public float getListHeaderHeight() {
		if (mAppType == 1) {
			return getHeaderHeight();
		} else {
			return mHeaderScale * 45.0f;
		}
	}

	//検索ボタン高さ
	public float getSearchButtonHeight() {
		return mHeaderScale * 40.0f;
	}

	//検索ヘッダ高さ
	public float getSearchHeaderHeight() {
		return getSearchButtonHeight() + (mHeaderScale * 22.0f);
	}

	//編集ボタン高さ
	public float getEditButtonHeight() {
		return mHeaderScale * 30.0f;
	}

	//編集ヘッダ高さ
	public float getEditHeaderHeight() {
		return getEditButtonHeight() + (mHeaderScale * 22.0f);
	}

	//リスト切り替えヘッダ高さ
	public float getListChangeHeaderHeight() {
		return getHeaderHeight() * 0.85f;
	}

	//◯～◯件/◯件　表示高さ
	public float getSearchesNumberHeaderHeight() {
		// This is the font calculation inverted, giving a row 2.5 times the font size; the font is
		// 36% of the list-change header, which is 85% of the header height.
		return getSearchesNumberHeaderFont() / 0.4f;
	}

	//◯～◯件/◯件　文字サイズ
	public float getSearchesNumberHeaderFont() {
		return getListChangeHeaderHeight() * 0.5f * 0.72f;
	}

	//リストタブ　表示高さ
	public float getListTabHeight() {
		if (mAppType == 1) {
			return getHeaderHeight();
		} else {
			return mHeaderScale * 44.0f;
		}
	}

	public void setFontScale(float scale) {
		_fontScale = scale;
	}
}
