/*
 * Drives a bookshelf list screen built on CyListCanvasBase, showing either a blank placeholder or
 * a tab canvas with one column node fed from a metadata holder. Two asynchronous paths feed the
 * column: metadata requests through mMetadataRequest, and per-tag contents requests run on
 * CyThreadManager and parked in mContentsHolder. Results are applied in onUpdateFrame:
 * setMetadataIfNeeds runs first, then setContentsIfNeeds, then the line refresh. Notifications in
 * updateComp mark request keys and flags so a new metadata request follows. Callbacks lock
 * CyUIConfig.CY_SYNCHRO_GL and check isRelease before touching state, and each frame may also
 * start an active tutorial.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyBlankMyBookDummy;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * マイ本棚リスト画面
 */
public class CyMyBookListCanvas extends CyListCanvasBase{

	//タブ関係
	private CyListTabCanvas _tabCanvas = null;
	// ブランク画面関係
	private CyBlankMyBookDummy mBlankSceneScreen = null;	
	
	/**
	 * The pending contents request, or null when there is none. It is replaced only through
	 * setContentsHolder, which cancels the previous holder, so at most one contents request stays
	 * live.
	 */
	private CyContentsHolder mContentsHolder;
	/**
	 * Set when the next metadata result must also carry a contents change, for example when a
	 * contents request is in flight or a notification touched the shown page. The metadata
	 * callback clears it and sends the result through requestSortMyBookData.
	 */
	private boolean mNeedsContentsChangeWithMetadata = false;
	/**
	 * True from the moment a metadata result is sent to requestSortMyBookData until
	 * setMetadataIfNeeds applies it. While it is true, later results take the same route instead
	 * of being adopted directly.
	 */
	private boolean mFinishedMetadataRequestNotSet = false;

	/**
	 * Page id captured at construction. The first metadata callback compares it with the current
	 * id to see whether the page changed while that request ran.
	 */
	private byte mFirstMyBookshelfId;
	/**
	 * True only while the request issued by the constructor is outstanding. The first callback to
	 * see it clears it.
	 */
	private boolean mRunningFirstRequest;

	/**
	 * コンストラクタ
	 * @param context {@link CyNodeContext}
	 * @param controller {@link CyApplicationViewController}
	 * @param interactor {@link CyApplicationViewInteractor}
	 * @param holder {@link CyMetadataHolder}
	 * @param dialog {@link CyDialog}
	 * @param header {@link CySceneHeaderView}
	 */
	public CyMyBookListCanvas(CyNodeContext context, CyApplicationViewController controller,
							  CyApplicationViewInteractor interactor, CyMetadataHolder holder, CyDialog dialog, CySceneHeaderView header) {
		super(context, controller, interactor, holder, dialog, header, null);
		setContentsHolder(null);
		onRefreshScreen();
		
		// With a blank scene only the placeholder is added, so _tabCanvas and _columnNode stay
		// null. Later paths that need them either skip their work or rebuild the scene.
		if(holder.isBlankScene()) {
			addChild(mBlankSceneScreen = new CyBlankMyBookDummy(mContext, controller, interactor, this));
		} else {
			// The tab canvas shares _rowScroll with the list. Handing it to the header ends the
			// header's loading state.
			header.loadingEndInScene(_tabCanvas = new CyListTabCanvas(mContext, _appViewController, _appViewInteractor, this, holder, _rowScroll));
			// 最初のコンテンツ一覧で列ノードを生成する
			_columnNode = new CyListColumnNode(mContext, _appViewController, _appViewInteractor, this, holder, _requestTag, holder.getContentsList().get(0));
			// Inserted at index 0, ahead of any child added earlier. The line before it reads the
			// holder's first contents list, so a non-blank holder must have at least one list.
			insertChild((CyListColumnNode)_columnNode, 0);
		}

		mFirstMyBookshelfId = mIdState.getId();
		// Only app type 1 issues a metadata request at construction. mRunningFirstRequest marks
		// that request so its callback can check for a page change.
		if (holder.getAppType() == 1) {
			mMetadataRequest.request();
			mRunningFirstRequest = true;
		} else {
			mRunningFirstRequest = false;
		}
	}

