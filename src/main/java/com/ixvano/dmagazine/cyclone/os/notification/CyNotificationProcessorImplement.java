/*
 * Turns each incoming Intent into a CyNotificationImplement and routes it to a
 * CyNotificationReceiver along two paths. receiveNotification fires the browser-start,
 * point-config-change and web-view-end callbacks at once. It then buffers only those notifications
 * whose name is a refresh request or an update completion.
 * notifyReceiverOfAccumulatedNotifications later drains that buffer and delivers its entries in
 * arrival order. The buffer is the only state the two paths share, and each path locks the list
 * itself; while the receiver is null, immediate callbacks are dropped but buffered notifications
 * stay queued.
 */
package com.ixvano.dmagazine.cyclone.os.notification;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotificationProcessor;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotificationReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * CyNotificationProcessorImplement
 * Android実装ＮｏｔｉｆｉｃａｔｉｏｎＰｒｏｃｅｓｓｏｒＩｍｐｌｅｍｅｎｔ
 */
public class CyNotificationProcessorImplement
implements CyNotificationProcessor {
	//****************************************************************************
	// Field variable
	//****************************************************************************
	/** NotificationReceiver */
	private CyNotificationReceiver mNotificationReceiver;
	/** 受取ー通知情報 */
	private final List<CyNotification> mReceivedNotifications;

	//****************************************************************************
	// Constructor
	//****************************************************************************
	/**
	 * コンストラクター
	 * @param notificationReceiver 受取ー NotificationReceiver
	 */
	public CyNotificationProcessorImplement(CyNotificationReceiver notificationReceiver) {
		mNotificationReceiver = notificationReceiver;
		// The list is final, so it can serve as the lock object for both receiveNotification and
		// notifyReceiverOfAccumulatedNotifications.
		mReceivedNotifications = new ArrayList<>();
	}

	//****************************************************************************
	// Public method
	//****************************************************************************
	/**
	 * ＮｏｔｉｆｉｃａｔｉｏｎＲｅｃｅｉｖｅｒ書き込み
	 * 
	 * @param notificationReceiver 書き込み― NotificationReceiver
	 */
	public void inject(CyNotificationReceiver notificationReceiver) {
		// Replacing the receiver leaves the buffer untouched, so notifications queued while it was
		// null are delivered on the next drain.
		mNotificationReceiver = notificationReceiver;
	}

	/**
	 * 受取プロセス
	 * 
	 * @param intent	受取
	 */
	public void receiveNotification(Intent intent) {
		// A null intent produces neither immediate callbacks nor a buffered entry.
		if (null == intent) {
			return;
		}
		final CyNotification notification = createNotification(intent);
		// Immediate callbacks run before the buffering check and do not depend on it, so one
		// intent can trigger both a callback now and a delivery later.
		notifyReceiverImmediately(notification);
		// Only notifications named refreshReq or updateComp are kept; every other notification is
		// discarded once the immediate callbacks have run.
		if (notification.needsRequestRefresh() || notification.needsUpdateComp()) {
			synchronized (mReceivedNotifications) {
				// バッファーする
				mReceivedNotifications.add(notification);
			}
		}
	}

	/**
	 * 累積されている通知をＮｏｔｉｆｉｃａｔｉｏｎＲｅｃｅｉｖｅｒに送信
	 * 
	 * @return NotificationReceiverが実行された場合はtrue。実行されなかった場合はfalse。
	 */
	@Override
	public boolean notifyReceiverOfAccumulatedNotifications() {
		// Returning before the lock is taken leaves the buffer intact until a receiver is
		// injected.
		if (null == mNotificationReceiver) {
			return false;
		}
		final List<CyNotification> notifications;
		synchronized (mReceivedNotifications) {
			if (mReceivedNotifications.isEmpty()) {
				return false;
			}
			// Copying and clearing under the lock lets the callbacks run outside it, so a
			// notification received during delivery waits for the next drain instead of being lost
			// or sent twice.
			notifications = new ArrayList<>(mReceivedNotifications);
			mReceivedNotifications.clear();
		}
		boolean result = false;
		// Example: a buffer of refresh, updateComp, refresh calls onReceivedRefresh twice and
		// onReceivedUpdateComp once with the middle entry, then returns true.
		for (CyNotification notification : notifications) {
			if (notification.needsRequestRefresh()) {
				mNotificationReceiver.onReceivedRefresh();
				result = true;
			} else if (notification.needsUpdateComp()) {
				mNotificationReceiver.onReceivedUpdateComp(notification);
				result = true;
			}
		}
		return result;
	}

	//****************************************************************************
	// Private method
	//****************************************************************************
	/**
	 * 'CyNotification'作成
	 * 
	 * @param intent 受取ー Intent
	 * @return CyNotification
	 */
	protected CyNotification createNotification(Intent intent) {
		// Protected, so a subclass can supply a different CyNotification; the default reads extras
		// from the given intent.
		return new CyNotificationImplement(intent);
	}

	/**
	 * 即時にＮｏｔｉｆｉｃａｔｉｏｎＲｅｃｅｉｖｅｒｗ一番目の情報を通知します。
	 * 注：ＮｏｔｉｆｉｃａｔｉｏｎＲｅｃｅｉｖｅｒが有効でない場合、何もしません。
	 * 
	 * @param notification 対象の 'CyNotification'
	 */
	private void notifyReceiverImmediately(CyNotification notification) {
		if (null == mNotificationReceiver) {
			return;
		}
		// The three checks are independent rather than else-if, so an intent carrying several of
		// these boolean extras triggers each matching callback in this order.
		if (notification.isStartBrowser()) {
			mNotificationReceiver.onReceivedStartBrowser();
		}
		if (notification.isChangePointConfig()) {
			mNotificationReceiver.onReceivedChangePointConfig();
		}
		if (notification.isEndWebView()) {
			mNotificationReceiver. onReceivedEndWebView();
		}
	}
}
