/*
 * Holds the constants the UI code shares: color levels on a scaled short range, RGB triples, scene
 * and tab ids, list, sort, status and menu codes, event codes, animation rates, shelf indices,
 * feature switches and resource suffixes. Most members are literals or constant expressions. Java
 * therefore inlines their primitive and String values into each caller at compile time, so a
 * change here reaches another class only when that class is recompiled. The one-second nanosecond
 * count and the lock object are the exceptions: they are built when this class initializes.
 * Callers pass these codes around as plain ints, bytes and strings, so which group a value belongs
 * to depends only on the context it is used in.
 */
package com.ixvano.dmagazine.cyclone.UI;

import java.util.concurrent.TimeUnit;

/**
 * The class is final and declares no constructor, so Java supplies an implicit public one. An
 * instance would carry no state, because every member is static.
 */
public final class CyUIConfig {
	public static final float CY_SHADOW_HEIGHT				= 3.0f;
	/**
	 * Color levels are shorts scaled by 40 per 8-bit step: 1 gives 40, 128 gives 5120, 153 gives
	 * 6120 and 255 gives 10200. Dividing by 40 recovers the 0–255 level. The float copy of 10200
	 * lets a level become a 0–1 fraction without integer truncation, e.g. 5120 / 10200.0f ≈ 0.502.
	 */
	public static final short CY_SHORTCOLOR_255				= 10200;
	public static final float CY_SHORTCOLOR_255_FLOAT		= 10200.0f;
	public static final short CY_SHORTCOLOR_128				= 5120;
	public static final short CY_SHORTCOLOR_153				= 6120;
	public static final short CY_SHORTCOLOR_1				= 40;
	/**
	 * Step sizes on the same scale. Adding 153 repeatedly from 0 passes 10200 on the 67th step,
	 * since 66 steps give 10098. Adding 318 passes it on the 33rd step, since 32 steps give 10176.
	 */
	public static final short CY_SHORTCOLOR_ADD				= 153;
	public static final short CY_SHORTCOLOR_ADD_33FRAME		= 318;
	
	/**
	 * 102 fits the signed byte range, so the cast leaves it as 102. That is 40% of 255.
	 */
	public final static byte CY_DARKCOVER_ALPHA				= (byte)102;
	/**
	 * Each RGB color appears twice: as ints in 0–255 and as bytes holding the same low eight bits.
	 * 52, 61 and 67 are below 128, so the byte and int forms of this color are numerically equal.
	 */
	public static final int CY_NEWBLACK_R_INT				= 52;
	public static final int CY_NEWBLACK_G_INT				= 61;
	public static final int CY_NEWBLACK_B_INT				= 67;
	public final static byte CY_NEWBLACK_R					= (byte)52;
	public final static byte CY_NEWBLACK_G					= (byte)61;
	public final static byte CY_NEWBLACK_B					= (byte)67;
	/**
	 * 256-6 becomes the byte -6, whose unsigned reading is 250. Widening a byte sign-extends it,
	 * so code needs & 0xFF to get 250 back.
	 */
	public final static byte CYMENU_BACK_COLOR				= (byte)(256-6);
	
	public static final int CY_GREENLINE_R_INT				= 0;
	public static final int CY_GREENLINE_G_INT				= 145;
	public static final int CY_GREENLINE_B_INT				= 93;
	public final static byte CY_GREENLINE_R					= (byte)0;
	/**
	 * -111 is the signed byte for 145, because 145 - 256 = -111. Hence (CY_GREENLINE_G & 0xFF)
	 * equals CY_GREENLINE_G_INT.
	 */
	public final static byte CY_GREENLINE_G					= (byte)-111;
	public final static byte CY_GREENLINE_B					= (byte)93;
	
	public static final int CY_TINGREEN_R_INT				= 234;
	public static final int CY_TINGREEN_G_INT				= 247;
	public static final int CY_TINGREEN_B_INT				= 239;
	/**
	 * Writing 256 minus an offset gives the same bits as the int values: 256-22 = 234, 256-9 = 247
	 * and 256-17 = 239. After the cast these are stored as -22, -9 and -17.
	 */
	public final static byte CY_TINGREEN_R					= (byte)(256-22);
	public final static byte CY_TINGREEN_G					= (byte)(256-9);
	public final static byte CY_TINGREEN_B					= (byte)(256-17);
	
