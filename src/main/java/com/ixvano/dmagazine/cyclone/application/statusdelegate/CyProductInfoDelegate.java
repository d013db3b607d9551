package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCancelWithRequestList;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadSet;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品情報の取得と保持を担う
 * <p>
 * Each content keeps its product info in its own holder: a request marks it waiting
 * (CyContent.startInfoRequest) and the answer is stored once. Contents of book type 1 and 3 are
 * series whose id is a tag id: their product info is that of the series' representative product
 * (CySeriesInfoTask); every other content is fetched by its product id (CyProductInfoFetchTask).
 * The tasks and their callbacks read the package fields below and call addLoadCountFromSync under
 * mSync.
 */
public class CyProductInfoDelegate {
	/**
	 * 一度に直接開始するスレッド数. Larger lists queue the rest in a CyCancelWithRequestList, and
	 * each finished request starts the next one.
	 */
	private static final int DIRECT_REQUEST_MAX = 15;

	/**
	 * 商品情報取得時に使う優先度(アイテムメニュー)
	 */
	private static final byte ITEM_MENU_PRIORITY = 20;

	/**
	 * コンテンツの取得の同期を取る
	 */
	final Object mSync;
	/**
	 * 商品情報の取得元
	 */
	final CyProductRepository mProductRepository;
	/**
	 * 商品情報をコンテンツへ保存する時の計算
	 */
	final CyMetadataCalc mMetaCalc;
	/**
	 * 商品情報の日付を変換するフォーマッター. Replaced when the time zone changes.
	 */
	CyInflexibleDateFormatter mDateFormat;
	/**
	 * 検索状態を操作するデリゲート
	 */
	final CySeachTextDelegate mSeachText;
	/**
	 * 描写更新の予約先
	 */
	final CyStatusDelegateCalc mStatusDelegateCalc;
	/**
	 * 待機中のリクエストリスト
	 */
	private final ArrayList<CyCancelWithRequestList> mCancelWithRequestLists;
	/**
	 * 実行中のリスト要求(要求キーごと). A new list request with the same key withdraws the contents
	 * of the one before that are still waiting.
	 */
	private final HashMap<String, ArrayList<CyContent>> mRunningRequestContents;

	/**
	 * コンストラクタ
	 *
	 * @param metaCalc 商品情報をコンテンツへ保存する時の計算
	 * @param statusDelegateCalc 描写更新の予約先
	 * @param productRepository 商品情報の取得元
	 * @param seachText 検索状態を操作するデリゲート
	 */
	public CyProductInfoDelegate(CyMetadataCalc metaCalc,
			CyStatusDelegateCalc statusDelegateCalc,
			CyProductRepository productRepository,
			CySeachTextDelegate seachText) {
		mSync = new Object();
		mMetaCalc = metaCalc;
		mDateFormat = metaCalc.createDateFormatter();
		mStatusDelegateCalc = statusDelegateCalc;
		mProductRepository = productRepository;
		mSeachText = seachText;
		mCancelWithRequestLists = new ArrayList<>();
		mRunningRequestContents = new HashMap<>();
	}

	/**
	 * シーン切り替え時. Queued requests are dropped and the contents of running list requests that
	 * are still waiting are withdrawn; requests already started end on the scene's cancel check.
	 */
	public void refreshWhenSceneChange() {
		mStatusDelegateCalc.releaseRequest(mCancelWithRequestLists, mSync, false);
		synchronized (mSync) {
			for (ArrayList<CyContent> runningContents : mRunningRequestContents.values()) {
				for (CyContent content : runningContents) {
					if (content.isWaitingForReceiving()) {
						content.stopInfoRequest();
					}
				}
			}
			mRunningRequestContents.clear();
		}
	}

	/**
	 * 購入・アーカイブ後に商品情報を取り直せるようにする. The contents forget their product info, and
	 * their content status is reset along with it.
	 *
	 * @param contentList 対象のコンテンツ
	 * @param contentStatus コンテンツステータスのデリゲート
	 */
	public void resetInfoWhenRefresh(ArrayList<CyContent> contentList, CyContentStatusDelegate contentStatus) {
		if (contentList == null) {
			return;
		}
		synchronized (mSync) {
			int size = contentList.size();
			for (int i = 0; i < size; ++i) {
				CyContent content = contentList.get(i);
				if (content != null) {
					content.resetInfoWhenRefresh();
				}
			}
		}
		contentStatus.resetRequest(contentList, null, false);
	}

