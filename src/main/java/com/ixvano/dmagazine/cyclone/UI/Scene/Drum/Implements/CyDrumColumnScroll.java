/*
 * Drives the vertical drum scroll and the horizontal scroll of the row under the finger. Each
 * touch event goes through touch(), which splits it into a touch-down or a later event and then
 * dispatches on mMode: 0 idle, 1 vertical drag, 2 flick. update(), run once per frame, executes
 * any deferred touch-up action, decays an active flick, and passes the recorded X movement to the
 * scroll book as a drag or a flick. touch() and update() share state: mMode, the flick target and
 * remaining length, the X and Y position histories and the current touch-down place. setPosition
 * then lays out the visible rows from the vertex and size arrays kept by the base class.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.application.ui.Cy1DPositionHistory;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchDownPlace;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchStatus;
import com.ixvano.dmagazine.cyclone.application.ui.drum.CyDrumTouchUpAction;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumTouchDownPlaceMovePanelFromLower;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumTouchDownPlaceMovePanelFromUpper;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumTouchDownPlaceNone;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumTouchDownPlaceOfSeeMore;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ドラムの画面側のスクロールを管理するcontroller
 * 
 */
public class CyDrumColumnScroll extends CyDrumColumnPosition {
	/** インスタンス */
	protected CyApplicationViewController _appViewController;

	/** 近くなったらLoadする比率 */
	private final static float CYDRUM_VERTICAL_LOAD_RATE = 0.95f;
	/** フリックした場合、最低1段は移動させる */
	private final static float INITIAL_OFFSET_FOR_FLICK_MAX = 3.5f;		// 少し大きめにして確実に1段下にいくようにする
	// タッチ状態
	private final CyDrumTouchStatus mDrumTouchStatus;
	/**
	 * Shared placeholder that mTouchDownPlace points to when nothing special was touched, so
	 * mTouchDownPlace is never null after construction and can be called without checks.
	 */
	private final CyDrumTouchDownPlaceNone mNullPlace;
	// タッチダウンした場所(なしの場合はmNullPlace)
	private CyDrumTouchDownPlace mTouchDownPlace;
	/** サイズの変更レート */
	private float mMaxSizeRate;
	/** スクロールするブック */
	private CyDrumRowCanvas mScrollBook;
	/** スクロールするブックのインデックス */
	private int mScrollBookIndex;
	/** ドラム基本クラス */
	private final CyDrumCanvas mDrumCanvas;
	/** ダブルタッチ可能か */
	private boolean mDoubleDown;
	/** タッチアクションの実処理 */
	private CyDrumTouchUpAction mTouchUpAction;
	/** アイテムセンターをタッチ */
	private boolean mPortCenterTouch;
	/** センターに位置しているブック */
	private CyDrumRowCanvas mCenterUpdateBook;
	/** 更新が必要か */
	private boolean mIsUpdate;
	/** 上下パネルタッチ時の移動判定タイムアウト */
	private static final long CYDRUMCOL_DRAG_TIMEOUT_NANOSECOND = (long) (TimeUnit.SECONDS.toNanos(1) * 0.25);
	/** 開閉処理のリクエスト */
	private boolean mIsRequest;
	/**
	 * Both position histories keep 11 samples; update() and isStopXDrag read back samples a few
	 * steps old from them.
	 */
	private static final int CYDRUMCOL_DRAG_X_NUM = 11;
	private static final int CYDRUMCOL_DRAG_Y_NUM = 11;
	/** X軸スクロール（スクリーンの左右スクロールに利用） */
	private final Cy1DPositionHistory mDragX;
	// 縦のドラッグ管理
	private final Cy1DPositionHistory mDragY;
	// フリック・Moveの起点となる座標値の管理
	private float mPortDragBase;
	// ドラッグ開始Y座標（ドラッグ設定時に更新）
	private float mPortDragStart;
	// フリック中の段間移動量
	private float mPortFlickLength;
	// フリック中の残りの段間移動量
	private float mPortFlickMax;
	// フリックの方向
	private int mPortDir;
	/**
	 * onTouchDown時にポート領域をタッチしているか
	 */
	private boolean mIsTouchInSceneOnTouchDown;
	/** ドラムの描画開始位置 */
	private int mDrawStart;
	/** タッチ・フリック等による、縦スクロールモード */
	public byte mMode;
	/** ドラムの表示数 */
	public int mDrawMax;
	/**
	 * タッチダウン中にセンターアイテムをタッチしている間はTrue
	 */
	private boolean mIsPortCenterSafe;
	/**
	 * フリック中に段間のスプリングが必要か
	 */
	private boolean mNeedsSpringWhenFlick;
	/**
	 * タッチによる表示を実行可能か
	 */
	private boolean mCanTouchView;
	/**
	 * Time of the last touch-down on the centre book; canDoubleTouchTime and isLongTouchBeing
	 * measure elapsed nanoseconds from it.
	 */
	private long mTouchCenterTime;

	/**
	 * コンストラクタ
	 */
	public CyDrumColumnScroll(CyApplicationViewController parent, CyNodeContext parentContext, CyDrumCanvas drumCanvas) {
		// The constructor sets mTouchDownPlace to null first, so changeTouchDownPlace(null) at its
		// end skips cleanup and installs mNullPlace.
		super(parentContext);
		_appViewController = parent;
		mDrumTouchStatus = new CyDrumTouchStatus();
		mDragX = new Cy1DPositionHistory(CYDRUMCOL_DRAG_X_NUM);
		mDragY = new Cy1DPositionHistory(CYDRUMCOL_DRAG_Y_NUM);
		mDrumCanvas = drumCanvas;
		mCenterUpdateBook = null;
		mScrollBook = null;
		mPortDragBase = 0f;
		mPortDragStart = 0f;
		mPortFlickLength = 0f;
		mPortFlickMax = 0f;
		mPortDir = 0;
		mIsTouchInSceneOnTouchDown = false;
		mIsPortCenterSafe = false;
		mIsRequest = false;
		mNeedsSpringWhenFlick = false;
		mCanTouchView = false;
		mTouchCenterTime = System.nanoTime();
		mNullPlace = new CyDrumTouchDownPlaceNone();
		changeTouchDownPlace(null);
	}