	public final static int CY_SCENE_HOME					= 0;
	public final static int CY_SCENE_RECOMMENDED			= 1;
	public final static int CY_SCENE_RANKING				= 2;
	public final static int CY_SCENE_SEARCH					= 3;
	public final static int CY_SCENE_MYBOOK					= 4;
	public final static int CY_SCENE_ONELOOP				= 5;
	
	/**
	 * Magazine scene codes run 5–8. The comic scene codes further down run 0–3, in the same home,
	 * recommended, ranking, search order as the first four general scene codes.
	 */
	public final static int CY_MAGAZINESCENE_HOME			= 5;
	public final static int CY_MAGAZINESCENE_RECOMMENDED	= 6;
	public final static int CY_MAGAZINESCENE_RANKING		= 7;
	public final static int CY_MAGAZINESCENE_SEARCH			= 8;

	/**
	 * Shelf sub-scene codes. DEFAULT reuses 4, the value of CY_SCENE_MYBOOK; history, simple, list
	 * and favorite take 9, 11, 12 and 14.
	 */
	public final static int CY_SCENE_MYBOOK_HISTORY			= 9;
	public final static int CY_SCENE_MYBOOK_DEFAULT			= 4;
	public final static int CY_SCENE_MYBOOK_FAVORITE		= 14;
	
	public final static int CY_SCENE_MYBOOK_DEFAULT_SIMPLE	= 11;
	public final static int CY_SCENE_MYBOOK_DEFAULT_LIST	= 12;

	public final static int CY_COMICSCENE_HOME				= 0;
	public final static int CY_COMICSCENE_RECOMMENDED		= 1;
	public final static int CY_COMICSCENE_RANKING			= 2;
	public final static int CY_COMICSCENE_SEARCH			= 3;
	
	/**
	 * The largest scene code in this class is 14, so 15 slots cover every index from 0 to 14.
	 */
	public final static int CY_SCENEINDEX_MAX				= 15;
	/**
	 * A three-digit zero-padded string. As text, "000" and "0" are not equal.
	 */
	public final static String CY_DEFAULT_SEGMENTNO			= "000";
	
	public final static int CY_TEXT_FIELD_MAX				= 100;
	public final static int CY_CHECKTYPE_TUTORIAL			= 0;
	
	public final static byte CY_LISTLINETYPE_SIMPLE		= 0;
	public final static byte CY_LISTLINETYPE_THM		= 1;
	
	public final static byte CY_REQUESTTYPE_NON			= 0;
	public final static byte CY_REQUESTTYPE_REQUEST		= 1;
	public final static byte CY_REQUESTTYPE_GET			= 2;
	
	/**
	 * カスタムリスト独自処理の必要性
	 */
	public final static byte CY_CUSTOMLIST_NONE					= 0;
	public final static byte CY_CUSTOMLIST_BOOKMANAGER			= 1;
	public final static byte CY_CUSTOMLIST_ARCHIVEMANAGER		= 2;
	
	/**
	 * リストのソート機能
	 */
	public final static byte CY_CONTENTSORT_NONE				= 64;

	/**
	 * Sort keys run 0–2. The "none" value declared just above is 64, outside that range, so it
	 * cannot be mistaken for a real ordering.
	 */
	public final static byte CY_CONTENTSORT_READED				= 0;
	public final static byte CY_CONTENTSORT_BUYED				= 1;
	public final static byte CY_CONTENTSORT_NAME				= 2;
	/**
	 * コンテンツのステータス
	 */
	public final static byte CY_CONTENTSSTATUS_DEFAULT			= 0;
	public final static byte CY_CONTENTSSTATUS_BUYED			= 1;
	/**
	 * Shelf-related statuses start at 10, leaving a gap after the basic statuses 0 and 1.
	 */
	public final static byte CY_CONTENTSSTATUS_MYBOOK			= 10;
	public final static byte CY_CONTENTSSTATUS_ISBUY			= 11;
	public final static byte CY_CONTENTSSTATUS_READING			= 12;

	/**
	 * 新作・既読制限の状況
	 */
	public final static byte CY_SCENESORT_DEFAULT				= 0;
	public final static byte CY_SCENESORT_NOTREADED				= 1;
	public final static byte CY_SCENESORT_READED				= 2;
	public final static byte CY_SCENESORT_NEWBOOK				= 3;
	