	/**
	 * 更新がきた時に行う処理
	 * @see CyListCanvasBase#refreshCanvasIfListLineChange()
	 */
	protected void refreshCanvasIfListLineChange(){
		if(needsRefreshCanvasIfListLineChange()){
			// ここでお気に入りソートのリクエストを出さないフラグを立てる
			if(_columnNode != null) {
				// Passing false means the column's favorite-sort flag is written only when some
				// content still needs info. A flag set earlier is therefore not cleared.
				setStatusForFavoriteSort(((CyListColumnNode)_columnNode).getContents(), false);
			}
			super.refreshCanvasIfListLineChange();
		}
	}

	/**
	 * 各種リクエスト終了時に行う処理
	 * @see CyListCanvasBase#checkWhenUpdateEnd()
	 */
	public void checkWhenUpdateEnd() {
		super.checkWhenUpdateEnd();		
		requestMetadataEachClassIfNeeds();
	}

	/**
	 * タグヘッダの選択状態更新<br>
	 * お気に入りのソート状態をリセットし、コンテンツの入れ替えが必要なら行う
	 * @see CyListCanvasBase#refreshTag()
	 */
	public void refreshTag(){
		// Order matters here. The sort-finished marks are reset before pending contents are
		// applied, so setStatusForFavoriteSort looks at every content again.
		super.refreshTag();
		refreshFinishSortForFavorite();
		setContentsIfNeeds();
	}

	/**
	 * お気に入りのコンテンツのソート終了フラグをリセットする
	 */
	private void refreshFinishSortForFavorite() {
		if(_metadataHolder == null) {
			return;
		}
		List<CyContent> contents = null;
		if(_appViewController.getAppType() == 1) {
			// The list is looked up by a fixed key that depends on the app type. A null result
			// leaves the method with nothing to reset.
			contents = _metadataHolder.getContentsList("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab");
		} else {
			contents = _metadataHolder.getContentsList("57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c");
		}
		if(contents != null) {
			int contentsNum = contents.size();
			for(int i=0; i< contentsNum; i++) {
				// Clearing this mark makes the content count again in the "still needs info" scan
				// in setStatusForFavoriteSort.
				contents.get(i).resetIsFinishedSortRequest();
			}
		}
	}

	/**
	 * アップデートが終了した時に行う処理
	 */
	public void onUpdateFrame(){		
		super.onUpdateFrame();	
		// チュートリアル中でなければ、必要なアクティブチュートリアルを開始する
		if(!_appViewController.isTutorial()) {
			CyActiveTutorialFacade tutorial = CyActiveTutorialFacade.getInstance();
			// If tutorial 3 is needed it starts and no other tutorial is checked this frame.
			// Otherwise tutorial 6 or 5 is considered, only when there is no blank placeholder and
			// the scene is the favorite or history one.
			if(tutorial.needsTutorial(3)) {
				tutorial.start(3);
			} else {
				if(mBlankSceneScreen == null) {
					if(_sceneIndex.isMyBookshelfFavorite()) {
						if(tutorial.needsTutorial(6)) {
							tutorial.start(6);
						}
					} else if(_sceneIndex.isMyBookshelfHistory()) {
						if(tutorial.needsTutorial(5)) {
							tutorial.start(5);
						}
					}
				}
			}			
		}
		
		// Metadata goes first because applying a new holder cancels any pending contents through
		// setContentsHolder(null). setContentsIfNeeds then finds nothing stale to apply.
		setMetadataIfNeeds();
		setContentsIfNeeds();
		refreshCanvasIfListLineChange();
	}