	/**
	 * Exposes the type of the previous touch event, which onTouchFinally records at the end of
	 * touch().
	 */
	public int getBeforeTouchType() {
		return mDrumTouchStatus.getBeforeTouchType();
	}

	/**
	 * 画面再構築の際に呼ばれる
	 */
	public void onRefreshScreen() {
		// Uses the header height as the top edge.
		onRefreshScreen(mDrumCanvas.getHeaderHeight());
	}

	/**
	 * 画面再構築の際に呼ばれる
	 * 
	 * @param top
	 *            上端の位置
	 */
	@Override
	public void onRefreshScreen(float top) {
		super.onRefreshScreen(top);
		// A refresh drops the scroll book, so getScrollBook returns null until the next touch-down
		// picks one.
		mScrollBookIndex = -1;
		final CyDeviceInfo deviceContext = mContext.mDeviceInfo;
		final CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		final float top2 = mDrumCanvas.getHeaderHeight();
		// The visible area is the safe height minus header and footer. When that area is no taller
		// than one label, drawing starts one slot earlier and draws 8 rows instead of 7, so an
		// extra row is placed above slot 0.
		int area = (int) (deviceContext._safeHeight - top2 - layoutStatus.getFooterHeight());
		mDrawStart = 0;
		mDrawMax = 7;
		if (area <= _labelHeight) {
			mDrawStart--;
			mDrawMax++;
		}
		// タッチ状態・移動状態の初期化
		mDrumTouchStatus.onRefreshScreen();
		mDoubleDown = false;
		changeTouchDownPlace(null);
		mMaxSizeRate = 1f;
		mMode = 0;
		mPortCenterTouch = false;
		mIsUpdate = true;
		mNeedsSpringWhenFlick = false;
	}

	/**
	 * タッチ処理
	 * 
	 * @param touch
	 *            タッチ位置
	 * @param updateBook
	 *            センターに位置しているブック
	 * @param listRowCanvas
	 *            ドラム要素の配列
	 */
	public void touch(CyTouch touch, CyDrumRowCanvas updateBook, List<CyDrumRowCanvas> listRowCanvas) {
		mCenterUpdateBook = updateBook;
		mCanTouchView = false;
		// 0.タッチダウンの処理→タッチ開始
		boolean isTouchDown = ((touch._type == CyTouch.CYTOUCH_DOWN || mDrumTouchStatus.getBeforeTouchType() == CyTouch.CYTOUCH_UP) && touch._type != CyTouch.CYTOUCH_UP);
		if (isTouchDown) {
			// 基準タッチ開始 mPortDragStart←現タッチ位置
			onTouchDown(touch, updateBook, listRowCanvas);
		} else {
			// タッチダウン以外の処理
			onTouchExceptDown(touch, updateBook);
		}
		// スクロール対象のブックを取得
		CyDrumRowCanvas scrollBook = getScrollBook();
		// タッチ移動（モードごとの処理）
		switch (mMode) {
		case 0:
			onTouchForModeNon(touch);
			break;
		case 1:
			onTouchForModeDrag(touch);
			break;
		case 2:
			onTouchForModeFlick(touch, scrollBook);
			break;
		}
		if (touch._type == CyTouch.CYTOUCH_UP) {
			// タッチアップ時の処理
			onTouchUpCommon(listRowCanvas);
		}
		// ベースへ戻る移動判定 ドラッグならベースへ戻る移動への変更判定リセット
		final int len = listRowCanvas.size();
		// While dragging, every row's move status is reset on each event. Otherwise, once the
		// finger has gone past the long-distance threshold, pending start-view waits and rewinds
		// are cancelled on all rows.
		if (mMode == 1) {
			for (int i = 0; i < len; i++) {
				final CyDrumRowCanvas drum = listRowCanvas.get(i);
				drum.resetMoveStatus();
			}
		} else {
			// タッチ開始基準座標から規定値以上移動の場合（長距離移動フラグが設定されている）->ベースに戻す場合、ベースに戻す処理をキャンセルする
			if (mDrumTouchStatus.isLongDistanceOnce()) {
				for (int i = 0; i < len; i++) {
					final CyDrumRowCanvas drum = listRowCanvas.get(i);
					drum.cancelWaitingStartView();
					drum.stopRewind();
				}
			}
		}
		// フリック中の場合、Maxサイズの更新
		calculateMaxSizeRate();
		// センター領域判定（MaxSize更新後に行う）
		updateCenterTouch(scrollBook, touch);
		// The land-flick-end flag is cleared on each touch-down and only set again in the
		// first-tap branch below.
		if (touch._type == CyTouch.CYTOUCH_DOWN || isTouchDown) {
			// 横フリックの終了判定初期化
			mCanTouchFromLandFlickEnd = false;
		}
		// A positive size rate means the drum is settled enough for horizontal handling; during
		// drag or flick the rate is -1, so the else branch resets the scroll of every row.
		if (mMaxSizeRate > 0f) {
			if (mPortCenterTouch && scrollBook != null) {
				// タッチダウン時かつシーン内をタッチしている場合
				boolean isTouch = (isTouchDown && mIsTouchInSceneOnTouchDown);
				boolean isDoubleTouch = false;
				// タッチダウンの場合
				if (isTouch) {
					// ダブルタッチならば
					if (mDoubleDown && canDoubleTouchTime()) {
						isDoubleTouch = scrollBook.shouldDoubleTouch(touch);
						if (isDoubleTouch) {
							// タッチしている画像の変形をキャンセルして初期位置に戻す
							scrollBook.resetStart();
						}
						mDoubleDown = false;
						// タッチされた場合（一回目のタッチ）
					} else {
						// タッチしているブックが横移動がもうできない時点かを判断してメンバーに登録する
						mCanTouchFromLandFlickEnd = scrollBook.isEndScroll();
						// ダブルタッチ判定
						mDoubleDown = scrollBook.shouldDoubleTouch(touch);
					}
				}
				// タッチダウン以外でダブルタッチ待ちの場合
				else if (mDoubleDown) {
					// ダブルタッチ判定
					mDoubleDown = scrollBook.shouldDoubleTouch(touch);
				}
				// タッチ開始かつ非移動の場合
				if (isTouch && mMode == 0) {
					scrollBook.resetScroll();
				}
				// ドラッグモード以外なら横スクロールを送信
				if (mMode != 1) {
					final CyDeviceInfo deviceContext = mContext.mDeviceInfo;
					final float scrollX = touch.getX() - mDrumTouchStatus.getDownX();
					// The analytics scroll is sent once horizontal travel from the down point
					// passes 26 screen units; with _screenScale 2 that is 52 pixels in either
					// direction.
					final float scrollTh = (float) 26 * deviceContext._screenScale;
					// タッチ座標移動の+-方向へのしきい値以上の移動がある場合
					if ((scrollX > 0f && scrollX > scrollTh) || (scrollX < 0f && scrollX < -scrollTh)) {
						mDrumCanvas.getSceneAnalytics().sendScroll(scrollBook._uniqueIndex, scrollBook.getTag(), scrollBook,
								isCenter(scrollBook));
					}
				}
				// ダブルタッチ処理でない場合
				if (!isDoubleTouch) {
					if (isTouch) {
						// タッチ時間更新
						mTouchCenterTime = System.nanoTime();
						scrollBook.cancelWaitingStartView();
					}
					mCanTouchView = true;
				}
			} else {
				// Touching outside the centre book freezes the X history at its current value, so
				// update() computes no horizontal drag from it.
				mDragX.reset(mDragX.getCurrentValue());
				mDoubleDown = false;
				if (mMode == 0 && scrollBook != null) {
					scrollBook.resetScroll();
				}
			}
		} else {
			final int listRowCanvasLen = listRowCanvas.size();
			for (int i = 0; i < listRowCanvasLen; i++) {
				final CyDrumRowCanvas drum = listRowCanvas.get(i);
				drum.resetScroll();
			}
		}
		// 最終処理
		mDrumTouchStatus.onTouchFinally(touch);
	}