	/**
	 * タイムゾーン変更時. Product info stored from now on uses the calculator's new offset.
	 */
	public void refreshWhenSetTimeZone() {
		synchronized (mSync) {
			mDateFormat = mMetaCalc.createDateFormatter();
		}
	}

	/**
	 * 複数コンテンツの商品情報を取得する. A previous request with the same storeID is cancelled
	 * first: its queued requests are not started and its contents still waiting are withdrawn, so
	 * they can be requested again. Contents already requested or received are skipped. An empty
	 * list only cancels.
	 *
	 * @param contents 対象のコンテンツ
	 * @param storeID 要求キー
	 * @param sceneCancelCheck シーンのキャンセルチェック
	 */
	public void productInfoForListWithRunningCancel(List<CyContent> contents, String storeID,
			CyCancelCheck sceneCancelCheck) {
		final CyCancelCheck runningCancelCheck = mStatusDelegateCalc.getCancelCheckWithRefresh(storeID);
		final ArrayList<CyContent> requestContents = new ArrayList<>();
		final ArrayList<CyCancellationToken> tokens = new ArrayList<>();
		CyCancelWithRequestList waitSetList = null;

		synchronized (mSync) {
			ArrayList<CyContent> runningContents = mRunningRequestContents.remove(storeID);
			if (runningContents != null) {
				for (CyContent content : runningContents) {
					if (content.isWaitingForReceiving()) {
						content.stopInfoRequest();
					}
				}
			}
			mStatusDelegateCalc.releaseRequestIfCancel(mCancelWithRequestLists);

			if (contents != null) {
				for (CyContent content : contents) {
					if (content == null || content.isInfoRequest() || requestContents.contains(content)) {
						continue;
					}
					requestContents.add(content);
					tokens.add(content.startInfoRequest());
				}
			}
			if (requestContents.isEmpty()) {
				return;
			}
			mRunningRequestContents.put(storeID, requestContents);

			if (requestContents.size() > DIRECT_REQUEST_MAX) {
				waitSetList = new CyCancelWithRequestList(runningCancelCheck, CyThreadManager.getInstance());
				mCancelWithRequestLists.add(waitSetList);
			}
		}

		final CyLoadCount loadCount = new CyLoadCount(requestContents.size());
		int size = requestContents.size();
		for (int i = 0; i < size; ++i) {
			CyThreadCheck threadCheck = new CyThreadCheck();
			Runnable task = createTask(requestContents.get(i), tokens.get(i), sceneCancelCheck, threadCheck,
					waitSetList, requestContents, storeID, loadCount);
			CyThreadSet threadSet = new CyThreadSet(threadCheck, sceneCancelCheck, CyThreadManager.CY_THREAD_PRIORITY_NONE, task);
			if (waitSetList != null && i >= DIRECT_REQUEST_MAX) {
				synchronized (mSync) {
					waitSetList.add(threadSet);
				}
			} else {
				CyThreadManager.getInstance().addThread(threadSet);
			}
		}
	}

	/**
	 * 1コンテンツの商品情報を取得する. Nothing happens for a content already requested or received.
	 *
	 * @param sceneCancelCheck シーンのキャンセルチェック
	 * @param content 対象のコンテンツ
	 * @param fromUseState 要求元(スレッドの優先度として使う)
	 */
	public void productInfoForContent(CyCancelCheck sceneCancelCheck, CyContent content, byte fromUseState) {
		if (content == null) {
			return;
		}
		CyCancellationToken token;
		synchronized (mSync) {
			if (content.isInfoRequest()) {
				return;
			}
			token = content.startInfoRequest();
		}
		CyThreadCheck threadCheck = new CyThreadCheck();
		Runnable task = createTask(content, token, sceneCancelCheck, threadCheck, null, null, null, new CyLoadCount(1));
		CyThreadManager.getInstance().addThread(new CyThreadSet(threadCheck, sceneCancelCheck, fromUseState, task));
	}

