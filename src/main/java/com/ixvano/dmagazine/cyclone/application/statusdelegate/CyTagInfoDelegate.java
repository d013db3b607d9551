/*
 * Loads and stores tag information for contents, runs fetches through CyThreadManager and guards
 * tag state with mSync. refreshTagDB marks tags to query the database again, and
 * resetInfoWhenRefresh resets EX-series tags. tagInfoForTag either calls the finished callback at
 * once or schedules a fetch from CyProductRepository, writes the result into the tag under mSync,
 * and tells the search delegate when an EX-series tag gets info. The callback may run on the
 * caller's thread or on the fetch's thread.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadSet;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

import java.util.ArrayList;

/**
 * タグ情報の取得と保持を担う
 */
public class CyTagInfoDelegate {
	/**
	 * 基本仕様となるProductRepository
	 */
	private final CyProductRepository mProductRepository;
	/**
	 * 検索状態を操作するデリゲート
	 */
	private CySeachTextDelegate mSeachText;
	/**
	 * コンテンツの取得の同期を取る
	 */
	private final Object mSync;

	/**
	 * コンストラクタ
	 *
	 * @param productRepository タグ情報の取得元
	 * @param seachText 検索状態を操作するデリゲート
	 */
	public CyTagInfoDelegate(CyProductRepository productRepository,
			CySeachTextDelegate seachText) {
		mProductRepository = productRepository;
		mSeachText = seachText;
		mSync = new Object();
	}

	/**
	 * コンテンツのタグをDB再取得が必要な状態にする
	 */
	public void refreshTagDB(ArrayList<CyContent> contentList) {
		// CyContentからCyTagを取り出し、そのCyTagのキャッシュを更新する
		if (contentList != null) {
			synchronized (mSync) {
				int size = contentList.size();
				for (int i = 0; i < size; ++i) {
					CyContent content = contentList.get(i);
					// getTag() is cast to CyTagEx, so a content whose tag is of another type
					// throws ClassCastException.
					CyTagEx tag = (CyTagEx) content.getTag();
					if (tag != null) {
						tag.setNeedsDBRequest(true);
					}
				}

			}
		}

	}

	// EX特集のタグ情報をリロード用にリセットする
	public void resetInfoWhenRefresh(ArrayList<CyContent> contentList) {
		if (contentList != null) {
			int size = contentList.size();
			for (int i = 0; i < size; ++i) {
				CyContent data = contentList.get(i);

				CyTagEx tag = (CyTagEx) data.getTag();
				// Only EX-series contents with a tag are reset, and the lock is taken for each tag
				// rather than for the whole loop.
				if (data.isExSeries() && tag != null) {
					synchronized (mSync) {
						tag.resetInfoWhenRefresh();
					}
				}
			}
		}
	}