	public final static byte CY_SCENESORT_DOWNLOADED			= 4;
	public final static byte CY_SCENESORT_NEWBOOK_DOWNLOADED	= 5;
	/**
	 * ジャンル絞込みの状況
	 */
	public final static byte CY_GENRESORT_DEFAULT				= 0;
	public final static byte CY_GENRESORT_COMIC					= 1;
	public final static byte CY_GENRESORT_NOTCOMIC				= 2;
	/**
	 * editmode時の選択状態
	 */
	public final static byte CY_EDITBUTTONTYPE_ARCHIVE_IN		= 0;
	public final static byte CY_EDITBUTTONTYPE_DOWNLOAD			= 1;
	public final static byte CY_EDITBUTTONTYPE_SELECTALL		= 2;
	public final static byte CY_EDITBUTTONTYPE_ARCHIVE_OUT		= 3;
	/**
	 * ダイアログタイプ
	 */
	public final static byte CY_SORTDIALOG_DEFAULT				= 0;
	public final static byte CY_SORTDIALOG_GENRE				= 1;
	public final static byte CY_SORTDIALOG_STATE				= 2;
	public final static byte CY_SORTDIALOG_SORT					= 3;
	/**
	 * 右上メニューの状況
	 */
	public final static byte CY_RIGHTUPSELECT_NONE				= 64;	
	/**
	 * As with the sort keys, "none" for this selection state is 64, apart from the 0–2 states.
	 */
	public final static byte CY_RIGHTUPSELECT_OFF				= 0;
	public final static byte CY_RIGHTUPSELECT_ON				= 1;
	public final static byte CY_RIGHTUPSELECT_FINISH			= 2;
	
	/**
	 * Right-up menu types leave 5, 7 and 13–15 unassigned. New types must avoid the values already
	 * taken, up to 16.
	 */
	public final static byte CY_RIGHTUPTYPE_NONE					= 0;
	public final static byte CY_RIGHTUPTYPE_INTEREST				= 1;
	public final static byte CY_RIGHTUPTYPE_FAVORITE				= 2;
	public final static byte CY_RIGHTUPTYPE_EDIT					= 3;
	public final static byte CY_RIGHTUPTYPE_DOWNLOAD				= 4;
	public final static byte CY_RIGHTUPTYPE_READ					= 6;
	public final static byte CY_RIGHTUPTYPE_HIDE					= 8;
	public final static byte CY_RIGHTUPTYPE_CART					= 9;
	public final static byte CY_RIGHTUPTYPE_CARTBUY					= 10;
	public final static byte CY_RIGHTUPTYPE_BOOKDETAILS				= 11;
	public final static byte CY_RIGHTUPTYPE_FAVORITENOTIFICATION	= 12;
	public final static byte CY_RIGHTUPTYPE_BOOKMARK				= 16;
	
	
	public final static byte CY_RIGHTUPSELECT_PLANSWITCH_DEFAULT	= 1;

	public final static float CY_NATIVESEARCH_INFO_ITEMHEIGHT		= 3.2f;
	public final static float CY_NATIVESEARCH_INFO_FONTSIZE			= 11.8f;

	public final static float CY_PULLDOWNREFRESH_HEIGHT				= 54.0f;
	public final static float CY_MENUSTARTBUTTON_RIGHT 				= 15.0f;
	
	
	/**
	 * A compile-time constant false. Code guarded by if on it is left out of the compiled class
	 * files until this is changed and callers are rebuilt.
	 */
	public final static boolean CY_SERIES_TEST				= false;

	
	
	
	
	
	/**
	 * 選択状態
	 */
	public final static byte CY_SELECTSTATE_NONE			= 0;
	/**
	 * Selection state: nothing selected, some selected, or all selected.
	 */
	public final static byte CY_SELECTSTATE_SELECT			= 1;
	public final static byte CY_SELECTSTATE_ALL				= 2;
	
	
	/**
	 * 特別処理の商品指定
	 */
	public final static byte CY_PRODUCT_CUSTOMCREATE_NONE				= 0;
	public final static byte CY_PRODUCT_CUSTOMCREATE_RECOMMEND_INDEX	= 1;
	public final static byte CY_PRODUCT_CUSTOMCREATE_BOOKMARK			= 2;
	
	
	/**
	 * 読み込みタイプ(GLでのリスト読み込み)
	 */
	public final static byte CY_CONTENTLOADTYPE_NONE		= 0;//初期状態
	public final static byte CY_CONTENTLOADTYPE_DRUM		= 1;//ドラム読み込み
	public final static byte CY_CONTENTLOADTYPE_MULTI		= 2;//複数読み込み(現在の場所より前後をチェック)
	public final static byte CY_CONTENTLOADTYPE_SIMPLE		= 3;//すべて読み込み：リストを完全単純化することで可能に
	public final static byte CY_CONTENTLOADTYPE_ALL			= 4;//すべて読み込み：最上位を作成する際のタイプ
	/**
	 * 読み込み数
	 */
	public final static byte CY_CONTENTLOAD_MULTIUNDER		= 3;
	/**
	 * Worked value: 3 * 2 - 1 = 5. The right side is a constant expression, so its int result
	 * narrows to byte without a cast. That holds only while the result fits: MULTIUNDER of 64
	 * gives 127 and compiles, while 65 gives 129 and does not.
	 */
	public final static byte CY_CONTENTLOAD_MULTIBOTTOM		= CY_CONTENTLOAD_MULTIUNDER * 2 - 1;

