/*
 * Builds the delivery-date labels for thumbnails. For the magazine app type, a CyThreadManager
 * task reads today's date and derives the two previous calendar days; a sale start date is then
 * labelled as today, one day before or two days before, or else shown as month/day.
 * processWhenUpdateEnd() must be called at the end of each update to start that task, which once
 * enabled runs at most about every 30 seconds. The task writes the shared fields under
 * CY_SYNCHRO_GL and asks for a redraw. Other app types start enabled and never start the task.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 配信日にまつわるテキストを作成するクラス.
 *
 */
public class CyDateForThumbnailText {

	/** 文字列の日付フォーマットを年月日の数値にできるオブジェクト */
	private CyInflexibleDateFormatter _dateFormatToDate;
	/** アプリのタイプ. */
	private byte mAppType;
	/** メタデータを編集するクラス */
	private CyMetadataCalc mMetaCalc;
	/** 更新部分のクラス */
	private CyUpdateState mUpdateState;
	/** 有効にするか否か. */
	private boolean mIsEnable;
	/** 日付の文字列. */
	private String mNowDateString;
	/** 日付. */
	private int mNowYear, mNowMonth, mNowDay;
	/** 1日前. */
	private int mBefore1DayYear, mBefore1DayMonth, mBefore1DayDay;
	/** 2日前. */
	private int mBefore2DayYear, mBefore2DayMonth, mBefore2DayDay;
	/** 現在時刻を設定するか否か. */
	private boolean mShouldSetTime;
	/** 現在時刻を設定するタイミング. */
	private long mSetTimeOffset;
	/** リフレッシュが必要か否か */
	private boolean mNeedsRefresh;