	/**
	 * タッチダウン時処理
	 */
	private void onTouchDown(CyTouch touch, CyDrumRowCanvas updateBook, List<CyDrumRowCanvas> listRowCanvas) {
		// Starts a new gesture: both position histories restart from the touch point, and the drag
		// start Y is reset.
		final float y = touch.getY();
		// タッチ状態設定
		mDrumTouchStatus.onTouchDown(touch);
		// タッチ移動の際利用する、スクロール対象
		mScrollBookIndex = -1;
		// ドラッグ初期化（開始量の設定）
		mPortDragStart = y;
		mDragX.reset(touch.getX());
		mDragY.reset(y);
		mIsPortCenterSafe = false;
		// During a flick the spring flag is left alone, so a touch that catches the flick keeps
		// its spring state.
		if (mMode != 2) {
			mNeedsSpringWhenFlick = false;
		}
		final CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		final CyDeviceInfo deviceContext = mContext.mDeviceInfo;
		// タッチダウン移動処理設定（ヘッダ以下かつフッタ以上のエリアを許可）
		if (touch.isTouchScissorX() && !(y > (deviceContext._safeHeight - layoutStatus.getFooterHeight()))) {
			mIsTouchInSceneOnTouchDown = (y >= mDrumCanvas.getHeaderHeight());
		} else {
			mIsTouchInSceneOnTouchDown = false;
		}
		// A new touch-down place is chosen only for real DOWN events while the drum is idle or its
		// size rate has reached the 0.95 load rate; otherwise the previous place is kept.
		if (touch._type == CyTouch.CYTOUCH_DOWN && (mMode == 0 || mMaxSizeRate >= CYDRUM_VERTICAL_LOAD_RATE)) {
			CyDrumTouchDownPlace newPlace = null;
			if (mIsTouchInSceneOnTouchDown) {
				// タッチしたブックを配列から抽出します。
				updateScrollBook(listRowCanvas, touch.getY());
				newPlace = createTouchDownPlace(listRowCanvas, updateBook, touch);
			}
			changeTouchDownPlace(newPlace);
		}
	}

	/**
	 * タッチダウン以外
	 */
	private void onTouchExceptDown(CyTouch touch, CyDrumRowCanvas updateBook) {
		final CyDeviceInfo deviceContext = mContext.mDeviceInfo;

		// タッチ状態の更新（長距離移動処理されているか）
		if (!mDrumTouchStatus.isLongDistanceOnce() && mDrumTouchStatus.isMoreThanSpecifiedDistanceFromDownPosition(touch, 20f * deviceContext._screenScale)) {
			// ダブルタッチ処理の初期化
			mDoubleDown = false;
			changeTouchDownPlace(null);
			// タッチ移動可能判定
			if (mMode == 0 && mIsTouchInSceneOnTouchDown) {
				// 移動するかどうかの評価
				startPortDragIfNeeds(touch);
			}
		}
		// ドラッグ処理のY軸の更新（移動yを更新）
		mDragY.setValue(touch.getY());
		// タッチアップ時のための処理
		if (mTouchDownPlace.isInvalid(touch, mDrumTouchStatus, updateBook)) {
			changeTouchDownPlace(null);
		} else if (touch._type == CyTouch.CYTOUCH_UP) {
			mTouchUpAction = mTouchDownPlace.createTouchUpAction(mDrumTouchStatus);
			if (mTouchUpAction == null) {
				changeTouchDownPlace(null);
			}
		}
	}

