/*
 * Records one page-count result together with the layout inputs it was computed under: root file
 * index, viewport size, interpage space, orientation, spread and synthesis mode, font size and
 * family, line height, ruby, margins and the reflowable and fixed-layout user style sheets.
 * PageCountsCacheChangeListener receives arrays of these objects. There is no logic beyond field
 * access: each getter returns one field and each setter overwrites it without validation, so calls
 * can come in any order. Only the page-count array is treated specially, being copied on the way
 * in.
 */
package jp.welvimex.android.mars.core;

import java.util.Arrays;

import jp.welvimex.android.mars.core.setting.FontFamily;

/**
 * Content Documentが展開されるページ数の計算結果を表すクラス。
 */
public class PageCountCache {

	private int mRootFileIndex;
	/**
	 * Object-valued settings start at a fixed enum constant rather than null, but their setters
	 * store whatever they are given, null included.
	 */
	private AuxiliaryPresentationType mAuxiliaryPresentationType =
			AuxiliaryPresentationType.HIDDEN;
	/**
	 * Sizes, spacing, font size and margins are plain ints that default to zero and are stored
	 * without any range check, so negative values pass through unchanged.
	 */
	private int mWidth;
	private int mHeight;
	private int mInterpageSpace;
	private ScreenOrientation mDeviceOrientation = ScreenOrientation.PORTRAIT;
	private boolean mIsTwoPageSpread;
	private SynthesisType mSynthesisType = SynthesisType.FILL_EACH_HALF;
	private int mFontSize;
	private FontFamily mFontFamily = FontFamily.DEFAULT;
	private float mLineHeight;
	private boolean mIsUsingRuby;
	private int mMarginTop;
	private int mMarginBottom;
	private int mMarginLeft;
	private int mMarginRight;
	private String mReflowableUserStyleSheet = "";
	private String mFxlUserStyleSheet = "";
	/**
	 * Starts as an empty array, and setPageCounts either stores a fresh copy or throws, so
	 * getPageCounts never returns null.
	 */
	private int[] mPageCounts = new int[0];

	public int getRootFileIndex() {
		return mRootFileIndex;
	}

	public void setRootFileIndex(int rootFileIndex) {
		mRootFileIndex = rootFileIndex;
	}

	public AuxiliaryPresentationType getAuxiliaryPresentationType() {
		return mAuxiliaryPresentationType;
	}

	public void setAuxiliaryPresentationType(
			AuxiliaryPresentationType auxiliaryPresentationType) {
		mAuxiliaryPresentationType = auxiliaryPresentationType;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public int getInterpageSpace() {
		return mInterpageSpace;
	}

	public void setInterpageSpace(int interpageSpace) {
		mInterpageSpace = interpageSpace;
	}

	public ScreenOrientation getDeviceOrientation() {
		return mDeviceOrientation;
	}

	public void setDeviceOrientation(ScreenOrientation deviceOrientation) {
		mDeviceOrientation = deviceOrientation;
	}

	public boolean getTwoPageSpread() {
		return mIsTwoPageSpread;
	}

	public void setTwoPageSpread(boolean twoPageSpread) {
		mIsTwoPageSpread = twoPageSpread;
	}

	public SynthesisType getSynthesisType() {
		return mSynthesisType;
	}

	public void setSynthesisType(SynthesisType synthesisType) {
		mSynthesisType = synthesisType;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public void setFontSize(int fontSize) {
		mFontSize = fontSize;
	}

	public FontFamily getFontFamily() {
		return mFontFamily;
	}

	public void setFontFamily(FontFamily fontFamily) {
		mFontFamily = fontFamily;
	}

	public float getLineHeight() {
		return mLineHeight;
	}

	public void setLineHeight(float lineHeight) {
		mLineHeight = lineHeight;
	}

	public boolean getUsingRuby() {
		return mIsUsingRuby;
	}

	public void setUsingRuby(boolean usingRuby) {
		this.mIsUsingRuby = usingRuby;
	}

	public int getMarginTop() {
		return mMarginTop;
	}

	public void setMarginTop(int marginTop) {
		mMarginTop = marginTop;
	}

	public int getMarginBottom() {
		return mMarginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		mMarginBottom = marginBottom;
	}

	public int getMarginLeft() {
		return mMarginLeft;
	}

	public void setmMarginLeft(int marginLeft) {
		mMarginLeft = marginLeft;
	}

	public int getMarginRight() {
		return mMarginRight;
	}

	public void setMarginRight(int marginRight) {
		mMarginRight = marginRight;
	}

	public String getReflowableUserStyleSheet() {
		return mReflowableUserStyleSheet;
	}

	public void setReflowableUserStyleSheet(String reflowableUserStyleSheet) {
		mReflowableUserStyleSheet = reflowableUserStyleSheet;
	}

	public String getFxlUserStyleSheet() {
		return mFxlUserStyleSheet;
	}

	public void setFxlUserStyleSheet(String fxlUserStyleSheet) {
		mFxlUserStyleSheet = fxlUserStyleSheet;
	}

	/**
	 * Returns the stored array itself rather than a copy, so writing into the result changes this
	 * cache's counts.
	 */
	public int[] getPageCounts() {
		return mPageCounts;
	}

	public void setPageCounts(int[] pageCounts) {
		// Copies the argument, so a caller that later changes its own array, for example from {3,
		// 5} to {9, 5}, leaves this cache at {3, 5}; a null argument throws NullPointerException
		// when its length is read.
		mPageCounts = Arrays.copyOf(pageCounts, pageCounts.length);
	}
}
