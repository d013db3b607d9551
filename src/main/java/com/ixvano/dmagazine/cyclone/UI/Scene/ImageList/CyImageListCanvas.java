/*
 * Scene canvas for the recommended image list. Until personalization is finished it shows an
 * introduction child; after that it shows a column node built from the first content list and the
 * first tag of the current metadata holder. Each frame, onUpdateFrame either takes the next screen
 * holder from the metadata request or, when a refresh is pending, reapplies the current holder,
 * then creates or updates the column node and restarts the more-list request. updateFrame runs a
 * progress dialog that closes when the column node's cover images are complete, or after ten
 * seconds. Events cancel or start more-list requests, handle personalization finish and reset, and
 * send the screen log once.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolderPartsForRecommend;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.dialog.CyUpdatingDialog;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyRecommendIntroduction;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneTimelineMoreListRequest;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

public class CyImageListCanvas extends CySceneCanvas {

	/**
	 * Non-null only while the introduction is shown; onDraw, fadeAnimation, the personalize events
	 * and onFinal all branch on this null.
	 */
	private CyRecommendIntroduction 				mIntroduction;// 初回のイントロ
	/**
	 * Drawn only when there is no introduction; sized in onRefreshScreen and coloured in
	 * fadeAnimation.
	 */
	private CyPrimitive 							mBackPrimitive; // イントロの背景
	private CySceneTimelineMoreListRequest			mMoreListRequest;
	/** 再描画が必要か */
	private boolean mNeedsRefresh;
	/** おすすめ生成中のダイアログを出しているか */
	private boolean mIsOpenFirstDialog;
	/** 10秒で終了するためのダイアログ表示開始時刻 */
	private long mDialogStartTime;
	/** 画面ログを送信する必要があるか */
	private boolean mNeedsColumnSendScroll;
	
	private CyMetadataHolderPartsForRecommend    	mPartsForFirstRecommend;// おすすめシーンの１回目のための構造体
	private CyTag 									mTag;
	/**
	 * Filled by setStatus and shared with the column node and the more-list request; never null
	 * right after setStatus.
	 */
	private ArrayList<CyContent>  					mSortContents;
	
	
	public CyImageListCanvas(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor viewInteractor, CyMetadataHolder metadataHolder, CyDialog dialogNode,CySceneHeaderView header) {
		super(context, viewController, viewInteractor , metadataHolder, null, dialogNode,header,null);
		
		// Stays null on the introduction path; savePosition, canSkipTutorial and the frame checks
		// rely on that null.
		_columnNode = null;
		
		// 背景色
		mBackPrimitive = new CyPrimitive();
		mNeedsRefresh = false;
		mIsOpenFirstDialog = false;
		mDialogStartTime = 0;
		mNeedsColumnSendScroll = true;
		
		mPartsForFirstRecommend = metadataHolder.getPartsForRecommend();

		mTag = null;
		mSortContents = null;
		
		mMoreListRequest = new CySceneTimelineMoreListRequest(_appViewInteractor, this);
		
		if(_appViewInteractor.getPartsForApp().isFinishPersonalizeSetting() == false){// おすすめシーンの初回ダウンロード
			// ーーーー　おすすめシーンの初回DL ーーーーーーーーーーー
			// プロファイルが未設定の場合はここに飛ぶ
			
			mSortContents = null;
			mIntroduction = new CyRecommendIntroduction(mContext, viewController, viewInteractor, this, mPartsForFirstRecommend);
			this.addChild(mIntroduction);
			
		}else{
			// コラムノード
			mIntroduction = null;
			setStatus(metadataHolder);

			// When the holder still needs the recommend scene, the first draw is only marked;
			// otherwise data is requested by tab id.
			if(metadataHolder.getPartsForRecommend().needsRequestRecommendScene())
				_appViewInteractor.getPartsForApp().setIsFirstRecommendSceneDraw();
			else
				mMetadataRequest.requestWithTabId();// プロファイル設定の終了に伴い、データ取得
			// setStatus must run first so mTag and mSortContents are already filled when the
			// column node receives them.
			_columnNode = new CyImageListColumnNode(mContext, _appViewController, _appViewInteractor , this, metadataHolder, mTag, mSortContents);
			this.addChild((CyNode) _columnNode);
		}
		
		// Shows the progress dialog only if app state asks for it and none is already open.
		this.openDialogAfterPersonalizeSetting();
		
		// 描画可能領域を調べる
		this.onRefreshScreen();
	}
	
	/** 先頭のコンテンツ一覧とタグを設定する */
	private void setStatus(CyMetadataHolder metadata){
		
		ArrayList<ArrayList<CyContent>> mContentArray =  metadata.getContentsList();
		
		// An empty or null outer list leaves mSortContents unchanged, so callers reset it to null
		// first.
		if(mContentArray != null && mContentArray.size() > 0)
			mSortContents = mContentArray.get(0);
		
		// An empty list replaces null, so the column node never gets a null content list.
		if(mSortContents == null)
			mSortContents = new ArrayList<CyContent>();
		
		// デフォルトは「新おすすめ」
		
		List<CyTag> tags = metadata.getTagList();
		
		if(tags != null && tags.size() > 0)
			mTag = tags.get(0);
		
		// Callers set mTag to null before calling, so this fixed default applies whenever the tag
		// list is null or empty.
		if(mTag == null){
			
			mTag = new CyTag(new CyImmutableTagEntity(    "c4cb3ce920c864c8010f389ea361484ff7d6846d0ae06eca1f49aa7fc44be682",
					  																	 "新おすすめ",
					  																	 "10R9",
					  																	 null,
					  																	 null));
		}	
	}
	
	@Override
	public void checkWhenUpdateEnd() {
		// Runs the per-class metadata request before the base end-of-update check, then
		// subRequest.
		requestMetadataEachClassIfNeeds();
		super.checkWhenUpdateEnd();
		subRequest(this);
	}

	@Override
	public void updateFrame() {
		super.updateFrame();
		
		// While the dialog is open, the more-list request is not advanced.
		if(mIsOpenFirstDialog){
			// 毎フレーム書かせる
			_appViewController.setNeedsUpdateFrame();
			// Success needs a column node, a holder still flagged as needing the recommend scene,
			// and complete cover images.
			if(_columnNode != null && _metadataHolder.getPartsForRecommend().needsRequestRecommendScene() && ((CyImageListColumnNode)_columnNode).isCompleteCoverImage()){// おすすめシーンの画像ゲットチェック
				// 成功
				
				CyUpdatingDialog.close();
				mIsOpenFirstDialog = false;
				
				// ログ送信
				event(CyUIConfig.CyEventTouchesCancelled,null);
				_appViewInteractor.getPartsForApp().finishRecommendFirstDialog();
				
				_appViewController.openDialog(mContext.getActivity(),"おすすめのご用意ができました。","雑誌を読んだりお気に入り登録することでさらにあなたに合った表示になっていきます。", "閉じる", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Draw is requested under the GL lock and only if the canvas is not
						// released by the time the button is pressed.
						synchronized (CyUIConfig.CY_SYNCHRO_GL) {
							if(isRelease() == false)
								_appViewController.setNeedsDraw();
						}
					}
				});
			
			}
			// Returns when success just closed the dialog or when less than 10 s has passed; e.g.
			// 9.5e9 ns elapsed is below 1e10 and returns, while 1e10 ns falls through to the
			// timeout.
			if(!mIsOpenFirstDialog ||  (System.nanoTime() - mDialogStartTime) < TimeUnit.SECONDS.toNanos(1) * 10)
		     		return; //時間が経っていなければ終わり
			
			// タイムアウトの時
			
			CyUpdatingDialog.close();
			mIsOpenFirstDialog = false;
			
			_appViewController.setNeedsDraw();
			_appViewInteractor.getPartsForApp().finishRecommendFirstDialog();// ログは送信しない
		}else{
			mMoreListRequest.onUpdateFrame();
		}		
	}

	@Override
	public void onUpdateFrame() {
	
		super.onUpdateFrame();
		
		startActiveTutorialIfNeeds();
		
		// Metadata is not swapped while the scene is not running.
		if(_appViewController.isSceneRunning() == false)
			return;
		
		// ーーーーーー　メタデータの更新　ーーーーーー
		
		boolean hasMetadata = false;
		boolean shouldChangeMetadata = false;
		CyMetadataHolder newMetadataHolder = null;
		
		if(_appViewController.isOpening() == false){
			// A new holder is taken only outside the opening, when the request has an adapted
			// holder, and when an existing column node agrees to change content.
			shouldChangeMetadata = mMetadataRequest.isAdaptationScreenHolder();
			
			if(shouldChangeMetadata){
				if(_columnNode != null)
					shouldChangeMetadata = _columnNode.shouldChangeContent();
				
				if(shouldChangeMetadata){
					newMetadataHolder = mMetadataRequest.getNextScreenHolder();
					hasMetadata = true;
				}
			}	
		}
		
		// 新しいメタデータがない時に再描画
		
		if(newMetadataHolder == null && mNeedsRefresh){
			newMetadataHolder = _metadataHolder;
			hasMetadata = false;
		}
		
		if(newMetadataHolder != null){
			
			// ーー　更新終了　ーー
			mNeedsRefresh = false;
			
			// ーーーーーー　データセット　ーーーーーーーー
			
			_metadataHolder = newMetadataHolder;
			
			if(hasMetadata)
				mMetadataRequest.finishRequest();// requestMetadata終了メソッドを呼ぶ
			
			_appViewController.setNeedsDraw();
			
			mSortContents = null;// 次のホルダーに切り替える
			
			if(newMetadataHolder.getPartsForRecommend().needsRequestRecommendScene())
				_appViewInteractor.getPartsForApp().setIsFirstRecommendSceneDraw();
			
			// While personalization is unfinished, the scene is rebuilt if no introduction exists;
			// otherwise the introduction stays.
			if(_appViewInteractor.getPartsForApp().isFinishPersonalizeSetting() == false){
			
				// 以降の処理はない
				if(mIntroduction == null){
					_appViewInteractor.refreshSceneCanvas();// シーンを作り直す
				}

			}else{
			
				// ーーーーーーー　コラムの生成or更新　ーーーーーー
				
				if(mIntroduction != null){
					// リセット
					mIntroduction.release();
					// The introduction is released and detached before the column node takes its
					// place.
					this.removeChild(mIntroduction);
					mIntroduction = null;
				}
				
				// Cleared so setStatus reads the new holder instead of keeping the previous tag or
				// contents.
				mTag = null;
				mSortContents = null;
				
				setStatus(newMetadataHolder);
				
				
				// The first holder after the introduction creates the column node; later holders
				// only update its tag and contents.
				if(_columnNode == null){// コラムノードの生成
					
					_columnNode = new CyImageListColumnNode(mContext, _appViewController, _appViewInteractor, this, newMetadataHolder, mTag, mSortContents);
					this.addChild((CyNode) _columnNode);
					
				}else if(_columnNode instanceof CyImageListColumnNode){
					
					CyImageListColumnNode columnNode = ((CyImageListColumnNode)_columnNode);
					columnNode.setTag(mTag);
					columnNode.setContents(mSortContents);
				}
				
				// The screen is logged once; whichever of this or CyEventOpeningEnd comes first
				// clears mNeedsColumnSendScroll.
				if(_appViewController.isOpening() == false && _columnNode != null && mNeedsColumnSendScroll){
					// コラムノードが生成できたらログ送信
					_appViewInteractor.sendScreen(AnalyticsScreenName.NEW_PICKUP_MAGAZINES_LIST);
					mNeedsColumnSendScroll = false;
				}
			}
			
			// On the unfinished-personalization branch mSortContents is still null here.
			mMoreListRequest.restartRequestIfNeeds(mSortContents);
			
			if(hasMetadata)
				finishCreateFromMetadata();
		}
	}

	@Override
	public boolean isSkipCapture() {
		return true;// CyImageListではBitmapキャッシュを利用した遷移やフェードのアニメーションを利用しない
	}	
	
	@Override
	public void onDraw(CyGraphicSystem g) {

		// コンテンツの描画
		super.onDraw(g);

		if (mIntroduction == null) {
			
			g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			g.draw(mBackPrimitive);
		}
	}

	@Override
	public void onRefreshScreen() {
		
		super.onRefreshScreen();
		
		CyDeviceInfo consts = mContext.mDeviceInfo;
		CyLayoutStatus constsStatus = mContext.mLayoutStatus;
		
		// The background height leaves out the footer.
		mBackPrimitive.setSize(consts._safeWidth, consts._safeHeight - constsStatus.getFooterHeight());
		mBackPrimitive.resetVertex();
	}

	@Override
	public boolean onEvent(int type, Object value) {
		
		 // Every event type, handled or not, is still passed to super.onEvent afterwards.
		 switch (type) {
		 
		 case CyUIConfig.CyEventCancelMoreListRequest:
			 mMoreListRequest.cancel();
			 break;
			 
		 case CyUIConfig.CyEventMoreListBeforeChange:
			 mMoreListRequest.cancel();
			 break;
			 
		 case CyUIConfig.CyEventOpeningEnd:
			 
			 if(_appViewController.isActiveSceneCanvas(this)){
				 
				 _appViewInteractor.setStatusID(null);
				 
				 if(_columnNode != null && mNeedsColumnSendScroll){
					// コラムノードが生成できたらログ送信
					_appViewInteractor.sendScreen(AnalyticsScreenName.NEW_PICKUP_MAGAZINES_LIST);
					mNeedsColumnSendScroll = false;
				 }
			 }
			 break;
			 
		 case CyUIConfig.CyEventFinishPersonalizeSetting:
			 
			 mMetadataRequest.requestWithTabId();
			 if(mIntroduction != null)
			 	mNeedsRefresh = true;// おすすめ更新
			 this.openDialogAfterPersonalizeSetting();
			 _appViewController.setNeedsDraw();
			 break;
			 
		 case CyUIConfig.CyEventFinishPersonalizeReset:
			 // 再リクエスト処理
			 if(mIntroduction == null){
				 mMetadataRequest.requestWithTabId();
				 _appViewController.setNeedsDraw();
			 }else{
				 // A reset while the introduction is shown is handled exactly like a finished
				 // setting.
				 onEvent(CyUIConfig.CyEventFinishPersonalizeSetting, null);
			 }
			 break;
			 
		 case CyUIConfig.CyEventRequestRecommendTimeLine:
			 // 続きのコンテンツを取得する
			 mMoreListRequest.startRequest((CyContent)value, mTag);
			 break;
		 }
			
		return super.onEvent(type, value);
	} 
	
	private void openDialogAfterPersonalizeSetting(){
		// The open flag stops a second show; the start time feeds the ten-second timeout in
		// updateFrame.
		if(mIsOpenFirstDialog == false && _appViewInteractor.getPartsForApp().needsDialogAfterPersonalizeSetting()){
			// 初回DLのダイアログ＆表示
			mIsOpenFirstDialog = true;
			mDialogStartTime = System.nanoTime();
			
			CyUpdatingDialog.show(_appViewController.getActivity(),"おすすめをご用意しています。");
		}
	}
	
	private void startActiveTutorialIfNeeds() {
	}
	
	/** 表示位置を保存する */
	@Override
	public void savePosition(){
		if(_appViewInteractor != null){
			// Without a column node, position 0 with offset 0.0f is saved for this scene index.
			if(_columnNode == null)
				_appViewInteractor._sceneIndexState.savePosition(_sceneIndex.getSceneIndexAsInt(), 0, 0.0f);
			else
				_columnNode.savePosition();
		}
	}
	
	@Override
	public void fadeAnimation(float ratio) {
		
		if(_columnNode != null)
			_columnNode.fadeAnimation(ratio);
		
		if(mIntroduction != null){
			mIntroduction.fadeAnimation(ratio);
		}
		
		// Each channel scales with ratio; e.g. 0.5 gives 23, 27, 30, 127, and 1.0 gives alpha 255,
		// stored as byte bits 0xFF.
		mBackPrimitive.setColor((byte)(47.0f * ratio), (byte)(55.0f * ratio), (byte)(60.0f * ratio), (byte)(255.0f * ratio));
	}	
	
	@Override
	public boolean canSkipTutorial() {
		
		// No tutorial skip is possible without a column node.
		if(_columnNode != null)
			return _columnNode.canDrawTutorial();
		else
			return false;
	}
	
	/**
	 * コンポーネントクラスが終わる時にコールされる
	 */
	@Override
	public void onFinal(){
		
		if(mIntroduction != null){
			mIntroduction.release();
			mIntroduction = null;
		}
		
		// Closing here keeps the progress dialog from staying on screen after the canvas ends.
		if(mIsOpenFirstDialog){
			// ログ送信をしていない
			CyUpdatingDialog.close();
			mIsOpenFirstDialog = false;
		}
		
		// The more-list request is finalized and dropped before the base class finishes.
		mMoreListRequest.onFinal();
		mMoreListRequest = null;
		
		super.onFinal();
	}
	
	@Override
	public void requestMetadataEachClassIfNeeds(){
		if(canRequestMetadataEachClassWithReset()){
			// The common request below runs only when requestCustomMetadata returns false.
			if(requestCustomMetadata() == false){
					
					//ーーーーーーー　以降、シーン共通処理　ーーーーーー
					if(_metadataHolder != null)
						_metadataHolder.metaRequestCancel();// 同じホルダーに同じデータを入れない
					
					CyMetadataHolder newMetaHolder = mMetadataRequest.createRequestHolderWithSet();
					// Must come before requestMetadata, since it can change the request targets
					// and pass the holder to the column node.
					setHolderDataWhenBeforeRequest(newMetaHolder);
					
					_appViewInteractor.requestMetadata(newMetaHolder, new CyMetadataDelegate.CyLoadMetadataCallback() {
						
						@Override
						public void onFinished(CyMetadataHolder newMetaHolder) {
								
								// Results that arrive after release or cancellation are dropped
								// without touching the holder.
								if(isRelease())
									return;
								// Holderがキャンセルされた
								if(newMetaHolder.isHolderCancel())
									return;
								
								newMetaHolder.finishForContentsChange();
								
								_appViewController.setNeedsDraw();
						}// onfin
					});
			}
		}
	}
		
	@Override
	public void setHolderDataWhenBeforeRequest(CyMetadataHolder newMetadataHolder){
		
		// On the magazine home, the request targets are always replaced with every custom home tab
		// id.
		if(_sceneIndex.isMagazineHome()){
			
			// カスタムのリクエスト先を必ず変更する
			mMetadataRequest.setRequestTargetList(CyCustomHomeHashedTagIdSpecification.getAllTabIdStrings());
			
		}
		
		// Only when a column node exists and the holder's content load type is 4 does the column
		// node get the holder through setBeforeContentsForHolder.
		if(_columnNode != null && newMetadataHolder.getContentLoadType() == 4)
			_columnNode.setBeforeContentsForHolder(newMetadataHolder);
	}
}