	private void setMetadataIfNeeds(){
		// The next-screen holder is applied only when isMoveX is false, the app is not opening,
		// this canvas is the active scene canvas and the scene is running.
		if (!isMoveX()  && !_appViewController.isOpening() && _appViewController.isActiveSceneCanvas(this) && _appViewController.isSceneRunning()){
			// 次の画面用のメタデータが反映可能な場合
			if(mMetadataRequest.isAdaptationScreenHolder()){
				// The request is not finished here, so the same next-screen holder is tried again
				// on a later frame once the column accepts a content change.
				if(_columnNode != null && !_columnNode.shouldChangeContent()) {
					return;
				}
				_metadataHolder = mMetadataRequest.getNextScreenHolder();
				mMetadataRequest.finishRequest();
				// The new holder supersedes any per-tag contents request, so that request is
				// cancelled.
				setContentsHolder(null);
				mIdState.refreshIdCancelCheck(_metadataHolder.getInMyBook());			
				if(_metadataHolder.getContentsList().size() > 0) {
					ArrayList<CyContent> firstContents = _metadataHolder.getContentsList().get(0);
					if(_columnNode == null) {
						_columnNode = new CyListColumnNode(mContext, _appViewController, _appViewInteractor, this, _metadataHolder, _requestTag, firstContents);
						insertChild((CyListColumnNode)_columnNode, 0);
					} else {
						// ラインを再設定
						((CyListColumnNode)_columnNode).changeColumnLine(((CyListColumnNode)_columnNode).getRequestTag());

						((CyListColumnNode)_columnNode).setContents(firstContents);
					}
				} else {
					// コンテンツがない場合は画面を作り直す
					_appViewInteractor.refreshSceneCanvas();
				}
				// This runs even when a scene rebuild was requested because the holder had no
				// contents lists.
				finishCreateFromMetadata();
				mFinishedMetadataRequestNotSet = false;
			}
		}
	}
	
	private void setContentsIfNeeds() {
		// Each failed check leaves mContentsHolder in place, so the contents are applied on a
		// later frame once the holder is live, the row scroll allows it, the contents have arrived
		// and the column accepts the change.
		if(mContentsHolder != null && isContentsRequest()) {
			if(_rowScroll.canSetContents()) {
				if(_columnNode != null) {
					ArrayList<CyContent> contents = mContentsHolder.getContents();
					if(contents != null) {
						if(((CyListColumnNode)_columnNode).shouldChangeContent()) {
							((CyListColumnNode)_columnNode).setContents(contents);
							// The contents have already been delivered, so cancelling this holder
							// only frees the slot.
							setContentsHolder(null);
						}
					}
				}
			}
		}
	}

	/**
	 * イベント受信時の処理（種類40の時はメタデータを再リクエストする）
	 * @param type int 呼び出されたイベントの種類
	 * @param obj Object イベントの対象
	 * @return boolean true:イベントを消費する
	 */
	public boolean onEvent(int type, Object obj){
		// This event triggers a metadata request but is not consumed here. It still reaches super,
		// whose answer is returned.
		switch(type){
		case CyUIConfig.CyEventMoreListBeforeChange:
			requestMetadataEachClassIfNeeds();
			break;
		}
		return super.onEvent(type, obj); 
	}

	/**
	 * タブでタグが変更された時の処理
	 */
	public void changeTagFromTab(CyTag tag){ 
		_requestTag = tag;
		// Changing tabs always leaves edit mode, whether or not a column exists.
		_appViewController.setIsEditMode(false);
		
		if (_columnNode != null && tag != null) {			
			((CyListColumnNode)_columnNode).changeColumnLine(tag);			
			List<CyContent> contents = _metadataHolder.getContentsList(tag.getIDNotNull());
			// Forcing means the column flag is written even when no sort is needed, which resets
			// any earlier request for the new tag's contents.
			setStatusForFavoriteSort(contents, true);
		}
		requestContents(tag, new CyMetadataDelegate.CyLoadContentsCallback() {
			@Override
			public void onFinished(CyContentsHolder holder) {
				synchronized (CyUIConfig.CY_SYNCHRO_GL) {
					if (! isRelease() && ! holder.isCancel()) {
						// The callback only asks for a redraw. The contents themselves are applied
						// on the frame thread by setContentsIfNeeds.
						_appViewController.setNeedsDraw();
					}
				}
			}
		});
	}

