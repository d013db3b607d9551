/*
 * Sits between the scene presenter and the metadata, status, search, analytics and refresh
 * helpers, turning UI and notification callbacks into calls on those helpers.
 * refreshWhenAfterCreate must run before anything else: it builds one shared CyMetadataCalc and
 * hands it to the parts, status, metadata, thumbnail-date and content-loader objects that later
 * methods call into. Events go to the parts controller when one is set, otherwise to the
 * presenter, and many methods skip view work when the presenter is null. Metadata requests
 * remember the last holder and a scene-wide cancel token that status requests share, so a new main
 * request can cancel pending work. release cancels both and finalises each helper.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.CyPartsViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyAsyncRequestContentList;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyAsyncRequestContentLists;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyStatusDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneView;
import com.ixvano.dmagazine.cyclone.application.analytics.CyAnalytics;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyContentLoader;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyContentLoaderFactory;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.search.CySearchViewLoader;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterFactory;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.core.CyServiceType;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationState;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationStateRepository;
import com.ixvano.dmagazine.cyclone.core.specification.CyContentTypeSpecification;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.window.webview.WebSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

public class CyApplicationViewInteractor {
	/**
	 * nanoTime stamp of the last day check; checkProgressDayFromRunLoop measures elapsed time from
	 * it, and both day-check methods reset it.
	 */
	private long _timeForCheckDBProgressDay;
	/**
	 * The value is compared against differences of System.nanoTime, so the one-minute interval
	 * holds only if CY_ONESECOND_TIME is a nanosecond count.
	 */
	private final long _checkDayFromRunLoopTime = CyUIConfig.CY_ONESECOND_TIME * 60;//一分毎に日付をチェック
	
	/**
	 * Copied from sceneIndexState at creation; it selects loaders, thumbnail text, tab IDs and
	 * whether needsRequestGenre can return true.
	 */
	private byte mAppType;
	public CyUseStateDelegate _useState;
	public CySceneIndexState _sceneIndexState;
	private CyDateForThumbnailText mDateForThumbnailText;
	private CyViewPresenter _presenter;
	private CyPartsViewController mPartsController;
	/**
	 * Holder of the most recent requestMetadata call; used to cancel a superseded request, to
	 * retry a waiting loader and as the value of getMetadataHolder, so it is null until the first
	 * request.
	 */
	private CyMetadataHolder _beforeHolder;
	private CyMetadataCalc _metaCalc;
	private CyMetadataDelegate _metaData;
	private CyStatusDelegate _status;
	private CyRefreshDelegate _refresh;
	private CyAsyncRequestContentLists mAsyncRequestContentLists;
	/**
	 * Cancel token passed to most status requests; each main metadata request cancels it and
	 * installs a new one, so work started for the previous scene stops together.
	 */
	private CyCancelCheck _sceneCancelCheck;
	private CyAnalytics _analytics;
	private CyUpdateState _updateState;
	/**
	 * False after refreshWhenAfterCreate and true once release has run.
	 */
	public boolean _isRelease;
	private CySearchParameterFactory mSearchParameterFactory;//初期化時に設定
	/**
	 * Consumed by loadSearchView and refreshSceneCanvas, which put the factory's null parameter
	 * back so a search setting is applied once.
	 */
	private CySearchParameter mSearchParameter;//各画面から更新毎にリセットして設定
	private CyInteractorPartsForApp mPartsForApp;//各パーツの生成、保持、処理
	private CyContentLoaderFactory _contentLoaderFactory;
	/**
	 * Loader of the latest metadata request; kept while it reports waiting so
	 * requestMetadataWhenBeforeWait can run it again.
	 */
	private CyContentLoader _currentContentLoader;
	private CyServiceType _serviceType;
	private CySearchMetadataParameter mSearchMetadataParameter;
	private CyTopViewRelationStateRepository _topViewRelationStateRepository;
	
	/**
	 * Rebuilds every helper, so it also resets an instance that was released earlier. The order is
	 * fixed: _metaCalc is created before the helpers that receive it, and mPartsForApp before the
	 * loader factory, which reads its product repository.
	 */
	public void refreshWhenAfterCreate(FragmentActivity activity, CyViewPresenter presenter, CyUpdateState updateState, CySearchParameterFactory factory, CySceneIndexState sceneIndexState, CyTopViewRelationStateRepository stateRep, CyServiceType serviceType, CyAnalytics analytics){
		mSearchParameterFactory = factory;
		_presenter = presenter;
		_updateState = updateState;
		// A parts controller from a previous session is dropped; setRecommendPartsController must
		// be called again after this method if events should go to parts.
		mPartsController = null;
		_isRelease = false;
		_beforeHolder = null;
		mAsyncRequestContentLists = new CyAsyncRequestContentLists();
		_topViewRelationStateRepository = stateRep;
		_serviceType = serviceType;
		_sceneIndexState = sceneIndexState;
		mAppType = sceneIndexState.getAppType();
		_useState = new CyUseStateDelegate(sceneIndexState.getAppType());
		_metaCalc = new CyMetadataCalc();
		mPartsForApp = new CyInteractorPartsForApp( this, presenter, sceneIndexState, serviceType, updateState, _metaCalc);
		mSearchMetadataParameter = new CySearchMetadataParameter();
		// The last argument is true only when the app type equals CY_APPTYPE_COMIC.
		_status = new CyStatusDelegate(_metaCalc, _useState, mPartsForApp, serviceType, sceneIndexState.getAppType() == CyUIConfig.CY_APPTYPE_COMIC);
		_metaData = new CyMetadataDelegate(_metaCalc, mPartsForApp);
		_sceneCancelCheck = new CyCancelCheck();
		_analytics = analytics;
		_refresh = new CyRefreshDelegate(activity);
		mDateForThumbnailText = new CyDateForThumbnailText(_metaCalc, _updateState, mAppType);
		// Starts the one-minute day-check interval from creation time.
		_timeForCheckDBProgressDay = java.lang.System.nanoTime();
		// Depends on mSearchParameterFactory having been assigned at the top of this method.
		resetSearchParameter();
		_contentLoaderFactory = new CyContentLoaderFactory(_metaData, _metaCalc, mPartsForApp.getProductRepository(), mAppType);
		// Only without a presenter does initialisation finish here; with a presenter
		// requestWhenFinishInit is left to a later call.
		if (presenter == null) {
			requestWhenFinishInit();
		}
	}
	
	/**
	 * Once set, event sends events to this controller instead of the presenter, and isPartsView
	 * returns true.
	 */
	public void setRecommendPartsController(CyPartsViewController partsController){
		mPartsController = partsController;
	}
	
	public void checkWhenBeforeRun() {
		_status.checkWhenBeforeRun(_presenter);
	}
		
	public void checkWhenTouchEnd() {
	}
	
	/**
	 * The parts controller takes precedence over the presenter; with neither set, the event is
	 * dropped.
	 */
	public void event(final int type, Object obj) {
		if ( mPartsController == null ) {
			if ( _presenter != null ) _presenter.event(type, obj);
		} else {
			mPartsController.eventOnlyThisView(type, obj);
		}
	}
	
	/**
	 * The default my-book scene always gets a fixed list ID whatever tag was clicked; other scenes
	 * use the tag's ID, and null is returned when there is no tag.
	 */
	public String getListID(final int sceneIndex, final CyTag clickTag) {
		String listID = null;
		if (sceneIndex == CyUIConfig.CY_SCENE_MYBOOK_DEFAULT) {
			listID = "83f5986a303230c0eb75808a0971df7f143c51fd702a18d5b144fe7b0607c6b5";
		} else if (clickTag != null) {
			listID = clickTag.getID();
		}
		return listID;
	}
	
	/**
	 * The pending parameter is used once and then reset. The tab index follows the layout
	 * openSearch relies on, five scene slots per app type with slot 3 for search, so app type 1
	 * gives 1*5+3 = 8.
	 */
	public void loadSearchView(final WebSearchView searchView) {
		final CySearchViewLoader loader = new CySearchViewLoader();
		loader.load(mSearchParameter, searchView);		
		resetSearchParameter();
		final String tabID = CySceneIndexState.getTabIdFromIndex( _sceneIndexState.getAppType() * 5 + 3, mAppType );
		_topViewRelationStateRepository.setState(tabID);
	}
	
	/**
	 * The creator parameter is only stored when search can be opened, and no event is sent, unlike
	 * setSearchKeyword.
	 */
	public void setSearchCreator(String creatorID) {
		if ( openSearch() ) {
			mSearchParameter = mSearchParameterFactory.createFromCreatorId(creatorID);
		}
	}
	
	public void setSearchKeyword(String keyword) {
		if ( openSearch() ) {
			// CyEventSetWebKeyWord tells the current view to pick up the new parameter.
			mSearchParameter = mSearchParameterFactory.createFromKeyword(keyword);
			event(CyUIConfig.CyEventSetWebKeyWord, null);
		}
	}
	
	public void onReceivedActionSearch() {
		// Nothing happens unless the scene index state reports that the action-search map was set.
		if( _sceneIndexState.setActionSearchMap() ) {
			// The result is ignored; the notify event below is sent even when search could not be
			// opened.
			openSearch();
			if( _presenter != null ){
				if( _presenter.getSceneCanvas() == null ) {
					refreshSceneCanvas();
				}
			}
			event(CyUIConfig.CyEventNativeSearchSetActionMap, null);
		}
	}
	
	/**
	 * Builds a search parameter from a pending top-view state, starting from the factory's default
	 * mode and no keyword and overriding each only when the state carries that value. With
	 * forreceOpenSearch the search tab is recorded in the repository even when opening failed.
	 * Returns whether search opened.
	 */
	private boolean setActionSearch(CyTopViewRelationState state, boolean forreceOpenSearch) {
		boolean openSearch = openSearch();
		if( openSearch ) {
			WebSearchView.SearchMode searchMode = mSearchParameterFactory.getDefaultSearchMode();
			String keyword = null;
			if ( state.existsSearchValue() ) {
				if( state.existsSearchMode() ) {
					searchMode = state.getSearchMode();
				}
				if( state.existsSearchKeyword() ) {
					keyword = state.getSearchKeyword();
				}
			}
			mSearchParameter = mSearchParameterFactory.createFromAction(keyword, searchMode);
			event(CyUIConfig.CyEventSetWebKeyWord, null);
		}
		if ( forreceOpenSearch ) {
			String tabID = CySceneIndexState.getTabIdFromIndex( _sceneIndexState.getAppType() * 5 + 3, mAppType );
			_topViewRelationStateRepository.setState(tabID);
		}
		return openSearch;
	}
	
	/**
	 * Returns true at once when the current scene is already the search slot, e.g. index 8 since 8
	 * % 5 == 3. Otherwise the presenter is required and the "search" plan switch decides: 1 moves
	 * the footer to index 3 and returns true, 0 shows the off-switch message and returns false,
	 * and any other value returns false with no feedback.
	 */
	private boolean openSearch() {
		int currentSceneIndex = _sceneIndexState.getCurrentSceneIndex();
		if ( currentSceneIndex % 5 == 3 ) {
			return true;
		}
		if ( _presenter != null ) {
			byte value = _useState.getPlanSwitch("search");
			if ( value == 1 ) {
				selectSceneIndexForFooter(3);
				return true;
			} else if (value == 0){
				final CyApplicationViewController avc = _presenter.getAppViewController();
				if (avc != null ) {
					// The listener does nothing, so the dialog only informs and closes.
					avc.openDialog(avc.getNodeContext().getActivity(), BehaviorManager.getMessageForOffSwitch("search"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
				}
			}
		}
		return false;
	}
	
	private void resetSearchParameter() {
		// The factory's null parameter is used rather than a Java null, so search loading always
		// receives a parameter object.
		mSearchParameter = mSearchParameterFactory.getNullParameter();
	}

	/**
	 * Status IDs are only recorded for a presenter canvas that shows no other view parts and no
	 * custom list type; every other case returns without touching the repository.
	 */
	public void setStatusID(final CyTag clickTag) {
		if ( _presenter == null ) return;
		
		final CySceneCanvas sceneCanvas = _presenter.getSceneCanvas();
		if ( sceneCanvas == null ) return;
		
		if ( sceneCanvas.isOtherViewParts() ) return;
		
		final int customListType = sceneCanvas.getCustomListType();
		if ( customListType != CyUIConfig.CY_CUSTOMLIST_NONE ) return;
		
		setStatusIDInClass(clickTag, sceneCanvas.getSceneIndex());
	}
	
	/**
	 * Skips the canvas checks of setStatusID, so it works before a presenter canvas exists.
	 */
	public void setStatusIDWhenInit(final CyTag clickTag, final int sceneIndex) {
		setStatusIDInClass(clickTag, sceneIndex);
	}
	
	/**
	 * A pending search value in the repository takes priority: if setActionSearch opens search,
	 * the method stops there. Without a tab ID the state is otherwise reset. With one, bookshelf
	 * scenes store the bookshelf value, other scenes store the clicked tag's ID, or only the tab
	 * when there is no tag ID.
	 */
	private void setStatusIDInClass(final CyTag clickTag, final int sceneIndex){
		String tabID = CySceneIndexState.getTabIdFromIndex( sceneIndex, mAppType );
		final CyTopViewRelationState state = _topViewRelationStateRepository.getState();
		if( tabID == null ){
			if( state != null && state.existsSearchValue() && setActionSearch(state, false) ) return;
			_topViewRelationStateRepository.resetState();
		} else {
			if( state != null && state.existsSearchValue() ) {
				// A redraw is requested even when search then fails to open and the method goes on
				// to overwrite the state.
				setNeedsDraw();
				if ( setActionSearch(state, false) ) return ;
			}
			if ( CySceneIndexValue.isMyBookshelf(sceneIndex) ) {
				_topViewRelationStateRepository.setStateWithBookshelfId(tabID, _sceneIndexState.getInMyBook(sceneIndex));
			} else {
				final String tagID = (clickTag == null) ? null : clickTag.getID();
				if ( tagID != null ) {
					_topViewRelationStateRepository.setStateWithTagId(tabID,tagID);
				} else {
					_topViewRelationStateRepository.setState(tabID);
				}
			}
		}
	}
	
	public void sendAnalyticsDisplay(final int sceneIndex, final String requestURIPath,final CyTag clickTag) {
		_analytics.sendDisplay(sceneIndex, requestURIPath);
		// My-bookshelf scenes and scene index 5 send the display event but leave the status ID
		// unchanged.
		if ( _sceneIndexState.isMyBookshelf(sceneIndex) == false && sceneIndex != 5) {
			setStatusID(clickTag);
		}
	}
	
	public void sendAnalyticsScroll(final int sceneType , final String requestURIPath ) {
		_analytics.sendScroll(sceneType, requestURIPath);
	}
	
	public void sendAnalyticsSelect(final int sceneType , final String requestURIPath ) {
		_analytics.sendSelect(sceneType, requestURIPath);
	}
	
	public void sendAnalyticsSceneScreen(final int sceneIndex , final boolean forceReport ) {
		_analytics.sendSceneScreen(sceneIndex, forceReport);
	}
	
	public void sendListScreen() {
		final CySceneIndexState sceneIndexState = _sceneIndexState;
		final byte type = sceneIndexState.getListLineType();
		_analytics.sendListScreen(type);
	}
	
	public void sendAnalyticsMenuScreen() {
		_analytics.sendMenuScreen();
	}
	
	public void sendScreen(final AnalyticsScreenName name) {
		_analytics.sendScreen(name);
	}
	
	public void sendScreenWithString( final String screenName ) {
		_analytics.sendScreenWithString(screenName);
	}
	
	public CyAnalytics getAnalyticsForInit() {
		return _analytics;
	}
	
	/**
	 * The canvas is rebuilt only when setSceneIndex reports that the selection changed.
	 */
	public void selectSceneIndexForFooter(final int nextIndex) {
		final CySceneIndexState sceneIndexState = _sceneIndexState;
		final boolean selectMyBook = sceneIndexState.setSceneIndex(nextIndex);
		if ( selectMyBook ) {
			enableSelectIndex();
		}
	}
	
	public void selectMyBookSceneIndex( final int nextIndex ) {
		final CySceneIndexState sceneIndexState = _sceneIndexState;
		boolean selected = sceneIndexState.setIndexWhenMyBook(nextIndex);
		// setSceneIndex is the first operand of the condition, so it runs even when
		// setIndexWhenMyBook already returned true; a refresh happens if either call returned
		// true.
		if ( sceneIndexState.setSceneIndex(nextIndex) && !selected ) {
			selected = true;
		}
		if ( selected ) {
			enableSelectIndex();
		}
	}
	
	/**
	 * A list draw in progress is cancelled before the footer and canvas change, so it never runs
	 * against the old scene.
	 */
	private void enableSelectIndex() {
		if ( _presenter == null ) return;
		
		cancelListDraw();
		_presenter.setFooterButtonSelected(_sceneIndexState.getCurrentSceneIndex());
		refreshSceneCanvas();
	}
	
	public void cancelListDraw() {
		if ( _presenter != null ) {
			_presenter.setIsListDraw(false, null);
		}
    }
	
	public void startListDraw(final CyTag tag, final ArrayList<CyContent> contentList, final CyMetadataHolder oldHolder, final byte menuID) {
		if ( _presenter == null ) return;
		
		final CyMetadataHolder listDrawHolder = createListDrawHolder(tag, contentList, oldHolder, menuID);
		_presenter.setIsListDraw(true, listDrawHolder);
	}
	
	/**
	 * The new holder reuses the old holder's cancel token, genre list and child genre ID, so
	 * cancelling the old scene also stops this list draw. Both tag and oldHolder are dereferenced
	 * and must be non-null; the holder is finished before being returned.
	 */
	private CyMetadataHolder createListDrawHolder(final CyTag tag, final ArrayList<CyContent> contentList, final CyMetadataHolder oldHolder, final byte menuID) {
		final CyCancelCheck cancelCheck = oldHolder.getCancelCheck();
		final int sceneIndex = _sceneIndexState.getCurrentSceneIndex();
		final CyMetadataHolder listDrawHolder = mPartsForApp.createMetadataHolder(tag.getID(), CyUIConfig.CY_CONTENTLOADTYPE_SIMPLE, sceneIndex, _sceneIndexState.getInMyBook(sceneIndex), menuID, false);
		listDrawHolder.setGenreList( oldHolder.getGenreList() );
		listDrawHolder.setChildGenreId(oldHolder.getChildGenreId());
		listDrawHolder.setTag(tag);
		listDrawHolder.setContents(contentList);
		listDrawHolder.setSelectedTag(tag);
		listDrawHolder.setCancelCheck(cancelCheck);
		listDrawHolder.finish();
		return listDrawHolder;
	}
	
	public void startListDrawWithSceneCreate(final CyTag tag, final ArrayList<CyContent> contentList, final CyMetadataHolder oldHolder, final byte menuID) {
		if ( _presenter == null ) return;	
		final CyMetadataHolder listDrawHolder = createListDrawHolder(tag, contentList, oldHolder, menuID);
		_presenter.startListDrawWithSceneCreate(listDrawHolder);
	}
	
	/**
	 * Marks a caller-built holder finished before handing it over, as createListDrawHolder does.
	 */
	public void startListDraw(final CyMetadataHolder listDrawHolder) {
		if ( _presenter == null ) return;
		listDrawHolder.finish();
		_presenter.setIsListDraw(true, listDrawHolder);
	}
	
	/**
	 * The first argument is always _presenter; the second is the presenter itself, the parts
	 * controller's event presenter, or null when neither exists. The status delegate is then
	 * synced and a redraw is requested.
	 */
	public void changeUseStateIfNeeds(){
		if (_presenter == null){
			if (mPartsController == null){
				_useState.changeIfNeeds(_presenter, null);
			} else {
				_useState.changeIfNeeds(_presenter, mPartsController.getPresenterForEvent());
			}
		} else {
			_useState.changeIfNeeds(_presenter, _presenter);
		}
		_status.changeUseStateIfNeeds(_useState);
		setNeedsDraw();
	}
	
	public void requestReservedAccount() {
		if ( _presenter != null ) {
			_presenter.requestReservedAccount();
		}
	}
	
	public boolean requestRefresh() {
		// The refresh event is sent before the delegate is asked, and the tag DB and parts refresh
		// run whether or not the canvas is rebuilt; the delegate's answer is returned.
		event(CyUIConfig.CyEventRequestRefresh, null);
		boolean result = _refresh.requestRefresh();
		if ( result ) {
			refreshSceneCanvas();
		}
		mPartsForApp.refreshTagDB(_status);
		mPartsForApp.requestRefresh();
		return result;
	}
	
	/**
	 * With the one-minute interval, a call 30 seconds after the last check does nothing and one at
	 * 60 seconds or later triggers the tag DB check and restarts the interval.
	 */
	public void checkProgressDayFromRunLoop() {
		final long now = java.lang.System.nanoTime();
		final long timeDelta = now - _timeForCheckDBProgressDay;
		if ( timeDelta >= _checkDayFromRunLoopTime ) {
			_timeForCheckDBProgressDay = java.lang.System.nanoTime();
			refreshTagDBIfProgressDay();
		}
	}
	
	public void refreshTagDBIfProgressDay() {
		// Also resets the timer here, so a direct call pushes the next run-loop check back by a
		// full interval.
		_timeForCheckDBProgressDay = java.lang.System.nanoTime();
		mPartsForApp.refreshTagDBIfProgressDay(_status);
	}
	
	public void processWhenUpdateEnd() {
		mPartsForApp.processWhenUpdateEnd();
		_status.processWhenUpdateEnd();
		//dateForThumbnailTextは_stateのupdateEnd後
		if ( mDateForThumbnailText.needsRefresh() ){
			refreshSceneCanvas();
		}
		mDateForThumbnailText.processWhenUpdateEnd();
	}
	
	public void changeIsSimpleBuyed() {
		// The simple-book flag is set to the opposite of isSimpleBuyed.
		TopViewRelation.setIsSimpleBook(!_sceneIndexState.isSimpleBuyed());
	}
	
	/**
	 * Clears the refresh icon that a pending update turned on, updates use state, which also
	 * requests a redraw, and rebuilds the canvas.
	 */
	public void onReceivedRefresh() {
		mPartsForApp.onReceivedRefresh();
		_refresh.setIsRefreshIcon(false);
		changeUseStateIfNeeds();
		refreshSceneCanvas();
	}
	
	/**
	 * With a scene view, the side view is made visible, edit mode is left and the side animation
	 * finished before the scene view is rebuilt; the app view controller is not null-checked. The
	 * parts refresh and the new thumbnail-date object happen even without a presenter.
	 */
	public void refreshSceneCanvas() {
		if(_presenter != null){
			_refresh.setIsRefreshIcon(false);
			CySceneView presenterSceneView = _presenter.getSceneView();
			if(presenterSceneView != null){
				CyApplicationViewController avc = _presenter.getAppViewController();
				avc.getViewAnimation().setShouldSideVisible(true);
				avc.setIsEditMode(false);
				avc.getViewAnimation().sideAnimationToFinish();
				presenterSceneView.refreshSceneCanvas();
			}
			resetSearchParameter();
		}		
		mPartsForApp.refreshSceneCanvas();
		mDateForThumbnailText = new CyDateForThumbnailText(_metaCalc, _updateState, mAppType);
	}
	
	public void requestWhenFinishInit() {
		changeUseStateIfNeeds();
		requestReservedAccount();
		mPartsForApp.requestWhenFinishInit();
	}

	public CyTagEntity getBlankTagEntity() {
		return _metaCalc.getBlankTag();
	}
	
	public CyTagInfo getBlankTagInfo(){
		return _metaCalc.getBlankTagInfo();
	}
	
	/**
	 * An unfinished main request is protected: a non-main holder arriving while it runs is
	 * cancelled and ignored. Any other different earlier holder is cancelled; the same holder
	 * again is not cancelled but loaded again. Non-main holders then load straight away, while a
	 * main holder first replaces the scene cancel token and resets the metadata delegate.
	 */
	public void requestMetadata( CyMetadataHolder holder, CyMetadataDelegate.CyLoadMetadataCallback callback) {
		_currentContentLoader = null;
		if ( _beforeHolder != null ) {
			if ( _beforeHolder.isMainRequest() == true && holder.isMainRequest() == false && _beforeHolder.isFinished() == false ) {
				holder.metaRequestCancel();
				return;
			} else if ( _beforeHolder.equals(holder) == false ) {
				_beforeHolder.metaRequestCancel();
			}
		}
		// The async content lists are cleared for every request that is not dropped above.
		mAsyncRequestContentLists.refresh();
		if ( holder.isMainRequest() == false ) {
			_beforeHolder = holder;
			_currentContentLoader = _contentLoaderFactory.create(holder.getSceneIndex());
			_currentContentLoader.load(holder, callback);
			return;
		}
		if ( _sceneCancelCheck != null ) {
			_sceneCancelCheck.cancel();
		}
		_sceneCancelCheck = new CyCancelCheck();
		_metaData.resetWhenMainRequest(holder);		
		_beforeHolder = holder;
		_currentContentLoader = _contentLoaderFactory.create(holder.getSceneIndex());
		_currentContentLoader.load(holder, callback);
	}
	
	/**
	 * Reruns the waiting loader with the last holder; its callback asks for a frame update unless
	 * that holder was cancelled. Once the loader stops waiting it is cleared, so later calls do
	 * nothing.
	 */
	public void requestMetadataWhenBeforeWait() {
		final CyContentLoader contentLoader = _currentContentLoader;
		if(contentLoader != null && contentLoader.isWaiting()){
			final CyMetadataHolder holder = _beforeHolder;
			CyMetadataDelegate.CyLoadMetadataCallback callback = new CyMetadataDelegate.CyLoadMetadataCallback() {
				@Override
				public void onFinished(CyMetadataHolder holder) {
					if ( holder.isHolderCancel() == false ) {
						setNeedsUpdateFrame();
					}
				}
			};
			_currentContentLoader.load(holder, callback);
			if(_currentContentLoader.isWaiting() == false){
				_currentContentLoader = null;
			}
		}
	}
	
	public CyContentsHolder requestContents(final CyTag tag, final int forKind, final CySceneIndexValue sceneIndexValue ,final List<CyContent> list, final CyMetadataDelegate.CyLoadContentsCallback callback){
		return _metaData.requestContents(tag, forKind, sceneIndexValue, list, callback);
	}
	
	public void requestTimeline(final CyMetadataHolder holder, final CyMetadataDelegate.CyLoadMetadataCallback callback){
		_metaData.requestTimeline(holder, callback);
	}
	
	public void tagInfoForTag(final CyTagEx tagEx, final Runnable callBack) {
		_status.tagInfoForTag(tagEx, _sceneCancelCheck, callBack);
	}
	
	public void productInfoForListWithRunningCancel(final List<CyContent> list, final String itemID) {
		_status.productInfoForListWithRunningCancel(list, itemID, _sceneCancelCheck);
	}
	
	public void productInfoForContent(final CyContent content) {
		// This overload always passes type 0.
		final byte fromAllAPIType = 0;
		_status.productInfoForContent(_sceneCancelCheck, content, fromAllAPIType);
	}
	
	public void productInfoForContent(final CyContent content, final byte fromAllAPIType) {
		_status.productInfoForContent(_sceneCancelCheck,content, fromAllAPIType);
	}
	
	public void productInfoBaseForItemMenu(final CyContent content, final CyItemMenuState itemMenuState, final Runnable callback) {
		_status.productInfoBaseForItemMenu(_sceneCancelCheck, content, itemMenuState, callback);
	}
	
	public ArrayList<CyGenreInfo> createGenreList(final String targetGenreID) {
		return _metaData.createGenreList(targetGenreID);
	}
	
	/**
	 * Only the magazine app can need a genre request: it is true unless the tag ID is one of two
	 * fixed IDs or the book type resolved from the tag is 4. The tag must be non-null.
	 */
	public boolean needsRequestGenre(final CyTag tag, final CySceneIndexValue sceneIndexValue) {
		boolean needs = false;
		if ( mAppType == CyUIConfig.CY_APPTYPE_MAGAZINE ) {
			String tagID = tag.getIDNotNull();
			if ( tagID.equals("347f723852752281167118e06f76cf011a736d416e570690064c4181e0f9a86d")
					|| tagID.equals("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab")
					|| CyContentTypeSpecification.getBookTypeFromTag(tag, sceneIndexValue) == 4 ) {
					
			} else {
				needs = true;
			}
		}
		return needs;
	}
	
	public void requestForMyBookshelf(final byte myBookshelfType, final CyMetadataHolder holder, final List<CyTag> bGenreList, final ArrayList<ArrayList<CyContent>> bContentsCell, final CyCancelCheck callback) {
		_metaData.requestForMyBookshelf(myBookshelfType, holder, bGenreList, bContentsCell, callback);
	}
	
	public void requestRightUpState(final ArrayList<CyContent> contentList, final byte itemMenuID, final Runnable callback) {
		_status.requestRightUpState(contentList, itemMenuID, callback);
	}
	
	public CyCancelCheck resetRequestContentStatus(final List<CyContent> contentList, final CyCancelCheck oldCallBack, final boolean forceReset) {
		return _status.resetRequestContentStatus(contentList, oldCallBack, forceReset);
	}
	
	public void requestStatus(final ArrayList<CyContent> contentList, final byte sceneIndex, final Runnable callBack) {
		_status.requestStatus(contentList, sceneIndex, callBack);
	}
	
	
	public void requestRightUpStateSingle(final CyThumbnail thm, final Runnable callback) {
		// Each single request gets a fresh CyThreadCheck.
		_status.requestRightUpStateSingle(thm, thm.getContent().getRightUpType(), true, new CyThreadCheck(), callback);
	}
	
	public void requestRightUpStateSingle(final CyThumbnail thm, final byte sceneIndex, final Runnable callback) {
		_status.requestRightUpStateSingle(thm, sceneIndex, true, new CyThreadCheck(), callback);
	}
	
	public void requestStatusSingle(final CyThumbnail thm, final CyCancelCheck callBack, final Runnable runnableCallback) {
		_status.requestStatusSingle(thm, callBack, runnableCallback);
	}
	
	public void requestStatusForItemMenuSeries(final CyContent content, final CyItemMenuState itemMenuState, final Runnable callBack) {
		_status.requestStatusForItemMenuSeries(content, itemMenuState, _sceneCancelCheck, callBack);
	}
	
	public void requestStatusForReplace(final CyThumbnail organizeThm, final CyCancelCheck cancelCheck, final Runnable runnableCallback) {
		_status.requestStatusForReplace(organizeThm, cancelCheck, runnableCallback);
	}
	
	public void requestRightUpWhenContentMenu(final CyContent content, final byte sceneIndex, final CyCancelCheck callBack, final Runnable runnable) {
		// Content-menu requests run at CY_THREAD_PRIORITY_MOREAHEAD with a fresh CyThreadCheck.
		_status.requestRightUpStateSingle(content, sceneIndex, callBack, true, CyThreadManager.CY_THREAD_PRIORITY_MOREAHEAD, new CyThreadCheck(), runnable);
	}
	
	public void requestFunctionForItemMenuState(final CyContent content, final CyItemMenuState itemMenuState, final byte type, final CyCancelCheck callBack, final Runnable callback) {
		_status.requestFunctionForItemMenuState(content, itemMenuState, type, callBack, CyThreadManager.CY_THREAD_PRIORITY_MOREAHEAD,callback);
	}
	
	public CyCancelCheck getFunctionCancelCheck(final byte type) {
		return _status.getFunctionCancelCheck(type);
	}
	
	public byte getValueFromPlanSwitch(final byte type) {
		return _status.getValueFromPlanSwitch(type);
	}
	
	public Object getSyncKeepCreatorStatus() {
		return _metaData.getSyncKeepCreatorStatus();
	}
	
	public boolean isChangeSearchForNewBookWithReset() {
		return _status.isChangeSearchForNewBookWithReset();
	}
	
	/**
	 * The content's reference count is decreased, and the status delegate refreshes it only when
	 * that call returns true; the cancel token is removed from the tag either way.
	 */
	public void refreshWhenThmObject(final CyContent refreshContent, final CyCancelCheck canceled) {
		if(refreshContent.subtractionThmReference()){
			_status.refreshContentFromReleaseReference(refreshContent);
		}
		final CyTag tag = refreshContent.getTag();
		if(tag != null){
			tag.removeThmCancelCheck(canceled);
		}
	}
	
	/**
	 * Each flag is checked on its own, so one notification can send several function-request
	 * events; the parts object always receives the notification last.
	 */
	public void onReceivedUpdateComp(final CyNotification param) {
		if ( param.isInterest() ) {
			event(CyUIConfig.CyEventFunctionRequest, CyUIConfig.CY_RIGHTUPTYPE_INTEREST);
		}
		if ( param.isFavorite() ) {
			event(CyUIConfig.CyEventFunctionRequest, CyUIConfig.CY_RIGHTUPTYPE_FAVORITE);
		}
		if( param.isBookmark() ) {
			event(CyUIConfig.CyEventFunctionRequest, CyUIConfig.CY_RIGHTUPTYPE_BOOKMARK);
		}
		if ( param.isDownload() ) {
			event(CyUIConfig.CyEventFunctionRequest, CyUIConfig.CY_RIGHTUPTYPE_DOWNLOAD);
		}
		if ( param.isRequestUpdate() ) {
			// Shows the refresh icon, which onReceivedRefresh, refreshSceneCanvas and
			// refreshWhenSceneChange clear again.
			_refresh.setIsRefreshIcon(true);
			changeUseStateIfNeeds();
		}
		if ( param.isPersonalizeSetting() ) {
			mPartsForApp.setIsFinishPersonalizeSettingFromAPIWithTest();
		}
		if( param.isActionSearch() ) {
			onReceivedActionSearch();
		}
		mPartsForApp.onReceivedUpdateComp(param);
	}
	
	public CyInflexibleDateFormatter createDateFormatter() {
		return _metaCalc.createDateFormatter();
	}
	
	public CyInflexibleDateWithoutTimezone objectToDate(final Object object, CyInflexibleDateFormatter dateFormatter) {
		return _metaCalc.objectToDate(object, dateFormatter);
	}
	
	/**
	 * Thumbnail time and a frame update are always refreshed; parts and status are updated only
	 * when the calc reports a changed time zone, which is also the return value.
	 */
	public boolean setTimeZone() {
		mDateForThumbnailText.setTime();
		_updateState.setNeedsUpdateFrame();
		final boolean changeTimeZoneInCalc = _metaCalc.setTimeZone();
		if ( changeTimeZoneInCalc ) {
			mPartsForApp.setTimeZone();
			_status.refreshWhenSetTimeZone();
			return true;
		}
		return false;
	}
	
	public void releaseRequestIfCancel() {
		_status.releaseRequest(true);
	}
	
	public void refreshWhenSceneChange() {
		_status.refreshWhenSceneChange();
		_refresh.setIsRefreshIcon(false);
		mPartsForApp.refreshWhenSceneChange(_status);
	}
	
	public void setCustomListType(final byte customListType) {
		mPartsForApp.setCustomListType(customListType, _status);
	}
	
	/**
	 * Releases status requests with cancel set, then resets thumbnail time and search metadata for
	 * the new scene; release also runs this.
	 */
	public void setWhenSceneStart() {
		releaseRequestIfCancel();
		mDateForThumbnailText.setTime();
		mSearchMetadataParameter.setWhenSceneStart();
	}
	
	public List<TopViewRelation.MenuItem> getMenuList() {
		return TopViewRelation.getMenuList();
	}
	
	public int getCurrentSceneIndex() {
		return _sceneIndexState.getCurrentSceneIndex();
	}
	
	public byte getAppType() {
		return mAppType;
	}
	
	/**
	 * Without a presenter every canvas counts as active; a null canvas on either side counts as
	 * inactive.
	 */
	public boolean isActiveSceneCanvas(final CySceneCanvas sceneCanvas) {
		if ( _presenter == null ) return true;
		final CySceneCanvas presenterSceneCanvas = _presenter.getSceneCanvas();
		if ( presenterSceneCanvas == null || sceneCanvas == null) return false;
		return presenterSceneCanvas.equals(sceneCanvas);
	}
		
	public void checkWhenEveryFrame() {
		mPartsForApp.checkWhenEveryFrame();
	}
	
	public void updateWhenResume() {
		mPartsForApp.updateWhenResume();
	}
	
	public void requestDownloadListIfNeeds() {
		mPartsForApp.requestDownloadListIfNeeds();
	}
	
	public CyContentLoader createContentLoaderForViewParts(final List<Map<String, Object>> tagList) {
		return _contentLoaderFactory.createForViewParts(tagList);
	}
	
	
	
	
	
	
	
	/*
	 *  Getters and Setters
	 */
	
	public CySceneIndexState getSceneIndexState() {
		return _sceneIndexState;
	}
	
	public CyMetadataHolder getMetadataHolder() {
		return _beforeHolder;
	}
	
	public CyCancelCheck getSceneCancelCheck() {
		return _sceneCancelCheck;
	}
	
	public CyAsyncRequestContentList getAsyncRequestContentList(final String key) {
		return mAsyncRequestContentLists.get(key);
	}
	
	public CyAsyncRequestContentLists getAsyncRequestContentLists() {
		return mAsyncRequestContentLists;
	}
	
	public CySearchMetadataParameter getSearchMetadataParameter() {
		return mSearchMetadataParameter;
	}
	
	public void recreateFunctionStateCancellationToken(final byte itemMenuID) {
		_status.recreateFunctionStateCancellationToken(itemMenuID);
	}
	
	public String[] getExHashList() {
		return _metaData.getExHashList();
	}
	
	public CyContent createBlankContent(final int index, final CyTag blankTag) {
		return _metaData.createBlankContent(index, blankTag);
	}
	
	public HashMap<String, CyTagEx> getKeepCreatorTagDictionary(int forIndex){
		return _metaData.getKeepCreatorTagDictionary(forIndex);
	}
	
	public CyInteractorPartsForApp getPartsForApp() {
		return mPartsForApp;
	}
	
	public CyCustomTagIdSpecification getTagIdSpecification() {
		return mPartsForApp.getTagIdSpecification();
	}
	
	public CyDateForThumbnailText getDateForThumbnailText() {
		return mDateForThumbnailText;
	}
	
	/**
	 * Plain delegations to the service type given at creation.
	 */
	public boolean isdAccountLogin() {
		return _serviceType.isLoginOnDAccount();
	}
	
	public boolean isMagazineMember() {
		return _serviceType.isMemberOfMagazine();
	}
	
	public boolean isFreePlan() {
		return _serviceType.isFreePlan();
	}
	
	public boolean isPlatFormAccount() {
		return _serviceType.isPlatformAccount();
	}
	
	public boolean isPartsView() {
		return mPartsController != null;
	}
	
	public boolean needsUpdate() {
		return _status.needsUpdate();
	}
	
	/**
	 * Only a state with a search value has an effect, and the search tab is recorded even when
	 * search cannot be opened.
	 */
	public void processPendingTopViewRelationState(final CyTopViewRelationState state) {
		if( state == null ) return;
		if( state.existsSearchValue() ) {
			setActionSearch(state, true);
		}
	}
	
	public void setNeedsUpdateFrame() {
		_updateState.setNeedsUpdateFrame();
	}
	
	public void setNeedsDraw() {
		_updateState.setNeedsDraw();
	}
	
	/**
	 * Dereferences _presenter without a check, so it needs a presenter.
	 */
	public CyNodeContext getNodeContext(){
		return _presenter.getNodeContext();
	}
	
	/**
	 * The release flag is set first; pending requests, the last holder and the scene token are
	 * cancelled before the helpers are finalised. Clearing the parts controller makes event fall
	 * back to the presenter.
	 */
	public void release() {
		_isRelease = true;
		
		setWhenSceneStart();
		if ( _beforeHolder != null ) _beforeHolder.metaRequestCancel();
		if ( _sceneCancelCheck != null ) _sceneCancelCheck.cancel();
		
		mPartsForApp.onFinal();
		_sceneIndexState.release();	
		mSearchMetadataParameter.onFinal();
		_useState.release();
		_status.onFinal();
		_metaData.onFinal();
		mPartsController = null;
	}
}
