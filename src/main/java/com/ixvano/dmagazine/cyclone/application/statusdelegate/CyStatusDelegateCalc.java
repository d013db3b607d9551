/*
 * Holds per-screen drawing state: a queue of Runnables that any thread can book and that the frame
 * update drains, a redraw flag that is cleared when read, and a dictionary of cancel checks keyed
 * by ID. Booking and draining share mSyncThreadForUpdateFrame. Draining swaps in a fresh list
 * under the lock and runs the old list outside it, so a task booked while others run waits for the
 * next frame. Request lists are released under a lock the caller supplies. onFinal stops further
 * bookings and waits for any booking that already holds the lock.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCancelWithRequestList;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheckDic;

import java.util.ArrayList;

/**
 * UIの描写に関する計算などを担う
 */
public class CyStatusDelegateCalc {

	/**
	 * スレッドをまとめる
	 */
	private ArrayList<Runnable> mThreadForUpdateFrameList;
	/**
	 * スレッド用のロックオブジェクト
	 */
	private final Object mSyncThreadForUpdateFrame;
	/**
	 * キャンセルチェック用の辞書
	 */
	private final CyCancelCheckDic mCancelCheckDic;
	/**
	 * 描写更新が発生したことを判別するフラグ
	 */
	private boolean mNeedsUpdate;
	/**
	 * 解放したフラグ
	 */
	private boolean mIsRelease;

	/**
	 * コンストラクタ
	 */
	public CyStatusDelegateCalc() {
		mThreadForUpdateFrameList = new ArrayList<>();
		mSyncThreadForUpdateFrame = new Object();
		mCancelCheckDic = new CyCancelCheckDic();
		mNeedsUpdate = false;
		mIsRelease = false;
	}

	/**
	 * キャンセルチェック辞書をリフレッシュする
	 */
	public void refreshWhenSceneChange() {
		mCancelCheckDic.refresh();

	}

	/**
	 * リクエストリストを解放する
	 * 処理はまとめてsynchronizedでくくり、その中で行う
	 *
	 * @param requestList 解放するリスト
	 * @param sync ロックオブジェクト
	 * @param onClean trueの場合はキャンセルしたもののみを解放する
	 */
	public void releaseRequest(ArrayList<CyCancelWithRequestList> requestList, Object sync,
			boolean onClean) {
		// 処理をリストごとにまとめてsynchronizedする
		synchronized (sync) {
			// With onClean, only cancelled entries are cleaned and removed; otherwise every entry
			// is cleaned and the list is emptied.
			if (onClean) {
				releaseRequestIfCancel(requestList);
				return;
			}
			int scl = requestList.size();

			for (int i = 0; i < scl; ++i) {
				requestList.get(i).clean();
			}

			requestList.clear();
		}
	}

	/**
	 * キャンセルしたもののみを対象に解放する
	 *
	 * @param requestList 解放するリスト
	 */
	public void releaseRequestIfCancel(ArrayList<CyCancelWithRequestList> requestList) {
		// Takes no lock itself; when reached through releaseRequest it runs inside the caller's
		// lock.
		int scl = requestList.size();

		if (scl > 0) {
			for (int i = 0; i < scl; ++i) {
				CyCancelWithRequestList requestListVO = requestList.get(i);

				// Removing an entry shifts later entries left, so i steps back and scl is read
				// again. For example, with three entries where index 1 is cancelled, index 1 is
				// checked again and now holds the former third entry.
				if (requestListVO.cleanIfCancel()) {
					// 解放したら、リストから削除する
					requestList.remove(requestListVO);

					// 要素を打ち消した
					--i;
					scl = requestList.size();
				}
			}
		}
	}

	/**
	 * 描写時に稼働する処理を予約する
	 *
	 * @param runnable 描写時に稼働するような処理
	 */
	public void bookingThreadForUpdateFrame(Runnable runnable) {
		// After onFinal has run, new bookings are dropped without notice.
		if (mIsRelease) {
			return;
		}

		ArrayList<Runnable> threadForUpdateFrameList = null;

		synchronized (mSyncThreadForUpdateFrame) {
			threadForUpdateFrameList = mThreadForUpdateFrameList;

			if (threadForUpdateFrameList != null) {
				threadForUpdateFrameList.add(runnable);
			}
		}// end synchronized  (mSyncThreadForUpdateFrame)

		if (threadForUpdateFrameList == null) {
			synchronized (mSyncThreadForUpdateFrame) {
				threadForUpdateFrameList = mThreadForUpdateFrameList;

				if (threadForUpdateFrameList != null) {
					threadForUpdateFrameList.add(runnable);
				}
			}
		}

	}

	/**
	 * runThreadWhenUpdateFrame 描写時にスレッドを稼働するイベントハンドラ
	 */
	public void runThreadWhenUpdateFrame() {
		ArrayList<Runnable> threadForUpdateFrameList = null;
		// Swapping the list under the lock lets booking threads continue while the drained tasks
		// run; null entries are skipped.
		if (mThreadForUpdateFrameList.size() > 0) {

			synchronized (mSyncThreadForUpdateFrame) {
				threadForUpdateFrameList = mThreadForUpdateFrameList;

				// synchronized内の処理はできるだけ短くしたいので
				mThreadForUpdateFrameList = new ArrayList<>();
			}

			int tfulSize = threadForUpdateFrameList.size();

			for (int i = 0; i < tfulSize; ++i) {
				Runnable runnable = threadForUpdateFrameList.get(i);
				if (runnable != null) {
					runnable.run();
				}
			}

			threadForUpdateFrameList.clear();
		}
	}

	/**
	 * 指定IDのキャンセルチェックを取得する
	 *
	 * @param cancelID キャンセルチェックのID
	 * @return キャンセルチェック
	 */
	public CyCancelCheck getCancelCheck(String cancelID) {
		return mCancelCheckDic.get(cancelID);
	}

	/**
	 * 指定IDのキャンセルチェックを取得する。終了していた場合は新規生成する
	 *
	 * @param cancelID キャンセルチェックのID
	 * @return キャンセルチェック
	 */
	public CyCancelCheck getCancelCheckWithRefresh(String cancelID) {
		return mCancelCheckDic.getWithRefresh(cancelID);

	}

	/**
	 * 次のフレームで強制的に描写を実行する
	 */
	public void setNeedsUpdate() {
		mNeedsUpdate = true;
	}


	/**
	 * 描写更新の必要性を調べる
	 *
	 * @return 描写更新が必要な場合はtrue
	 */
	public boolean needsUpdate() {
		boolean needsUpdate = false;

		// The flag is cleared on read, so one setNeedsUpdate makes only the next needsUpdate call
		// return true.
		if (mNeedsUpdate) {
			// フラグがあるので、確認して元に戻す
			mNeedsUpdate = false;
			needsUpdate = true;
		}
		return needsUpdate;
	}


	/**
	 * 解放
	 */
	public void onFinal() {
		mCancelCheckDic.release();

		mIsRelease = true;

		// The empty block returns only after any thread inside a booking has released the lock.
		synchronized (mSyncThreadForUpdateFrame) {
			// 進行中の予約処理の完了を待つ
		}
	}
}
