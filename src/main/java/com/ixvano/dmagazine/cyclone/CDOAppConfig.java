/*
 * Collects static constants for the shelf views: fonts, pixel sizes, touch and flick thresholds,
 * animation timings, byte codes for views, data requests, services and lists, and three shared
 * lock objects. Every timing is a long count of nanoseconds built from TimeUnit, so two values can
 * be compared or added without converting units. CDOAnalytics starts its index folding from
 * HOLDING_NUMBER.
 */
package com.ixvano.dmagazine.cyclone;

import android.graphics.Typeface;

import java.util.concurrent.TimeUnit;

public class CDOAppConfig {
	public static final Typeface LABEL_FONT_NAME = Typeface.SANS_SERIF;		// サイドメニューのフォント

	public static final int DACCOUNT_PORTSIZE = 39;
	public static final int DPOINT_PORTSIZE = 37;
	public static final int DPOINT_FRAME_SIZE = 130;
	/**
	 * Works out to 4/71, about 0.0563 of the screen height.
	 */
	public static final float DUMMY_HEIGHT_RATE = (1.0f/71.0f)*4.0f;	// 上下の余白がモニター高さの何倍か

	public static final int HEDBUTTON_PORTSIZEHUV_R = 126;
	public static final int HEDBUTTON_PORTSIZEHUV = 84;
	public static final int HEDBUTTON_LANDSIZEUV_R = 96;
	public static final int HEDBUTTON_LANDSIZEUV = 64;

	/**
	 * CDOAnalytics subtracts this once from indices at or past it, so an index one full count
	 * along maps back to the same item.
	 */
	public static final int HOLDING_NUMBER = 100;
	public static final int LIST_HOLDING_NUMBER = 100;
	/**
	 * The three CV_VIEW codes and the three CV_REQUEST_DATA codes each count up from 0, so the NON
	 * value is the zero case.
	 */
	public static final byte CV_VIEW_NON = 0;
	public static final byte CV_VIEW_BOOK = 1;
	public static final byte CV_VIEW_LETTER = 2;
	public static final byte CV_REQUEST_DATA_NON = 0;
	public static final byte CV_REQUEST_DATA_REQUEST = 1;
	public static final byte CV_REQUEST_DATA_GET = 2;

	public static final int LOAD_TIME_OUT_COUNT = 10000;

	public static final boolean DPM_SELECT_UPDOWN = true;	//メニュー選択時に上下移動するかどうか

	public static final boolean CDL_DOUBLETOUCH_CHECK = true;		// ダブルタッチ判定したい時はtrue
	public static final boolean CDL_SCENE_CHANGETOUCH = false;		// 一画面タッチで切り替えたい時はtrue
	public static final float CDL_SELECT_COLOR_FIX = 3.825f;// 選択時の補正値
	/**
	 * Integer division gives 16,666,666 ns for one frame at 60 frames per second.
	 */
	public static final long CDL_ONEFRAME_RATE = TimeUnit.SECONDS.toNanos(1) / 60; // 1フレーム当たりの時間
	/**
	 * Integer division gives 33,333,333 ns, the length of two 60-per-second frames.
	 */
	public static final long CDL_ONEFRAME_HALF = TimeUnit.SECONDS.toNanos(1) / 30; // 半分の時間
	/**
	 * Evaluates to 105.0.
	 */
	public static final float CDL_SCROLL_FLICK_LENGTH = 70*1.5f;	// フリックと判断するスクロール量
	public static final float CDL_SCROLL_SINGLEDRAG_LENGTH = 26.0f;	// シングルドラッグと判断するスクロール量
	public static final int CDL_GRAYBACK_FIX_COLOR = 95;			// スクロール画像をグレーにする時のアルファ値
	public static final boolean CDL_CROSSFADE = false;				// クロスフェードにするかどうか
	public static final float CDL_FADE_RATE = 0.05f;
	/**
	 * One second, 1,000,000,000 ns.
	 */
	public static final long CDL_LONGTOUCH_SECOND = TimeUnit.SECONDS.toNanos(1); 
	public static final boolean CDL_LONGTOUCH_CHECK = true;			// ロングタッチの判定をするかどうか
	/**
	 * The long is multiplied by a float, so the result is about 300,000,000 ns and can be off by
	 * float rounding before the cast.
	 */
	public static final long CDL_DOUBLETOUCH_SECOND = (long)(TimeUnit.SECONDS.toNanos(1)*0.3f); 			// ダブルタッチ判定の時間
	public static final long DPM_SELECTSIDE_SECOND = (long)(TimeUnit.SECONDS.toNanos(1)*0.25f); 			// 選択の判定時間
	/**
	 * About 1,500,000,000 ns, computed in float like the other scaled timings.
	 */
	public static final long CDL_CROSSFADE_TIME = (long)(TimeUnit.SECONDS.toNanos(1)*1.5f); 				// クロスフェードのかかる時間
	public static final long CDL_REFRESH_SECOND = (long)(TimeUnit.SECONDS.toNanos(1)* 1.0f); 			// リフレッシュ操作のかかる時間
	/**
	 * About 500,000,000 ns.
	 */
	public static final long CDL_SIDEPOS_MOVETIME = (long)(TimeUnit.SECONDS.toNanos(1)* 0.5f);
	/**
	 * Used only as monitor objects for synchronized blocks; only their identity matters, so they
	 * must never be replaced.
	 */
	public static final Object CDL_SYNCHRO_GL = new Object();
	public static final Object CDL_SYNCHRO_TEX = new Object();
	public static final Object CDL_TEXLOOP_STOP = new Object();