	/**
	 * タッチ処理（ドラッグ発生有り、フリックなし）
	 */
	private void onTouchForModeNon(CyTouch touch) {
		final boolean isNotUp = touch._type != CyTouch.CYTOUCH_UP;
		// タッチ移動可能判定の場合
		if (isNotUp && mIsTouchInSceneOnTouchDown && !mDrumTouchStatus.isLongDistanceOnce() && !isDefaultCenterTouch(touch.getY())
				   && touch.isTouchScissorX() && mTouchDownPlace.isAbleToStartDrag()) {
			startPortDrag(touch.getY());
		} else {
			mMaxSizeRate = 1f;
			if (isNotUp) {
				mDragX.setValue(touch.getX());
			}
		}
	}

	/**
	 * Does nothing while a touch-up action is pending. Otherwise it moves the drum by a quarter of
	 * the finger's travel and turns the release into a flick with a target.
	 */
	private void onTouchForModeDrag(CyTouch touch) {
		if (mTouchUpAction != null) {
			return;
		}
		// 移動の割合を-1でセット
		mMaxSizeRate = -1f;
		mIsUpdate = true;
		if (touch._type == CyTouch.CYTOUCH_UP) {
			// A down X equal to -100 takes the snap-to-nearest-position path without a velocity
			// check.
			if (mDrumTouchStatus.getDownX() == -100.0f) {
				setPositionFlick();
			} else {
				final float beforeY = mDragY.getValue(mDragY.getHistorySize() - 1);
				// The release velocity is half the Y step between the newest history sample and
				// the touch. FlickMoveDelta is 7% of the base centre thumbnail size: with a size
				// of 200, a step of -20 gives -10, and -10 < -14 is false, so no upper flick.
				final float deltaYFlick = (touch.getY() - beforeY) * 0.5f;
				float FlickMoveDelta = _baseThmSize[3] * 0.07f;
				// フリックの向きと開始座標からのベクトルが違い、直前の位置が変わっていない場合、MoveDeltaを三倍する
				{
					final float f = touch.getY() - mDrumTouchStatus.getDownY();
					if ((f * deltaYFlick) < 0) {
						// If the last step runs against the overall drag direction and the five
						// samples before the newest one all equal it, the finger had paused, so
						// the threshold triples.
						for (int i = 6; i >= 2; i--) {
							if (mDragY.getValue(mDragY.getHistorySize() - i) == beforeY) {
								if (i == 2) {
									FlickMoveDelta *= 3f;
								}
							} else {
								break;
							}
						}
					}
				}
				// 上方向へのフリック
				if (deltaYFlick < 0 && deltaYFlick < -FlickMoveDelta) {
					setUpperFlick();
					// A strong flick, more than 85% of the thumbnail size, or a target still
					// within 30% of it, adds one more row spacing to the target.
					if (deltaYFlick < -_baseThmSize[3] * 0.85f || mPortFlickMax > -_baseThmSize[3] * 0.3f) {
						mPortFlickMax -= _lengthPort[4];
					}
					// 下方向へのフリック
				} else if (deltaYFlick > FlickMoveDelta) {
					setLowerFlick();
					if (deltaYFlick > _baseThmSize[3] * 0.85f || mPortFlickMax < _baseThmSize[3] * 0.3f) {
						mPortFlickMax += _lengthPort[4];
					}
					// フリック未発生の場合、スクロール量で判定をする
				} else {
					// When the release is too slow to be a flick, moving more than half a
					// thumbnail from the down point still advances one position. Otherwise the
					// drum snaps to the nearest position.
					final float minFlickMax = _baseThmSize[3] * 0.5f;
					final float dy = -(touch.getY() - mDrumTouchStatus.getDownY());
					if (dy > minFlickMax) {
						setUpperFlick();
					} else if (-dy > minFlickMax) {
						setLowerFlick();
					} else {
						setPositionFlick();
					}
				}
			}
			startFlick(touch.getX());
		} else {
			// モードのベースオブジェクトの動作
			verticesMove((touch.getY() - mPortDragStart) * 0.25f);
		}
	}

	/**
	 * While a flick runs, a touch that has moved far, or whose book is not in touch view, may
	 * catch the flick and turn it into a drag.
	 */
	private void onTouchForModeFlick(CyTouch touch, CyDrumRowCanvas scrollBook) {
		mIsUpdate = true;
		// 長距離移動時、またはブックが表示タッチ中でない場合、縦ドラッグ開始を判定する
		boolean isFlickUpdate = mDrumTouchStatus.isLongDistanceOnce() || (scrollBook != null && !scrollBook.isTouchView());
		if (isFlickUpdate) {
			if (startPortDragIfNeeds(touch)) {
				return;
			}
		}
		calculateMaxSizeRate();
		// A long move during a settled flick asks for the row spring and keeps tracking X; in all
		// other cases the X history is pinned to the touch.
		if (mDrumTouchStatus.isLongDistanceOnce() && mMaxSizeRate > 0f && !_needsMinAreaFix) {
			if (touch._type != CyTouch.CYTOUCH_UP) {
				mNeedsSpringWhenFlick = true;
				// 横スクロール調整
				mDragX.setValue(touch.getX());
			}
		} else {
			mDragX.reset(touch.getX());
		}
	}

	/**
	 * タッチアップ時の共通処理
	 */
	private void onTouchUpCommon(List<CyDrumRowCanvas> listRowCanvas) {
		// 長い移動距離のキャンセル
		mDrumTouchStatus.resetLongDistanceOnce();

		// 各行のドラッグを停止
		if (!CyCollections.isNullOrEmpty(listRowCanvas)) {
			for (CyDrumRowCanvas row : listRowCanvas) {
				row.stopDrag();
			}
		}
	}