	/**
	 * 描画タイプ
	 */
	public final static byte CY_SCENEDRWTYPE_DRUM			= 0;
	/**
	 * Draw types skip 5. The image-list type takes 6.
	 */
	public final static byte CY_SCENEDRWTYPE_SIMPLE			= 1;
	public final static byte CY_SCENEDRWTYPE_THM			= 2;
	public final static byte CY_SCENEDRWTYPE_MYBOOK_SIMPLE	= 3;
	public final static byte CY_SCENEDRWTYPE_BUYED_SIMPLE	= 4;
	public final static byte CY_SCENEDRWTYPE_IMAGELIST		= 6;
	/**
	 * 取得した値
	 */
	public final static byte CY_FLAG_OFF					= 0;
	/**
	 * Flag results run 0–7.
	 */
	public final static byte CY_FLAG_ON						= 1;
	public final static byte CY_FLAG_NONE					= 2;
	public final static byte CY_FLAG_FINISH					= 3;
	public final static byte CY_FLAG_LOGIN					= 4;
	public final static byte CY_FLAG_RATING_NOT				= 5;
	public final static byte CY_FLAG_APPRATING_NG			= 6;
	public final static byte CY_FLAG_RATING_NG				= 7;
	/**
	 * 48 sits well apart from the 0–7 result codes above, so it cannot collide with them.
	 */
	public final static byte CY_FLAG_NOTINIT				= 48;
	
	
	public final static byte CY_BUTTONTYPE_DEFAULT			= 0;
	public final static byte CY_BUTTONTYPE_HEADER			= 1;
	
	public final static float CY_ANGLEMAX_SIN				= 90.0f;
	/**
	 * Rates stepped toward CY_SIDEANIMATION_RATE_MAX of 1.0. The appear step is just over 1/30, so
	 * about 30 steps pass from 0 to 1; 29 steps reach only about 0.967. The disappear step of 0.1
	 * takes about 10 steps.
	 */
	public final static float CY_SIDEANIMATION_RATE_OFFSET_APPEAR	= 0.0333334f;
	public final static float CY_SIDEANIMATION_RATE_OFFSET_DISAPPEAR= 0.1f;
	public final static float CY_SIDEANIMATION_RATE_MAX				= 1.0f;
	
	/**
	 * 100 lies outside every shelf index group below, which all stay within 0–5.
	 */
	public final static byte CY_INMYBOOK_NOTSET					= (byte)100;
	/**
	 * In each group, *_MAX equals the group's highest index and is inclusive. For the default
	 * group, MAX is 4, the same as SIMPLE. For favorites, MAX is 5, the same as CREATOR. For
	 * history, MAX is 4, the same as DOWNLOAD.
	 */
	public final static byte CY_INMYBOOK_DEFAULT_MAX			= (byte)4;
	public final static byte CY_INMYBOOK_DEFAULT_BUY			= (byte)0;
	public final static byte CY_INMYBOOK_DEFAULT_GENRE			= (byte)1;
	public final static byte CY_INMYBOOK_DEFAULT_SERIES			= (byte)2;
	public final static byte CY_INMYBOOK_DEFAULT_CREATOR		= (byte)3;
	
	public final static byte CY_INMYBOOK_DEFAULT_SIMPLE			= (byte)4;
	
	
	public final static byte CY_INMYBOOK_FAVORITE_MAX			= (byte)5;
	public final static byte CY_INMYBOOK_FAVORITE_BOOK			= (byte)3;
	public final static byte CY_INMYBOOK_FAVORITE_CHECK_BOOK	= (byte)0;
	public final static byte CY_INMYBOOK_FAVORITE_CREATOR		= (byte)5;
	