	/**
	 * 配信日にまつわるテキストを作成するクラス.
	 *
	 * @param metaCalc       メタデータの計算クラス.
	 * @param updateState    更新部分.
	 * @param appType        アプリケーションのタイプ.
	 */
	public CyDateForThumbnailText(
			final CyMetadataCalc metaCalc,
			final CyUpdateState updateState,
			final byte appType) {
		/* アプリタイプ. */
		mAppType = appType;
		/* メタデータを編集するクラス */
		mMetaCalc = metaCalc;
		/* 更新部分 */
		mUpdateState = updateState;
		/* 文字列の日付フォーマットを年月日の数値にできるオブジェクトを創出 */
		_dateFormatToDate = mMetaCalc.createDateFormatter();
		/* 時間をセットするタイミングを更新 . */
		mSetTimeOffset = System.nanoTime();
		/* 日付の文字列. */
		mNowDateString = null;
		// Until the task fills these they stay zero, so the relative labels can only match a date
		// whose fields are also zero.
		mNowYear = 0;
		mNowMonth = 0;
		mNowDay = 0;
		/* 1日前. */
		mBefore1DayYear = 0;
		mBefore1DayMonth = 0;
		mBefore1DayDay = 0;
		/* 2日前. */
		mBefore2DayYear = 0;
		mBefore2DayMonth = 0;
		mBefore2DayDay = 0;
		/* リフレッシュが必要か否か */
		mNeedsRefresh = false;
		/* マガジンなら現在時刻を設定しなければならない. */
		if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
			/* 時間を設定するべきか. */
			mShouldSetTime = true;
			/* マガジンなら最初は無効にしておく. */
			mIsEnable = false;
		} else {
			/* 時間を設定しない. */
			mShouldSetTime = false;
			/* それ以外は有効に. */
			mIsEnable = true;
		}
	}

	/**
	 * ベースとなる時間を要求します.
	 */
	private void baseTimeRequest() {
		// Captured before the task is queued, so the task compares today's date with the string
		// held when the request was made.
		final String nowDateString = mNowDateString;
		/* リフレッシュが必要か否からチェック. */
		if (!mNeedsRefresh) {
			/* マガジンのみ有効. */
			if (mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE) {
				/* 直接スレッド上で現在時刻を取得. */
				CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {
					/**
					 * スレッド上で実行させるタスク.
					 */
					@Override
					public void run() {
						/* 変数を初期化. */
						int year = 0;
						int month = 0;
						int day = 0;
						// Formats the local date as year/month/day with slash separators, which
						// the split below relies on.
						String todayString = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
						/* nullなら空. */
						if (todayString == null) {
							todayString = "";
						}
						/* リフレッシュが必要か? . */
						if (nowDateString != null
							&& mIsEnable
							&& !todayString.equals(nowDateString)) {
							/* よって画面上の日付がおかしくなっていないかどうかチェックすることが必要. */
							synchronized (CyUIConfig.CY_SYNCHRO_GL) {
								// Set only when dates are already in use and the day has moved on
								// since the string was captured; needsRefresh() exposes it to
								// callers.
								mNeedsRefresh = true;
							}
						}
						/* まだ無効なら日付文字列から年月日を取得. */
						if (!mIsEnable) {
							// A well-formed string splits into three parts, so the length check
							// skips the empty fallback string.
							String[] parts = todayString.split("/");
							if (parts.length > 2) {
								try {
									int parsedYear = Integer.parseInt(parts[0], 10);
									month = Integer.parseInt(parts[1], 10);
									day = Integer.parseInt(parts[2], 10);
									// year is assigned last so it stays 0 unless all three parts
									// parse, and the year > 0 check below then skips storing a
									// partial date.
									year = parsedYear;
								} catch (Exception e) {
									month = 0;
									day = 0;
								}
							}
						}
						synchronized (CyUIConfig.CY_SYNCHRO_GL) {
							/* どうやら取れたようなのでtrueに. */
							if (!mIsEnable) {
								// The date fields are written only while not yet enabled; later
								// runs only compare the stored string and flag a refresh.
								mNowDateString = todayString;
								if (year > 0) {
									mNowYear = year;
									mNowMonth = month;
									mNowDay = day;
									/* 1日前と2日前の日付を算出. */
									setLabelDay(mNowYear, mNowMonth, mNowDay);
								}
								/* 有効化. */
								mIsEnable = true;
							}
							/* 再描画要求. */
							mUpdateState.setNeedsDraw();
						}
					}
				});
			}
		}
	}

	/**
	 * 日付のラベルをセットします.
	 *
	 * @param year
	 *            年.
	 * @param month
	 *            月.
	 * @param day
	 *            日.
	 */
	private void setLabelDay(int year, int month, int day) {
		/* 年始. */
		if ((month == 1) && (day == 1)) {
			/* 1日前は前年. */
			mBefore1DayYear = year - 1;
			/* 年始だった場合の1日前は12月31日 */
			mBefore1DayMonth = 12;
			mBefore1DayDay = 31;
			/* 2日前. */
			mBefore2DayYear = year - 1;
			mBefore2DayMonth = 12;
			mBefore2DayDay = 30;
		} else if ((month == 1) && (day == 2)) {
			/* 1月2日だった場合. */
			mBefore1DayYear = year;
			mBefore1DayMonth = 1;
			mBefore1DayDay = 1;
			mBefore2DayYear = year - 1;
			mBefore2DayMonth = 12;
			mBefore2DayDay = 31;
		} else {
			// Both earlier days stay in this year here: month 1 reaches this branch only with day
			// 3 or later, which never looks back a month.
			mBefore1DayYear = year;
			mBefore2DayYear = year;
			/* その他の場合. */
			if ((day == 1) || (day == 2)) {
				/* 前月にまたがる場合 */
				int containBeforeMonth = month - 1;
				// Example: for day 1 of month 3 in a leap year the previous month has 29 days, so
				// one day before is month 2 day 29 and two days before is month 2 day 28.
				int maxDayOfBeforeMonth = getMaxDayOfMonth(year,
						containBeforeMonth);
				/* 月の日付が1か否か. */
				if (day == 1) {
					/* 日付が1ならば前月の末日. */
					mBefore1DayMonth = containBeforeMonth;
					mBefore1DayDay = maxDayOfBeforeMonth;
					/* 2日前. */
					mBefore2DayMonth = containBeforeMonth;
					mBefore2DayDay = maxDayOfBeforeMonth - 1;
				} else {
					/* 2日の場合. */
					mBefore1DayMonth = month;
					// Day 2: one day before is day 1 of this month, two days before is the last
					// day of the previous month.
					mBefore1DayDay = day - 1;
					/* 2日前. */
					mBefore2DayMonth = containBeforeMonth;
					mBefore2DayDay = maxDayOfBeforeMonth;
				}
			} else {
				/* 日付: -1. */
				mBefore1DayMonth = month;
				mBefore1DayDay = day - 1;
				/* 2日前. */
				mBefore2DayMonth = month;
				mBefore2DayDay = day - 2;
			}
		}
	}

	/**
	 * 年と月から月の日付の量を取得します.
	 *
	 * @param year
	 *            年.
	 * @param month
	 *            月.
	 * @return 該当日.
	 */
	private int getMaxDayOfMonth(int year, int month) {
		/* 最大日 */
		int maxDay = 31;
		/* 月ごとに日付を算出する. */
		switch (month) {
		case 2:
			/* 4年に一回閏年・ただし100年ごとに飛ばし400年ごとに復活. */
			if (year % 4 == 0) {
				if (year % 100 != 0 || year % 400 == 0) {
					maxDay = 29;
				} else {
					maxDay = 28;
				}
			} else {
				maxDay = 28;
			}
			break;
		/* 30日締め. */
		case 4:
		case 6:
		case 9:
		case 11:
			maxDay = 30;
			break;
		/* 31日締め. */
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
		// Months 1, 3, 5, 7, 8, 10, 12 and any value outside 1 to 12 keep 31.
		default:
			break;
		}
		/* 日付 */
		return maxDay;
	}

	/**
	 * 設定する場合に設定します.
	 */
	public void setTime() {
		// Setting the offset to now lets the next processWhenUpdateEnd() start a read at once,
		// skipping the 30-second wait.
		mShouldSetTime = true;
		mSetTimeOffset = System.nanoTime();
	}

	/**
	 * 更新の最後に処理するものを一括するメソッド.
	 */
	public void processWhenUpdateEnd() {
		/* 設定するべきなら設定する. */
		if (mShouldSetTime) {
			// While not enabled a read starts on every flagged call; once enabled, only after
			// mSetTimeOffset has passed. The flag is cleared either way, so nothing more happens
			// until setTime() or a label lookup flags it again.
			if (!mIsEnable || System.nanoTime() >= mSetTimeOffset) {
				/* 現在の日付. */
				baseTimeRequest();
				/* 約30秒後. */
				mSetTimeOffset = System.nanoTime()
						+ TimeUnit.SECONDS.toNanos(1) * 30;
			}
			/* 設定終了. */
			mShouldSetTime = false;
		}
	}

	/**
	 * 有効か否かを取得します.
	 *
	 * @return 有効か否か.
	 */
	public boolean isEnable() {
		return mIsEnable;
	}

	/**
	 * リフレッシュが必要か否かを取得します.
	 *
	 * @return リフレッシュが必要か否か.
	 */
	public boolean needsRefresh() {
		return mNeedsRefresh;
	}

	/**
	 * 日付オブジェクトから年月日クラスに変換します.
	 *
	 * 日付として適正でないとnullが返されます.
	 *
	 * @param obj
	 *            オブジェクト.
	 * @return 年月日クラス.
	 */
	public CyInflexibleDateWithoutTimezone objectToDate(Object obj) {
		// Parsing is delegated to the metadata calculator, using the formatter created once in the
		// constructor.
		return mMetaCalc.objectToDate(obj, _dateFormatToDate);
	}

	/**
	 * 年月日クラスから文字列に変換します.
	 *
	 * 日付としてnullを渡した場合はnullを返します.
	 *
	 * @param date 年月日クラス.
	 * @return 日付文字列.
	 */
	public String dateToString(CyInflexibleDateWithoutTimezone date){
		if(date != null){
			// Zero-padded in year-month-day order, so month 3 and day 5 become 03 and 05.
			return String.format("%04d-%02d-%02d", date.getYear(), date.getMonth(), date.getDay());
		}else{
			return null;
		}
	}

	/**
	 * コンテンツから,適切にフォーマットされた配信日の表記を取得します.
	 *
	 * @param content コンテンツ.
	 */
	public String getSaleStartTextForMagazine(CyContent content){
		final CyInflexibleDateWithoutTimezone saleStartDate = content.getSaleStartDate();
		if(saleStartDate != null){
			/* カスタム表記を取得 */
			final String customSaleStartText = getCustomSaleStartTextForMagazine(saleStartDate);
			if(customSaleStartText != null){
				return customSaleStartText;
			}else{
				return String.format(
					"%02d/%02d 配信",
					saleStartDate.getMonth(),
					saleStartDate.getDay());
			}
		}else{
			return null;
		}
	}


	/**
	 * マガジン用にカスタムされた配信日の表記を取得します.
	 *
	 * カスタムしない場合はnullが返ります.
	 *
	 * @param date 日付.
	 * @return 特定の場合の配信日表記.
	 */
	private String getCustomSaleStartTextForMagazine(final CyInflexibleDateWithoutTimezone date){
		// Each lookup flags a date read, so the next processWhenUpdateEnd() may refresh today's
		// date, subject to the 30-second wait once enabled.
		mShouldSetTime = true;
		final int year = date.getYear();
		final int month = date.getMonth();
		final int day = date.getDay();
		// Checked in the order today, one day before, two days before; year, month and day must
		// all match.
		if(year == mNowYear && month == mNowMonth && day == mNowDay){
			return "本日配信";
		}else if(year == mBefore1DayYear && month == mBefore1DayMonth && day == mBefore1DayDay){
			return "1日前配信";
		}else if(year == mBefore2DayYear && month == mBefore2DayMonth && day == mBefore2DayDay){
			return "2日前配信";
		}else{
			return null;
		}
	}

	/**
	 * 発売日の表記を取得します.
	 *
	 * @param date 日付.
	 * @return 発売日表記.
	 */
	public String getSaleStartTextForDMMyPage(CyInflexibleDateWithoutTimezone date){
		// Same labels as the magazine text, but takes the date directly instead of reading it from
		// a content.
		if(date != null){
			/* カスタム表記を取得 */
			final String customSaleStartText = getCustomSaleStartTextForMagazine(date);
			if(customSaleStartText != null){
				return customSaleStartText;
			}else{
				return String.format(
					"%02d/%02d 配信",
					date.getMonth(),
					date.getDay());
			}
		}else{
			return null;
		}
	}

	/**
	 * 発売終了日の表記を取得します.
	 *
	 * @param date 日付.
	 * @return 発売終了日表記.
	 */
	public String getSaleStopTextForDMMyPage(CyInflexibleDateWithoutTimezone date){
		// Unlike the start text, this always shows the four-digit year and never a relative label.
		if(date != null){
			return String.format(
				"配信終了日:%04d/%02d/%02d",
				date.getYear(),
				date.getMonth(),
				date.getDay());
		}else{
			return null;
		}
	}
}