	/**
	 * タッチ位置にあるブックをスクロール対象に設定
	 */
	private void updateScrollBook(List<CyDrumRowCanvas> listRowCanvas, float y) {
		// Picks the first row whose Y range contains y; the index is -1 when none does, which
		// makes getScrollBook return null.
		mScrollBook = null;
		if (!CyCollections.isNullOrEmpty(listRowCanvas)) {
			for (CyDrumRowCanvas row : listRowCanvas) {
				if (row.isTouchInsideY(y)) {
					mScrollBook = row;
					break;
				}
			}
		}
		mScrollBookIndex = (mScrollBook == null) ? -1 : mScrollBook._uniqueIndex;
	}

	/**
	 * センターアイテムのタッチ判定
	 */
	private void updateCenterTouch(CyDrumRowCanvas scrollBook, CyTouch touch) {
		// Once a centre touch has passed the scissor check it stays valid while the finger stays
		// inside the book's Y range. Before that, both the scissor and the Y range must hold.
		mPortCenterTouch = (scrollBook != null) && scrollBook.isTouchInsideY(touch.getY());
		if (mIsPortCenterSafe) {
			mIsPortCenterSafe = mPortCenterTouch;
		} else {
			mIsPortCenterSafe = touch.isTouchScissorX() && mPortCenterTouch;
			mPortCenterTouch = mPortCenterTouch && mIsPortCenterSafe;
		}
	}

	/**
	 * mPortFlickMax is the offset from the current vertex to the flick target. The extra 3.5 makes
	 * any nonzero target carry at least that much beyond it: a target of 10 becomes 13.5. A zero
	 * target gets no extra.
	 */
	private void startFlick(float x) {
		mMode = 2;
		mPortDragBase = _vertexPort[3];
		mDrumTouchStatus.resetLongDistanceOnce();
		changeTouchDownPlace(null);
		// 小さな移動量でも最低1段階は確実に移動させる
		if (mPortFlickMax > 0) {
			mPortFlickMax += INITIAL_OFFSET_FOR_FLICK_MAX;
		} else if (mPortFlickMax < 0) {
			mPortFlickMax -= INITIAL_OFFSET_FOR_FLICK_MAX;
		}
		mPortFlickLength = mPortFlickMax;
		mMaxSizeRate = -1f;
		mNeedsSpringWhenFlick = false;
		mDragX.reset(x);
		mIsUpdate = true;
	}

	/**
	 * 上方向へのフリックを設定
	 */
	private void setUpperFlick() {
		// An upward flick aims at slot 2 unless the drum was moving down and is still past the
		// midpoint toward slot 4; in that case it only returns to the base centre.
		if (mPortDir <= 0 || _vertexPort[3] <= (_baseVertexPort[3] + (_baseVertexPort[4] - _baseVertexPort[3]) * 0.5f)) {
			mPortFlickMax = _baseVertexPort[2] - _vertexPort[3];
		} else {
			mPortFlickMax = _baseVertexPort[3] - _vertexPort[3];
		}
		// フリック方向を設定
		mPortDir = -1;
	}

	/**
	 * 下方向へのフリックを設定
	 */
	private void setLowerFlick() {
		// A downward flick aims at slot 4 unless the drum was moving up and lies below the
		// midpoint on the slot 2 side; in that case it only returns to the base centre.
		if (mPortDir >= 0 || _vertexPort[3] >= (_baseVertexPort[3] + (_baseVertexPort[3] - _baseVertexPort[4]) * 0.5f)) {
			mPortFlickMax = _baseVertexPort[4] - _vertexPort[3];
		} else {
			mPortFlickMax = _baseVertexPort[3] - _vertexPort[3];
		}
		// フリック方向を設定
		mPortDir = 1;
	}

	/**
	 * フリックを行わない場合の設定
	 */
	private void setPositionFlick() {
		// 各閾値の中間点の算出
		final float v3Height = _baseVertexPort[3] - _baseVertexPort[4];
		final float v2Middle = v3Height * 0.5f;
		final float v2MiddleBase = _baseVertexPort[3] + v2Middle;
		final float v4Height = _baseVertexPort[4] - _baseVertexPort[3];
		final float v4Middle = v4Height * 0.5f;
		final float v4MiddleBase = _baseVertexPort[3] + v4Middle;
		if (_vertexPort[3] < v2MiddleBase) {
			mPortFlickMax = _baseVertexPort[2] - _vertexPort[3];
			mPortDir = -1;
		} else if (_vertexPort[3] > v4MiddleBase) {
			mPortFlickMax = _baseVertexPort[4] - _vertexPort[3];
			mPortDir = 1;
		} else {
			mPortFlickMax = _baseVertexPort[3] - _vertexPort[3];
			mPortDir = 0;
		}
	}

	/** 上側パネルのタッチによる移動 */
	private void onExecuteMoveFromUpper() {
		// A tap on the upper panel moves by +1 row spacing.
		onExecuteMoveCommon(1);

	}

	/** 下側パネルのタッチによる移動 */
	private void onExecuteMoveFromLower() {
		// A tap on the lower panel moves by -1 row spacing.
		onExecuteMoveCommon(-1);
	}

	/**
	 * パネルのタッチに伴う移動対応
	 * 
	 * @param deltaDirection
	 *            移動方向
	 */
	private void onExecuteMoveCommon(int deltaDirection) {
		// Snaps to the nearest position first, then shifts the target one row spacing in the
		// panel's direction before starting the flick from the current X.
		setPositionFlick();
		mPortFlickMax += deltaDirection * _lengthPort[4];
		mPortDir = deltaDirection;
		startFlick(mDragX.getCurrentValue());
		CyDrumRowCanvas scrollBook = getScrollBook();
		if (scrollBook != null) {
			scrollBook.resetMoveStatus();
		}
	}