	public final static byte CY_INMYBOOK_HISTORY_MAX			= (byte)4;
	public final static byte CY_INMYBOOK_HISTORY_BOOK			= (byte)0;
	public final static byte CY_INMYBOOK_HISTORY_VISIT			= (byte)3;
	public final static byte CY_INMYBOOK_HISTORY_DOWNLOAD		= (byte)4;
	//マイブックシェルフ
	public final static String CY_TABID_MYBOOKSHELF				= "00-03";
	/**
	 * Tab ids read "group-index": 00 for the shelf, 10 for magazine and 20 for comic. The shelf
	 * root takes 03, after its default, favorite and history sub-tabs at 00–02. The comic and
	 * magazine indices 00–03 follow the home, recommended, ranking, search order.
	 */
	public final static String CY_TABID_MYBOOKSHELF_DEFAULT		= "00-00";
	public final static String CY_TABID_MYBOOKSHELF_FAVORITE	= "00-01";
	public final static String CY_TABID_MYBOOKSHELF_HISTORY		= "00-02";
	
	public final static String CY_TABID_COMIC_HOME				= "20-00";
	public final static String CY_TABID_COMIC_RECOMMENDED		= "20-01";
	public final static String CY_TABID_COMIC_RANKING			= "20-02";
	public final static String CY_TABID_COMIC_SEARCH			= "20-03";
	
	public final static String CY_TABID_MAGAZINE_HOME			= "10-00";
	public final static String CY_TABID_MAGAZINE_RECOMMENDED	= "10-01";
	public final static String CY_TABID_MAGAZINE_RANKING		= "10-02";
	public final static String CY_TABID_MAGAZINE_SEARCH			= "10-03";

	/**
	 * Application type. Each value selects one of two product variants.
	 */
	public final static byte CY_APPTYPE_COMIC					= 0;
	public final static byte CY_APPTYPE_MAGAZINE				= 1;
	
	
	
	////////////////////////////////////////////////
	//
	//アップデートイベント
	//
	public static final int CyEventFunctionRequest					= 0000;
	/**
	 * The code declared just above is written 0000, an octal literal equal to 0. A leading zero
	 * makes any further digits octal, so 0010 would mean 8. No two CyEvent codes in this class
	 * share a value, and some are negative, such as -2000 and -300. A new code must differ from
	 * every existing one to stay distinct.
	 */
	public final static int CyEventSceneStart						= 20;
	public final static int CyEventCreatedRefreshWhenSkipCapture	= 100;
	public final static int CyEventBeforeCapture					= 10;
	public final static int CyEventTouchesCancelled					= 120;
	public final static int CyEventPinchCancel						= 130;
	public final static int CyEventChangeScene						= 3000;
	public final static int CyEventSetSceneForSceneHeader			= 30;
	public static final int CyEventChangeSceneWithRefresh			= 3100;
	public static final int CyEventRequestRefresh					= 125;
	public static final int CyEventReceivedRefreshReq				= 126;
	public static final int CyEventResetVertex						= 122;
	
	public static final int CyEventSetWeb							= 110;
	public static final int CyEventSetWebKeyWord					= 111;
	
	public static final int CyEventUseState							= -300;

	public static final int CyEventEndWebViewFooterOnly				= -900;
	public static final int CyEventEndWebView						= -1000;
	public static final int CyEventResume							= -400;

	public static final int CyEventExecutionEdit					= 500;
	
	public final static int CyEventChangeIsEditMode					= 400;
	
	public final static int CyEventOpeningEnd						= 105;
	
	public final static int CyEventUpdateComp						= -500;
	
	
	public static final int CyEventGenreSortForListCanvas					= 850;
	public static final int CyEventGenreSortForListCanvasFromID				= 860;
	public static final int CyEventNativeSearchSetActionMap					= 870;
	public static final int CyEventSendSearchResultsScreen					= 880;

