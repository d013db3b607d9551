/*
 * Schedules asynchronous texture loads for recommendation pages across a fixed set of work slots,
 * keeping loaded plus in-flight pages under a cap of 75 while the update state is opening and 90
 * otherwise. requestLoad and addLoadTargets queue pages in mWaitingPages, and updateLoadingOrder
 * sorts that queue by visibility and distance from the current page. setNextLoadIfNeeds moves the
 * head page into a free slot, first cancelling or releasing off-screen textures when a visible
 * page finds no room. updateFrame must be called repeatedly: it polls the slots, hands finished
 * textures to the callback, records pages in mLoadedPages and tries the next load. The lists and
 * slot flags are shared between threads under mSyncObject.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class CyRecommendationTimelinePageLoader
{
	/**
	 * onCompleted receives the loaded texture after the slot has stopped referencing it, so the
	 * receiver owns it; onRequestedReleaseTexture is called when a loaded or loading page is
	 * pushed back to the waiting list.
	 */
	public interface CyRecommendationTimelinePageLoaderCallback
	{
		void onRequestedReleaseTexture(final CyRecommendationPage page);
		void onCompleted(final CyRecommendationPage page, final CyTexture texture);
	}

	// テクスチャを取得するロードスレッドごとの作業データ で、作業中であるかを出力する。
	private static class CyRecommendationTimelinePageLoaderThreadWork
	{
		public CyRecommendationTimelinePageLoaderThreadWork()
		{
		}

		// 作業中であるか
		public boolean isUsing()
		{
			return mIsUsing;
		}

		// 作業中の状態にする
		public void reserve()
		{
			mIsUsing = true;
			mIsCancel = false;
		}

		// 作業中でないようにする
		public void unreserved()
		{
			mIsUsing = false;
			mIsCancel = false;
		}

		// 作業のキャンセルを要求されているか
		public boolean isRequestedCancel()
		{
			return mIsCancel;
		}

		// 作業のキャンセルを要求する
		public void requestCancel()
		{
			// Only sets the flag; updateFrame treats a slot carrying it as cancelled, releasing
			// its texture and freeing the slot instead of reporting completion.
			mIsCancel = true;
		}

		// ロード中のテクスチャ
		public void setTexture(final CyTexture texture)
		{
			mTexture = texture;
		}
		public CyTexture getTexture()
		{
			return mTexture;
		}

		// Set target to load
		public void setTargetPage(final CyRecommendationPage page)
		{
			mTargetPage = page;
		}
		public CyRecommendationPage getTargetPage()
		{
			return mTargetPage;
		}

		// ロード対象が現在の画面内に見えているか
		public boolean isInScreen()
		{
			// ロード対象のページが設定されていなかったら、画面内にないものとして false を返す
			if (mTargetPage == null) {
				return false;
			}

			// A page counts as on screen only when both its section and its page are visible.
			return mTargetPage.getLoadingOrder().isVisible();
		}

		public void reset(CyTextureLoaderForApplication textureLoader)
		{
			// ロード対象のテクスチャを破棄して、ロード対象の割り当てを解除する
			if (mTexture != null) {
				// The texture goes back through the loader's release queue; updateFrame nulls the
				// slot's texture before this runs whenever it has handed that texture to the
				// callback.
				textureLoader.releaseTextureWithSetQueue(mTexture);
				mTexture = null;
			}

			mTargetPage = null;
		}

		public boolean isCompleted()
		{
			// A slot with no texture reports complete, so updateFrame then calls onCompleted with
			// a null texture.
			if (mTexture == null) {
				return true;
			}

			return mTexture.isLoaded();
		}

		private boolean mIsUsing = false;		// 使用中であるか。使用中の場合はテクスチャロードが要求されている。
		private boolean mIsCancel = false;		// 作業のキャンセルを要求されているか
		private CyTexture mTexture = null;
		private CyRecommendationPage mTargetPage;
	}

	// マルチスレッドローダーは、ロードの完了を同期でコールバックする。
	public CyRecommendationTimelinePageLoader(int threadNum, final CyUpdateState updateState, final CyTextureLoaderForApplication textureLoader)
	{
		mUpdateState = updateState;

		mTextureLoader = textureLoader;

		// mUpdateState must already be assigned here, because the limit depends on whether it is
		// opening.
		setLoadedTextureLimit();

		mSyncObject = new Object();

		mWaitingPages = new LinkedList<>();
		mLoadedPages = new LinkedList<>();

		// One work slot per requested thread; with threadNum zero getUsableThreadWork always
		// returns null and no load ever starts.
		mThreadWork = new ArrayList<>(threadNum);
		for (int i = 0; i < threadNum; i++) {
			mThreadWork.add(new CyRecommendationTimelinePageLoaderThreadWork());
		}

		// Reused buffer filled by getUsingThreadWork on each call.
		mUsingThreadWork = new ArrayList<>(mThreadWork.size());
	}

	// ロード上限数の設定
	// 開く操作中は、ロード上限数を減らす
	private void setLoadedTextureLimit()
	{
		if (mUpdateState.isOpening()) {
			// The cap counts loaded and in-flight pages together, see existsLoadSpace; it is
			// re-read under the lock each time a load is scheduled or the release check runs, so a
			// change in the opening state takes effect without rebuilding the loader.
			mLoadedTextureLimit = 75;
		} else {
			mLoadedTextureLimit = 90;
		}
	}

	// 各スレッドのロードの完了状態を確認して、完了したものをコールバックで通知する
	// ロード処理自体は非同期で行われる。
	public void updateFrame()
	{
		// 使用中のロード制御データの一覧を取得して、一つも動作していなければ、処理対象が無いものとして何もせずに終了する。
		final Collection<CyRecommendationTimelinePageLoaderThreadWork> useList;
		synchronized (mSyncObject) {
			// getUsingThreadWork returns a shared list that its next call clears, so it is copied
			// before the lock is dropped and callbacks run.
			useList = new ArrayList<>(getUsingThreadWork());
		}

		if (useList.isEmpty()) {
			return;
		}

		for (final CyRecommendationTimelinePageLoaderThreadWork work : useList) {
			// キャンセルを要求されているので、ロード処理をキャンセル
			if (work.isRequestedCancel()) {
				// 作業をリセット
				work.reset(mTextureLoader);
				work.unreserved();
			} else if (work.isCompleted()) {
				// 作業は完了しているので、完了時のコールバックを呼び出す

				// テクスチャを取得して、テクスチャを参照しない状態にして完了時のコールバックを呼び出す。
				// テクスチャの解放は完了時のコールバック先が行う
				if (mCallback != null) {
					// コールバック側が、テクスチャを破棄する可能性があるので、テクスチャをここで未設定にする
					final CyTexture texture = work.getTexture();
					work.setTexture(null);

					final CyRecommendationPage page = work.getTargetPage();
					mCallback.onCompleted(page, texture);

					// コールバック完了後にロード済みの一覧に追加する
					// ロード完了中にロード対象が追加されたりする可能性があるのでここで矛盾しないようにロックを行う
					{
						synchronized (mSyncObject) {
							if (mLoadedPages.contains(page) == false) {
								// Inserting at index 0 keeps the newest loads at the front, so the
								// tail scan in releaseOutOfScreenPageTexture reaches older loads
								// first; the contains check keeps each page in the list once.
								mLoadedPages.add(0, page);		// ロード完了したので、ロード済みの一覧に追加する
							}
						}
					}
				}

				// 作業をリセットして利用可能にする
				work.reset(mTextureLoader);
				// When no callback is set the texture was still on the slot, so the reset just
				// above released it and the page never enters mLoadedPages.
				work.unreserved();
			}
		}

		// 何か作業が終了した後は、追加でロードするテクスチャがあるかもしれないので、
		// 次のロード設定があるかチェックする
		setNextLoadIfNeeds(null);
	}

	// ロードのマルチスレッド処理が完了待ちか。
	// 完了待ちの状態は、何処かのスレッドがロード処理中かで判断する。
	public boolean isWaiting()
	{
		// True while any slot is reserved, including slots whose texture has finished loading but
		// that updateFrame has not yet polled.
		boolean waiting = false;

		// マルチスレッドの状態は頻繁に書き換わるので、メインスレッド・サブスレッドからの参照で同期が必要
		{
			synchronized (mSyncObject) {
				// 使用中のものが無ければ、ロード中のものが無いので完了として処理する
				waiting = (getUsingThreadWork().isEmpty() == false);
			}
		}

		return waiting;
	}

	// ロード対象を追加する。
	// マルチスレッドローダーなので、メインスレッドで受け入れて、他スレッドは並列で進行して順次取得し、完了時に
	// コールバックを通知する。
	public void requestLoad(final CyRecommendationPage page, final CyRecommendationPage currentPage)
	{
		// リクエスト発行の複数スレッド間の同期が必要なので、リクエスト時点でロックを取得する
		{
			synchronized (mSyncObject) {
				// すでにロード対象に登録されていたら何もしない
				if (mWaitingPages.contains(page)) {
					// A page already queued keeps its place, and the re-sort and load attempt
					// below are skipped as well.
					return;
				}

				// ロード中の場合も何もしない
				for (final CyRecommendationTimelinePageLoaderThreadWork work : mThreadWork) {
					// Objects.equals tolerates a slot that is reserved but has no target page yet.
					if (work.isUsing() && Objects.equals(page, work.getTargetPage())) {
						return;
					}
				}

				// ロード済みの場合は、ロード済みの一覧から削除しておく。
				if (mLoadedPages.contains(page)) {
					// A loaded page requested again is treated as unloaded and queued for a fresh
					// load.
					mLoadedPages.remove(page);
				}

				// ロード対象に追加する
				mWaitingPages.add(page);
			}
		}

		// ロード対象の順序更新
		updateLoadingOrder(currentPage);

		// 登録した後、ロードに余裕があるか確認して、余裕があるなら次のロードをセットする
		setNextLoadIfNeeds(currentPage);
	}

	// ロード対象のページを未ロードの一覧に追加する
	public void addLoadTargets(final Collection<CyRecommendationPage> pages)
	{
		// 未ロード対象リストに追加するだけなので、順序管理は必要ない。
		synchronized(mSyncObject){
			// Pages are appended unsorted and no load starts here; they get ordered on the next
			// updateLoadingOrder and picked up by a later setNextLoadIfNeeds, such as the one at
			// the end of updateFrame.
			for(final CyRecommendationPage page : pages) {
				if(mWaitingPages.contains(page)) {
					continue;
				}
				mWaitingPages.add(page);
			}
		}
	}

	// ロードが必要であるならば、次のロードを開始する。
	public void setNextLoadIfNeeds(final CyRecommendationPage currentPage)
	{
		CyRecommendationPage nextPage = null;
		CyRecommendationTimelinePageLoaderThreadWork nextWork = null;

		// ページ登録とスレッドの空き確認はロックを取得して、ページをロード処理に移動するタイミングで同期を行う。
		{
			synchronized (mSyncObject) {
				// Refreshed under the lock so the cap matches the current opening state before
				// space is checked.
				setLoadedTextureLimit();

				// 未ロードページが無ければ処理する対象が無いので終了する
				if (mWaitingPages.isEmpty()) {
					return;
				}

				// 次にロードされるページは、登録済みのトップになる
				nextPage = mWaitingPages.get(0);

				// もし、ロード対象が現在の画面内に存在した場合、最優先で処理が必要なので、
				if (nextPage.getLoadingOrder().isVisible()) {
					// ロード済み数 + ロード中数 が ロード上限数 に達している場合、
					// 1. 画面外のロード中のテクスチャをキャンセル
					// 2. 画面外に存在するロード済みのテクスチャを解放
					// してスペースを空ける

					// ロードする場所が無い場合は、ロード済み数 + ロード中数 から テクスチャを整理する
					if (!existsLoadSpace()) {
						// With no current page, pages moved back from the loaded list are appended
						// without re-sorting.
						makeLoadableSpace(currentPage == null ? null : currentPage.getLoadingOrder());

						// 再度ロード可能か確認をかけて、ロード可能でなかった場合は、
						// これ以上のロードが出来ない状態のため、ロードを行わずに実行を終了する
						if (!existsLoadSpace()) {
							// Example: limit 90, 3 slots loading and 87 loaded pages, all visible:
							// nothing can be cancelled or released, 90 < 90 fails, and the visible
							// page keeps waiting.
							return;
						}
					}
				}
				// ロード対象が画面内に存在しない場合は、もし、ロード済み数 + ロード中数 が最大値に達しているなら
				// ロードが出来ないので終了する。
				else {
					// ロード済み数 + ロード中数
					if (existsLoadSpace() == false) {
						return;    // もう読み込めないので終了
					}
				}

				// The returned slot is already reserved, so it counts as in flight for
				// existsLoadSpace and for other callers from this point.
				nextWork = getUsableThreadWork();

				// ロード可能では無かったので処理は終了
				if (nextWork == null) {
					return;
				}

				// 次のロードを処理するため登録済みから削除
				mWaitingPages.remove(nextPage);
				// Setting the target inside the lock lets requestLoad on another thread see the
				// page as loading once it has left the waiting list.
				nextWork.setTargetPage(nextPage);
			}
		}

		// 未ロードの先頭ページのロードを開始
		startLoad(nextWork, nextPage);
	}

	// ロード順を更新する。
	public void updateLoadingOrder(final CyRecommendationPage currentPage)
	{
		// The release check runs first because it can rewrite mWaitingPages, and the sort then
		// orders the whole queue. A null current page compares against a fresh order whose indices
		// are 0 and whose flags are false.
		synchronized (mSyncObject) {
			// 基準となるロード順。基準ページが無い場合は初期値を使う
			final CyRecommendationTimelinePageLoadingOrder order = (currentPage == null) ? new CyRecommendationTimelinePageLoadingOrder() : currentPage.getLoadingOrder();

			// 必要であるなら、テクスチャの解放を要求する
			requestReleaseTextureIfNeeds(order);

			// 未ロードの一覧を、見えている順かつ基準に近い順に並び替える
			Collections.sort(mWaitingPages, (page1, page2)-> page1.getLoadingOrder().compareTo(order, page2.getLoadingOrder()));
		}
	}

	// コールバックの設定
	public void setCallback(final CyRecommendationTimelinePageLoaderCallback callback)
	{
		// Set this before the first updateFrame, otherwise finished textures are released on reset
		// instead of being handed over.
		mCallback = callback;
	}

	// クリーンアップ
	public void cleanup()
	{
		// abortLoad releases every in-flight texture and frees each slot; the callback is cleared
		// last, and every use of it checks for null, so no notification follows.
		abortLoad();

		mLoadedPages.clear();
		mWaitingPages.clear();

		mCallback = null;
	}

	// ロードスペースがあるか
	// ロード中とロード済みの合計が上限数に達していれば、スペース無しと判断する。
	private boolean existsLoadSpace()
	{
		// Example: limit 90 with 4 reserved slots and 86 loaded pages gives 90 < 90, so there is
		// no space; waiting pages are not counted.
		return (getUsingThreadWork().toArray().length + mLoadedPages.size()< mLoadedTextureLimit);
	}

	// 不要なロードをキャンセルしたり、テクスチャを解放してロードスペースを空ける
	private void makeLoadableSpace(final CyRecommendationTimelinePageLoadingOrder currentPage)
	{
		// 画面外にあるロード中のテクスチャを、スペース作りのためキャンセルする
		cancelOutOfScreenThreadWork();

		// Cancelling one off-screen load may be enough; only when it is not are loaded off-screen
		// pages released.
		if (existsLoadSpace()) {
			return;
		}

		// 画面外にあるロード済みのテクスチャのテクスチャ解放を要求してスペースを開ける
		releaseOutOfScreenPageTexture(currentPage);
	}

	// 画面外にあるロード中のテクスチャをキャンセルする
	private void cancelOutOfScreenThreadWork()
	{
		// 読み込み中の画面外の物があれば一つだけキャンセルして未ロードに戻す
		synchronized (mSyncObject) {
			// Only the first reserved slot whose target is off screen is cancelled; reset releases
			// its texture, and the page is appended to the end of the waiting list without
			// re-sorting.
			for (final CyRecommendationTimelinePageLoaderThreadWork work : mThreadWork) {
				if (work.isUsing()) {
					if (work.isInScreen() == false) {
						CyRecommendationPage targetPage = work.getTargetPage();

						work.requestCancel();
						work.reset(mTextureLoader);
						work.unreserved();

						if (mCallback != null) {
							mCallback.onRequestedReleaseTexture(targetPage);
						}

						mWaitingPages.add(targetPage);

						break;
					}
				}
			}
		}
	}

	// 画面外にあるロード済みのテクスチャのテクスチャ解放を要求してスペースを開ける
	private void releaseOutOfScreenPageTexture(final CyRecommendationTimelinePageLoadingOrder currentPage)
	{
		// 画面外に存在するページのテクスチャは破棄できるので、解放を要求して未ロードに戻す。
		synchronized (mSyncObject) {
			if (mLoadedPages.isEmpty()) {
				return;
			}

			// Scans from the tail, which holds the oldest loads or, after
			// requestReleaseTextureIfNeeds, the lowest-priority ones, and moves every off-screen
			// loaded page back to waiting, not just one.
			for (int i = mLoadedPages.size() - 1; i >= 0; --i) {
				// ロード済みのテクスチャ一覧から、ページ情報を取得する
				CyRecommendationPage page = mLoadedPages.get(i);

				// 画面内に含まれるテクスチャなので、リリースしない
				if (page.getLoadingOrder().isVisible()) {
					continue;
				}
				final int oldSize = mLoadedPages.size();

				// ロード済みから削除して未ロードに移動する
				mLoadedPages.remove(page);
				mWaitingPages.add(page);

				// 整理の要求なので、そのテクスチャが解放されなくても問題ない
				if (mCallback != null) {
					mCallback.onRequestedReleaseTexture(page);
				}

				// If mLoadedPages lost more than the single removed entry during this step, i is
				// set to the new size so the decrement restarts the scan at the new tail.
				if (oldSize > mLoadedPages.size() + 1) {
					// 複数削除された場合は、リストを末尾から走査し直す
					i = mLoadedPages.size();
				}
			}

			if (currentPage != null) {
				// ロード済みから移動して未ロード化した分、再ソートを行い中央に近いほど優先度をあげる。
				Collections.sort(mWaitingPages ,(left,right)->{
					return left.getLoadingOrder().compareTo(currentPage,right.getLoadingOrder());
				});
			}
		}
	}

	// 使用していないスレッドを取得する
	private CyRecommendationTimelinePageLoaderThreadWork getUsableThreadWork()
	{
		synchronized (mSyncObject) {
			// 使用していないスレッドを予約して返す
			for (final CyRecommendationTimelinePageLoaderThreadWork work : mThreadWork) {
				// Checking and reserving under one lock keeps two callers from taking the same
				// slot.
				if (work.isUsing() == false) {
					work.reserve();
					return work;
				}
			}
			// 使用できるものがなかったので、何もせずに終了する
			return null;
		}
	}

	// 使用中のスレッドの一覧
	final List<CyRecommendationTimelinePageLoaderThreadWork> mUsingThreadWork;

	// 使用中のスレッドのリストを取得する
	private Collection<CyRecommendationTimelinePageLoaderThreadWork> getUsingThreadWork()
	{
		synchronized (mSyncObject) {
			// Returns the shared mUsingThreadWork buffer, rebuilt on every call; a caller that
			// keeps it across another call must copy it, as updateFrame does.
			final List<CyRecommendationTimelinePageLoaderThreadWork> usingList = mUsingThreadWork;
			usingList.clear();
			for (CyRecommendationTimelinePageLoaderThreadWork work : mThreadWork) {
				if (work.isUsing() == false) {
					continue;
				}

				usingList.add(work);
			}

			return usingList;
		}
	}

	// ロード処理を開始する
	private void startLoad(final CyRecommendationTimelinePageLoaderThreadWork work, final CyRecommendationPage pageData)
	{
		work.setTexture(mTextureLoader.loadTextureAsyncFromContent(pageData.getContent()));
		work.setTargetPage(pageData);
	}

	// ロード処理を中断する
	private void abortLoad()
	{
		// 読み込み中の作業を全て終了させて解放する
		synchronized (mSyncObject) {
			// Every slot is reset whether reserved or not, and unreserved clears the cancel flag
			// again, so updateFrame finds nothing left to process.
			for (final CyRecommendationTimelinePageLoaderThreadWork work : mThreadWork) {
				// キャンセルを要求する
				work.requestCancel();

				// 読んでたテクスチャを開放する
				work.reset(mTextureLoader);
				work.unreserved();
			}
		}
	}

	// ロードで使用されたテクスチャの開放をするかチェックして必要ならリクエストを発行する
	private void requestReleaseTextureIfNeeds(final CyRecommendationTimelinePageLoadingOrder currentPage)
	{
		synchronized (mSyncObject) {
			// Works only when loaded pages alone reach the cap: loaded and waiting pages are
			// merged and sorted against currentPage, the first mLoadedTextureLimit entries keep
			// their state, and loaded pages past that point get a release request and join the
			// waiting list.
			setLoadedTextureLimit();

			// ロード済みのテクスチャ数が上限未満ならば、テクスチャ解放は必要ないので終了する
			if (mLoadedPages.size() < mLoadedTextureLimit) {
				return;
			}

			// 解放が必要なので、全ページを距離順で整列
			final List<CyRecommendationPage> allList = new LinkedList<>();

			for (final CyRecommendationPage page : mLoadedPages) {
				allList.add(page);
			}

			for (final CyRecommendationPage page : mWaitingPages) {
				allList.add(page);
			}

			Collections.sort(allList, (page1, page2)->page1.getLoadingOrder().compareTo(currentPage,page2.getLoadingOrder()));

			// 近い順に整列されているので、上限数までのページは維持し、
			// それ以降のロード済みのページはテクスチャの解放を要求する。
			int releaseIndex = 0;
			final List<CyRecommendationPage> preloadList = new LinkedList<>();		// ロード済みのまま維持するページ
			final List<CyRecommendationPage> waitingList = new LinkedList<>();		// 未ロードとするページ
			// Example: limit 90 with 92 loaded and 10 waiting: of the 102 sorted pages the first
			// 90 stay as they are, and each loaded page among the last 12 is released.
			for (int index = 0; index < allList.toArray().length; ++index) {
				CyRecommendationPage page = allList.get(index);

				// 近い方からロードするため、ロード数までは維持
				if (releaseIndex < mLoadedTextureLimit) {
					releaseIndex++;
					if (mLoadedPages.contains(page)) {
						preloadList.add(page);
						mLoadedPages.remove(page);
					} else {
						waitingList.add(page);
					}
					continue;
				}

				// テクスチャの解放を要求して、即座に未ロード側に移動する
				if (mLoadedPages.contains(page)) {
					// ページを未ロード化
					if (mCallback != null) {
						mCallback.onRequestedReleaseTexture(page);
					}

					// ロード済みから未ロードに移動
					mLoadedPages.remove(page);
				}
				waitingList.add(page);
			}

			// 維持するものをロード済みに、それ以外を未ロードに設定し直す
			mLoadedPages.clear();
			for (final CyRecommendationPage preload : preloadList) {
				mLoadedPages.add(preload);
			}
			mWaitingPages.clear();
			mWaitingPages.addAll(waitingList);
		}
	}

	// 現在ロードされているテクスチャ数の上限
	// このテクスチャ数を超えるようであれば、遠いものから未ロード状態にしてロード可能なテクスチャ数を確保する
	private int mLoadedTextureLimit;

	// テクスチャローダー
	private final CyTextureLoaderForApplication mTextureLoader;

	// コールバック
	private CyRecommendationTimelinePageLoaderCallback mCallback;

	// ロードされたページの一覧
	private final List<CyRecommendationPage> mLoadedPages;

	// ロードを待っているページの一覧
	private final List<CyRecommendationPage> mWaitingPages;

	// ロードスレッドへの作業一覧
	private final List<CyRecommendationTimelinePageLoaderThreadWork> mThreadWork;

	// 排他制御用ロック
	private final Object mSyncObject;

	// 更新状態系
	private final CyUpdateState mUpdateState;
}