	/**
	 * アイテムメニュー用に商品情報を取得し、取得後(取得済みの場合はすぐ)にactionを描写時に実行する.
	 * The action is dropped when the scene or the item menu is cancelled before the answer.
	 *
	 * @param sceneCancelCheck シーンのキャンセルチェック
	 * @param content 対象のコンテンツ
	 * @param menuState アイテムメニューの状態
	 * @param action 取得後の処理
	 */
	public void productInfoBaseForItemMenu(CyCancelCheck sceneCancelCheck, CyContent content,
			CyItemMenuState menuState, Runnable action) {
		final CyCancelCheck itemMenuCancelCheck = menuState.getCancelCheck();
		synchronized (mSync) {
			if (content.isLoadedInfo()) {
				mStatusDelegateCalc.bookingThreadForUpdateFrame(action);
				return;
			}
		}
		final CyThreadCheck threadCheck = new CyThreadCheck();
		Runnable infoRunnable = new Runnable() {
			@Override
			public void run() {
				if (sceneCancelCheck.isCancel() || itemMenuCancelCheck.isCancel()) {
					threadCheck.finish();
					return;
				}
				mProductRepository.fetchProductInfo(content.getProductIDNotNullFromID(), content.getSegmentNo(), null,
						new CyProductRepository.ProductInfoCallback() {
					@Override
					public void onFinished(CyProductInfo productInfo) {
						boolean isBuyedEx = false;
						synchronized (mSync) {
							if (sceneCancelCheck.isCancel() || itemMenuCancelCheck.isCancel()) {
								threadCheck.finish();
								return;
							}
							// The first answer wins, as in the list and single requests.
							if (content.getProductInfo() == null) {
								content.setProductInfo(productInfo, mMetaCalc, mDateFormat);
								isBuyedEx = content.isBuyedEx();
							}
						}
						if (isBuyedEx) {
							mSeachText.fixWhenGetProductInfo(content);
						}
						mStatusDelegateCalc.bookingThreadForUpdateFrame(action);
						threadCheck.finish();
					}
				});
			}
		};
		CyThreadManager.getInstance().addThread(new CyThreadSet(threadCheck, sceneCancelCheck, ITEM_MENU_PRIORITY, infoRunnable));
	}

	/**
	 * サムネイルから参照されなくなったコンテンツ. A request still waiting is withdrawn so that the
	 * content is requested again when it is shown again; received info is kept.
	 *
	 * @param content 対象のコンテンツ
	 */
	public void refreshContentFromReleaseReference(CyContent content) {
		synchronized (mSync) {
			if (content.isWaitingForReceiving()) {
				content.stopInfoRequest();
			}
		}
	}

	/**
	 * 描写更新の終了時. Queues whose request was cancelled are dropped.
	 */
	public void processWhenUpdateEnd() {
		mStatusDelegateCalc.releaseRequest(mCancelWithRequestLists, mSync, true);
	}

	/**
	 * リクエストの解放
	 *
	 * @param onlyCancelled trueの場合はキャンセルしたもののみを解放する
	 */
	public void releaseRequest(boolean onlyCancelled) {
		mStatusDelegateCalc.releaseRequest(mCancelWithRequestLists, mSync, onlyCancelled);
	}

	/**
	 * Only waits until no worker or callback is inside a section locked on mSync.
	 */
	public void onFinal() {
		synchronized (mSync) {
			// 形だけ最終処理
		}
	}

	/**
	 * 1コンテンツ分の取得が終わった(または不要になった)ことを数える. Called under mSync. When the last
	 * content of a request is counted, the request no longer counts as running and a redraw is
	 * requested.
	 *
	 * @param infoRequestContents 要求したコンテンツ(1コンテンツの要求ではnull)
	 * @param requestKey 要求キー(1コンテンツの要求ではnull)
	 * @param loadCount 要求の残数
	 */
	void addLoadCountFromSync(ArrayList infoRequestContents, String requestKey, CyLoadCount loadCount) {
		if (loadCount == null || !loadCount.addLoadCount()) {
			return;
		}
		if (requestKey != null && mRunningRequestContents.get(requestKey) == infoRequestContents) {
			mRunningRequestContents.remove(requestKey);
		}
		mStatusDelegateCalc.setNeedsUpdate();
	}

	/**
	 * 定期(book type 1, 3)は代表商品から、それ以外は商品IDから取得するタスクを作る
	 */
	private Runnable createTask(CyContent content, CyCancellationToken token, CyCancelCheck sceneCancelCheck,
			CyThreadCheck threadCheck, CyCancelWithRequestList waitSetList, ArrayList<CyContent> requestContents,
			String requestKey, CyLoadCount loadCount) {
		byte bookType = content.getBookType();
		if (bookType == 1 || bookType == 3) {
			return new CySeriesInfoTask(this, sceneCancelCheck, threadCheck, token, content, waitSetList,
					requestContents, requestKey, loadCount, content.getIdNotNull());
		}
		return new CyProductInfoFetchTask(this, sceneCancelCheck, threadCheck, token, content, waitSetList,
				requestContents, requestKey, loadCount, content.getProductIDNotNullFromID(), content.getSegmentNo());
	}
}