	public final static int CyEventStackedCanvasWhenUpdateStart				= 70;
	
	
	////////////////////////////////////////////////////
	//
	//テキストフィールド
	//
	public final static int CyEventStartTextEdit							= 810;
	/**
	 * Text-field events interleave their values: start 810, update 815, keyboard height 816,
	 * inputted 817, end 820 and search status 825. A new one must fit between them without reusing
	 * a number.
	 */
	public final static int CyEventEndTextEdit								= 820;
	public final static int CyEventUpdateTextEdit							= 815;
	public final static int CyEventInputtedTextEdit							= 817;

	public final static int CyEventChangeSearchStatus						= 825;
	
	public final static int CyEventChangeKeyboardHeight						= 816;
	
	
	////////////////////////////////////////////////////
	//
	//GLグリッド
	//
	public final static int CyEventGridChangeFromOther						= 135;
	
	/////////////////////////////////////////////////////
	//
	//カスタムイベント
	//
	public final static int CyEventMenuButtonSelect							= 145;
	public final static int CyEventStartCustomItemMenuListSort				= 250;
	
	/**
	 * メニュー関連
	 */
	public final static int CyEventMenuStartAction							= 140;
	/**
	 * The menu events step by 10, from 140 to 170. The context-menu events continue the same
	 * pattern at 180–210. Menu button select sits at 145, between them.
	 */
	public final static int CyEventMenuCloseAction							= 150;
	public final static int CyEventMenuClose								= 160;
	public final static int CyEventMenuMove									= 170;
	
	
	/*****************************************************
	 * 
	 * 新規コンテクストメニュー関連
	 * 
	 */
	/**移動操作**/
	public final static int CyEventContentMenuStartAction					= 180;
	public final static int CyEventContentMenuCloseAction					= 190;
	public final static int CyEventContentMenuClose							= 200;
	public final static int CyEventContentMenuMove							= 210;

	/********新規メニュー関連ここまで********************/

	
	/**
	 * モアリスト
	 */
	public final static int CyEventMoreListBeforeChange						= 40;
	public final static int CyEventMoreListCreated							= 45;
	public final static int CyEventMoreListClose							= 50;

	
	public final static int CyEventCheckWhenAlways							= 60;
	
	/**
	 * Event codes around the GL reattach: 11000 before and 11050 after.
	 */
	public final static int CyEventBeforeGLReAtach							= 11000;
	public final static int CyEventAfterGLReAtach							= 11050;
	
	public static final int CyEventCancelMoreListRequest					= 35;
	
	public static final int CyEventTutorialChange							= 1100;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//リストのソート関連
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//seriesListのソート()
	public static final int CyEventRefreshSortForSeries						= 7000;
	//seriesListのソート(検索)
	public static final int CyEventRefreshSortForSeriesSearch				= 7100;
	//アーカイブBOXのソート
	public static final int CyEventRefreshSortForArchive					= 7150;
	//アーカイブBOXのソート(検索)
	public static final int CyEventRefreshSortForArchiveSearch				= 7200;
	//アーカイブBOXのソート(ソート基準変更)
	public static final int CyEventRefreshSortForTagChangeBuyed				= 7250;
	//アーカイブBOXのソート(ソート基準変更)
	public static final int CyEventRefreshSortForTagChangeArchive			= 7300;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	//ホーム
	public static final int CyEventHomeFavoriteMagazineUpdate			= 5000;
	
	public static final int CyEventDownloadListUpdate		= 5500;
	
	public static final int CyEventSceneSortResult			= 710;
		
	public static final int CyEventChangeIsSimpleBuyedWithRefresh			= 3750;

	/**
	 * Refresh-after-sort events step by 50: 3600, 3650, 3700 and 3750. The buyed-list sort and
	 * read-status events take 3500, 3510 and 3550 just below.
	 */
	public static final int CyEventRefreshFromSortChangeRich				= 3600;
	public static final int CyEventRefreshFromSortChangeSimple				= 3650;
	public static final int CyEventRefreshFromSortChangeArchive				= 3700;

	public static final int CyEventBuyedSortWhenRequestEnd					= 3500;
	public static final int CyEventBuyedSortIDWhenRequestEnd				= 3510;
	
	public static final int CyEventBuyedReadStatusChange					= 3550;
	
	public static final int CyEventEditTextRemove							= 10000;
	
	public static final int CyEventRefreshTagDB								= 4100;
	
	
	
	
	/**
	 * 帯
	 */
	public static final int CyEventStartLockFromSceneHeader					= 4050;

	
	public static final int CyEventFinishFreePlanticketRequest				= 4500;
	
