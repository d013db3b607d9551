/*
 * Holds the display state of one content item's thumbnail in a scene: its cover texture, a stack
 * of status labels, a bottom state icon, an in-line format icon, the text lines, an optional
 * ranking badge and a top-right function button. The constructor picks the texture and the default
 * flags from the scene status. createThmIcon and the right-up builders then turn content metadata
 * into sprites and report whether anything changed, so the caller can lay them out again. Text is
 * built in two phases: a requestText variant creates the line objects and sets _textLoad to 1, and
 * setText later turns the loaded results into sprites. The size, position and draw methods place
 * and render the sprites, and clearText, onFinalKeepTexture and onFinal release them.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyRanking;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThmBottomStateIcon;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThmCustomDateObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThmStateSprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLineBlack;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextList;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListDefault;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.ixrivo.app.core.content.content.ContentStatus;

public class CyThumbnailObject {

	//-- アイコン、状態表示
	private static final byte THM_STATUS_NULL = 0;
	/**
	 * Status codes for setStateSprite. 0 (NULL) and 100 (THM_TEXT) are skipped there, and 8 and 9
	 * are also the values accepted from getReadingByte for Ex content.
	 */
	private static final byte THM_STATUS_PASSED = 1;
	private static final byte THM_STATUS_END = 2;
	private static final byte THM_STATUS_NEW_AND_OLD = 10;
	private static final byte THM_STATUS_TATEYOMI = 11;
	/**
	 * Used only for the bottom icon. The state-text switch has no case for it, so setStateSprite
	 * would add nothing for this code.
	 */
	private static final byte THM_STATUS_ONLY_PAY1 = 12;

	private static final byte THM_STATUS_FREE = 3;
	private static final byte THM_STATUS_SALE = 4;
	private static final byte THM_STATUS_POINT = 5;
	private static final byte THM_STATUS_TRIAL_INC = 6;
	private static final byte THM_STATUS_TRIAL_FULL = 7;

	private static final byte THM_STATUS_READ_STATUS = 8;
	private static final byte THM_STATUS_READ = 9;

	private static final byte THM_STATUS_THM_TEXT = 100;



	/**
	 * Uses the default text list.
	 */
	public CyThumbnailObject(CyContent contentInfo,CyThumbnailLineStatus thmStatus){
		initStatus(contentInfo, thmStatus, null);
	}

	public CyThumbnailObject(CyContent contentInfo,CyThumbnailLineStatus thmStatus,CyThumbnailTextList textList){
		initStatus(contentInfo, thmStatus, textList);
	}

	/**
	 * Shared setup for both constructors. Texture loading is started here, so a thumbnail begins
	 * fetching its cover as soon as it is built.
	 */
	private void initStatus(CyContent contentInfo,CyThumbnailLineStatus thmStatus,CyThumbnailTextList textList){
		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();
		//-- 依頼情報
		mAppType = sceneStatus.getAppType();
		mSceneIndexValue = sceneStatus.getSceneIndexValue();
		_thumbnailLoad = 1;
		_needsCancelRequest = false;

		// Book type 5 reuses the scene's shared creator texture instead of starting an async load.
		// onFinal releases the texture only when its type is 1.
		if(contentInfo.getBookType() == 5){
			_thumbnailTexture = sceneStatus.getCreatorTexture();
		}
		else{
			if(_thumbnailTexture == null){
				final CyTextureLoaderForApplication textureLoader = sceneStatus.getTextureLoader();
				_thumbnailTexture = textureLoader.loadTextureAsyncFromContent(contentInfo);
			}
		}

		//-- 表示用関連
		_thmCancelCheck = new CyCancelCheck();
		_needsContentStatusRequest = true;

		_stateSpriteList = new ArrayList<CyThmStateSprite>();
		mBottomStateIcon = null;
		mTextLineIcon = null;
		_color = 10200;
		_ranking = null;

		//-- text
		_textLoad = 0;
		mIsRequestThumbnailSizeText = false;

		if(textList == null){
			mTextObjectList = new CyThumbnailTextListDefault();
		}
		else{
			mTextObjectList = textList;
		}

		_needsRequestTextForPinch = false;
		_needsTextPosition = true;
		_isSettedText = false;
		_creatorsTagList = null;

		mIsChangedInNowFunction = false;
		_iconSprite = null;
		mCustomDateObject = new CyThmCustomDateObject();

		//-- リストボタン
		_rightUpSelect = 64;
		_rightUpType = 0;
		_rightUpSprite = null;
		mIsSubFunctionRequest = false;
		mFunctionCover = null;

		mIsLayout2024 = sceneStatus.isLayout2024();

		final boolean needLine = sceneStatus.needsSplitLine(thmStatus);
		// A default icon sprite is wanted unless the scene splits lines, and article lines always
		// want one.
		mNeedsDefaultIconSprite = !needLine || thmStatus._isArticle;

		// Source blending for text is turned off for other-view parts and the 2024 layout.
		// drawText then keeps whatever blend mode is already set.
		mShouldDrawTextSrc = !sceneStatus.isOtherViewParts() && !mIsLayout2024;
		mIsRequestTextWithInLineIcon = true;
		mIsCreateTextWithInLineIcon = true;
	}


	/**
	 * Rebuilds the in-line format icon, then, when needReloadText is true, the bottom icon and the
	 * status-label stack. It returns true if any sprite was created, replaced or removed, so the
	 * caller can redo sizing and positions. When needReloadText is false, only the format icon is
	 * refreshed.
	 */
	public boolean createThmIcon(CyThumbnailLineStatus thmStatus,CyContent contentInfo,boolean isChangePosition,boolean needReloadText) {

		mIsChangedInNowFunction = false;
		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();
		final ContentStatus contentStatus = contentInfo.getContentStatus();
		final boolean layout2024 = sceneStatus.isLayout2024();

		// Only comic and novel content types get a format icon (types 1 and 2). Any other type, or
		// a missing status, clears it.
		if (!thmStatus._isRanking && !layout2024) {
			int textIconType = 0; // noicon
			if (contentStatus != null) {
				final ContentStatus.ContentType contentType = contentStatus.getContentType();
				if (contentType != null) {
					if (contentType == ContentStatus.ContentType.COMIC) { // コミック
						textIconType = 1;
					} else if (contentType == ContentStatus.ContentType.NOVEL) { // ノベル
						textIconType = 2;
					}
				}
			}

			if (textIconType == 0) {
				// 配置済み
				if (mTextLineIcon != null) {
					mIsChangedInNowFunction = true;
				}
				mTextLineIcon = null;
			} else {
				if (mTextLineIcon == null) {
					mTextLineIcon = new CyThumbnailIconInTextLineBlack((byte) textIconType, sceneStatus);
				} else {
					mTextLineIcon.setType((byte) textIconType, sceneStatus, isChangePosition);
				}
				mIsChangedInNowFunction = true;
			}
		} else {
			// ランキングと2024レイアウトではアイコンを付けない
			mTextLineIcon = null;
		}

		if(needReloadText == false){
			return mIsChangedInNowFunction;
		}

		createThmBottomStateIcon(thmStatus,contentInfo, isChangePosition);
		// サムネの下にアイコン詰め込んでいく。
		int stateListItemCount = 5; // 最大５つの状態まで。

		// Ex content shows at most 2 labels, everyone else at most 5. setStateSprite stops adding
		// once statusIndex reaches this cap.
		if (contentInfo.isEx()) {
			stateListItemCount = 2;
		}

		final byte bookType = contentInfo.getBookType();
		int statusIndex = 0;

		// Branches are exclusive and tried in order: skipped series or the 2024 layout get no
		// labels, a new book gets a single NEW_AND_OLD label, and other-view parts get only
		// trial-full or free.
		if (contentInfo.needsSkipRequestContentStatusFromIsSeries() || layout2024) {
			// 何もなし
		} else if (contentInfo.isNewBook()) {
			statusIndex = setStateSprite(sceneStatus, isChangePosition, THM_STATUS_NEW_AND_OLD,
					statusIndex, stateListItemCount);
		} else if (sceneStatus.isOtherViewParts()) {
			// 他のビューでは試し読みフルと無料だけを表示
			if (contentStatus != null) {
				final ContentStatus.NotPay notPay = contentStatus.getNotPay();
				if (notPay != null) {
					if (notPay == ContentStatus.NotPay.TRIAL_READING_FULL) { // 試し読みフル可
						statusIndex = setStateSprite(sceneStatus, isChangePosition,
								THM_STATUS_TRIAL_FULL, statusIndex, stateListItemCount);
					} else if (notPay == ContentStatus.NotPay.FREE) { // 無料
						statusIndex = setStateSprite(sceneStatus, isChangePosition, THM_STATUS_FREE,
								statusIndex, stateListItemCount);
					}
				}
			}
		} else {

			if (!layout2024) {
				final byte deliveryByte = contentInfo.getDeliveryByte();

				// Bit 1 of the delivery byte adds PASSED for every book type. Bit 2 adds END only
				// for book types 2 and 4.
				if ((deliveryByte & 1) != 0) { // 新着
					statusIndex = setStateSprite(sceneStatus, isChangePosition, THM_STATUS_PASSED,
							statusIndex, stateListItemCount);
				}
				if (bookType == 2
						|| bookType == 4) {
					if ((deliveryByte & 2) != 0) { // 終了間近
						statusIndex = setStateSprite(sceneStatus, isChangePosition,
								THM_STATUS_END, statusIndex, stateListItemCount);
					}
				}
			}
			if (contentInfo.isEx()) {
				if (!layout2024) {
					final byte readingByte = contentInfo.getReadingByte();
					// The reading byte is passed through unchanged, so 0 adds nothing, 8 and 9 add
					// the read-state labels, and a value without a texture case adds nothing.
					statusIndex = setStateSprite(sceneStatus, isChangePosition, readingByte,
							statusIndex, stateListItemCount);
				}
			} else {//-- 他の二つはかぶることがある
				// Example for non-Ex content that is free, has POINT_INCREASE and has no trial:
				// FREE then POINT, two labels. DISCOUNT is ignored because FREE was shown, and
				// with a free content the trial checks cannot match.
				if (contentStatus != null && !layout2024) {
					final ContentStatus.NotPay notPay = contentStatus.getNotPay();
					final EnumSet<ContentStatus.Pay> pay = contentStatus.getPay();
					boolean isFreeContent = false;
					if (notPay != null) {
						if (notPay == ContentStatus.NotPay.FREE) { // 無料
							statusIndex = setStateSprite(sceneStatus, isChangePosition, THM_STATUS_FREE,
									statusIndex, stateListItemCount);
							isFreeContent = true;
						}
					}
					if (pay != null) {
						if (!isFreeContent) { // 無料のときは割引を出さない
							if (pay.contains(ContentStatus.Pay.DISCOUNT)) { // タイムセール
								statusIndex = setStateSprite(sceneStatus, isChangePosition,
										THM_STATUS_SALE, statusIndex, stateListItemCount);
							}
						}
						if (pay.contains(ContentStatus.Pay.POINT_INCREASE)) { // ポイント増量
							statusIndex = setStateSprite(sceneStatus, isChangePosition,
									THM_STATUS_POINT, statusIndex, stateListItemCount);
						}
					}
					if (notPay != null) {
						if (notPay == ContentStatus.NotPay.TRIAL_READING_FULL) { // 試し読みフル可
							statusIndex = setStateSprite(sceneStatus, isChangePosition,
									THM_STATUS_TRIAL_FULL, statusIndex, stateListItemCount);
						} else if (notPay == ContentStatus.NotPay.TRIAL_READING_INCREASE) { // 試し読み増量
							statusIndex = setStateSprite(sceneStatus, isChangePosition,
									THM_STATUS_TRIAL_INC, statusIndex, stateListItemCount);
						}
					}
				}
			}
		}

		// Labels left from an earlier, longer stack are dropped from the end, so the list length
		// always equals the number of labels set on this call.
		if (_stateSpriteList.size() > statusIndex) {
			while (_stateSpriteList.size() > statusIndex) {// 配列から削除。
				_stateSpriteList.remove(_stateSpriteList.get(_stateSpriteList.size() - 1));
				mIsChangedInNowFunction = true;
			}
		}

		return mIsChangedInNowFunction;
	}


	/**
	 * Writes label type into slot statusIndex of _stateSpriteList and returns the next slot index.
	 * It reuses the existing sprite and rebuilds only when isChangePosition is true or the slot
	 * held a different type. The index is not advanced when the slot cap is reached, when the type
	 * is 0 or 100, or when no texture exists for the type.
	 */
	private int setStateSprite(CySceneStatus sceneStatus,boolean isChangePosition,byte type,int statusIndex,int stateListItemCount)
	{
		if (statusIndex >= stateListItemCount || type == THM_STATUS_NULL || type == THM_STATUS_THM_TEXT ) {	//---取得出来なかったときにnoiconの場合がある
			return statusIndex;
		}

		final int len = _stateSpriteList.size();
		CyTexture texture = null;
		CyThmStateSprite oldStateSprite;

		// A slot past the list end has no sprite yet. It is appended below, so slots fill in order
		// without gaps.
		if (statusIndex >= len) {
			oldStateSprite = null;
		} else {
			oldStateSprite = _stateSpriteList.get(statusIndex);
			if (isChangePosition) {// サイズの見直しにより配置しなおし
			} else {	//同じstatindexのアイコンが入っていなければ変更
				// When no repositioning was asked for, a type change alone forces a rebuild. The
				// same type keeps the current sprite and only advances the index.
				if(oldStateSprite._type != type){
					isChangePosition = true;
				}
				else{
					isChangePosition = false;
				}
			}
		}

		if(oldStateSprite == null || isChangePosition != false){
			switch (type) {
			case THM_STATUS_PASSED: {//新着
				texture = sceneStatus.getStateTextTexture("新着");
				break;
			}
			case THM_STATUS_END: {
				texture = sceneStatus.getStateTextTexture("終了間近");
				break;
			}
			case THM_STATUS_FREE: {
				texture = sceneStatus.getStateTextTexture("無料");
				break;
			}
			case THM_STATUS_SALE: {
				texture = sceneStatus.getStateTextTexture("割引");
				break;
			}
			case THM_STATUS_POINT: {
				texture = sceneStatus.getStateTextTexture("ポイント増量");
				break;
			}
			case THM_STATUS_TRIAL_INC: {
				texture = sceneStatus.getStateTextTexture("試読増量");
				break;
			}
			case THM_STATUS_TRIAL_FULL: {
				texture = sceneStatus.getStateTextTexture("試読フル");
				break;
			}
			case THM_STATUS_READ_STATUS: {
				texture = sceneStatus.getStateTextTexture("未読");
				break;
			}
			case THM_STATUS_READ: {
				texture = sceneStatus.getStateTextTexture("既読");
				break;
			}
			case THM_STATUS_NEW_AND_OLD: {
				texture = sceneStatus.getStateTextTexture("新刊あり");
				break;
			}
			case THM_STATUS_TATEYOMI: {

				texture = sceneStatus.getStateTextTexture("タテヨミ");
				break;
			}
			}

			// An unknown type leaves the slot untouched and the index unadvanced, so the next
			// label takes this slot.
			if (texture == null) {
				return statusIndex;
			}

			if (oldStateSprite == null) {
				oldStateSprite = new CyThmStateSprite();
				_stateSpriteList.add(oldStateSprite);
			}
			oldStateSprite.changeSprite(sceneStatus, type,texture);
			mIsChangedInNowFunction = true;
		}
		++statusIndex;
		return statusIndex;
	}

	/**
	 * Chooses the bottom icon type: paid-only content first, otherwise the reading byte of Ex
	 * content when it is 8 or 9. Anything else removes the icon. An existing icon is rebuilt when
	 * the type changes or a reposition is requested.
	 */
	private void createThmBottomStateIcon(CyThumbnailLineStatus thmStatus,CyContent contentInfo,boolean isChangePosition)
	{
		byte stateType = THM_STATUS_NULL;

		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();

		if (sceneStatus.shouldCreatePaidOnlyIcon(contentInfo)) {
			stateType = THM_STATUS_ONLY_PAY1;
		} else if (contentInfo.isEx()) {
			stateType = contentInfo.getReadingByte();
			if(stateType != THM_STATUS_READ_STATUS && stateType != THM_STATUS_READ){
				stateType = THM_STATUS_NULL;
			}
		}



		boolean flag = isChangePosition;
		if(stateType == THM_STATUS_NULL){
			if(mBottomStateIcon != null){
				 mBottomStateIcon = null;
				 mIsChangedInNowFunction = true;
			}
		}
		else{
			if (mBottomStateIcon != null && mBottomStateIcon.getStateIconType() != stateType) {//タイプが変わっていたら作り直し
				flag = true;
			}
			if (mBottomStateIcon == null || flag) {
				mIsChangedInNowFunction = true;
				if(mBottomStateIcon == null){
					mBottomStateIcon = new CyThmBottomStateIcon(stateType,sceneStatus);
				}
				mBottomStateIcon.changeSprite(stateType,sceneStatus);
			}
		}
	}


	public void drawBookFormatIcon(CyGraphicSystem graphicSystem)
	{
		// The flag is copied from the request flag only in setText, so the format icon appears
		// only once text built with it in mind has been applied.
		if(mIsCreateTextWithInLineIcon){
			if(mTextLineIcon != null){
				mTextLineIcon.draw(graphicSystem);
			}
		}
	}

	public void drawStateList(CyGraphicSystem graphicSystem)
	{
		// The blend mode is set before the bottom icon, and the label stack is drawn only while
		// _thumbnailLoad is 2. The constructor starts it at 1.
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		if(mBottomStateIcon != null){
			mBottomStateIcon.draw(graphicSystem);
		}


		if(_thumbnailLoad == 2){
			final int len = _stateSpriteList.size();
			for(int i = 0;i < len;i++){
				_stateSpriteList.get(i).draw(graphicSystem);
			}
		}
	}

	public void drawText(CyGraphicSystem graphicSystem){
		if(mShouldDrawTextSrc){
			graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
		}
		mTextObjectList.draw(graphicSystem);
		mCustomDateObject.drawDateRedPoint(graphicSystem);
	}

	public void drawRanking(CyGraphicSystem graphicSystem){
		if(_ranking != null){
			_ranking.draw(graphicSystem);
		}
	}

	public void drawTextColor(CyGraphicSystem graphicSystem){
		mTextObjectList.drawColor(graphicSystem);
	}

	public void drawRightUpSprite(CyGraphicSystem graphicSystem){
		if(_rightUpSprite != null){
			_rightUpSprite.draw(graphicSystem);
			if(mFunctionCover != null){
				graphicSystem.draw(mFunctionCover);
			}
		}

	}

	/**
	 * After a screen refresh, vertices of every placed sprite are rebuilt and the function button
	 * textures are re-fetched from the scene. The ranking is released and nulled, so the next text
	 * request for a ranking line creates a new one.
	 */
	public void onRefreshScreen(CyTextureLoaderForApplication textureLoader,CySceneStatus sceneStatus){

		final int len = _stateSpriteList.size();
		for(int i = 0;i < len;i++){
			_stateSpriteList.get(i).resetVertex();
		}
		if(mBottomStateIcon != null){
			mBottomStateIcon.resetVertex();
		}
		if(mTextLineIcon != null){
			mTextLineIcon.resetVertex();
		}
		if(_ranking != null){
			_ranking.release(textureLoader);
			_ranking = null;
		}
		mTextObjectList.onRefreshScreen();
		mCustomDateObject.clear();

		if(_rightUpSprite != null){
			_rightUpSprite.resetVertex();
			sceneStatus.setFunctionBackTextureWithUV((CySprite)_rightUpSprite.getSprite1(), this);
			if(mFunctionCover != null){
				mFunctionCover.resetVertex();
				sceneStatus.setFunctionCoverTextureWithUV(mFunctionCover, this);
			}
		}
	}

	public void setTextAlpha(byte a){
		// Converts the signed byte to 0..1, e.g. (byte)128 is -128, masked to 128, giving about
		// 0.502. Children that take a float get both forms.
		float f = (a & 0xff) / 255.0f;
		mTextObjectList.setAlpha(a);
		if(_ranking != null){
			_ranking.setAlpha(a);
		}
		if(mTextLineIcon != null){
			mTextLineIcon.setAlpha(a, f);
		}
		int i,len = _stateSpriteList.size();
		for(i = 0;i < len;i++){
			_stateSpriteList.get(i).setAlpha(f,a);
		}
		if(mBottomStateIcon != null){
			mBottomStateIcon.setAlpha(a);
		}
	}

	public boolean hasCreatorsTagList(){
		return _creatorsTagList != null;
	}

	public List<CyTagEx> getCreatorsTagList()
	{
		if(_creatorsTagList == null){
			_creatorsTagList = new ArrayList<CyTagEx>();
		}
		return _creatorsTagList;
	}

	/**
	 * Joins the non-empty tag names with commas, e.g. names A, empty and B give "A,B". It returns
	 * null when there is no list or no non-empty name. The list reference is dropped afterwards,
	 * so a second call returns null until getCreatorsTagList creates a new list.
	 */
	public String getCreatorsStringWithReset(){
		String str = null;

		if(_creatorsTagList != null){
			String name;
			for(CyTagEx tagEx : _creatorsTagList){

				name = tagEx.getName();

				if (!CyString.isNullOrEmpty(name)) {
					if (str != null) {
						str = str + "," + name;
					} else {
						str = name;
					}
				}
			}
		}
		_creatorsTagList = null;
		return str;
	}

	/**
	 * Resets the text state to 0 so a requestText variant builds the lines again. The ranking and
	 * creator tags are released immediately through the loader.
	 */
	public void clearText(CyTextureLoaderForApplication textureLoader){
		_isSettedText = false;
		_textLoad = 0;
		mTextObjectList.clear(textureLoader);

		if(_ranking != null){
			_ranking.release(textureLoader);
			_ranking = null;
		}

		if(_creatorsTagList != null){
			_creatorsTagList.clear();
			_creatorsTagList = null;
		}
		mCustomDateObject.clear();
	}

	/**
	 * Hands the text and ranking to the queue for release instead of releasing them now. It leaves
	 * _textLoad and _isSettedText unchanged.
	 */
	public void clearTextBooking(CyReleaseBookingQueue queue){
		mTextObjectList.clearBooking(queue);

		if(_ranking != null){
			_ranking.releaseBooking(queue);
			_ranking = null;
		}
		mCustomDateObject.clear();
	}

	/**
	 * One-shot pairing with needsRequestThumbnail. The first call after a reset returns true,
	 * further calls return false until needsRequestThumbnail consumes the flag.
	 */
	public boolean setNeedsCancelRequest(){
		if(_needsCancelRequest == false){
			_needsCancelRequest = true;
			return true;
		}
		return false;
	}

	/**
	 * Creates every text line at a width suited to the cover. The width is the scene loading width
	 * plus 1, or the cover height times its width rate plus 1 when that is wider.
	 * _thumbnailTexture must be set before this is called.
	 */
	public void requestText(CyThumbnailLineStatus thmStatus,boolean isScrollCreate,CyThumbnail thumbnail){
		_needsRequestTextForPinch = false;
		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();
		final boolean requestMultiLine = mTextObjectList.isRequestEnlarged() || mTextObjectList.isTempLoaded();
		final float textWidth = sceneStatus.getLoadingThmWidth();
		final int thmW = (int)(textWidth) + 1;
		final CyTexture texture = _thumbnailTexture;
		boolean  shouldCreateEnlarge = requestMultiLine;
		int textWidthTmp;
		if(texture.isLoaded()){
			// Recorded only when the cover was loaded at request time.
			// needsThumbnailSizeTextRequest reports text requested before that, so it can be
			// requested again at cover size.
			mIsRequestThumbnailSizeText = true;
			// Example: loading width 99.5 gives thmW 100. A loaded cover with height 150 and rate
			// 1.0 gives 151, which is wider, so the enlarged form is used. A line measuring 80 is
			// built at 100, and a line measuring 140 at 151.
			textWidthTmp = (int)(sceneStatus._thmHeight * texture.getWidthRate()) + 1;
			if(textWidthTmp > thmW){
				shouldCreateEnlarge = true;
			}
			else{
				textWidthTmp = thmW;
			}
		}
		else{
			textWidthTmp = thmW;
		}
		int i,len;

		len = mTextObjectList.getLineCount();
		CyThumbnailText thumbnailText;
		CyTextStatus textStatus;

		for(i = 0;i < len;i++){
			textStatus = thumbnail.getTextStatus(i,thmStatus);
			thumbnailText = mTextObjectList.getTextObject(i);
			if(shouldCreateEnlarge){
				final int textWidthX;
				final int textW = (int)textStatus.getTextWidth(thumbnailText.mText);
				if(textW <= thmW){//文章の長さが短いときはサムネサイズで作る
					textWidthX = thmW;
				}
				else{
					textWidthX = textWidthTmp;
				}
				thumbnailText.createEnlarged(textStatus,textWidthX,isScrollCreate || thumbnailText.shouldSyncCreate(),sceneStatus);
			}
			else{
				thumbnailText.createNotEnlarged(textStatus,textWidthTmp, isScrollCreate || thumbnailText.shouldSyncCreate(),sceneStatus);
			}
		}
		if(thmStatus._isRanking){
			if(_ranking == null){
				_ranking = new CyRanking(thumbnail.getIndex(), sceneStatus, isScrollCreate);
			}
		}
		// Unlike requestTextForList, this method does not check _textLoad first, so calling it
		// again rebuilds the lines.
		_textLoad = 1;//一応テキスト非同期時は結果を待たずに次のリクエストをさせないようにここで変更するの

		if(sceneStatus.needsSplitLine(thmStatus)){
			mIsRequestTextWithInLineIcon = mTextLineIcon != null || thmStatus._isArticle;
		}
		else{
			mIsRequestTextWithInLineIcon = true;
		}
		// Scroll-time requests are built synchronously, so the text is applied at once.
		if(isScrollCreate){
			setText(thmStatus,thumbnail);
		}
	}

	/**
	 * Uses the list's text area width plus 2. The scene status must be a CyListStatus or the cast
	 * throws.
	 */
	public void requestTextForList(CyThumbnailLineStatus thmStatus,boolean isScrollCreate,CyThumbnail thumbnail){
		final CyListStatus listStatus = (CyListStatus)thmStatus.getSceneStatus();
		requestTextForList(thmStatus, listStatus._textAreaW + 2.0f, isScrollCreate, thumbnail);
	}


	public void requestTextForList(CyThumbnailLineStatus thmStatus,float loadThmWidth,boolean isScrollCreate,CyThumbnail thumbnail){
		_needsRequestTextForPinch = false;
		final CyListStatus listStatus = (CyListStatus)thmStatus.getSceneStatus();

		// Lines are built only from the cleared state 0. A repeat call while text is pending or
		// already set only retries setText.
		if(_textLoad == 0){
			final int len = mTextObjectList.getLineCount();
			CyThumbnailText thumbnailText;
			CyTextStatus textStatus;

			for(int i = 0;i < len;i++){
				textStatus = thumbnail.getTextStatus(i, thmStatus);
				thumbnailText = mTextObjectList.getTextObject(i);
				thumbnailText.createNotEnlarged(textStatus, (int)loadThmWidth, isScrollCreate || thumbnailText.shouldSyncCreate(), listStatus);
			}
			if(thmStatus._isRanking){
				if(_ranking == null){
					_ranking = new CyRanking(thumbnail.getIndex(), listStatus,isScrollCreate);
				}
			}
			_textLoad = 1;//一応テキスト非同期時は結果を待たずに次のリクエストをさせないようにここで変更するの
		}
		if(isScrollCreate){
			setText(thmStatus,thumbnail);
		}
	}

	/**
	 * Rebuilds a single line synchronously and sets its sprite at once, without changing
	 * _textLoad.
	 */
	public void requestTextForListSyncObject(CyThumbnailLineStatus thmStatus,float loadThmWidth,int txtIdx,CyThumbnail thumbnail){
		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();
		final CyTextStatus textStatus = thumbnail.getTextStatus(txtIdx,thmStatus);
		final CyThumbnailText thumbnailText = mTextObjectList.getTextObject(txtIdx);
		thumbnailText.createNotEnlarged(textStatus, (int)loadThmWidth, true,sceneStatus);
		thumbnailText.setSprite();
	}

	/**
	 * Applies the text only while _textLoad is 1. Fully loaded text moves the state to 2.
	 * Otherwise, temporary results are applied only for an enlarged request once the ranking and
	 * the temp text are ready and _thumbnailLoad is not 2. In that path the state stays 1, so a
	 * later call can apply the final text. It returns true when sprites were set.
	 */
	public boolean setText(CyThumbnailLineStatus thmStatus,CyThumbnail thumbnail){
		if(_textLoad != 1){ return false; }

		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();

		if(isLoadedText()){
			_textLoad = 2;
			mTextObjectList.adaptationEnlarged(sceneStatus);
		}
		else{
			if(thumbnail.isSettedText()){ return false; }
			if(mTextObjectList.isRequestEnlarged() == false){
					return false;
			}
			else{
				if(_thumbnailLoad == 2){
					return false;
				}
				if(_ranking != null && _ranking.isLoaded() == false){
					return false;
				}
				if(mTextObjectList.isTempLoaded() == false){
					return false;
				}
			}
		}

		mTextObjectList.setSprite();
		thumbnail.updateWhenSetText(thmStatus);

		if(_ranking != null){
			_ranking.setSpriteStatus(sceneStatus);

			// 10200 is the untinted value. Other values scale to a grey level, e.g. 8160 / 40 =
			// 204 for each channel, and 10200 / 40 would be 255.
			if (_color != 10200) {
				final int colorTemp = _color / 40;
				_ranking.setRGB((byte) colorTemp, (byte) colorTemp, (byte) colorTemp);
			}
		}
		_needsTextPosition = true; //--テキストのサイズ感によって位置調整
		_isSettedText = true;
		mIsCreateTextWithInLineIcon = mIsRequestTextWithInLineIcon;
		return true;
	}

	public void setNeedsTextPosition(){
		_needsTextPosition = true;
	}

	/**
	 * Picks the button type and selection from the scene mode or the content. Edit mode outside
	 * the 2024 layout gives the delete button, except in custom lists, which get none. New books
	 * get type 0 with selection 64, which removes the button.
	 */
	public boolean createRightUpSprite(CyThumbnailLineStatus thmStatus,CyThumbnail thumbnail){
		byte resultType = 0;
		byte selectResult = (byte)64;

		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();
		final boolean isEditMode = sceneStatus.isEditMode();
		final boolean layout2024 = mIsLayout2024;

		if (isEditMode && !layout2024) {// 編集モードでは削除ボタン
			if (sceneStatus.isCustomList()) {
			} else {
				resultType = 3;
				selectResult = thumbnail.getIsEditTouch();
			}
		}
		else {
			final CyContent contentInfo = thumbnail.getContent();
			if (contentInfo.isNewBook()) {
				resultType = 0;
			} else {
				resultType = contentInfo.getRightUpType();
				selectResult = contentInfo.getRightUpResult();
			}
		}
		return createRightUpSprite(sceneStatus, thumbnail, selectResult, resultType);
	}

	/**
	 * Returns false without work when the selection and type are unchanged and a sprite exists.
	 * Selection 64, or a type and selection pair with no icon name, clears the button. In that
	 * case it returns true only if a selection or a type change is being dropped.
	 */
	private boolean createRightUpSprite(CySceneStatus sceneStatus,CyThumbnail thumbnail,byte selectResult,byte resultType){
		CyTexture iconTexture = null;

		boolean flag = false;

		if(_rightUpType != resultType){
			flag = true;
		}
		final byte oldSelect = _rightUpSelect;
		if(oldSelect == selectResult && !flag && _rightUpSprite != null){
			return false;
		}
		_rightUpSelect = selectResult;
		_rightUpType = resultType;

		if (selectResult != 64) {
			if (resultType == 3) {
				String iconStr = "cythmicon_minus";
				iconTexture = sceneStatus.getResourceTextureWithCreate(iconStr);
			} else if (resultType == 1) {
				String iconStr;
				if (mAppType == 1) {
					iconStr = "cythmicon_mylist";
					if (selectResult == 1) {
						iconStr += "_on";
					}
				} else {
					iconStr = "cythmicon_interest";
					if (selectResult == 1) {
						iconStr += "_on";
					}
				}

				iconTexture = sceneStatus.getResourceTextureWithCreate(iconStr);
			} else if (resultType == 2) {
				String iconStr = "cythmicon_favorite";
				if (selectResult == 1) {
					iconStr += "_on";
				}
				iconTexture = sceneStatus.getResourceTextureWithCreate(iconStr);
			} else if (resultType == 4) {
				String iconStr;
				// Download state: 2 and 0 pick on and off icons, and 1 picks a process icon only
				// for app type 1. Any other value gives no icon and clears the button.
				if (selectResult == 2) {
					iconStr =  "cythmicon_download_on";
				} else if (selectResult == 0) {
					iconStr =  "cythmicon_download_off";
				} else if(selectResult == 1){
					if (mAppType == 1) {
						iconStr = "cyicon_download_process";
					} else {
						iconStr = "cythmicon_download_off";
					}
				} else{
					iconStr = null;
				}

				if (iconStr != null) {
					iconTexture = sceneStatus.getResourceTextureWithCreate(iconStr);
				}
			}
		}

		if(iconTexture == null){
			_rightUpSelect = 64;
			_rightUpSprite = null;
			mFunctionCover = null;
			return oldSelect != 64 || flag;
		}

		// The back sprite is created once and then only its icon texture is swapped. Back UVs are
		// reapplied on every rebuild, and the cover sprite exists only in the 2024 layout.
		if(_rightUpSprite == null){
			final CySprite backSprite = new CySprite(sceneStatus.getBlankTexture());
			final CySprite iconSprite = new CySprite(iconTexture);
			_rightUpSprite = new CyPlacementSprite2(backSprite,iconSprite);
		}
		else{
			((CySprite)_rightUpSprite.getSprite2()).changeTextureWithUV(iconTexture);
		}
		sceneStatus.setFunctionBackTextureWithUV((CySprite)_rightUpSprite.getSprite1(), this);
		if(mIsLayout2024){
			if(mFunctionCover == null){
				mFunctionCover = new CySprite(sceneStatus.getBlankTexture());
			}
			sceneStatus.setFunctionCoverTextureWithUV(mFunctionCover, this);
		}
		thumbnail.setRightUpRGB();	//色もリフレッシュ
		return true;
	}

	/**
	 * Non-new content gets the download button type 4, with selection 2 only when the purchase has
	 * finished downloading, or when non-series Ex content has download select 2. Otherwise the
	 * selection stays 64, which clears the button, so only the finished state shows an icon.
	 */
	public boolean createBuyedDownloadFinishIcon(CyThumbnailLineStatus thmStatus,CyThumbnail thumbnail){
		final CySceneStatus sceneStatus = thmStatus.getSceneStatus();
		final CyContent contentInfo = thumbnail.getContent();
		int selectResult = 64;
		int rightUpType = 0;
		if (contentInfo.isNewBook()) {
		} else {
			if (contentInfo.isDownloadFinishForBuyed() || (!contentInfo.isExSeries() && contentInfo.getDownloadSelect() == 2)) {
				selectResult = 2;
			}
			rightUpType = 4;
		}

		return createRightUpSprite(sceneStatus,thumbnail,(byte)selectResult,(byte)rightUpType);
	}

	/**
	 * Example: alpha (byte)255 scaled by 0.4 gives 102. The 2024 layout dims the back for
	 * selection 2, and every layout dims the icon for selection 0. setRightUpRGB then recolours
	 * both sprites with the same color.
	 */
	public void setRightUpAlpha(byte alpha, short color) {
		if(_rightUpSprite != null){
			int colorTemp;
			colorTemp = (color / 40);
			if(mIsLayout2024){
				if(_rightUpSelect == 2){
					_rightUpSprite.getSprite1().setAlpha((byte)((alpha & 0xff ) * 0.4f));
				}
				else{
					_rightUpSprite.getSprite1().setAlpha(alpha);
				}
			}
			else{
				_rightUpSprite.getSprite1().setColorOne((byte)colorTemp,(byte)colorTemp,(byte)colorTemp, alpha);
			}


			if(_rightUpSelect == 0){	//-選択時と未選択時をアルファで変える
				alpha = (byte)(((alpha & 0xff ) * 0.4f));
			}
			_rightUpSprite.getSprite2().setAlpha(alpha);
			setRightUpRGB(color);
		}
	}

	public void setRightUpRGB(short color){
		if(_rightUpSprite == null){ return; }
		float colorRate;
		// The 2024 layout uses the sprites' own alpha as a grey level instead of color. Selection
		// 2 gets a light icon on a fixed dark back, other selections get a black icon on a grey
		// back.
		if(mIsLayout2024){
			if(_rightUpSelect == 2){
				final CySpriteProtocol sprite2 = _rightUpSprite.getSprite2();
				byte a = ((CyPrimitive)sprite2).getA();
				sprite2.setRGB(a,a,a);

				_rightUpSprite.getSprite1().setRGBOne((byte)52,(byte)61,(byte)67);
			}
			else{
				_rightUpSprite.getSprite2().setRGB((byte)0,(byte)0,(byte)0);
				final CySpriteProtocol sprite1 = _rightUpSprite.getSprite1();
				final byte a = ((CyPrimitive)sprite1).getA();
				sprite1.setRGB(a,a,a);
			}
			if(this.mFunctionCover != null){
				if(_rightUpSelect == 0){
					// Example: color 10200 gives cover alpha 0, color 5100 gives (1 - 0.5) * 255 =
					// 127.5, cast to 127.
					mFunctionCover.setAlphaBlendOne((byte)((1.0f - (color / 10200.0f)) * 255));
				}
				else{
					mFunctionCover.setAlphaBlendOne((byte)0);
				}
			}
		}
		else{
			int colorTemp = (color / 40);
			_rightUpSprite.getSprite1().setRGBOne((byte)colorTemp,(byte)colorTemp,(byte)colorTemp);

			if(_rightUpType == 3){//削除
				// The delete icon goes grey in proportion to color, 165 at color 10200.
				final byte rgb = (byte)((color / 10200.0f) * 165);
				_rightUpSprite.getSprite2().setRGB(rgb,rgb,rgb);
			}
			else if(_rightUpType == 4){//ダウンロード
				if(_rightUpSelect == 2){//グリーン
					colorRate = color / 10200.0f;
					// Download selections other than 0 share the tint (0, 145, 93) scaled by color
					// / 10200.
					_rightUpSprite.getSprite2().setRGBOne((byte)(0 * colorRate),(byte)(145 * colorRate),(byte)(93 * colorRate) );
				}
				else if(_rightUpSelect == 0){//未ダウンロード(ダウンロードキャンセル)
					_rightUpSprite.getSprite2().setRGB((byte)0,(byte)0,(byte)0);
				}
				else{
					colorRate = color / 10200.0f;
					_rightUpSprite.getSprite2().setRGBOne((byte)(0 * colorRate),(byte)(145 * colorRate),(byte)(93 * colorRate) );
				}
			}
			else if(_rightUpSelect == 0){
				_rightUpSprite.getSprite2().setRGB((byte)0,(byte)0,(byte)0);
			}
			else{

				if(mAppType == 1){
					colorRate = color / 10200.0f;
					_rightUpSprite.getSprite2().setRGBOne((byte)(0 * colorRate),(byte)(145 * colorRate),(byte)(93 * colorRate) );

				}
				else{
					// At color 10200 this is 255. The int is cast back to byte when passed on.
					colorTemp = (byte)((color / 10200.0f) * 255);
					_rightUpSprite.getSprite2().setRGBOne((byte)colorTemp,(byte)colorTemp,(byte)colorTemp);
				}
			}
		}
	}

	/**
	 * Text counts as loaded only after a request, once the ranking (if any) and every text line
	 * report loaded.
	 */
	public boolean isLoadedText(){
		if(_textLoad == 0){ return false; }
		if(_ranking != null && _ranking.isLoaded() == false){
			return false;
		}
		return mTextObjectList.isLoaded();
	}

	public boolean needsRequestThumbnail()
	{
		if(_needsCancelRequest){
			_needsCancelRequest = false;
			return true;
		}
		return false;
	}

	public boolean needsThumbnailSizeTextRequest()
	{
		return _textLoad != 0 && mIsRequestThumbnailSizeText == false;
	}

	public boolean isChangeRanking(int i){
		if(_ranking == null){
			return false;
		}
		return _ranking.isChangeRanking(i);
	}

	public CyThumbnailIconInTextLine getTextLineIcon(){
		return mTextLineIcon;
	}

	public boolean needsDefaultIconSprite(){
		return mNeedsDefaultIconSprite;
	}

	public boolean isLayout2024(){
		return mIsLayout2024;
	}

	public CySceneIndexValue getSceneIndexValue(){
		return mSceneIndexValue;
	}


	/**
	 * These button-frame and sub-function accessors return fixed values and their setters ignore
	 * their arguments in this class. 64 matches the no-selection value used by _rightUpSelect.
	 */
	public boolean canCreateButtonFrame(){//サブメニューのアイコンを作れるか
		return false;
	}

	public CyLandExpansionSprite getButtonFrameInSprite(){
		return null;
	}
	public CyLandExpansionSprite getButtonFrameSprite(){
		return null;
	}
	public CySprite getButtonIconSprite(){
		return null;
	}
	public CyPlacementSprite2 getIconSprite2(){
		return null;
	}
	public void setIconSprite2(CyPlacementSprite2 spr2){

	}
	public CySprite getText3Sprite(){
		return null;
	}
	public void setText3Sprite(CySprite spr1){

	}
	public byte getSubFunctionIconSelect(){
		return 64;
	}
	public void setSubFunctionIconSelect(byte i){

	}
	public void startSubFunctionRequest(){
		mIsSubFunctionRequest = true;
	}
	public boolean isSubFunctionRequest(){
		return mIsSubFunctionRequest;
	}
	public void setButtonForMagazineMyPage(CyLandExpansionSprite inSpr,CyLandExpansionSprite outSpr,CySprite textSprite){
	}


	/**
	 * True when a format icon now exists but the pending or applied text was requested without it,
	 * so the text should be requested again.
	 */
	public boolean shouldRequestTextFromInLineIcon(){
		return mTextLineIcon != null && mIsRequestTextWithInLineIcon == false && _textLoad != 0;
	}

	public CyThumbnailText getNameTextObject(){
		return mTextObjectList.getNameTextObject();
	}

	public 	CyThumbnailText getDateTextObject(){
		return mTextObjectList.getDateTextObject();
	}

	public CyThumbnailText getTextObject(int i){
		return mTextObjectList.getTextObject(i);
	}

	public int getTextLineCount(){
		return mTextObjectList.getLineCount();
	}

	public void addVariableTextIfNeeds(int minNameDateLength){
		mTextObjectList.addVariableIfNeeds(minNameDateLength);
	}

	public void removeVariableTextBlankSpriteObject(){
		mTextObjectList.removeVariableBlankSpriteObject();
	}

	public int getVariableTextLineCount(){
		return mTextObjectList.getVariableLineCount();
	}

	public  CyThmCustomDateObject getCustomDateObject(){
		return mCustomDateObject;
	}

	public void setStateSpriteSize(CyThumbnailLineStatus lineStatus,CyPrimitive primitive){
		int i,len;

		len = _stateSpriteList.size();
		for(i = 0;i < len;i++){
			_stateSpriteList.get(i).setSize(lineStatus);
		}
		if(mBottomStateIcon != null){
			mBottomStateIcon.setSize(lineStatus,primitive);
		}
	}

	/**
	 * Labels are stacked downward from the primitive's top-left, shifted out by the icon shift
	 * size. Example: a back height of 20 gives a spacing of 24 (22 in compact lists), so the
	 * labels sit at y0, y0 + 24 and y0 + 48. The bottom icon is anchored to the area's
	 * bottom-right.
	 */
	public void confirmStatePosition(CyThumbnailLineStatus lineStatus, CyPrimitive primitive)
	{
		int i,len;

		len = _stateSpriteList.size();
		float stateX;
		float stateY;
		float stateOfset;
		if(len > 0){

			stateY = primitive._y - lineStatus._stateIconShiftSize;
			if(lineStatus.getSceneStatus().isCompactList()){
				stateX = primitive._x - lineStatus._stateIconShiftSize * 1.5f;
				stateOfset = lineStatus._stateBackHeight * 1.1f;
			}
			else{
				stateX = primitive._x - lineStatus._stateIconShiftSize;
				stateOfset = lineStatus._stateBackHeight * 1.2f;
			}

			for(i = 0;i < len;i++){
				_stateSpriteList.get(i).setPosition(lineStatus,stateX, stateY);
				stateY += stateOfset;
			}
		}
		if(mBottomStateIcon != null){
			mBottomStateIcon.setPositionFromAreaRightBottom(primitive);
		}
	}

	/**
	 * Cancels pending thumbnail work and drops the label sprites and creator tags while leaving
	 * the cover texture alone. The cancel check is detached from each tag before the list is
	 * dropped.
	 */
	public void onFinalKeepTexture(){
		final CyCancelCheck cancelCheck = _thmCancelCheck;
		if(cancelCheck != null){
			cancelCheck.cancel();
			_thmCancelCheck = null;
		}
		if(_stateSpriteList != null){
			_stateSpriteList.clear();
		}
		if(_creatorsTagList != null){
			final int len = _creatorsTagList.size();
			for(int i = 0;i < len;i++){
				_creatorsTagList.get(i).removeThmCancelCheck(cancelCheck);
			}
		}
		_creatorsTagList = null;
	}

	/**
	 * Releases the cover only when its type is 1, then runs the shared cleanup and text release in
	 * that order.
	 */
	public void onFinal(CyTextureLoaderForApplication textureLoader){
		if(_thumbnailTexture.getType() == 1){
			textureLoader.releaseTexture(_thumbnailTexture);
		}
		onFinalKeepTexture();
		clearText(textureLoader);
	}

	public CyPlacementSprite2 _rightUpSprite;
	public boolean _needsRequestTextForPinch;
	public boolean _isSettedText;
	public CySprite mFunctionCover;

	private byte mAppType;
	protected boolean mIsLayout2024;
	private CySceneIndexValue mSceneIndexValue;
	public short _color;	//-- タッチや選択状態の色
	public boolean _needsContentStatusRequest;

	/**
	 * Load state of the cover. The constructor sets 1, and the label stack is drawn and temporary
	 * text is refused only while it is 2.
	 */
	public byte _thumbnailLoad;
	/**
	 * Text state: 0 cleared, 1 requested, 2 applied after full load.
	 */
	public byte _textLoad;
	public boolean _needsCancelRequest;

	//-- dynamic_obj
	public CyTexture _thumbnailTexture;
	public CyCancelCheck _thmCancelCheck;

	/**
	 * Ordered label sprites, index matching the statusIndex slots filled by createThmIcon.
	 */
	private ArrayList<CyThmStateSprite> _stateSpriteList;
	private CyThmBottomStateIcon mBottomStateIcon;
	public boolean mShouldDrawTextSrc;
	public boolean mNeedsDefaultIconSprite;
	private CyThumbnailIconInTextLine mTextLineIcon;
	public CyRanking _ranking;

	private CyThumbnailTextList mTextObjectList;
	public boolean _needsTextPosition;

	private ArrayList<CyTagEx> _creatorsTagList;
	public boolean mIsRequestThumbnailSizeText;
	/**
	 * Set by the sprite builders during one createThmIcon call and returned by it.
	 */
	private boolean mIsChangedInNowFunction;

	//-- サイズマネージャーで置くオブジェクト
	public CyPlacementSprite2 _iconSprite;

	private CyThmCustomDateObject mCustomDateObject;

	/**
	 * Current button selection, where 64 means no button, and button type. createRightUpSprite
	 * compares against these values to skip rebuilds.
	 */
	public byte _rightUpSelect;
	public byte _rightUpType;

	private boolean mIsSubFunctionRequest;

	public boolean mIsRequestTextWithInLineIcon;
	public boolean mIsCreateTextWithInLineIcon;

}