	/**
	 * お気に入り時のみ、ソートのリクエストを出すかフラグを立てる<br>
	 * お気に入り時のコンテンツの一覧を列に設定した際に呼ばれる
	 * @param contents
	 * @param doForceSort
	 */
	private void setStatusForFavoriteSort(List<CyContent> contents, boolean doForceSort) {
		// お気に入り時のみソートの処理に移行する
		if(_columnNode == null || !isFavoriteFromMyBookshelfId()) {
			// Only favorite pages use this sort; other pages, and a screen with no column, return
			// at once.
			return ;
		}
		// ソート未完了のコンテンツで、情報が未ロードのものがあればソートが必要
		boolean doCalcSort = false;
		if(contents != null) {
			for(CyContent content : contents){
				// Contents whose sort request already finished are skipped. The scan stops at the
				// first content that still needs info.
				if(content.isFinishedSortRequest()) {
					continue ;
				}
				// The tag must be a CyTagEx or the cast throws. Example: the first content is
				// finished and skipped; the second has its tag info requested and loaded, but its
				// own info requested and not loaded. The else branch then sets doCalcSort to true.
				CyTagEx contentTag = (CyTagEx)content.getTag();
				if(contentTag != null && contentTag.isInfoRequest() && !contentTag.isInfoLoaded()){
					doCalcSort = true;
					break ;
				} else if(content.isInfoRequest() && !content.isLoadedInfo()) {
					doCalcSort = true;
					break ;
				}
			}
		}
		// 強制時またはソートが必要な時のみフラグを設定する
		if(doForceSort || doCalcSort) {
			((CyListColumnNode)_columnNode).setNeedsFavoriteSortWhenFinish(doCalcSort);
		}
	}


	/**
	 * アプリ更新（お気に入り追加等）をメタデータできた時に、タグリストが変わっていないことを確認して	 	
	 * 画面更新のためにメタデータをリクエストを要求
	 */
	public void requestMetadataEachClassIfNeeds(){
		// Requests stop here when the gate refuses or requestCustomMetadata has taken over.
		// Without a tab canvas the tag list cannot be compared, so the scene is rebuilt instead.
		if(!canRequestMetadataEachClassWithReset()){
			return;
		}
		if(requestCustomMetadata()) {
			return;
		}
		if(_tabCanvas == null){
			_appViewInteractor.refreshSceneCanvas();
			return;
		}
		if(_metadataHolder != null) {
			// The current holder's outstanding request is cancelled, so only the new request below
			// can deliver a result.
			_metadataHolder.metaRequestCancel();
		}
		if(isContentsRequest()) {
			// A contents request in flight means its contents must be replaced together with this
			// metadata.
			mNeedsContentsChangeWithMetadata = true;
		}
		CyMetadataHolder requestHolder = mMetadataRequest.createRequestHolderWithSet();	
		setHolderDataWhenBeforeRequest(requestHolder);
		_appViewInteractor.requestMetadata(requestHolder, new CyMetadataDelegate.CyLoadMetadataCallback() {
			@Override
			public void onFinished(CyMetadataHolder holder) {
				synchronized(CyUIConfig.CY_SYNCHRO_GL){
					if(!isRelease() && !holder.isHolderCancel()){
						// A change in blank state or in the tag list cannot be handled by the
						// existing tabs, so the whole scene canvas is rebuilt.
						if(_metadataHolder.isBlankScene() != holder.isBlankScene() || !_tabCanvas.isTagListSame(holder.getTagList())){
							// ブランク状態かタグリストが異なる場合は、画面を作り直す
							_appViewInteractor.refreshSceneCanvas();
							_appViewController.setNeedsDraw();
							return;
						}
						// ブックシェルフのタイプを再設定
						holder.setContentLoadType((byte)3);
						// Routing: a pending contents change, or a result still unapplied, goes
						// through requestSortMyBookData. The first result is adopted directly
						// unless the page id changed. Any other result is adopted directly and the
						// request is finished.
						if(mNeedsContentsChangeWithMetadata) {
							mNeedsContentsChangeWithMetadata = false;
							mFinishedMetadataRequestNotSet = true;
							mRunningFirstRequest = false;
							requestSortMyBookData(holder);
						} else {
							if (mFinishedMetadataRequestNotSet) {
								requestSortMyBookData(holder);
							} else if (mRunningFirstRequest){
								mRunningFirstRequest = false;
								// Example: the screen was built showing page id 2 and the user
								// moved to id 5 before the first result arrived. The ids differ,
								// so the result is sorted instead of adopted.
								if (mFirstMyBookshelfId != mIdState.getId()) {
									mNeedsContentsChangeWithMetadata = false;
									mFinishedMetadataRequestNotSet = true;
									requestSortMyBookData(holder);
								} else {
									_metadataHolder = holder;
									mMetadataRequest.finishRequest();
								}
							} else {
								_metadataHolder = holder;
								mMetadataRequest.finishRequest();
							}
						}
					}
				}
			}
		});	
	}