	/**
	 * コンテクストメニュー内のイベント制御
	 */
	public static final int CyEventChangeEditSelectContents					= 6400;
	
	
	/**
	 * カスタムリクエストタイプをセット
	 */
	public static final int CyEventSetCustomRequestType						= 6000;
	/**
	 * コンテンツ関連のリクエスト終了
	 */
	public static final int CyEventFinishArchiveRequest						= 6200;
	/**
	 * パーソナライズ関連
	 */
	public static final int CyEventFinishPersonalizeSetting					= 8500;
	public static final int CyEventFinishPersonalizeReset					= 8510;

	/**
	 * オープン関連
	 */
	public static final int CyEventBeforeCreateOtherViewPartsForBase		= 8100;
	/**
	 * Open-related codes are not declared in numeric order. Start and end of opening another view
	 * are 8000 and 8010; before-create for base and for other are 8100 and 8110; finish is 8150.
	 */
	public static final int CyEventFinishPartsView							= 8150;
	public static final int CyEventBeforeCreateOtherViewPartsForOther		= 8110;
	public static final int CyEventSettedStartOpenOtherView					= 8000;
	public static final int CyEventSettedEndOpenOtherView					= 8010;
	
	/**
	 * レコメンドエンジンのリクエスト
	 */
	public static final int CyEventRequestRecommendTimeLine					= 8600;
	
	public static final int CyEventSideAnimation							= 900;
	
	/**
	 * The start event is -2000. The thumbnail-loaded event is 2000, the same magnitude with the
	 * opposite sign, so the two stay distinct.
	 */
	public static final int CyEventOnStart									= -2000;
	public static final int CyEventLoadedStatusWithThm						= 2000;
	
	
	

	/**
	 * グローバルフラグ
	 */
	public final static Object CY_SYNCHRO_GL = new Object();
	/**
	 * The lock object declared just above is created once when this class initializes. It works as
	 * a shared monitor only if every thread synchronizes on this same reference. The pinch flag
	 * below is a constant true.
	 */
	public final static boolean CY_NEEDSPINCH = true;
	
	/**
	 * TimeUnit.SECONDS.toNanos(1) gives 1,000,000,000. Because it is a method call and not a
	 * constant expression, callers read it from this class at run time; it is not inlined.
	 */
	public static final long CY_ONESECOND_TIME								= TimeUnit.SECONDS.toNanos(1);// 1秒を ナノ秒で表示
	/**
	 * List keys are plain lowercase strings, compared as text.
	 */
	public static final String CY_GETLISTKEY_NEWBOOK						= "newbook";
	public static final String CY_GETLISTKEY_MB								= "mb";
	public static final String CY_GETLISTKEY_FAVORITE						= "favorite";
	
	public static final String CY_HASHED_KEY_MAGAZINESEARCH				= "aea143e1144c3d7f3e6ab27b2ad986bcbd0a73470c4a903fe8d71fd5c0883c56";

	
	/**
	 * 検索時対象のつく
	 */
	public final static byte CY_SEARCHTARGET_RICHBUYED		= 0;
	/**
	 * Search target: the rich or the simple buyed list.
	 */
	public final static byte CY_SEARCHTARGET_SIMPLEBUYED	= 1;
	

	
	////////////////////////////////////////////////////////////////////////
	//雑誌関連部分
	
	public final static byte CY_BOOKTYPE_COMIC_CONTENT		= (byte)0;
	/**
	 * MAGAZINE_CONTENT and APP_CONTENT below both equal 2, so a test against either one also
	 * matches the other. NONE is 100, outside the 0–5 types.
	 */
	public final static byte CY_BOOKTYPE_COMIC_SERIES		= (byte)1;
	public final static byte CY_BOOKTYPE_MAGAZINE_CONTENT	= (byte)2;
	public final static byte CY_BOOKTYPE_APP_CONTENT		= (byte)2;
	public final static byte CY_BOOKTYPE_MAGAZINE_SERIES	= (byte)3;
	public final static byte CY_BOOKTYPE_ARTICLE			= (byte)4;
	public final static byte CY_BOOKTYPE_CREATOR			= (byte)5;
	public final static byte CY_BOOKTYPE_NONE				= (byte)100;
	
