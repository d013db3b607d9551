/*
 * Shows a sorted list of contents, optionally filtered by genre, taken from a metadata holder, and
 * shows a blank dummy node when the sort yields nothing. The constructor picks the starting genre,
 * sorts the first contents list and inserts a column node. On each onUpdateFrame, reset-on-read
 * flags from the sort status and _needsSortFix decide whether refreshContentsIfNeeds swaps in the
 * request's next holder, resorts, and rebuilds or updates the column node.
 * requestMetadataEachClassIfNeeds starts fetches, either on a worker thread that writes results
 * under the shared GL lock or through the bookshelf sort request. Events mostly just set
 * _needsSortFix, which a later frame consumes.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyListContentsSort;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyListModeNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyOverlaySceneNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneSortStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyDummyNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements.CySceneAnalyticsForSearchGenre;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements.CySceneAnalyticsOnce;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;
import java.util.List;

public class CyListCanvas extends CyListCanvasBase {

	/**
	 * Its needs...WithReset queries are polled in onUpdateFrame, and each query clears its flag,
	 * so each signal is acted on once.
	 */
	private CySceneSortStatus mSortStatus;
	/**
	 * Set by events and by the sort status, and cleared only when refreshContentsIfNeeds applies a
	 * next holder; while set, it lets the holder swap happen even when the request has not marked
	 * the screen holder adaptable.
	 */
	private boolean _needsSortFix;
	private final CyListContentsSort mListContentsSort;
	private CyDummyNode mBlankContentsDummy;
	/**
	 * Unsorted source handed to mListContentsSort.sort; stays null when the holder has no tags,
	 * and is later replaced by the worker callback or by the bookshelf tag match.
	 */
	private ArrayList<CyContent> mRequestedContents;
	/**
	 * Only values 1 and 2 can make this a custom manager base list, and value 0 together with my
	 * book enables new-book drawing.
	 */
	private final byte _customListType;
	private final boolean _isCustomManagerBaseList;
	private final CyListModeNode _listModeNode;

	/**
	 * Never null once the constructor ends, because it falls back to an empty string.
	 */
	private String _requestID;

	/**
	 * Null turns genre sorting off; it is replaced by the genre list of every applied next holder.
	 */
	private List<CyGenreInfo> mGenreList;
	/**
	 * Background primitive sized to the safe area; its y follows the header height while the
	 * keyboard is open.
	 */
	private final CyPrimitive _back;

	public CyListCanvas(final CyNodeContext context, final CyApplicationViewController appViewController,
			final CyApplicationViewInteractor appViewInteractor, final CyMetadataHolder metadataHolder,
			final CyDialog dialogSync, final CySceneHeaderView sceneHeader, final CySceneCanvas sceneStacked) {
		super(context, appViewController, appViewInteractor, metadataHolder, dialogSync, sceneHeader, sceneStacked);
		_customListType = metadataHolder.getCustomRequestType();
		// This list is a base list when the stacked canvas below has another custom type or is not
		// a base list itself; for example, a type-1 canvas over a type-1 base list is not a base
		// list, while one over a type-2 canvas is.
		if (_customListType == 1 || _customListType == 2) {
			_isCustomManagerBaseList = (sceneStacked.getCustomListType() != _customListType || sceneStacked.isCustomManagerBaseList() == false);
		} else {
			_isCustomManagerBaseList = false;
		}
		// The list mode node receives the inverse of the base-list flag.
		_listModeNode = new CyListModeNode(mContext, appViewController, appViewInteractor, metadataHolder.getTag(0), !_isCustomManagerBaseList, _customListType, sceneHeader);
		mRequestedContents = null;
		_back = new CyPrimitive();

		mInfoRequestForBaseScene.refreshWhenCustomListCreate(this);

		mGenreList = metadataHolder.getGenreList();

		_needsSortFix = false;
		mSortStatus = appViewController.getPartsForApp().createSceneSortStatus(this);
		mListContentsSort = appViewController.getPartsForApp().createListContentsSort(this);
		// The requested child genre id is matched with CyString.equalsString, falling back to the
		// first genre; for example, with genres [a, b], id "b" picks b and a null or unknown id
		// picks a. The choice becomes both the sort parameter and the analytics send id.
		if (mGenreList != null && mGenreList.size() > 0) {
			CyGenreInfo currentGenreInfo = null;
			final String reqGenreId = metadataHolder.getChildGenreId();
			if (reqGenreId != null) {
				for (final CyGenreInfo genreInfo : mGenreList) {
					if (CyString.equalsString(reqGenreId, genreInfo.getId())) {
						currentGenreInfo = genreInfo;
						break;
					}
				}
			}
			if (currentGenreInfo == null) {
				currentGenreInfo = mGenreList.get(0);
			}
			mListContentsSort.setParameter(currentGenreInfo);
			_sceneAnalytics.setSendID(currentGenreInfo.getId());
		}
		// Runs before any child is added, so _back is already sized when the first draw happens.
		onRefreshScreen();

		mBlankContentsDummy = new CyDummyNode(mContext, appViewController, appViewInteractor, this);
		// The selected tag wins, then the first tag; the result can still be null when there are
		// no tags.
		_requestTag = metadataHolder.getSelectedTag();
		if (_requestTag == null) {
			_requestTag = metadataHolder.getTag(0);
		}
		if (_sceneIndex.isMyBookshelfOwned() && _requestTag != null) {
			_requestTag.setInMyBook(metadataHolder.getInMyBook());
		}
		// Only the first contents list is sorted here; with no tags, mRequestedContents stays null
		// and no sort runs.
		if (metadataHolder.getTagCount() > 0) {
			mRequestedContents = metadataHolder.getContentsList().get(0);
			mListContentsSort.sort(mRequestedContents, this);
		}
		final ArrayList<CyContent> sortContents = getSortContents();
		// A null sort result shows the dummy; otherwise the column node is inserted at index 0 so
		// that later children sit above it.
		if (sortContents == null) {
			addChild(mBlankContentsDummy);
		} else {
			_columnNode = new CyListColumnNode(mContext, _appViewController, _appViewInteractor, this, metadataHolder, _requestTag, sortContents);
			insertChild((CyListColumnNode) _columnNode, 0);
		}
		// The id comes from the request tag, else from the column node's tag, else is set to an
		// empty string.
		_requestID = null;
		if (_requestTag != null) {
			_requestID = _requestTag.getID();
		} else if (_columnNode != null) {
			final CyTag tag = ((CyListColumnNode) _columnNode).getRequestTag();
			if (tag != null) {
				_requestID = tag.getID();
			}
		}
		if (_requestID == null) {
			_requestID = "";
		}
		sceneStacked.setRequestForMoreListStart(mMetadataRequest, _customListType);
	}

	@Override
	protected void createAnalytics() {
		if (_sceneIndex.isSearch()) {
			_sceneAnalytics = new CySceneAnalyticsForSearchGenre(_appViewInteractor, _sceneIndex.getSceneIndexAsInt());
		} else {
			if (_appViewController.getAppType() == 1 && _sceneIndex.isMyBookshelf() == false) {
				_sceneAnalytics = new CySceneAnalyticsOnce(_appViewInteractor, _sceneIndex.getSceneIndexAsInt(), null, null);
			} else {
				super.createAnalytics();
			}
		}
	}

	@Override
	public void checkWhenUpdateEnd() {
		// Requests are started only after the base end-of-update work, so they see this frame's
		// state.
		super.checkWhenUpdateEnd();
		subRequest(this);
		_appViewInteractor.getPartsForApp().checkSceneUpdateEnd(this);
		requestMetadataEachClassIfNeeds();
	}

	@Override
	public void onUpdateFrame() {
		super.onUpdateFrame();
		mStackedCanvas.onEvent(CyUIConfig.CyEventStackedCanvasWhenUpdateStart, null);
		// Each WithReset query clears its flag, so a screen change, a metadata request or a close
		// reservation is triggered once per signal.
		if (mSortStatus.needsScreenChangeWithReset()) {
			_needsSortFix = true;
		}
		if (mSortStatus.needsRequestMetadataWithReset()) {
			mMetadataRequest.setNeedsRequest();
		}
		if (mSortStatus.needsReserveRequestForCloseWithReset()) {
			mMetadataRequest.reserveRequestForClose();
		}
		refreshContentsIfNeeds();
		refreshCanvasIfListLineChange();
		mInfoRequestForBaseScene.sortTagEventIfNeedsWhenUpdate();
		// While the keyboard is open the background is pushed below the header; otherwise it
		// starts at 0.
		if (_sceneHeader != null && _appViewController.isOpenKeyboard()) {
			_back.setY(_sceneHeader.getHeight());
		} else {
			_back.setY(0f);
		}
	}

	/**
	 * Works in two phases: first it decides whether the screen may change, then it applies the
	 * request's next holder. It does nothing while the app is opening.
	 */
	private void refreshContentsIfNeeds() {
		if (_appViewController.isOpening()) {
			return;
		}
		boolean contentsHolderChanged = false;
		boolean needsFinish = false;
		if (_appViewController.isSceneRunning() && _appViewController.isActiveSceneCanvas(this)) {
			// Search counts as finished when there is no column node or search text is disabled;
			// otherwise the app parts decide.
			boolean searchFinish = (_columnNode == null || mSortStatus.isSearchTextEnable() == false);
			if (searchFinish == false) {
				searchFinish = _appViewInteractor.getPartsForApp().isFinishSearchCheck(this);
			}

			if (searchFinish) {
				boolean adaptationScreenHolder = mMetadataRequest.isAdaptationScreenHolder();
				// A pending sort fix forces a change even when the request has not marked the
				// holder adaptable, and reuses the current holder as the next one, so existing
				// data is simply resorted.
				if (_needsSortFix && adaptationScreenHolder == false) {
					needsFinish = true;
					adaptationScreenHolder = true;
				}
				if (adaptationScreenHolder && _columnNode != null) {
					// The column node can veto the change, for example while it is not ready to
					// swap contents.
					adaptationScreenHolder = _columnNode.shouldChangeContent();
				}
				if (adaptationScreenHolder) {
					if (needsFinish) {
						if (_appViewController.isSceneRunning()) {
							mMetadataRequest.setNextScreenHolder(_metadataHolder);
						}
					}
				}
				contentsHolderChanged = adaptationScreenHolder;
			}
		}
		final CyMetadataHolder nextHolder = mMetadataRequest.getNextScreenHolder();
		// Both conditions are needed: a ready next holder alone does not replace contents while
		// the change is not allowed.
		if (nextHolder != null && contentsHolderChanged) {
			_needsSortFix = false;
			removeChild(mBlankContentsDummy);

			// Read before _metadataHolder is replaced, so the selection survives into the new
			// holder.
			final CyTag tag = _metadataHolder.getSelectedTag();
			// Overwrites the forced flag from above; only a finished request copies contents
			// below.
			needsFinish = mMetadataRequest.finishRequest();
			// The new holder is derived from the old one with this list's custom type; cancel
			// check and genres come from the next holder, and the current genre id is kept as its
			// child genre id.
			_metadataHolder = _appViewInteractor.getPartsForApp().createMetadataHolderWithCustomRequestType(_metadataHolder,
					_customListType);
			_metadataHolder.setCancelCheck(nextHolder.getCancelCheck());
			if (mGenreList != null) {
				_metadataHolder.setGenreList(nextHolder.getGenreList());
				final CyGenreInfo sortParam = (CyGenreInfo) mListContentsSort.getParameter();
				if (sortParam != null) {
					_metadataHolder.setChildGenreId(sortParam.getIdNotNull());
				}
			}
			if (needsFinish) {
				final List<CyTag> tagList = nextHolder.getTagList();
				// For the bookshelf, mRequestedContents is cleared and refilled only with the
				// entry whose tag id equals _requestID; with no match it stays null and the list
				// goes blank.
				if (_sceneIndex.isMyBookshelf()) {
					mRequestedContents = null;
					final ArrayList<ArrayList<CyContent>> contentsList = nextHolder.getContentsList();
					if (_requestID != null) {
						// On the owned bookshelf of a non-base list, when the in-my-book value is
						// 4 or the app is a custom list manager type, the contents are taken from
						// the series list instead of the holder's tags.
						final boolean allMyBookRequest = (_sceneIndex.isMyBookshelfOwned() && _isCustomManagerBaseList == false
								&& (nextHolder.getInMyBook() == 4 || _appViewInteractor.getPartsForApp().isCustomListManagerType()));
						if (allMyBookRequest) {
							final ArrayList<CyContent> baseList = _appViewInteractor.getPartsForApp().getSeriesContents(this);
							if (baseList != null) {
								// There is no break, so with several matching series the last
								// one's contents win and each match's tag is appended.
								for (int baseIndex = 0, baseListSize = baseList.size(); baseIndex < baseListSize; baseIndex++) {
									final CyContent content = baseList.get(baseIndex);
									if (content.isExSeries()) {
										final CyTag seriesTag = content.getTag();
										if (seriesTag.getIDNotNull().equals(_requestID)) {
											mRequestedContents = content.getSeriesContents();
											seriesTag.setInMyBook(nextHolder.getInMyBook());
											_metadataHolder.getTagList().add(seriesTag);
										}
									}
								}
							}
						} else {
							// Tags and contents are paired by position only when both lists have
							// the same size; myIndex always equals tagIndex, and the first match
							// wins.
							if (contentsList.size() == tagList.size()) {
								int myIndex = 0;
								for (int tagIndex = 0, myBookSize = tagList.size(); tagIndex < myBookSize; tagIndex++) {
									final CyTag myBookTag = tagList.get(tagIndex);
									if (myBookTag.getIDNotNull().equals(_requestID)) {
										mRequestedContents = contentsList.get(myIndex);
										myBookTag.setInMyBook(nextHolder.getInMyBook());
										_metadataHolder.getTagList().add(myBookTag);
										break;
									}
									myIndex++;
								}
							}
						}
					}
				} else {
					// Outside the bookshelf, mRequestedContents is left as the worker callback set
					// it.
					_metadataHolder.setSelectedTag(tag);
					_metadataHolder.setContentsList(nextHolder.getContentsList());
				}
				// The order matters: the bookshelf refreshes tags and series before the bought
				// sub-contents, and other scenes refresh them after.
				if (_sceneIndex.isMyBookshelfOwned()) {
					mInfoRequestForBaseScene.refreshSeriesLatest();
					_appViewInteractor.getPartsForApp().refreshReadStatus(this);
				}
				if (_sceneIndex.isMyBookshelf()) {
					mInfoRequestForBaseScene.refreshInfoTagAndSeries(this);
				}
				mInfoRequestForBaseScene.refreshSubContentsForBuyed(this);
				if (_sceneIndex.isMyBookshelf() == false) {
					mInfoRequestForBaseScene.refreshInfoTagAndSeries(this);
				}
				// Reconciles genres; for example, 0 before and 3 after selects the first genre, 3
				// before with the selected id still present sends nothing, a missing selected id
				// falls back to the first genre, and an empty or null new list after a non-empty
				// one sends null to clear sorting.
				final int beforeGenreListSize;
				if (mGenreList != null) {
					beforeGenreListSize = mGenreList.size();
				} else {
					beforeGenreListSize = 0;
				}
				mGenreList = nextHolder.getGenreList();
				int genreChangeCount = 0;
				if (mGenreList != null) {
					final CyGenreInfo sortParam = (CyGenreInfo) mListContentsSort.getParameter();
					final int afterGenreListSize = mGenreList.size();
					if (afterGenreListSize > 0) {
						genreChangeCount++;
						if (beforeGenreListSize == 0) {
							event(CyUIConfig.CyEventGenreSortForListCanvas, mGenreList.get(0));
						} else if (sortParam != null) {
							final String sortId = sortParam.getIdNotNull();
							boolean sortChange = true;
							for (int genreIndex = 0; genreIndex < afterGenreListSize; genreIndex++) {
								if (mGenreList.get(genreIndex).getIdNotNull().equals(sortId)) {
									sortChange = false;
									break;
								}
							}
							// the selected genre is gone, so fall back to the first one
							if (sortChange) {
								event(CyUIConfig.CyEventGenreSortForListCanvas, mGenreList.get(0));
							}
						}
					}
				}
				if (genreChangeCount == 0 && beforeGenreListSize > 0) {
					event(CyUIConfig.CyEventGenreSortForListCanvas, null);
				}
			}

			// The resort runs on every applied swap, including a pure sort fix with no finished
			// request.
			mListContentsSort.sort(mRequestedContents, this);
			refreshContentsToUIIfNeeds();

			if (mGenreList != null) {
				final CyGenreInfo sortParam = (CyGenreInfo) mListContentsSort.getParameter();
				String sortId = null;
				if (sortParam != null) {
					sortId = sortParam.getId();
				}
				// Analytics are reset only when setSendID returns true; the display is sent again
				// only when it cannot currently be sent and the app is not opening.
				if (_sceneAnalytics.setSendID(sortId)) {
					boolean sendAll = false;
					if (_sceneAnalytics.canSendDisplay() == false && _appViewController.isOpening() == false) {
						sendAll = true;
					}
					_sceneAnalytics.reset();
					if (sendAll) {
						_sceneAnalytics.sendDisplay(_requestTag);
					}
				}
			}

			finishCreateFromMetadata();
		}
	}

	/**
	 * A null sort result queues the column node for release, removes it, gives the holder an empty
	 * list and shows the dummy; otherwise the holder gets the sorted list and the column node is
	 * created at index 0 or just receives the new contents.
	 */
	private void refreshContentsToUIIfNeeds() {
		final ArrayList<CyContent> sortContents = getSortContents();
		if (sortContents == null) {
			if (_columnNode != null) {
				mContext.mReleaseBookingQueue.setNode((CyListColumnNode) _columnNode);
				removeChild((CyListColumnNode) _columnNode);
			}
			_metadataHolder.setContents(new ArrayList<CyContent>());
			addChildWithRefreshScreenIfNeeds(mBlankContentsDummy);
			_columnNode = null;
		} else {
			_metadataHolder.setContents(sortContents);
			if (_columnNode == null) {
				_columnNode = new CyListColumnNode(mContext, _appViewController, _appViewInteractor, this, _metadataHolder, _requestTag, sortContents);
				insertChild((CyListColumnNode) _columnNode, 0);
			} else {
				((CyListColumnNode) _columnNode).setContents(sortContents);
			}
		}
	}

	@Override
	public void onDraw(final CyGraphicSystem graphics) {
		// Only the background is drawn here, with ONE alpha blending.
		graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		graphics.draw(_back);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		setBackHeight();
	}

	private void setBackHeight() {
		// Without a header the background keeps its earlier vertices and size.
		if (_sceneHeader == null) {
			return;
		}
		_back.resetVertex();
		final CyDeviceInfo info = mContext.mDeviceInfo;
		_back.setSize(info._safeWidth, info._safeHeight);
	}

	@Override
	public boolean onEvent(final int eventType, final Object parameter) {
		// Cases that return false skip the base handler; cases that break fall through to it.
		switch (eventType) {
			case CyUIConfig.CyEventMoreListClose: {
				// Refreshes run only for the owned bookshelf when this canvas is the active one.
				if (_sceneIndex.isMyBookshelfOwned()) {
					if (_appViewController.isActiveSceneCanvas(this)) {
						mInfoRequestForBaseScene.refreshInfoTagAndSeries(this);
						mSortStatus.changeSearchStatusIfNeeds(_appViewController, this);
						mInfoRequestForBaseScene.refreshSubContentsForBuyed(this);
					}
				}
			}
				break;
			case CyUIConfig.CyEventGenreSortForListCanvas:
				// The parameter may be null, which clears the genre; the header is told the same
				// event so that its label follows.
				mListContentsSort.setParameter(parameter);
				_needsSortFix = true;
				_appViewController.setNeedsDraw();
				if (_sceneHeader != null) {
					_sceneHeader.event(eventType, parameter);
				}
				return false;
			case CyUIConfig.CyEventGenreSortForListCanvasFromID: {
				// An empty genre list does nothing; a null or unknown id picks the first genre,
				// which is sent through the application view controller rather than applied here.
				if (mGenreList != null && mGenreList.size() > 0) {
					CyGenreInfo currentGenreInfo = null;
					if (parameter != null) {
						final String syncGenreId = (String) parameter;
						for (final CyGenreInfo genreInfo : mGenreList) {
							if (CyString.equalsString(syncGenreId, genreInfo.getId())) {
								currentGenreInfo = genreInfo;
								break;
							}
						}
					}
					if (currentGenreInfo == null) {
						currentGenreInfo = mGenreList.get(0);
					}
					_appViewController.event(CyUIConfig.CyEventGenreSortForListCanvas, currentGenreInfo);
				}
				return false;
			}
			case CyUIConfig.CyEventStartCustomItemMenuListSort:
				if (getGenreList() != null) {
					_appViewController.openListSortItemMenu(this);
				}
				return false;
			case CyUIConfig.CyEventBuyedReadStatusChange:
				mSortStatus.finishReadStatusChange(_appViewController);
				return false;
			case CyUIConfig.CyEventDownloadListUpdate:
				// The helper returns false only when the base handler should be skipped.
				if (onUpdatedDownloadList() == false) {
					return false;
				}
				break;
			case CyUIConfig.CyEventChangeSearchStatus:
				mSortStatus.changeSearchStatusIfNeeds(_appViewController, this);
				return true;
			case CyUIConfig.CyEventRefreshFromSortChangeSimple:
				// The simple and archive variants differ only in the custom type they react to, 1
				// or 2.
				if (_sceneIndex.isMyBookshelfOwned() && isSimpleBuyed() && getCustomListType() == 1) {
					_needsSortFix = true;
				}
				break;
			case CyUIConfig.CyEventRefreshFromSortChangeArchive:
				if (_sceneIndex.isMyBookshelfOwned() && isSimpleBuyed() && getCustomListType() == 2) {
					_needsSortFix = true;
				}
				break;
			case CyUIConfig.CyEventRefreshSortForSeries:
				if (isCustomManagerBaseList() && getCustomListType() == 1) {
					_needsSortFix = true;
				}
				break;
			case CyUIConfig.CyEventRefreshSortForTagChangeBuyed:
				if (isCustomManagerBaseList() && getCustomListType() == 1) {
					refreshSortForTagChangeProcess((ArrayList<CyTagEx>) parameter);
				}
				break;
			case CyUIConfig.CyEventRefreshSortForArchive:
				if (isCustomManagerBaseList() && getCustomListType() == 2) {
					_needsSortFix = true;
				}
				break;
			case CyUIConfig.CyEventRefreshSortForArchiveSearch:
				// Archive search resorts only while search text is enabled.
				if (isCustomManagerBaseList() && getCustomListType() == 2) {
					if (mSortStatus.isSearchTextEnable()) {
						_needsSortFix = true;
					}
				}
				break;
			case CyUIConfig.CyEventRefreshSortForTagChangeArchive:
				if (isCustomManagerBaseList() && getCustomListType() == 2) {
					refreshSortForTagChangeProcess((ArrayList<CyTagEx>) parameter);
				}
				break;
		}
		return super.onEvent(eventType, parameter);
	}

	// Resorts when a changed tag has a latest content that is not drawn yet; otherwise redraws only the changed rows.
	private void refreshSortForTagChangeProcess(final ArrayList<CyTagEx> changedTagList) {
		final int changeTagSize = changedTagList.size();
		// Only narrow type 3 can ask for a resort; any other value just redraws rows.
		final int narrowType = mSortStatus.getNarrowTypeWhenUse(mIdState.getId());
		boolean needsResort = false;
		// Runs a single pass; a changed tag with a latest content that is missing from the drawn
		// new-book tag list triggers a full resort.
		do {
			if (narrowType == 3) {
				final List<CyTag> bookingMyTagList = mListContentsSort.getDrawNewBookTagList();
				for (int checkIndex = 0; checkIndex < changeTagSize; checkIndex++) {
					final CyTagEx updateTag = changedTagList.get(checkIndex);
					if (updateTag.getLatestContent() != null) {
						if (bookingMyTagList.contains(updateTag) == false) {
							needsResort = true;
							break;
						}
					}
				}
			}
		} while (false);
		// Requested whether or not a resort follows, so the next frame picks up either path.
		_appViewController.setNeedsUpdateFrame();
		if (needsResort) {
			_needsSortFix = true;
		} else {
			if (_columnNode != null) {
				for (int changeIndex = 0; changeIndex < changeTagSize; changeIndex++) {
					// Each changed tag redraws only its own row, with a null second argument.
					_columnNode.refreshRowCanvasSingle(changedTagList.get(changeIndex), null);
				}
			}
		}
	}

	/**
	 * Returns false only for a base list of type 1 on the owned bookshelf whose downloaded sort is
	 * not in use; side icons are still refreshed in that case.
	 */
	private boolean onUpdatedDownloadList() {
		if (_sceneIndex.isMyBookshelfOwned() && getCustomListType() == 1) {
			if (isCustomManagerBaseList()) {
				setNeedsRefreshSideIconForSimpleBuyed();
				if (mSortStatus.isDownloadedSortWhenUse()) {
					_needsSortFix = true;
					_appViewController.setNeedsDraw();
				} else {
					return false;
				}
			} else {
				// Non-base lists of type 1 only redraw their function icons.
				mFunctionIconRequest.setNeedsUpdateDrawing();
			}
		}
		return true;
	}

	@Override
	public void requestMetadataEachClassIfNeeds() {
		// The check resets itself, so one permission starts at most one request;
		// requestCustomMetadata returning true means it took the request over.
		if (canRequestMetadataEachClassWithReset() == false) {
			return;
		}
		if (requestCustomMetadata()) {
			return;
		}
		// _requestTag must be non-null here, since getIDNotNull is called on it directly.
		final CyTag tag = _requestTag;
		final String tagID = tag.getIDNotNull();

		// Outside the owned bookshelf, a request goes ahead only when the default drum request is
		// needed or, on magazine home, the request hash for this tag is enabled.
		if (_sceneIndex.isMyBookshelfOwned() == false) {
			mStackedCanvas.setNeedsRequest();
			if (mMetadataRequest.needsDefaultDrumRequest() == false) {
				if (_sceneIndex.isMagazineHome() == false || mMetadataRequest.isEnableRequestHash(tagID) == false) {
					return;
				}
			}
		}
		if (_metadataHolder != null) {
			// The current holder's request is cancelled before a new one is created, so late
			// results from it are dropped.
			_metadataHolder.metaRequestCancel();
		}
		final CyMetadataHolder nextHolder = mMetadataRequest.createRequestHolderWithSet();
		if (_sceneIndex.isMyBookshelfOwned() == false) {
			if (tagID != null && mRequestedContents != null) {
				nextHolder.setBeforeContents(mRequestedContents, tagID);
			}
			mStackedCanvas.setHolderDataWhenBeforeRequest(nextHolder);
			final CyApplicationViewInteractor interactor = _appViewInteractor;
			final ArrayList<CyContent> allContents = mRequestedContents;
			// The contents list is captured at request time; cancellation is checked before and
			// after genre loading and again inside the callback.
			CyThreadManager.getInstance().addThreadSimple(new Runnable() {
				@Override
				public void run() {
					if (nextHolder.isHolderCancel()) {
						return;
					}
					if (interactor.needsRequestGenre(tag, _sceneIndex)) {
						nextHolder.setGenreList(interactor.createGenreList(tagID));
						if (nextHolder.isHolderCancel()) {
							return;
						}
					}
					interactor.requestContents(tag, -1, getSceneIndexValue(), allContents, new CyMetadataDelegate.CyLoadContentsCallback() {
						@Override
						public void onFinished(final CyContentsHolder holder) {
							// Results are written under the GL lock because the update thread
							// reads mRequestedContents; a null holder keeps the captured contents.
							synchronized (CyUIConfig.CY_SYNCHRO_GL) {
								if (nextHolder.isHolderCancel()) {
									return;
								}
								if (holder == null) {
									mRequestedContents = allContents;
								} else {
									mRequestedContents = holder.getContents();
								}
								nextHolder.finishForContentsChange();
								_appViewController.setNeedsDraw();
							}
						}
					});
				}
			});
		} else {
			// The owned bookshelf shares the request with the more list and loads with type 4
			// through the bookshelf sort request.
			mStackedCanvas.shareRequestFromMoreList(nextHolder);
			nextHolder.setContentLoadType((byte) 4);
			requestSortMyBookData(nextHolder);
		}

	}

	@Override
	public CyOverlaySceneNode getListModeNode() {
		return _listModeNode;
	}

	@Override
	public boolean isCustomManagerBaseList() {
		return _isCustomManagerBaseList;
	}

	@Override
	public byte getCustomListType() {
		return _customListType;
	}

	@Override
	public boolean needsDrawNewBook() {
		// New books are drawn only in my book with custom type 0.
		return (isMyBook() && getCustomListType() == 0);
	}

	@Override
	public boolean isSimpleBuyed() {
		// Returns the same flag as isCustomManagerBaseList.
		return _isCustomManagerBaseList;
	}

	@Override
	public byte getContentSortType() {
		return mSortStatus.getContentSortType();
	}

	@Override
	public CySceneSortStatus getSceneSortStatus() {
		return mSortStatus;
	}

	@Override
	public String getRequestID() {
		return _requestID;
	}

	@Override
	public ArrayList<CyContent> getSortContents() {
		return mListContentsSort.getSortContents();
	}

	@Override
	public ArrayList<CyContent> getWithoutSortContents() {
		return mListContentsSort.getWithoutSortContents();
	}

	@Override
	public List<CyGenreInfo> getGenreList() {
		return mGenreList;
	}

	@Override
	public CyGenreInfo getSelectedGenre() {
		return (CyGenreInfo) mListContentsSort.getParameter();
	}

	@Override
	public void onFinal() {
		// The dummy is released once and nulled, so a second onFinal call skips it.
		if (mBlankContentsDummy != null) {
			mBlankContentsDummy.release();
			mBlankContentsDummy = null;
		}
		// A search more list hands its child genre id back to the search parameter before the base
		// cleanup.
		if (_sceneIndex.isSearch() && isMoreList()) {
			_appViewInteractor.getSearchMetadataParameter().setChildGenreIDWhenClose(_metadataHolder.getChildGenreId());
		}
		super.onFinal();
	}
}