	/**
	 * Cancelling the old holder makes its worker thread skip setting contents and calling its
	 * callback. A result for a previous tag therefore never reaches the column.
	 */
	private void setContentsHolder(CyContentsHolder holder) {
		if(mContentsHolder != null) {
			mContentsHolder.cancel();
		}
		mContentsHolder = holder;
	}

	/**
	 * True only for a holder that exists and has not been cancelled.
	 */
	public boolean isContentsRequest() {
		if(mContentsHolder != null) {
			return !mContentsHolder.isCancel();
		}
		return false;
	}

	public CyContentsHolder requestContents(CyTag tag, final CyMetadataDelegate.CyLoadContentsCallback contentsCallback) {
		CyContentsHolder holder = null;
		// Without a column node no thread is started and null is returned, but the metadata check
		// below still runs.
		if (_columnNode != null) {
			holder = new CyContentsHolder();
			((CyListColumnNode)_columnNode).changeColumnLine(tag);
			setContentsHolder(holder);
			final byte inMyBook = tag.getInMyBook();
			// Values are captured before the thread starts, so the worker uses this holder even if
			// _metadataHolder is replaced meanwhile.
			final CyMetadataHolder metadataHolder = _metadataHolder;
			final ArrayList<ArrayList<CyContent>> contentsList=new ArrayList();
			final CyContentsHolder contentsHolder = holder;
			CyThreadManager.getInstance().addThreadSimple(new Runnable() {
				public void run(){
					// Cancellation is checked both before and after the blocking request, so a tag
					// switch during the request discards its result.
					if (contentsHolder.isCancel()) {
						return;
					}
					_appViewInteractor.requestForMyBookshelf(
						inMyBook, metadataHolder, metadataHolder.getTagList(), contentsList, contentsHolder);
					if (! contentsHolder.isCancel()) {
						if (contentsList.size() > 0) {
							contentsHolder.setContents(contentsList.get(0));
						} else {
							// An empty list rather than null lets setContentsIfNeeds apply it and
							// clear the column.
							contentsHolder.setContents(new ArrayList<CyContent>());
						}
						contentsCallback.onFinished(contentsHolder);
					}
				}
			});
		}

		CyMetadataHolder holder2 = mMetadataRequest.getRequestingHolder();
		if(holder2 != null) {
			// メタデータリクエスト中なら、コンテンツもメタデータと同時にセットする
			mNeedsContentsChangeWithMetadata = true;
			// If the running metadata request has already finished or been cancelled, a new one is
			// scheduled and an update frame is requested so the contents change can ride on it.
			if(holder2.isFinished() || holder2.isHolderCancel()) {
				mMetadataRequest.setNeedsRequest();
				_appViewController.setNeedsUpdateFrame();
			}
		}
		return holder;
	}

	public boolean isReadyForTutorialOfMyBookshelf() {
		return !_appViewController.isOpening();
	}
	
	public boolean isReadyForTutorialOfFavorite() {
		if(_appViewController.isOpening()) {
			return false;
		} else if(mBlankSceneScreen != null) {
			return false;
		} else if(_sceneIndex.isMyBookshelfFavorite()) {
			return true;
		}
		return false;
	}

	public boolean isReadyForTutorialOfHistory() {
		if(_appViewController.isOpening()) {
			return false;
		} else if(mBlankSceneScreen != null) {
			return false;
		} else if(_sceneIndex.isMyBookshelfHistory()) {
			return true;
		}
		return false;
	}

	/**
	 * タッチ位置をアクティブチュートリアルに渡す
	 * @param type int タイプ
	 * @param x float タッチしたx座標
	 * @param y float タッチしたy座標
	 * @return boolean 常にfalse
	 */
	public boolean onCheckPositionForType(int type, float x, float y) {
		CyActiveTutorialFacade instance = CyActiveTutorialFacade.getInstance();
		// Every touch is handed to the tutorial, and false is returned so the touch is never
		// consumed here.
		instance.processOn(this, x, y);
		return false;
	}
	
