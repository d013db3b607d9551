/*
 * Pools the selection-frame primitives and checkbox sprites that thumbnail edit parts give back
 * when removed, so that later edit parts reuse them instead of allocating new ones. It also owns
 * the two checkbox textures that setCheckboxTexture swaps between. Objects go in through the
 * addRecycle methods and come out of the getRecycle methods with their vertices reset. onFinal
 * empties both pools and releases the textures, so it belongs at teardown only.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * DrumThumbnailの中のパーツクラス内でパーツを入れ替えるが、
 * そのバッファーをキャッシュするためのクラス。
 */
public class CyListThumbnailEditCache
{
	/*-------------------------------------------------------------------------
	 * #defines
	 *-----------------------------------------------------------------------*/
	/** バッファ一の数 */
	private final int BUFFE_COUNT = 80;
	
	
	/*-------------------------------------------------------------------------
	 * Globals Variables
	 *-----------------------------------------------------------------------*/
	/**	選択枠のれくたんぐる */
	private List<CyPrimitive> mSelectBackList;

	/** 編集選択 */
	private List<CySprite> mCheckList;
	
	/** チェック テクスチャ On */
	private CyTexture mCheckOnTexture;
	/** チェック テクスチャ Off */
	private CyTexture mCheckOffTexture;

	/*-------------------------------------------------------------------------
	 * ClassMethod
	 *-----------------------------------------------------------------------*/
	/**
	 * コンストラクタ
	 */
	public CyListThumbnailEditCache(final CyNodeContext context) {
		mSelectBackList = new ArrayList<CyPrimitive>();
		mCheckList = new ArrayList<CySprite>();
		// Both textures are loaded once and shared by every checkbox the cache hands out; they are
		// released only in onFinal.
		mCheckOnTexture = context.mTextureLoader.loadTextureFromResource("cythmicon_editcheck_on");
		mCheckOffTexture = context.mTextureLoader.loadTextureFromResource("cythmicon_editcheck_off");
		
	}
	
	/**
	 * 削除した選択枠を戻す
	 */
	public void addRecycleSelectBack(final CyPrimitive selectBack) {
		// Each pool is capped at BUFFE_COUNT (80) entries; once it is full, a returned frame is
		// not kept and is simply dropped.
		if (mSelectBackList.size() < BUFFE_COUNT) {
			mSelectBackList.add(selectBack);
		}
	}

	/**
	 * 選択枠を出す
	 */
	public CyPrimitive getRecycleSelectBack() {
		CyPrimitive r;
		if (mSelectBackList.size() > 0) {
			// Takes from the front of the list and resets the vertices of the reused frame; a new
			// primitive is built only when the pool is empty.
			r = mSelectBackList.get(0);
			mSelectBackList.remove(0);
			r.resetVertex();
		} else {
			r = new CyPrimitive();
		}
		return r;
	}

	/**
	 * 削除したチェックボックスを戻す
	 */
	public void addRecycleCheckbox(final CySprite chackbox) {
		if (mCheckList.size() < BUFFE_COUNT) {
			mCheckList.add(chackbox);
		}		
	}
	
	/**
	 * チェックボックスを出す。
	 * @param isCheck		ON OFFの値
	 */
	public CySprite getRecycleCheckboxWithSetTexture(final boolean isCheck) {
		CySprite r = null;
		if (mCheckList.size() > 0) {
			r = mCheckList.get(0);
			r.resetVertex();
			mCheckList.remove(0);
		} else {
			r = new CySprite();
		}
		// The texture is applied to reused and new sprites alike, so the caller always gets a
		// checkbox already showing On or Off.
		setCheckboxTexture(r, isCheck);
		return r;
	}

	/**
	 * チェックボックスのテクスチャを設定する。
	 * @param background : ボタンパーツ
	 * @param isCheck		ON OFFの値
	 */
	public void setCheckboxTexture(final CySprite background, final boolean isCheck) {
		if (isCheck == true) {
			background.changeTextureWithUV(mCheckOnTexture);
		} else {
			background.changeTextureWithUV(mCheckOffTexture);
		}		
	}
	
	/**
	 * 最後の処理　テクスチャの破棄
	 * @param loader
	 */
	public void onFinal(final CyTextureLoaderForApplication loader) {
		// The loader passed in should be the context's mTextureLoader used in the constructor,
		// since it releases the textures loaded there.
		mSelectBackList.clear();
		mCheckList.clear();
		loader.releaseTexture(mCheckOnTexture);
		loader.releaseTexture(mCheckOffTexture);
	}
}
