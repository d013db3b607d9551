package com.ixvano.dmagazine.cyclone.os.notification;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;

/**
 * CyNotificationImplement
 * Android実装ＮｏｔｉｆｉｃａｔｉｏｎＩｍｐｌｅｍｅｎｔ
 */
public class CyNotificationImplement implements CyNotification {
	//****************************************************************************
	// Constant
	//****************************************************************************
	/** 機能別extras NotifyManager */
	private static final String KEY_NOTIFICATION_NAME = "notificationName";
	/** 機能別extras JSメソッド名 更新要求 */
	private static final String KEY_REQUEST_REFRESH = "refreshReq";
	/** 機能別extras JSメソッド名 更新（完了） */
	private static final String KEY_UPDATE_COMP = "updateComp";
	/** インテント変数 更新要求 */
	private static final String KEY_REQUEST_UPDATE = "update_req";
	/** インテント変数 キーアスペクト拡張 */
	private static final String KEY_ACTION_SEARCH = "action_search";
	/** インテント変数 誌面情報 */
	private static final String KEY_SIMPLE_BOOK = "simple_book";
	/** インテント変数 利用中・閲覧履歴 */
	private static final String KEY_HISTORY_BOOK = "history_book";
	/** インテント変数 構成ファイル */
	private static final String KEY_OWNED = "owned";
	/** インテント変数 非表示誌面 */
	private static final String KEY_HIDE = "hide";
	/** インテント変数 おすすめ記事 */
	private static final String KEY_RECOMMEND_ARTICLE = "recommend_article";
	/** インテント変数 お気に入り */
	private static final String KEY_FAVORITE = "favorite";
	/** インテント変数 ダウンロード */
	private static final String KEY_DOWNLOAD = "download";
	/** インテント変数 カート */
	private static final String KEY_CART = "cart";
	/** インテント変数 興味 */
	private static final String KEY_INTEREST = "interest";
	/** インテント変数 読者カード:閲覧履歴（記事） */
	private static final String KEY_HISTORY_ARTICLE = "history_article";
	/** インテント変数 読者カード:閲覧履歴（雑誌） */
	private static final String KEY_HISTORY_MAGAZINE = "history_magazine";
	/** インテント変数 読者カード:訪問履歴 */
	private static final String KEY_VISITING = "visiting";
	/** インテント変数 読者カード:チケット一覧 */
	private static final String KEY_TICKET = "ticket";
	/** インテント変数 しおり */
	private static final String KEY_BOOKMARK = "bookmark";
	/** インテント変数 ブラウザ起動 */
	private static final String KEY_START_BROWSER = "startBrowser";
	/** インテント変数 ポイント設定変更 */
	private static final String KEY_CHANGE_POINT_CONFIG = "changePointConfig";
	/** インテント変数 Webビュー終了 */
	private static final String KEY_END_WEB_VIEW = "endWebView";
	/** インテント変数 アーカイブ管理画面 */
	private static final String KEY_ARCHIVE_MANAGEMENT = "archive_management";
	/** インテント変数 アップデート */
	private static final String KEY_UPDATE_FIN = "update_fin";
	/** インテント変数 おすすめ設定画面 */
	private static final String KEY_PERSONALIZE_SETTING = "personalize_setting";

	//****************************************************************************
	// Field variable
	//****************************************************************************
	/** 受取ー Intent */
	private final Intent mIntent;

	//****************************************************************************
	// Constructor
	//****************************************************************************
	/**
	 * コンストラクター
	 * 
	 * @param intent
	 *            受取ー Intent
	 */
	public CyNotificationImplement(Intent intent) {
		// The intent is stored as given and may be null. Every reader below then falls back to its
		// default, so all checks return false.
		mIntent = intent;
	}

	//****************************************************************************
	// Public method
	//****************************************************************************
	/**
	 * 更新要求判定
	 * @return 更新要求の場合、true。それ以外は、false。
	 */
	@Override
	public boolean needsRequestRefresh() {
		// Only the exact string "refreshReq" under "notificationName" matches. A missing extra
		// yields null, and equals() rejects null. The update-complete check reads the same key, so
		// one intent can never satisfy both.
		return KEY_REQUEST_REFRESH.equals(getStringValue(mIntent, KEY_NOTIFICATION_NAME));
	}

	/**
	 * 更新（完了）判定
	 * @return 更新（完了）の場合、true。それ以外は、false。
	 */
	@Override
	public boolean needsUpdateComp() {
		// This shares the "notificationName" key with the refresh check. Only the exact string
		// "updateComp" matches.
		return KEY_UPDATE_COMP.equals(getStringValue(mIntent, KEY_NOTIFICATION_NAME));
	}

