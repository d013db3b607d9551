/*
 * Holds constants shared by the drum UI: three drag states (none, drag, flick), ratios of 0.8 and
 * 0.65 for background, book list and label font scaling, three BPM update codes, and the
 * BPM_SCROLL switch set to false.
 */
package com.ixvano.dmagazine.cyclone;

/**
 * [雑誌]ドラムUIの設定クラス
 */
public class CDODrumConfig
{
	/** ドラムのドラッグ制御用 */
	public static final byte DPM_PORT_NON = 0;
	public static final byte DPM_PORT_DRAG = 1;
	public static final byte DPM_PORT_FLICK = 2;
	/** ドラムUIの背景比率倍率 */
	public static final float DP_CENTER_SELECT_RATE = 0.8f;
	/** ドラムUIのブック一覧表示倍率 */
	public static final float DP_BOOKLAND_RATE = 0.8f;
	/** ドラムUIのブック一覧数値の比率 */
    public static final float DPM_LABEL_FONT_RATE = 0.65f;
	/** BPM制御用 */
	public static final byte BPM_UPDATE_NON = 0;
	public static final byte BPM_UPDATE = 1;
	public static final byte BPM_UPDATE_RESET = 2;

	public static final boolean BPM_SCROLL = false;
}