	/**
	 * 画面更新処理
	 * 
	 * @param updateBook
	 *            センターに位置しているブック
	 * @return 更新があったか
	 */
	public boolean update(CyDrumRowCanvas updateBook) {
		// Runs once per frame. While the finger is down, both histories advance one sample and
		// another frame is requested, so the histories keep filling even without touch events.
		mCenterUpdateBook = updateBook;
		// 横移動ドラッグ量を前回分へ再計算
		if (mDrumTouchStatus.getBeforeTouchType() != CyTouch.CYTOUCH_UP) {
			mDragX.slide();
			// 縦移動ドラッグ量を前回分へ再計算
			mDragY.slide();
			_appViewController.setNeedsUpdateFrame();
		}
		boolean result = mIsUpdate;
		// タッチアップアクションがある場合、最優先で処理
		if (mTouchUpAction != null) {
			mIsUpdate = false;
			mTouchUpAction.execute(this);
			mTouchUpAction = null;
			result = true;
		} else if (mIsUpdate) {
			mIsUpdate = false;
			if (mMode == 2) {
				// Each frame keeps 87.5% of the remaining length, and b is the distance covered so
				// far. From 13.5: length 11.8125, b 1.6875, min 10, so the drum moves by 1.6875.
				// The flick ends once b reaches min or the remaining length drops under 0.5 in
				// magnitude.
				mPortFlickLength *= 0.875f;
				final float b = mPortFlickMax - mPortFlickLength;
				float min;
				if (mPortFlickLength > 0f) {
					min = mPortFlickMax - INITIAL_OFFSET_FOR_FLICK_MAX;
					// 減速処理により、１段の閾値より現スライドの値が大きい場合、フリックは収束とする
					if (b >= min || mPortFlickLength < 0.5f) {
						mPortFlickLength = 0f;
					}
				} else {
					min = mPortFlickMax + INITIAL_OFFSET_FOR_FLICK_MAX;
					if (b <= min || mPortFlickLength > -0.5f) {
						mPortFlickLength = 0f;
					}
				}
				// フリック収束時（スクロールがなくなった場合）
				if (mPortFlickLength == 0f) {
					// When the flick ends, the row index advances by the whole number of row
					// lengths between the base centre and the end offset scaled by 1.03; the cast
					// truncates toward zero. The positions are then reset and a request is raised.
					final float movedItem = (min * 1.03f) + mPortDragBase;
					_moveIndex += (int) ((_baseVertexPort[3] - movedItem) / _lengthPort[3]);
					// 位置のリセット
					resetPosition();
					// タッチ継続中ならドラッグへ、それ以外は初期状態へ遷移
					if (mDrumTouchStatus.getBeforeTouchType() != CyTouch.CYTOUCH_UP //
							&& mIsTouchInSceneOnTouchDown //
							&& !isDefaultCenterTouch(mDragY.getCurrentValue()) //
							&& (mDragX.getCurrentValue() >= 0f) //
							&& (mDragX.getCurrentValue() <= mContext.mDeviceInfo._safeWidth)) {
						startPortDrag(mDragY.getCurrentValue());
					} else {
						mMaxSizeRate = 1.0f;
						mMode = 0;
					}
					mIsRequest = true;
				} else {
					verticesMove(b);
					mIsUpdate = true;
				}
			} else if (mMode == 1) {
				// A drag whose UP arrived without producing a flick is snapped to the nearest
				// position here.
				if (mDrumTouchStatus.getBeforeTouchType() == CyTouch.CYTOUCH_UP) {
					setPositionFlick();
					startFlick(mDragX.getCurrentValue());
				}
			}
		}
		// 横移動処理
		if (mPortCenterTouch) {
			final CyDrumRowCanvas scrollBook = getScrollBook();
			float a;
			if (scrollBook != null) {
				// Horizontal drag for this frame is the difference between the current X and
				// history sample 2.
				a = mDragX.getCurrentValue() - mDragX.getValue(2);
				scrollBook.setDrag(a);
			}
			// it's just before touch-up
			if (mDrumTouchStatus.getBeforeTouchType() == CyTouch.CYTOUCH_UP) {
				// On release the book's flick velocity uses sample 1 minus sample 2 when samples 0
				// and 1 match, and otherwise half of sample 0 minus sample 2. The history is then
				// pinned so no further drag is applied.
				if (mDragX.getValue(1) == mDragX.getValue(0)) {
					a = mDragX.getValue(1) - mDragX.getValue(2);
				} else {
					a = (mDragX.getValue(0) - mDragX.getValue(2)) * 0.5f;
				}
				if (scrollBook != null) {
					scrollBook.startFlick(a);
				}
				// リセット（移動量確定でき次第）
				mDragX.reset(mDragX.getCurrentValue());
			}
			mPortCenterTouch = false;
		}
		return result;
	}

	/**
	 * 縦移動が大きい場合ドラッグ開始
	 * 
	 * @param touch
	 *            タッチ情報
	 * @return ドラッグを開始したか
	 */
	private boolean startPortDragIfNeeds(CyTouch touch) {
		// Compares squared displacements, so a drag starts when |dy| exceeds about 1.73 times
		// |dx|. For dx = 10 and dy = 20, 400 / 100 = 4 > 3. A zero dx is replaced by 1 to avoid
		// division by zero.
		final float x = touch.getX() - mDrumTouchStatus.getDownX();
		float dx = x * x;
		final float y = touch.getY() - mDrumTouchStatus.getDownY();
		final float dy = y * y;
		if (dx == 0) {
			dx = 1f;
		}
		boolean isFlick = false;
		// |縦移動量|>|横移動量*3|の場合
		if (dx < dy && (dy / dx) > 3f) {
			startPortDrag(touch.getY());
			isFlick = mMode == 1;
		}
		return isFlick;
	}

	/**
	 * ドラッグ処理（タッチ移動中）管理
	 * 
	 * @param y
	 *            現在のY座標（＝タッチ位置）
	 */
	private void startPortDrag(float y) {
		// The drag starts from the current vertex, and later moves are measured from the given Y.
		mMode = 1;
		mDragY.reset(y);
		mPortDragBase = _vertexPort[3];
		mPortDragStart = y;
		mMaxSizeRate = -1f;
	}