	public static final byte CDV_SERVICE_OTHER = 0;
	public static final byte CDV_SERVICE_TRIAL = 1;
	public static final byte CDV_SERVICE_TEMPORARY = 2;
	public static final byte CDV_SERVICE_ASSOCIATED = 3;

	/**
	 * As a signed byte this holds -64; read as unsigned it is 192.
	 */
	public static final byte CDV_RULE_COLOR = (byte)0xc0;
	public static final float CDV_RULE_LENGTH = 1.0f;

	public static final boolean CDL_LISTANIME_SORT = false;		// リストアニメーションが在る時、後ろから表示させるかどうか

	public static final String CDL_DRANK_NAME = "rank_texture";
	public static final String CDL_REFRESH_NAME = "refreshButton";
	public static final float CDL_SIDEPOS_MOVERATE = 0.10f; 		//1フレームの移動値に対するパーセントの移動割合
	public static final float CDL_SIDEPOS_MOVERATE_WAIT = 0.0333334f;		// 実際に移動するかを判断

	public static final float LT_STRING_SIZE_RATE = 0.8f;			// ロングタッチの時のフォントサイズ

	/**
	 * These five list IDs run from 0 to 4 without gaps.
	 */
	public static final byte CDL_LISTID_MAGAZINE = 0;
	public static final byte CDL_LISTID_ARTICLE = 1;
	public static final byte CDL_LISTID_MAGAZINE_MYPAGE = 2;
	public static final byte CDL_LISTID_ARTICLE_MYPAGE = 3;
	public static final byte CDL_LISTID_CLIPPING = 4;

	// デバイス依存値
	public static final int CDL_OBJECT_AREA = 52;					// タッチ座標で引くエリア
	public static final int CDL_OBJECT_ENDOFFSET = 7; 				// タッチ座標で引くエリア
	/**
	 * This value is negative, so adding it lowers the count it is added to.
	 */
	public static final int DOWN_POS_CHECK_NUMBER = -100;			// 始動座標の保持数に足す値

	public static final Typeface CDL_BOOK_FONT_NAME = Typeface.SANS_SERIF;		// 本棚で使用されるフォント
	public static final Typeface RANKING_FONT_NAME = Typeface.SANS_SERIF;		// ランキングで使用されるフォント
	public static final Typeface DPOINT_FONT_NAME = Typeface.SANS_SERIF;
	public static final Typeface MENUVIEW_FONT_NAME = Typeface.SANS_SERIF;

}