	/**
	 * 通知センター通知受信時の処理
	 * @param noti CyNotification 受信した通知
	 */
	public void updateComp(CyNotification noti){
		// Each notification kind that matches adds its request key(s) and sets the merge flag when
		// the shown page is affected or the tabs lack an affected id. Several kinds can match at
		// once. With no tab canvas the scene is rebuilt and the method returns, skipping later
		// kinds and the request.
		super.updateComp(noti);
		int index = getSceneIndex();
		byte pageId = mIdState.getId();
		boolean needsDraw=false;
		if (_appViewInteractor.getAppType() == 1) {
			if (noti.isInterest()) {
				mMetadataRequest.setRequestHash("c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881");
				// Either page id counts as affected.
				if (pageId == 12 ||
					pageId == 11) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					// The merge flag is set if the tabs are missing either of the two ids.
					if (! _tabCanvas.isInMyBookFromTags((byte) 12) ||
						! _tabCanvas.isInMyBookFromTags((byte) 11)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isFavorite()) {
				mMetadataRequest.setRequestHash("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab");
				if (pageId == 13) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (! _tabCanvas.isInMyBookFromTags((byte) 13)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isBookmark()) {
				mMetadataRequest.setRequestHash("89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f");
				if (pageId == 11) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (! _tabCanvas.isInMyBookFromTags((byte) 11)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isHistoryMagazine()) {
				mMetadataRequest.setRequestHash("49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562");
				if (pageId == 10) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 10)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isDownload()) {
				mMetadataRequest.setRequestHash("9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25");
				if (pageId == 14) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 14)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
		} else if (index == 14) {
			// For app types other than 1, only scene indexes 14 and 9 react. Any other index
			// handles the notification only in super.
			if (noti.isInterest()) {
				mMetadataRequest.setRequestHash("d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01");
				if (pageId == 0) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 0)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isFavorite()) {
				mMetadataRequest.setRequestHash("57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c");
				// Favorite changes here mark two request keys.
				mMetadataRequest.setRequestHash("f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4");
				if (pageId == 3 ||
					pageId == 5) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 3) ||
						!_tabCanvas.isInMyBookFromTags((byte) 5)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
		} else if (index == 9) {
			// Scene index 9 reacts to history, visiting and download notifications.
			if (noti.isHistoryBook()) {
				mMetadataRequest.setRequestHash("f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d");
				if (pageId == 0) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 0)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isVisiting()) {
				mMetadataRequest.setRequestHash("3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639");
				if (pageId == 3) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 3)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
			if (noti.isDownload()) {
				mMetadataRequest.setRequestHash("9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25");
				if (pageId == 4) {
					mNeedsContentsChangeWithMetadata=true;
				} else if (_tabCanvas != null) {
					if (!_tabCanvas.isInMyBookFromTags((byte) 4)) {
						mNeedsContentsChangeWithMetadata=true;
					}
				} else {
					_appViewInteractor.refreshSceneCanvas();
					return;
				}
				needsDraw=true;
			}
		}
		// Example: app type 1 with a favorite-only notification while on page 13 sets one key, the
		// merge flag and needsDraw. A metadata request and a redraw follow.
		if (needsDraw) {
			mMetadataRequest.setNeedsRequest();
			_appViewController.setNeedsDraw();
		}
	}

	/**
	 * メタデータリクエストの設定を行う
	 */	
	public void setHolderDataWhenBeforeRequest(CyMetadataHolder requestHolder){
		// The target list is set on mMetadataRequest from the interactor; the passed holder is not
		// touched here.
		mMetadataRequest.setRequestTargetList(_appViewInteractor.getExHashList());
	}

	/**
	 * フェードアニメーション
	 */
	public void fadeAnimation(float progress){
		super.fadeAnimation(progress);
		// The placeholder exists only on blank scenes and fades together with the base canvas.
		if(mBlankSceneScreen != null) {
			mBlankSceneScreen.fadeAnimation(progress);
		}
	}

	/**
	 * チュートリアルをスキップできるか確認
	 * @return スキップ可能ならtrue
	 */
	public boolean canSkipTutorial(){
		if(_columnNode != null) {
			// Without a column node, as on a blank scene, skipping is not allowed.
			return ((CyListColumnNode)_columnNode).canDrawTutorial();		
		}
		return false;
	}

	/**
	 * 解放処理
	 */
	public void onFinal(){
		
		if(mBlankSceneScreen != null) {
			// Nulling the placeholder after release stops fadeAnimation and the tutorial checks
			// from reaching it; super.onFinal then runs.
			mBlankSceneScreen.release();
			mBlankSceneScreen = null;
		}
		super.onFinal();
	}
	
}