	/**
	 * 更新要求判定
	 * @return 更新要求の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isRequestUpdate() {
		// Flag extras are ints, and only exactly 1 counts: 0, 2, -1 and an absent key all give
		// false. getIntExtra also returns the default when the key holds another type, so a String
		// "1" or a boolean true reads as false.
		return 1 == getIntValue(mIntent, KEY_REQUEST_UPDATE, 0);
	}

	/**
	 * キーアスペクト拡張判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isActionSearch() {
		return 1 == getIntValue(mIntent, KEY_ACTION_SEARCH, 0);
	}

	/**
	 * 誌面情報判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isSimpleBook() {
		// Every int flag follows the isRequestUpdate rule. The keys are independent, so several of
		// these can be true for one intent.
		return 1 == getIntValue(mIntent, KEY_SIMPLE_BOOK, 0);
	}

	/**
	 * 利用中・閲覧履歴判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isHistoryBook() {
		return 1 == getIntValue(mIntent, KEY_HISTORY_BOOK, 0);
	}

	/**
	 * 構成ファイル判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isOwned() {
		return 1 == getIntValue(mIntent, KEY_OWNED, 0);
	}

	/**
	 * 非表示誌面判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isHide() {
		return 1 == getIntValue(mIntent, KEY_HIDE, 0);
	}

	/**
	 * おすすめ記事判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isRecommendArticle() { return 1 == getIntValue(mIntent, KEY_RECOMMEND_ARTICLE, 0); }

	/**
	 * お気に入り判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isFavorite() { return 1 == getIntValue(mIntent, KEY_FAVORITE, 0); }

	/**
	 * ダウンロード判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isDownload() { return 1 == getIntValue(mIntent, KEY_DOWNLOAD, 0); }

	/**
	 * カート判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isCart() { return 1 == getIntValue(mIntent, KEY_CART, 0); }

	/**
	 * 興味判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isInterest() { return 1 == getIntValue(mIntent, KEY_INTEREST, 0); }

	/**
	 * 読者カード:閲覧履歴（記事）判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isHistoryArticle() { return 1 == getIntValue(mIntent, KEY_HISTORY_ARTICLE, 0); }

	/**
	 * 読者カード:閲覧履歴（雑誌）判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isHistoryMagazine() { return 1 == getIntValue(mIntent, KEY_HISTORY_MAGAZINE, 0); }

	/**
	 * 読者カード:訪問履歴判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isVisiting() { return 1 == getIntValue(mIntent, KEY_VISITING, 0); }

	/**
	 * 読者カード:チケット一覧判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isTicket() { return 1 == getIntValue(mIntent, KEY_TICKET, 0); }

	/** しおり判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isBookmark() { return 1 == getIntValue(mIntent, KEY_BOOKMARK, 0); }

	/**
	 * ブラウザ起動判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isStartBrowser() { return getBooleanValue(mIntent, KEY_START_BROWSER, false); }

	/** ポイント設定変更判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isChangePointConfig() { return getBooleanValue(mIntent, KEY_CHANGE_POINT_CONFIG, false); }

	/**
	 * Webビュー終了判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isEndWebView() {
		// This check and the two above read booleans, not ints. An int 1 sent under these keys
		// reads as false.
		return getBooleanValue(mIntent, KEY_END_WEB_VIEW, false);
	}

	/**
	 * アーカイブ管理画面判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isArchiveManagement() {
		// This is read as an int flag again, unlike the three boolean checks above.
		return 1 == getIntValue(mIntent, KEY_ARCHIVE_MANAGEMENT, 0);
	}

	/**
	 * アップデート判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isUpdateFin() {
	return 1 == getIntValue(mIntent, KEY_UPDATE_FIN, 0);
}

	/**
	 * おすすめ設定画面判定
	 * @return 拡張の場合、true。それ以外は、false。
	 */
	@Override
	public boolean isPersonalizeSetting() {
	return 1 == getIntValue(mIntent, KEY_PERSONALIZE_SETTING, 0);
}
	//****************************************************************************
	// Private method
	//****************************************************************************
	/**
	 * 値呼び出し
	 * 
	 * @param intent 対象ー Intent
	 * @param name 名称
	 * @return 値
	 */
	private String getStringValue(
			Intent intent,
			String name) {
		// A null intent reads as a missing extra, so the string comparisons above see null.
		if (null == intent) {
			return null;
		}
		return intent.getStringExtra(name);
	}

	/**
	 * 値（整数値）呼び出し
	 * 
	 * @param intent 対象ー Intent
	 * @param name 名称
	 * @param defaultValue 初期の値
	 * @return 値
	 */
	private int getIntValue(
			Intent intent,
			String name,
			int defaultValue) {
		// A null intent behaves as if the key were absent, returning defaultValue.
		if (null == intent) {
			return defaultValue;
		}
		return intent.getIntExtra(name, defaultValue);
	}

	/**
	 * 値（論理）呼び出し
	 * 
	 * @param intent 対象ー Intent
	 * @param name 名称
	 * @param defaultValue 初期の値
	 * @return 値
	 */
	private boolean getBooleanValue(
			Intent intent,
			String name,
			boolean defaultValue) {
		// A null intent behaves as if the key were absent, returning defaultValue.
		if (null == intent) {
			return defaultValue;
		}
		return intent.getBooleanExtra(name, defaultValue);
	}
}