	/**
	 * タグ情報を保持する
	 *
	 * @param tag タグ
	 * @param sceneCancelCheck キャンセルチェック
	 * @param finishedRunnable タグ情報取得後に呼び出すスレッド
	 */
	public void tagInfoForTag(CyTagEx tag, CyCancelCheck sceneCancelCheck, Runnable finishedRunnable) {
		// タグ情報が読み込まれていない場合、タグ情報の取得を行う
		if (tag.isInfoLoaded() || sceneCancelCheck == null) {
			// When info is already loaded or there is no scene cancel check, the callback runs on
			// the caller's thread and nothing is fetched.
			finishedRunnable.run();
		} else {
			CyCancelCheck infoRequestCancelCheck = tag.startInfoRequest();
			final CyThreadCheck threadCheck = new CyThreadCheck();
			Runnable infoRunnable = new Runnable( ) {
				// A scene cancelled before the task runs ends the task without calling
				// finishedRunnable.
				public void run(){
					// ページ遷移などで、キャンセルされている場合は取得しないようにする
					if (sceneCancelCheck.isCancel()) {
						threadCheck.finish();
						return;
					}

					boolean needsDBRequest;
					CyCancelCheck dbCancelCheck;
					synchronized (mSync) {
						// If the info request was cancelled or the tag already has info, the
						// callback runs and nothing is fetched.
						if (infoRequestCancelCheck.isCancel() || tag.existsTagInfo()) {
							// すでに完了しているので、一旦終了
							threadCheck.finish();
							finishedRunnable.run();
							return;
						}
						needsDBRequest = tag.needsDBRequestWithReset();
						dbCancelCheck = tag.getDBCancelCheck();

						// No refresh is due but a DB request is already pending, so this call
						// reports finished and leaves the result to that request.
						if (!needsDBRequest && dbCancelCheck != null) {
							// 新しく再取得することはないが、
							// すでにDB要求しているので、そのDB要求が終わるまで待つ
							threadCheck.finish();
							finishedRunnable.run();
							return;
						}
					}
					mProductRepository.fetchTagInfoWithTagId(tag.getIDNotNull(), needsDBRequest, null,
							new CyProductRepository.TagInfoCallback() {
						@Override
						public void onFinished(CyTagInfo info) {
							threadCheck.finish();
							boolean fixSearchText = false;
							boolean isCallbackWhenFetchTagInfoFinish = false;
							// This branch runs only for a fetch that asked for a DB refresh and
							// holds a DB cancel check. If that check is still live, the branch
							// saves the latest values and cancels the check so later calls skip
							// the refresh. It sets tag info only while the info request is active.
							if (dbCancelCheck != null && needsDBRequest) {
								synchronized (mSync) {
									if (!dbCancelCheck.isCancel()) {
										// 必要最低限のパラメーターを保存する
										tag.setLatestFromInfo(info);

										isCallbackWhenFetchTagInfoFinish = true;

										// DB接続のキャンセルチェックを破棄して、再取得しないようにする
										dbCancelCheck.cancel();
										tag.setNeedsDBRequest(false);

										// 新たにタグ情報が来ていたらそれも利用する
										if (!tag.existsTagInfo() || !tag.isInfoLoaded()) {
											if (tag.isInfoRequest()) {
												tag.setTagInfo(info);
												fixSearchText = tag.isExSeries();
											}
										}
									}
								}

								// The search delegate is called after mSync is released.
								if (fixSearchText) {
									mSeachText.fixWhenGetTagInfo(tag);
								}

								if (isCallbackWhenFetchTagInfoFinish) {
									// ここでも読み込み終了を報告する
									finishedRunnable.run();
									return;
								}
							}

							// A scene cancelled during the fetch discards the result and skips
							// finishedRunnable.
							synchronized (mSync) {
								// ページ遷移などで、キャンセルされている場合は取得したタグ情報を保存しない
								if (sceneCancelCheck.isCancel()) {
									return;
								}

								// タグ情報がまだない場合、タグ情報をここで保存する
								if (!tag.existsTagInfo()) {
									// EX-series tags store info and its latest values only while
									// the info request is live. Other tags store info when the
									// request is live or the info is non-null, so a cancelled
									// request with null info leaves the tag unchanged.
									if (tag.isExSeries()) {
										// EX特集の場合はキャンセルされていない場合のみ上書きする
										if (!infoRequestCancelCheck.isCancel()) {
											tag.setTagInfo(info);
											tag.setLatestFromInfo(info);

											fixSearchText = tag.isExSeries();
										}
									} else {
										// キャンセルされていなければ、infoがnullでも保存する
										if (!infoRequestCancelCheck.isCancel() || info != null) {
											tag.setTagInfo(info);
											fixSearchText = tag.isExSeries();
										}
									}
								}

							}

							if (fixSearchText) {
								mSeachText.fixWhenGetTagInfo(tag);
							}
							// 取得完了を通知する
							finishedRunnable.run();
						}
					});
				}
			};
			// スレッドマネージャに登録して実行する
			CyThreadManager.getInstance().addThread(new CyThreadSet(threadCheck, sceneCancelCheck, (byte) 0, infoRunnable));
		}
	}

	public void onFinal() {
		// The empty block returns once any thread inside mSync has left.
		synchronized (mSync) {
			// 形だけ最終処理
		}
	}

}
