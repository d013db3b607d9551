/*
 * Shows a header and a vertical list of past search texts, and forwards item selection, item
 * deletion and delete-all to an optional receiver. setHistory stores a copy of the texts under
 * mSyncObject and marks the content changed. The next updateImmediately pass takes that pending
 * list, rebuilds the list items, and then lays out the header and the list from the header-area
 * scale. The header is visible only while the list holds at least one item.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.history;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.CyNativeSearchHistoryTextReceiver;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyVerticalListView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 履歴検索View
 *
 */
public class CyNativeSearchHistoryView
extends CyUIPartsNode
implements CyNativeSearchHistoryListItem.CySearchHistoryListItemEventReceiver, CyNativeSearchHistoryHeader.CyNativeSearchHistoryHeaderCallback {

	/** 排他用 */
	private final Object mSyncObject = new Object();

	/** レシーバ */
	private CyNativeSearchHistoryTextReceiver mReceiver;

	/** ヘッダ */
	private final CyNativeSearchHistoryHeader mHeader;

	/** リスト */
	private final CyVerticalListView mHistory;

	/**
	 * Pending list handed over by setHistory. Null means nothing new is waiting, so an update pass
	 * only refreshes the header's visibility.
	 */
	private List<String> mReceivedHistory = null;

	/**
	 * The size is kept here so that setRect can compare it and skip a relayout when nothing
	 * changed.
	 */
	private float mWidth = 0.f;
	private float mHeight = 0.f;

	/**
	 * コンストラクタ
	 * @param context comudoコンテキスト
	 * @param controller Viewコントローラ
	 * @param nativeSearchId NativeSearchId
	 */
	public CyNativeSearchHistoryView(final CyNodeContext context,
			final CyApplicationViewController controller,
			final long nativeSearchId) {
		super(context);
		mHeader = createHeader(controller);
		mHistory = createHistoryList(nativeSearchId);

		addChild(mHistory);
		addChild(mHeader);
	}

	@Override
	public void onFinal() {
		// Once the receiver is cleared, taps on items or on the delete-all header are no longer
		// forwarded.
		mReceiver = null;
	}

	@Override
	protected void updateImmediately() {
		// Items are rebuilt first so that the sizing pass below also reaches the items just
		// created.
		updateHistoryIfNeed();

		mHeader.setNodePosition(0.f, 0.f);
		final float screenScale = mContext.mLayoutStatus.getHeaderAreaScale();
		// Example: with a header-area scale of 2.0, the font is 23.6, the header is 75.52 tall and
		// each item is 70.8 tall.
		final float fontSize = screenScale * 11.8f;
		final float headerHeight = fontSize * 3.2f;
		mHeader.setFontSize(fontSize);
		mHeader.setRect(0.f, 0.f, mWidth, headerHeight);

		final float textItemHeight = fontSize * 3.0f;
		setItemSize(textItemHeight, fontSize);

		// The list starts right under the header and fills the remaining height. The footer height
		// is passed as extra draw height.
		mHistory.setRect(0.f, 0 + headerHeight, mWidth, mHeight - headerHeight);
		mHistory.setAddDrawHeight(mContext.mLayoutStatus.getFooterHeight());
		onUpdatedContent();
	}

	/**
	 * 高さ指定
	 * @param height
	 */
	public void setHeight(final float height) {
		// Keeps the current position and width. setRect returns early if nothing differs.
		setRect(getNodeX(), getNodeY(), mWidth, height);
	}

	/**
	 * Rect指定
	 * @param x 座標
	 * @param y 座標
	 * @param width 幅
	 * @param height 高さ
	 */
	public void setRect(final float x, final float y, final float width, final float height) {
		// An unchanged rect sends no change notice, so no relayout is queued.
		if (equalsPosition(x, y) && mWidth == width && mHeight == height) {
			return;
		}

		setNodePosition(x, y);
		mWidth = width;
		mHeight = height;
		onChangedContent();
	}

	public void setReceiver(final CyNativeSearchHistoryTextReceiver receiver) {
		mReceiver = receiver;
	}

	public void setHistory(final Collection<String> receivedHistory) {
		synchronized (mSyncObject) {
			mReceivedHistory = null;
			// The texts are copied, so later changes to the caller's collection have no effect. A
			// null input yields an empty list, which clears every item on the next update.
			mReceivedHistory = new ArrayList<String>();
			if (receivedHistory != null) {
				mReceivedHistory.addAll(receivedHistory);
			}
		}
		// Called outside the lock. Only the hand-over of the list needs guarding.
		onChangedContent();
	}

	@Override
	public void onDeleted(final CyNativeSearchHistoryListItem item, final String text) {
		// A local copy keeps the null check and the call on the same reference, even if onFinal
		// clears the field in between.
		final CyNativeSearchHistoryTextReceiver receiver = mReceiver;
		if (receiver != null) {
			receiver.onSelectedDeleteHistoryText(text);
		}
		// The row is removed here even without a receiver, so the list changes at once without
		// waiting for a new setHistory.
		mHistory.removeItem(item);
	}

	@Override
	public void onSelected(final String text) {
		final CyNativeSearchHistoryTextReceiver receiver = mReceiver;
		if (receiver != null) {
			receiver.onSelectedSelectHistoryText(text);
		}
	}

	@Override
	public void onClickedDeleteAllSearchHistory() {
		final CyNativeSearchHistoryTextReceiver receiver = mReceiver;
		if (receiver != null) {
			receiver.onSelectedDeleteAllHistory();
		}
		// Queues an empty list, so the next update clears all items and hides the header.
		setHistory(null);
	}

	private void updateHistoryIfNeed() {
		final List<String> receivedHistory;
		synchronized (mSyncObject) {
			receivedHistory = mReceivedHistory;
			if (mReceivedHistory == null) {
				// 通知が無い場合は件数から表示を変更
				// ヘッダーに削除項目があること
				mHeader.setVisibility((mHistory.getItemCount() > 0)? true : false);
				return;
			}

			// リストを更新する
			mReceivedHistory = null;
		}

		// The rebuild works on the local reference, outside the lock.
		mHistory.clearAllItem();

		final float screenScale = mContext.mLayoutStatus.getHeaderAreaScale();
		final float fontSize = screenScale * 11.8f;
		final float headerHeight = fontSize * 3.2f;
		for (final String text : receivedHistory) {
			final CyNativeSearchHistoryListItem item = new CyNativeSearchHistoryListItem(mContext);
			item.setEventReceiver(this);
			item.setFontSize(fontSize);
			item.setText(text);
			// The item starts at header height. updateImmediately then resets it to fontSize * 3.0
			// through setItemSize.
			item.setItemRect(0.f, 0.f, mWidth, headerHeight);
			mHistory.addListItem(item);
		}

		// ヘッダーに削除項目があること
		mHeader.setVisibility((mHistory.getItemCount() > 0)? true : false);
		onUpdatedContent();
	}

	private void setItemSize(final float itemHeight, final float fontSize) {
		final List<CyListViewItem> items = mHistory.getItems();
		for (final CyListViewItem item : items) {
			// The cast relies on every list item being a CyNativeSearchHistoryListItem, which
			// holds for the items added in updateHistoryIfNeed.
			final CyNativeSearchHistoryListItem historyItem = (CyNativeSearchHistoryListItem)item;
			historyItem.setFontSize(fontSize);
			historyItem.setHeight(itemHeight);
		}
	}

	private CyNativeSearchHistoryHeader createHeader(final CyApplicationViewController controller) {
		// This view is passed as the header's callback, so a delete-all tap reaches
		// onClickedDeleteAllSearchHistory.
		return new CyNativeSearchHistoryHeader(mContext, controller, this);
	}

	private CyVerticalListView createHistoryList(final long nativeSearchId) {
		return new CyVerticalListView(mContext, nativeSearchId);
	}
}