	/**
	 * オーバーライド 運動処理
	 * 
	 * @param movePY
	 *            移動量
	 */
	@Override
	public void verticesMove(float movePY) {
		// The base class may step _moveIndex while moving. The drag base is then shifted by that
		// many row lengths, so the next move continues from the same visual point without a jump.
		float y = mPortDragBase + movePY;
		// 実行時に_moveIndexが変化した場合、起点座標を補正する
		// 画面外を越えて移動量が大きい場合、差異は１度ではすまないことに注意
		int tmp = _moveIndex;
		super.verticesMove(y);
		if (_moveIndex != tmp) {
			mPortDragBase += (_moveIndex - tmp) * _lengthPort[3];
		}
	}

	/**
	 * ポジションセット
	 * 
	 * @param vNodes
	 *            子のリスト
	 * @param listRowCanvas
	 *            ビュー配列
	 * @param current
	 *            絶対位置
	 */
	public void setPosition(List<CyNode> vNodes, List<CyDrumRowCanvas> listRowCanvas, int current) {
		// Rebuilds the list of visible rows in draw order, walking the nodes from current +
		// drawStart with wrap-around modulo the node count.
		listRowCanvas.clear();
		// レイヤーリセット
		int len = vNodes.size();
		for (int i = 0; i < len; i++) {
			final CyDrumRowCanvas canvas = (CyDrumRowCanvas) vNodes.get(i);
			canvas.resetThumbnailPosition();
		}
		// Up to mDrawMax rows are drawn, never more than there are nodes; drawStart shifts both
		// ends of the loop range.
		int min = Math.min(mDrawMax, len);
		int index = current;
		int ty = 0;
		int by = 0;
		int drawStart = mDrawStart;
		// 初期位置より上にある場合、描画開始位置を次にする
		if (_vertexPort[3] < _baseVertexPort[3]) {
			drawStart++;
		}
		if (drawStart != 0) {
			min += drawStart;
			index += drawStart;
			if (index >= len) {
				index = index % len;
			}
			if (index < 0) {
				index += len;
			}
		}
		final float labelHeight = _labelHeight;
		// When the drum is closed, slots 0 to 5 are clamped to their base label Y and slot 6
		// stacks one label below the previous row.
		final boolean isOpen = (_vertexPort[3] <= _baseVertexPort[3]);
		{
			int now;
			int nodeIndex = index;
			int loop = drawStart;
			while (loop < min) {
				final CyDrumRowCanvas node = (CyDrumRowCanvas) vNodes.get(nodeIndex);
				listRowCanvas.add(node);
				// 7段目以降はラベルの高さずつ下に配置
				if (loop >= 7) {
					now = (int) (by + labelHeight);
					node.setY(now, _sizePort[6]);
					by = now;
				} else if (loop >= 0) {
					if (isOpen) {
						now = (int) (_vertexPort[loop] - (_sizePort[loop] * 0.5f));
					} else {
						if (loop != 6) {
							now = Math.round(_vertexPort[loop] - (_sizePort[loop] * 0.5f));
							if (now > _baseLabelY[loop]) {
								now = _baseLabelY[loop];
							}
						} else {
							now = (int) (by + labelHeight);
						}
					}
					// 前の段と重ならないように位置を調整
					if (loop != drawStart) {
						final float limit = by + labelHeight;
						if (now < limit) {
							now = (int) limit;
						}
					}
					node.setPlacementOrder((byte) loop);
					node.setY(now, _sizePort[loop]);
					node.setThumbnailPosition(_thmSize[loop], _thmY[loop]);
					node.setAlpha(_nowColor[loop]);
					if (loop == 0) {
						ty = now;
					}
					by = now;
				}
				nodeIndex++;
				if (nodeIndex >= len) {
					nodeIndex = nodeIndex % len;
				}
				if (nodeIndex < 0) {
					nodeIndex += len;
				}
				loop++;
			}
		}
		// 0未満の場合、表示領域外を加算処理
		if (drawStart < 0) {
			int loop = drawStart;
			while (loop < 0) {
				final CyDrumRowCanvas node = (CyDrumRowCanvas) vNodes.get(index);
				node.setY(ty + loop * labelHeight, _sizePort[0]);
				index++;
				if (index >= len) {
					index = index % len;
				}
				if (index < 0) {
					index += len;
				}
				loop++;
			}
		}
	}

	/**
	 * フリック中のサイズ変更レートの計算
	 */
	public float calculateMaxSizeRate() {
		// Only while flicking and within half a row of the end. The rate becomes the first slot 2
		// to 4 size that is at least 0.8 of the base centre size, capped at 1; if none qualifies
		// the rate is unchanged. Rising past 0.95 raises a request.
		if (mMode == 2) {
			if ((mPortFlickLength >= 0f && mPortFlickLength < _lengthPort[3] * 0.5f)
					|| (mPortFlickLength <= 0f && -mPortFlickLength < _lengthPort[3] * 0.5f)) {
				final float Pre = mMaxSizeRate;
				int i = 2;
				for (; i < 5; i++) {
					final float rate = _sizePort[i] / _baseSizePort[3];
					if (rate >= 0.8f) {
						mMaxSizeRate = rate;
						break;
					}
				}
				// 最大1f
				if (mMaxSizeRate > 1f) {
					mMaxSizeRate = 1f;
				}
				if (mMaxSizeRate >= CYDRUM_VERTICAL_LOAD_RATE) {
					if (Pre < CYDRUM_VERTICAL_LOAD_RATE) {
						mIsRequest = true;
					}
				}
			}
		}
		return mMaxSizeRate;
	}

	/**
	 * スクロールブック
	 */
	public CyDrumRowCanvas getScrollBook() {
		// Returns null whenever the scroll index has been cleared, even though mScrollBook may
		// still hold a row.
		return mScrollBookIndex >= 0 ? mScrollBook : null;
	}