	public final static byte CY_BOOKSHELF_HISTORY_BOOK		= (byte)0;;
	/**
	 * History shelf indices 0–4. Visit and download match the values of CY_INMYBOOK_HISTORY_VISIT
	 * and CY_INMYBOOK_HISTORY_DOWNLOAD.
	 */
	public final static byte CY_BOOKSHELF_HISTORY_MAGAZINE	= (byte)1;
	public final static byte CY_BOOKSHELF_HISTORY_ARTICLE	= (byte)2;
	public final static byte CY_BOOKSHELF_HISTORY_VISIT		= (byte)3;
	public final static byte CY_BOOKSHELF_HISTORY_DOWNLOAD	= (byte)4;
	
	/**
	 * Favorite shelf indices: the check lists take 0–2 and the plain lists take 3–5. Book 3 and
	 * creator 5 match CY_INMYBOOK_FAVORITE_BOOK and CY_INMYBOOK_FAVORITE_CREATOR.
	 */
	public final static byte CY_BOOKSHELF_FAVORITE_CHECKBOOK		= (byte)0;
	public final static byte CY_BOOKSHELF_FAVORITE_CHECKMAGAZINE	= (byte)1;
	public final static byte CY_BOOKSHELF_FAVORITE_CHECKARTICLE		= (byte)2;
	public final static byte CY_BOOKSHELF_FAVORITE_BOOK				= (byte)3;
	public final static byte CY_BOOKSHELF_FAVORITE_MAGAZINE			= (byte)4;
	public final static byte CY_BOOKSHELF_FAVORITE_CREATOR			= (byte)5;
	
	
	/**
	 * Buyed shelf groupings 0–3. They follow the same genre, series and creator order as
	 * CY_INMYBOOK_DEFAULT_GENRE, SERIES and CREATOR.
	 */
	public final static byte CY_BOOKSHELF_BUYED_MONTH				= (byte)0;
	public final static byte CY_BOOKSHELF_BUYED_GENRE				= (byte)1;
	public final static byte CY_BOOKSHELF_BUYED_SERIES				= (byte)2;
	public final static byte CY_BOOKSHELF_BUYED_CREATOR				= (byte)3;
	
	
	/**
	 * These shelf codes start at 10, clear of the 0–5 indices above. MIN 10 and MAX 14 are
	 * inclusive bounds covering exactly the five codes, and DOWNLOAD equals MAX.
	 */
	public final static byte CY_BOOKSHELF_2024MAGAZINE_HISTORY			= (byte)10;
	public final static byte CY_BOOKSHELF_2024MAGAZINE_ARTICLE			= (byte)11;
	public final static byte CY_BOOKSHELF_2024MAGAZINE_INTEREST			= (byte)12;
	public final static byte CY_BOOKSHELF_2024MAGAZINE_FAVORITE			= (byte)13;
	public final static byte CY_BOOKSHELF_2024MAGAZINE_DOWNLOAD			= (byte)14;
	public final static byte CY_BOOKSHELF_2024MAGAZINE_MAX				= (byte)14;
	public final static byte CY_BOOKSHELF_2024MAGAZINE_MIN				= (byte)10;
	
	
	/////////////
	///////////////////////////////////////////////////////
	//各種フラグ
	//////////////////////////////////////////////////////
	
	public final static boolean CYTEST_PHONELOCK				= false;
	/**
	 * These switches, including the one just above, are compile-time constant booleans that javac
	 * inlines. A block guarded by a false one in an if is omitted from the compiled code, so
	 * flipping a switch requires rebuilding every class that tests it.
	 */
	public final static boolean CYTEST_PERSONALIZE				= false;
	public final static boolean CYTEST_USETUTORIAL				= false;
	public final static boolean CYTEST_LISTTYPEITEMMENU			= true;
	public final static boolean CYTEST_NEWSEARCH				= true;
	public final static boolean CYTEST_NEW_EDITMODE				= true;
	public final static boolean CYTEST_SEARCH_MAGAZINELIST		= true;
	
	/**
	 * Constant true. Like the other switches, its value is fixed into each caller at compile time.
	 */
	public final static boolean CYTEST_2024MAGAZINE				= true;
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//リソース管理
	public final static String CY_RESOURCE_POSTFIX_R	= "_r";
	/**
	 * The "_r" suffix and the 2.5 rate are grouped with resource type 1. Type 0 is the default.
	 */
	public final static float  CY_RESOURCE_RATE_R		= 2.5f;
	public final static byte CY_RESOURCE_TYPE_DEFAULT	= (byte)0;
	public final static byte CY_RESOURCE_TYPE_R			= (byte)1; 
	
	
	
	
	
}
