/*
 * Holds the state of one metadata request for a scene: tags, content lists (by position and by
 * key), earlier contents, request hashes, the selection, sort and load types, and cancel and
 * finish flags. The constructor copies the node context, app type and account flags from the
 * interactor. It builds recommend parts for any request in a recommend scene, and search parts
 * only for a main request in a search scene. Callers fill the holder through setters while a query
 * runs. finish() marks it done and drops the earlier contents, and finishForContentsChange() also
 * lets shouldContentsChange() pass for a matching request type. metaRequestCancel() cancels
 * whichever CyCancelCheck is held at that moment.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CyMetadataHolder
{
	// MARK: - Private Variable
	
	private CyNodeContext mNodeContext;
	
	/**
	 * Replaced with a new list, not cleared, by setTagList() and setIsBlankScene(), so a list
	 * handed out earlier by getTagList() keeps its old entries.
	 */
	private List<CyTag> _tagList;
	/**
	 * setContents() appends one list at a time. setIsBlankScene() clears this list in place, so a
	 * list already returned by getContentsList() is emptied too.
	 */
	private ArrayList<ArrayList<CyContent>> _contentsList;
	/**
	 * Keyed content lists; putting under an existing key replaces that key's list.
	 */
	private HashMap<String, ArrayList<CyContent>> _contentsListDictionary;
	/**
	 * Created on the first setBeforeContents() and set back to null by finish(), so
	 * getBeforeContents() returns null after the holder finishes.
	 */
	private HashMap<String, ArrayList<CyContent>> _beforeContentsDictionary;
	/**
	 * Stored by reference and null until setRequestHashList() is called.
	 */
	private ArrayList<String> mRequestHashList;
	private ArrayList<CyTag> _baseTagList;
	
	private String _selectedID;
	private int mSelectedIndex;
	
	private byte _contentLoadType;
	private CySceneIndexValue mSceneIndex;
	private byte _inMyBook;
	private byte _appType;
	
	private byte _contentSortType;
	private byte _customRequestType;
	private final boolean _isMainRequest;
	private CyTag _selectedTag;
	
	private boolean mIsBlankScene;
	
	private boolean _isCancel;
	private CyCancelCheck _cancelCheck;
	// クエリ実行終了時ON
	private boolean _isFinished;
	// クエリ実行終了後、コンテンツの出し分け処理のみ完了
	private boolean _isFinishForContentsChange;
	
	public boolean mIsPlatFormAccount;
	public boolean mIsFreePlan;
	public boolean mIsdAccountLogin;
	
	private List<CyGenreInfo> mGenreList;
	private String mChildGenreId;
	
	// MARK: Private Variable for Each Scene
	
	private CyMetadataHolderPartsForRecommend mPartsForRecommend;
	private CyMetadataHolderPartsForSearch mPartsForSearch;
	
	// MARK: - Initialize
	
	public CyMetadataHolder(final CyApplicationViewInteractor interactor,
			final String selectedID, final byte contentLoadType, final int inSceneIndex, final byte inMyBook, final byte customRequestType,
			final boolean isMainRequest)
	{
		mNodeContext			= interactor.getNodeContext();
				
		_tagList				= new ArrayList<CyTag>();
		_contentsList			= new ArrayList<ArrayList<CyContent>>();
		_contentsListDictionary	= new HashMap<String, ArrayList<CyContent>>();
		_beforeContentsDictionary	= null;
		mRequestHashList		= null;
		_baseTagList			= new ArrayList<CyTag>();
		
		_selectedID				= selectedID;
		mSelectedIndex			= 0;
		
		_contentLoadType		= contentLoadType;
		mSceneIndex				= CySceneIndexValue.create(inSceneIndex);
		_inMyBook				= inMyBook;
		_appType				= interactor.getAppType();
		
		// The sort type starts at 64 until setContentSortType() changes it.
		_contentSortType		= 64;
		_customRequestType		= customRequestType;
		_isMainRequest 			= isMainRequest;
		_selectedTag			= null;
		
		mIsBlankScene			= false;
		
		_isCancel				= false;
		_cancelCheck			= new CyCancelCheck();
		_isFinished				= false;
		_isFinishForContentsChange	= false;
		
		mIsPlatFormAccount			= interactor.isPlatFormAccount();
		mIsFreePlan					= interactor.isFreePlan();
		mIsdAccountLogin			= interactor.isdAccountLogin();
		
		mGenreList					= null;
		mChildGenreId				= null;
		
		// Recommend parts exist for every request in a recommend scene, main or not;
		// getCustomProductType() depends on them.
		if (mSceneIndex.isRecommend())
		{
			mPartsForRecommend		= new CyMetadataHolderPartsForRecommend(interactor.getPartsForApp(), isMainRequest);
		}
		else
		{
			mPartsForRecommend		= null;
		}
		
		// Search parts are built only for the main request, so a non-main search holder returns
		// null from getPartsForSearch().
		if (mSceneIndex.isSearch() && isMainRequest)
		{
			mPartsForSearch		= new CyMetadataHolderPartsForSearch(interactor);
		}
		else
		{
			mPartsForSearch		= null;
		}
	}
	
	// MARK: - Public Function
	
	public void finishForContentsChange()
	{
		// finish() runs first so that both flags are set when shouldContentsChange() is checked.
		this.finish();
		
		_isFinishForContentsChange	= true;
	}
	
	public boolean shouldContentsChange(final byte requestType)
	{
		// All three must hold. A holder ended with plain finish() returns false, and one ended
		// with finishForContentsChange() under request type 2 returns false when asked about type
		// 3.
		return (_isFinished && _isFinishForContentsChange && (_customRequestType == requestType));
	}
	
	public void setContentLoadType(final byte type)
	{
		_contentLoadType	= type;
	}
	
	public byte getContentLoadType()
	{
		return _contentLoadType;
	}
	
	public void setContentSortType(final byte type)
	{
		_contentSortType		= type;
	}
	
	public byte getContentSortType()
	{
		return _contentSortType;
	}

	public void setBeforeContents(final ArrayList<CyContent> contents, final String key)
	{
		// The map is created lazily, and it is created again here if finish() has already nulled
		// it.
		if(_beforeContentsDictionary == null)
		{
			_beforeContentsDictionary	= new HashMap<String, ArrayList<CyContent>>();
		}
		
		_beforeContentsDictionary.put(key, contents);
	}
	
	public ArrayList<CyContent> getBeforeContents(final String key)
	{
		if (_beforeContentsDictionary != null)
		{
			return _beforeContentsDictionary.get(key);
		}
		return null;
	}
	
	public void setRequestHashList(final ArrayList<String> list)
	{
		mRequestHashList	= list;
	}
	
	public boolean containsRequestHash(final String hash)
	{
		final ArrayList<String> requestHashList	= mRequestHashList;
		// A null hash or a list that was never set both give false instead of throwing.
		if ((hash != null) && (requestHashList != null))
		{
			return requestHashList.contains(hash);
		}
		return false;
	}
	
	public ArrayList<String> getRequestHashList()
	{
		return mRequestHashList;
	}
	
	public void setTag(final CyTag tag)
	{
		_tagList.add(tag);
	}
	
	public void setContents(final ArrayList<CyContent> contents)
	{
		_contentsList.add(contents);
	}
	
	/**
	 * Keeps the caller's list itself, so later setTag() calls add to that list.
	 */
	public void setTagList(final List<CyTag> tagList)
	{
		_tagList	= tagList;
	}
	
	public void setContentsList(final ArrayList<ArrayList<CyContent>> contentsList)
	{
		_contentsList	= contentsList;
	}
	
	/**
	 * Overload that stores one list under a key, unlike the positional setter above.
	 */
	public void setContentsList(final ArrayList<CyContent> contents, final String key)
	{
		_contentsListDictionary.put(key, contents);
	}
	
	public void setSelectedTag(final CyTag tag)
	{
		_selectedTag	= tag;
	}
	
	public void setInMyBook(final byte value)
	{
		_inMyBook	= value;
	}
	
	public List<CyTag> getTagList()
	{
		return _tagList;
	}
	
	public ArrayList<ArrayList<CyContent>> getContentsList()
	{
		return _contentsList;
	}
	
	public void setBaseTagList(final ArrayList<CyTag> baseTagList)
	{
		_baseTagList	= baseTagList;
	}
	
	public ArrayList<CyTag> getBaseTagList()
	{
		return _baseTagList;
	}
	
	public int getLimitForProductCreate(final int defaultLimit)
	{
		// The order of the checks matters: a scene that is both comic-without-bookshelf and
		// recommend gets 10. With defaultLimit 30, a scene that is neither gets 30.
		if (mSceneIndex.isComicWithoutMyBookshelf())
		{
			return 10;
		}
		else if (mSceneIndex.isRecommend())
		{
			return 250;
		}
		return defaultLimit;
	}
	
	/**
	 * キーに対応するリストが無い場合は空のリストを返す。
	 */
	public ArrayList<CyContent> getContentsList(final String key)
	{
		final HashMap<String, ArrayList<CyContent>> contentsListMap	= _contentsListDictionary;
		if ((contentsListMap != null) && (key != null))
		{
			final ArrayList<CyContent> list	= contentsListMap.get(key);
			if (list != null)
			{
				return list;
			}
		}
		// The empty list is new on each call and is not stored, so adding to it does not change
		// the holder.
		return new ArrayList<CyContent>();
	}
	
	/**
	 * Unlike getContentsList(key), a missing or null key gives null here.
	 */
	public ArrayList<CyContent> getContentsListWithNull(final String key)
	{
		final HashMap<String, ArrayList<CyContent>> contentsListMap	= _contentsListDictionary;
		if ((contentsListMap != null) && (key != null))
		{
			return contentsListMap.get(key);
		}
		return null;
	}
	
	public byte getCustomProductType(final byte prodctType)
	{
		// Any app type other than 1 gives 0 whatever the product type.
		if (getAppType() != 1)
		{
			return 0;
		}
		
		// In a bookshelf scene, only product type 11 maps to 2 (for example 11 gives 2 and 5 gives
		// 0). Recommend parts are not consulted there, even if they exist.
		if (mSceneIndex.isMyBookshelf())
		{
			if (prodctType == 11)
			{
				return 2;
			}
		}
		else if (mPartsForRecommend != null)
		{
			// When the recommend parts have no caller content, the result is 1. Once
			// setCallerContent() gives them content, the method falls through to 0.
			final CyContent callerContent	= mPartsForRecommend.getCallerContent();
			
			if (callerContent == null)
			{
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * 維持したい個別のリクエストIDをセット
	 */
	public void setSelectedID(final String selectedID)
	{
		_selectedID = selectedID;
	}
	
	/**
	 *  維持したい個別のリクエストID取得
	 */
	public String getSelectedID()
	{
		return _selectedID;
	}
	
	public void setSelectedIndex(final int inSelectedIndex)
	{
		mSelectedIndex	= inSelectedIndex;
	}
	
	public int getSelectedIndex()
	{
		return mSelectedIndex;
	}
	
	public CyTag getSelectedTag()
	{
		return _selectedTag;
	}
	
	public int getTagCount()
	{
		return _tagList.size();
	}
	
	public int getContentsCount()
	{
		return _contentsList.size();
	}
	
	public CyTag getTag(final int index)
	{
		final List<CyTag> tagList	= _tagList;
		// An index at or past the list size gives null rather than throwing.
		if (tagList.size() > index)
		{
			return tagList.get(index);
		}
		return null;
	}
	
	// MARK: - Getter
	
	public CySceneIndexValue getSceneIndexValue()
	{
		return mSceneIndex;
	}
	
	public int getSceneIndex()
	{
		// Returns the int form of the scene index value that was built in the constructor.
		return mSceneIndex.getSceneIndexAsInt();
	}
	
	public byte getInMyBook()
	{
		return _inMyBook;
	}
	
	public byte getAppType()
	{
		return _appType;
	}
	
	public boolean isPlatFormAccount() {
		return mIsPlatFormAccount;
	}
	
	public boolean isFreePlan() {
		return mIsFreePlan;
	}
	
	public boolean isdAccountLogin() {
		return mIsdAccountLogin;
	}
	
	public void setGenreList(final List<CyGenreInfo> genreList)
	{
		mGenreList	= genreList;
	}
	
	public List<CyGenreInfo> getGenreList()
	{
		return mGenreList;
	}
	
	public void setChildGenreId(final String childGenreId)
	{
		mChildGenreId	= childGenreId;
	}
	
	public String getChildGenreId()
	{
		return mChildGenreId;
	}
	
	// MARK: - Settings For each scene
	
	public CyMetadataHolderPartsForRecommend getPartsForRecommend() {
		return mPartsForRecommend;
	}
	
	public CyMetadataHolderPartsForSearch getPartsForSearch()
	{
		return mPartsForSearch;
	} 
	
	public void setIsBlankScene()
	{
		// The tag list gets a fresh list, while the contents list is cleared in place.
		_tagList				= new ArrayList<CyTag>();
		_contentsList.clear();
		mIsBlankScene			= true;
	}
	
	public boolean isBlankScene()
	{
		// Owned-bookshelf scenes count as blank only after setIsBlankScene(). Other scenes are
		// also blank when they have no tags, for example before any setTag() call.
		if (mSceneIndex.isMyBookshelfOwned())
		{
			return mIsBlankScene;
		}
		return ((_tagList.size() <= 0) || mIsBlankScene);
	}
	
	// MARK: - Metadata Request Cancel
	
	public void metaRequestCancel()
	{
		// Cancels the check held right now. A check passed to setCancelCheck() afterwards is not
		// cancelled, although isHolderCancel() stays true.
		_cancelCheck.cancel();
		_isCancel	= true;
	}
	
	public void setCancelCheck(final CyCancelCheck cancelcheck)
	{
		_cancelCheck	= cancelcheck;
	}
	
	// MARK: - For Creator
	
	public byte getCustomRequestType()
	{
		return _customRequestType;
	}
	
	public CyCancelCheck getCancelCheck()
	{
		return _cancelCheck;
	}
	
	// MARK: - For Holder Stack
	
	public boolean isHolderCancel()
	{
		return _isCancel;
	}
	
	public void finish()
	{
		_isFinished		= true;
		// Earlier contents are only needed while the query runs, so finish() drops them, and the
		// null lets setBeforeContents() start a new map.
		if(_beforeContentsDictionary != null)
		{
			_beforeContentsDictionary.clear();
			_beforeContentsDictionary = null;
		}
	}
	
	public boolean isFinished()
	{
		return _isFinished;
	}
	
	public boolean isMainRequest()
	{
		return _isMainRequest;
	}
	
	public CyNodeContext getNodeContext()
	{
		return mNodeContext;
	}
	
	public String getDefaultTagListKey(final byte prevScreenID)
	{
		// Any screen ID other than 1, 2 or 3, including 0, maps to "blank".
		if (prevScreenID == 3)
		{
			return "creator";
		}
		else if (prevScreenID == 2)
		{
			return "series";
		}
		else if (prevScreenID == 1)
		{
			return "genre";
		}
		else
		{
			return "blank";
		}
	}

}