	/**
	 * 指定のブックがセンターアイテムかどうか
	 */
	public boolean isCenter(CyDrumRowCanvas book) {
		// Compares against the centre book passed to the latest touch() or update() call.
		return (mCenterUpdateBook == null ? false : mCenterUpdateBook.equals(book));
	}

	/**
	 * リクエストがあればtrueを返してリクエストをクリアする
	 */
	public boolean isRequest() {
		// One-shot flag: the first call after a request returns true and clears it.
		if (mIsRequest) {
			mIsRequest = false;
			return true;
		}
		return false;
	}

	/**
	 * 段間移動リセットの為の処理 <br>
	 * ・停止中 <br>
	 * ・フリック中かつスプリングが必要な場合
	 */
	public boolean needsRowSpring() {
		// The row spring runs when the drum is idle, or during a flick that a long move marked as
		// needing it.
		return (mMode == 0 || (mMode == 2 && mNeedsSpringWhenFlick));
	}

	/**
	 * アイテムタッチ（表示処理）が可能であればtrueを返してクリアする
	 */
	public boolean canTouchView() {
		// One-shot flag set by touch() for a centre touch that was not a double tap.
		if (mCanTouchView) {
			mCanTouchView = false;
			return true;
		}
		return false;
	}

	/**
	 * 移動停止判定の計算
	 */
	public boolean isStopXDrag() {
		return isStopXDrag(50f);
	}

	/**
	 * 移動停止判定の計算
	 * 
	 * @param distanceRate
	 *            しきい値
	 */
	private boolean isStopXDrag(float distanceRate) {
		// True when X moved no more than 50 screen units since history sample 3; with _screenScale
		// 2, a move of 80 counts as stopped.
		final float d = distanceRate * mContext.mDeviceInfo._screenScale;
		final float dx = mDragX.getCurrentValue() - mDragX.getValue(3);
		if ((dx >= 0f && d >= dx) || (dx <= 0f && -d <= dx)) {
			return true;
		}
		return false;
	}

	/**
	 * Set on the first tap of a centre touch from the book's isEndScroll, and cleared on every
	 * touch-down.
	 */
	private boolean mCanTouchFromLandFlickEnd;

	public boolean canTouchFromLandFlickEnd() {
		return mCanTouchFromLandFlickEnd;
	}

	/**
	 * ドラムタッチをキャンセルする
	 */
	public void touchesCancelled() {
		// タッチ状態をリセットします。
		mDrumTouchStatus.cancelTouches();

		// 各種メンバー変数を初期化します。
		changeTouchDownPlace(null);
		mScrollBookIndex = -1;
		mIsUpdate = true;
		mDoubleDown = false;
		mCanTouchFromLandFlickEnd = false;

		// 横移動のドラッグを今ある状態で止めておきます。
		mDragX.reset(mDragX.getCurrentValue());
	}

	private void changeTouchDownPlace(CyDrumTouchDownPlace newPlace) {
		// Replacing the placeholder with null does nothing. Any other change cleans up the old
		// place before installing the new one or the placeholder.
		if (newPlace == null && isNullTouchDownPlace()) {
			return;
		}
		if (mTouchDownPlace != null) {
			mTouchDownPlace.cleanup();
		}
		mTouchDownPlace = (newPlace == null) ? mNullPlace : newPlace;
	}

	private CyDrumRowCanvas getDrumRowCanvasThatCollidedWithSeeMoreButton(List<CyDrumRowCanvas> listRowCanvas, CyTouch touch) {
		if (CyCollections.isNullOrEmpty(listRowCanvas)) {
			return null;
		}
		for (CyDrumRowCanvas dragColumn : listRowCanvas) {
			if (dragColumn.isListButtonCollision(touch)) {
				return dragColumn;
			}
		}
		return null;
	}

	/**
	 * The see-more button takes precedence over the upper and lower panels. updateBook must not be
	 * null here. The panel places call back into the move methods with a 0.25 second drag timeout.
	 */
	private CyDrumTouchDownPlace createTouchDownPlace(List<CyDrumRowCanvas> listRowCanvas, CyDrumRowCanvas updateBook, CyTouch touch) {
		CyDrumRowCanvas dragColumn = getDrumRowCanvasThatCollidedWithSeeMoreButton(listRowCanvas, touch);
		if (dragColumn != null) {
			dragColumn.selectLabelText();
			return new CyDrumTouchDownPlaceOfSeeMore(dragColumn);
		}

		if (updateBook.isTouchOutsideUpper(touch.getY())) {
			return new CyDrumTouchDownPlaceMovePanelFromUpper(CyDrumColumnScroll::onExecuteMoveFromUpper, CYDRUMCOL_DRAG_TIMEOUT_NANOSECOND);
		} else if (updateBook.isTouchOutsideLower(touch.getY())) {
			return new CyDrumTouchDownPlaceMovePanelFromLower(CyDrumColumnScroll::onExecuteMoveFromLower, CYDRUMCOL_DRAG_TIMEOUT_NANOSECOND);
		}

		return null;
	}

	private boolean isDefaultCenterTouch(float y) {
		// The band is the base centre ± half the base centre size, inclusive: with a centre of 400
		// and a size of 200, y from 300 to 500.
		final float h = _baseSizePort[3] * 0.5f;
		if ((y > (_baseVertexPort[3] + h)) || (y < (_baseVertexPort[3] - h))) {
			return false;
		}
		return true;
	}

	private boolean isNullTouchDownPlace() {
		return mTouchDownPlace == mNullPlace;
	}

	public boolean canDoubleTouchTime() {
		// True while no more than the configured double-touch interval has passed since the last
		// centre touch-down.
		return CySceneConfig.CY_DOUBLETOUCH_NANOSECOND >= System.nanoTime() - mTouchCenterTime;
	}

	public boolean isLongTouchBeing() {
		// True once at least the configured long-touch interval has passed since the last centre
		// touch-down.
		return CySceneConfig.CY_LONGTOUCH_NANOSECOND <= System.nanoTime() - mTouchCenterTime;
	}
}
