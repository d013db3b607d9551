/*
 * Holds an object that one side requests and another side delivers: startWaitingForReceive gives
 * the requester a cancellation token, and set, cancelWaitingForReceive or reset cancels that token
 * to end the wait. Waiting is tracked by whether a token source exists, and delivery by a separate
 * flag, so an object can count as received with no one waiting.
 */
package com.ixvano.dmagazine.cyclone.common.util;

import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationTokenSource;

/**
 * 要求元が要求し、要求先が応答するオブジェクトを保持するクラス
 */
public class CyRequestedObjectHolder<Target> {

	//*************************************************************************
	// private メンバー変数
	//*************************************************************************

	/**
	 * 受信待ち状態解除をする為のキャンセレーショントークン元
	 */
	private CyCancellationTokenSource mCancellationTokenSource = null;

	/**
	 * 受信オブジェクト
	 */
	private Target mObject = null;

	/**
	 * 受信オブジェクトがセットされているかの状態
	 */
	private boolean mIsAssigned = false;


	//*************************************************************************
	// 公開関数
	//*************************************************************************
	
	/**
	 * 受信オブジェクト取得
	 * @return 受信オブジェクト or null
	 */
	public Target get() {
		return mObject;
	}

	/**
	 * 受信オブジェクトを設定
	 * @param object 受信オブジェクト
	 */
	public void set(Target object) {
		// A null object still counts as received, so a null from get alone does not tell whether
		// delivery happened; check isReceived.
		mObject = object;
		mIsAssigned = true;

		if (mCancellationTokenSource != null) {
			mCancellationTokenSource.cancel();
			// Clearing the source ends the waiting state, so a later set does not cancel again.
			mCancellationTokenSource = null;
		}
	}

	/**
	 * 受信を要求してオブジェクト受信待機状態へ移行する
	 * @return オブジェクト受信待機の停止リクエストが行われるとcancelになるトークン
	 *  (受信時に自動的に停止リクエストが行われる)
	 */
	public CyCancellationToken startWaitingForReceive() {
		// 受信待ち状態解除をキャンセル
		this.cancelWaitingForReceive();

		// キャンセルトークンを生成
		if (mCancellationTokenSource == null) {
			// The call above has just cancelled and cleared any earlier source, so each request
			// gets a fresh token.
			mCancellationTokenSource = new CyCancellationTokenSource();
		}
		if (mCancellationTokenSource == null) {
			mCancellationTokenSource = new CyCancellationTokenSource();
		}

		return mCancellationTokenSource.getToken();
	}

	/**
	 * 受信要求を撤回する
	 */
	public void cancelWaitingForReceive() {
		if (mCancellationTokenSource == null) return;

		// 受信待ち状態解除を受信完了済みにする
		mCancellationTokenSource.cancel();

		// キャンセルリクエストが完了したのでnull
		mCancellationTokenSource = null;
	}

	/**
	 * リセットをする(オブジェクトを保持していない初期状態に戻す)
	 */
	public void reset() {
		// 受信待ち状態の解除をキャンセル
		this.cancelWaitingForReceive();

		// メンバーを初期化
		mIsAssigned = false;
		mObject = null;
	}

	/**
	 * オブジェクト受信待機状態かを取得
	 * @return オブジェクト受信待機状態ならtrue
	 */
	public boolean isWaitingForReceiving() {
		return (mCancellationTokenSource != null);
	}

	/**
	 * 受信完了したかを取得
	 * @return 受信完了したらtrue
	 */
	public boolean isReceived() {
		return mIsAssigned;
	}

}
