/*
 * Fetches a scene's tag list and the content lists for some of its tags on a background looper
 * thread, and keeps queues of thumbnail textures awaiting responses. startTagRequest builds the
 * tag list through chained MetadataManager callbacks, requestContentList and requestTagContent
 * then fetch content for a few tags one after another, and finishRequest publishes both lists for
 * getSceneTag and getList. Each request carries a fresh token in _requestObject that every
 * callback checks, so after a new request or endRequest, results from the old chain are cleared
 * instead of published. Publishing and several list edits happen under CDL_SYNCHRO_GL.
 */
package com.ixvano.dmagazine.cyclone;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.ListGroupNo;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.SortOrder;
import jp.ixrivo.app.core.content.metadata.SortOrderType;
import jp.ixrivo.app.core.content.metadata.TagEntry;

public class CDOResponseManager
{
	/**
	 * True when the published content began at the tag whose ID matched startID.
	 */
	public boolean _keepTag;
	
	// コンテンツ受信用
	public Handler _handler;
	/**
	 * Null while a request runs; finishRequest sets these, and removeTagRequest clears and nulls
	 * them.
	 */
	private ArrayList<TagEntry> _sceneTagList;
	private ArrayList<List<Map<String, Object>>> _contentsList;
	/**
	 * Cached results for two fixed tag IDs, filled by the scene 0/5 chain and returned by
	 * getKeepList, so requestTagContent does not fetch those tags again.
	 */
	private List<Map<String, Object>> _favoriteList, _rank50List;
	private HandlerThread _thread;
	private Object _requestObject;
	
	// 画像受信用
	private ArrayList<CDSTexture> _responseTexList = new ArrayList<CDSTexture>();
	/**
	 * Filled by thumbnailRequest; startRequestImage moves the named textures into
	 * _responseTexList.
	 */
	private ArrayList<CDSTexture> _checkResponseList = new ArrayList<CDSTexture>();
	
	/**
	 * コンストラクタ
	 */
	public CDOResponseManager()
	{
		_thread = new HandlerThread("cycContentLoop");
		_thread.start();
		_handler = new Handler(_thread.getLooper());
		
		_sceneTagList = null;
		_contentsList = null;
		_favoriteList = null;
		_rank50List = null;
		_requestObject = null;
	}
	
	/**
	 * データ取得開始
	 * @param sceneNum	シーン番号
	 * @param simple	簡易表示かどうか
	 * @param startID	特定ランキングID
	 * @param content	コンテンツ取得するか？
	 * @param serviceMode	サービスモード
	 */
	public void startTagRequest(final int sceneNum, final boolean simple, final String startID, final boolean content, final byte serviceMode)
	{
		// 前回の受信リクエストデータクリア
		removeTagRequest();
		// Needed below: the rank entry's insert index tests _favoriteList, which must reflect only
		// this request.
		_favoriteList = null; _rank50List = null;
		
		// リクエスト処理登録
		final Object request = new Object();
		// A new Object equals only itself, so checkNowRequest recognizes this request alone, and
		// replacing the field makes every earlier callback chain stale.
		_requestObject = request;
		final MetadataManager manager = MetadataManager.getInstance();
		ArrayList<TagEntry> sceneTagList = new ArrayList<TagEntry>();
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Scenes 0 and 5: genre tags are sorted by list order, a fixed list tag goes to
				// index 0, then the two cached lists are fetched in turn before setMook adds the
				// issue-genre tags.
				if(sceneNum == 0 || sceneNum == 5)
				{// MookTop
					manager.getTagList(ListGroupNo.MAGAZINE_GENRE, new MetadataManager.TagListCallback()
					{
				        @Override
				        public void onFinished(List<TagEntry> tagList)
				        {
				        	if(tagList != null){sortListOrder(sceneTagList, tagList);}
				        	
				        	// 一覧設定
							String sceneTagID = "30_000010";
							int sceneTagLimit = 500;
							List<SortOrderType> sceneTagType = Arrays.asList(SortOrderType.DATEP_SET, SortOrderType.RUBY);
							sceneTagList.add(0, createTagEntry(sceneTagID, "雑誌一覧 新着順", sceneTagLimit, sceneTagType));
				        	
				        	// お気に入り・人気を直接リクエスト
				        	manager.getList("30_040000", 100, null, Arrays.asList(SortOrder.toSortOrder(SortOrderType.DATE), SortOrder.toSortOrder(SortOrderType.RUBY)), new MetadataManager.ListCallback()
				        	{
				        		@Override
				        		public void onFinished(final List<Map<String, Object>> favoriteList)	// お気に入り
				        		{
				        			// If another request has started meanwhile, the partial tag
				        			// list is cleared and the chain stops here.
				        			if(checkNowRequest(request))
					        		{
				        				int rankLimit = 50;
										manager.getList("30_030200", rankLimit, null, Arrays.asList(SortOrder.toSortOrder(SortOrderType.RANK_TD)), new MetadataManager.ListCallback()
						        		{
						        			@Override
						        			public void onFinished(List<Map<String, Object>> rank50List)	// ランク
						        			{
						        				if(checkNowRequest(request))
						        				{
						        					synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
							        				{
							        					// お気に入り設定
							        					if(favoriteList != null && favoriteList.size() > 0)
							        					{
							        						// 「お気に入り」を一覧の次に追加
															sceneTagList.add(1, createTagEntry("30_040000", "お気に入り", 100, Arrays.asList(SortOrderType.DATE, SortOrderType.RUBY)));
															_favoriteList = favoriteList;
							        					}
							        					
							        					// ランク設定
														if(rank50List != null)
														{
															_rank50List = rank50List;
															// The rank entry goes after the favorite entry when
															// one was added, otherwise right after the fixed
															// list tag at index 0.
															sceneTagList.add(_favoriteList != null ? 2 : 1, createTagEntry("30_030200", "人気雑誌 TOP50", rankLimit, Arrays.asList(SortOrderType.RANK_TD)));
														}
														
														// 雑誌号管理情報取得
														setMook(sceneTagList, simple, startID, content, request);
							        				}
						        				}
							        			else{sceneTagList.clear();}
						        			}
						        		});
					        		}
				        			else{sceneTagList.clear();}
				        		}
				        	});
				        }
				    });
				}
				else if(sceneNum == 1)
				{// 記事ジャンル
					manager.getTagList(ListGroupNo.ARTICLE_GENRE, new MetadataManager.TagListCallback()
					{
						@Override
						public void onFinished(List<TagEntry> commonTagList)
						{
							if(commonTagList != null){sortListOrder(sceneTagList, commonTagList);}
							requestContentList(sceneTagList, simple, startID, content, request);
						}
					});
				}
				else if(sceneNum == 2)
				{// ピックアップ・ホットワード
					manager.getTagList(ListGroupNo.PICK_UP, new MetadataManager.TagListCallback()
					{
						@Override
						public void onFinished(final List<TagEntry> commonTagList)
						{
							if(commonTagList != null){sortListOrder(sceneTagList, commonTagList);}
							
							// ホットワード（最下部に追加）
							manager.getTagList(ListGroupNo.HOT_WORD, new MetadataManager.TagListCallback()
							{
								@Override
								public void onFinished(final List<TagEntry> rankingTagList)
								{
									// HOT_WORD tags are sorted among themselves and appended after
									// all PICK_UP tags rather than merged into their order; both
									// lists have the same size because sortListOrder adds every
									// entry.
									if(rankingTagList != null)
									{
										// タグ一覧のソート
										ArrayList<TagEntry> rankingList = new ArrayList<TagEntry>();
										sortListOrder(rankingList, rankingTagList);
										
										// sceneTagに統合
										for(int i=0, l=rankingTagList.size(); i<l; i++){sceneTagList.add(rankingList.get(i));}
						        		rankingList.clear();
									}
					        		requestContentList(sceneTagList, simple, startID, content, request);
				        		}
				        	});
						}
				    });
				}
				else if(sceneNum == 3)
				{// ランキング
					List<SortOrderType> tagSortType;
					String sceneTagID;
					int sceneTagLimit;
					
					// 総合
					sceneTagID = "40_030300";
					sceneTagLimit = 25;
					tagSortType = Arrays.asList(SortOrderType.RANK_TW);
					sceneTagList.add(createTagEntry(sceneTagID, "総合Weekly", sceneTagLimit, tagSortType));
					// With serviceMode 2 only the two overall entries are listed; otherwise six,
					// with weekly before monthly.
					if(serviceMode != 2)
					{
						// 男性
						sceneTagID = "40_031300";
						sceneTagLimit = 25;
						tagSortType = Arrays.asList(SortOrderType.RANK_MW);
						sceneTagList.add(createTagEntry(sceneTagID, "男性Weekly", sceneTagLimit, tagSortType));
						
						// 女性
						sceneTagID = "40_032300";
						sceneTagLimit = 25;
						tagSortType = Arrays.asList(SortOrderType.RANK_FW);
						sceneTagList.add(createTagEntry(sceneTagID, "女性Weekly", sceneTagLimit, tagSortType));
					}
					
					// 総合
					sceneTagID = "40_030400";
					sceneTagLimit = 25;
					tagSortType = Arrays.asList(SortOrderType.RANK_TM);
					sceneTagList.add(createTagEntry(sceneTagID, "総合Monthly", sceneTagLimit, tagSortType));
					if(serviceMode != 2)
					{
						// 男性
						sceneTagID = "40_031400";
						sceneTagLimit = 25;
						tagSortType = Arrays.asList(SortOrderType.RANK_MM);
						sceneTagList.add(createTagEntry(sceneTagID, "男性Monthly", sceneTagLimit, tagSortType));
						
						// 女性
						sceneTagID = "40_032400";
						sceneTagLimit = 25;
						tagSortType = Arrays.asList(SortOrderType.RANK_FM);
						sceneTagList.add(createTagEntry(sceneTagID, "女性Monthly", sceneTagLimit, tagSortType));
					}
					
					// Contents
					requestContentList(sceneTagList, simple, startID, content, request);
				}
				else if(sceneNum == 4)
				{// 履歴（３ブロックに分けて設定）
					List<SortOrderType> tagSortType = Arrays.asList(SortOrderType.DATE);
					String sceneTagID = "30_020000";
					int sceneTagLimit = 100;
					sceneTagList.add(createTagEntry(sceneTagID, "最近読んだ雑誌", sceneTagLimit, tagSortType));
					sceneTagID = "40_020000";
					sceneTagLimit = 100;
					sceneTagList.add(createTagEntry(sceneTagID, "最近読んだ記事", sceneTagLimit, tagSortType));
					sceneTagID = "60_000000";
					sceneTagLimit = 100;
					sceneTagList.add(createTagEntry(sceneTagID, "クリッピング", sceneTagLimit, tagSortType));
					// Scene 4 passes simple as true, so only one content list is requested.
					requestContentList(sceneTagList, true, startID, content, request);
				}
			}
		});
	}
	// 雑誌管理情報取得
	private void setMook(final ArrayList<TagEntry> sceneTagList, final boolean simple, final String startID, final boolean content, final Object request)
	{
		String mookNumListGroupNO = ListGroupNo.MAGAZINE_ISSUE_GENRE;
		
		// 雑誌号ジャンル設定
		MetadataManager.getInstance().getTagList(mookNumListGroupNO, new MetadataManager.TagListCallback()
		{
			@Override
			public void onFinished(List<TagEntry> commonTagList)
			{
				if(checkNowRequest(request))
				{
					ArrayList<TagEntry> tagList;
					if(commonTagList != null)
					{
						// タグ一覧のソート
						tagList = new ArrayList<TagEntry>();
						sortListOrder(tagList, commonTagList);
						
						// 設定位置見つける（見つからなければ末尾）
						int startNum = sceneTagList.size();
						for(int i=0, s=sceneTagList.size(); i<s; i++)
						{
							TagEntry tagE = sceneTagList.get(i);
							String tagName = tagE.getName();
							if(tagName != null && tagName.equals("from docomo")){startNum = i; break;}
						}
						
						// sceneTagに統合
						for(int i=0, l=tagList.size(); i<l; i++){sceneTagList.add(startNum + i, tagList.get(i));}
					}
					
					// 各リソースを取得
	        		requestContentList(sceneTagList, simple, startID, content, request);
				}
				else{sceneTagList.clear();}
			}
		});
	}
	
	private boolean checkNowRequest(Object request)
	{
		// Plain Object equality is identity, so this is true only for the token of the request
		// still in progress; after finishRequest or removeTagRequest nulls the field, it is false
		// for every token.
		return _requestObject != null ? _requestObject.equals(request) : false;
	}
	
	/**
	 * Inserts each fetched entry before the first existing entry with a greater list order and
	 * appends it otherwise; entries with equal orders keep their arrival order. Existing orders
	 * [1, 3] and a new 2 give [1, 2, 3].
	 */
	private void sortListOrder(ArrayList<TagEntry> sceneTagList, List<TagEntry> getTagList)
	{
		for(int i=0, l=getTagList.size(); i<l; i++)
		{
			TagEntry tagE = getTagList.get(i);
			int listOrder = tagE.getListOrder();
			boolean add = false;
			for(int j=0, s=sceneTagList.size(); j<s; j++)
			{
				TagEntry entry = sceneTagList.get(j);
				if(entry.getListOrder() > listOrder)
				{
					// リストに追加して終了
					sceneTagList.add(j, tagE);
					add = true;
					break;
				}
			}
			
			// リストの末尾に追加
			if(!add){sceneTagList.add(tagE);}
		}
	}
	
	/**
	 * 各リソース取得
	 * @param sceneTagList	リソースリスト
	 * @param simple		簡易表示かどうか
	 * @param startID		特定ランキングを一番初めに持ってくるID
	 * @param content		リソースをリクエストするかどうか
	 * @param request		リクエストのユニークなID
	 */
	private void requestContentList(final ArrayList<TagEntry> sceneTagList, final boolean simple, final String startID, final boolean content, final Object request)
	{
		if(checkNowRequest(request))
		{
			final ArrayList<List<Map<String, Object>>> contentsList = new ArrayList<List<Map<String, Object>>>();
			boolean specialTagFlg = false;
			// With content false or an empty tag list, an empty content list is published at once.
			if(content && sceneTagList.size() > 0)
			{
				int specialTagNum = 0;
				if(startID != null)
				{
					// 特定ランキング存在チェック
					for(int i=0, l=sceneTagList.size(); i<l; i++)
					{
						TagEntry tag = sceneTagList.get(i);
						if(startID.equals(tag.getId()))
						{
							specialTagNum = i;
							specialTagFlg = true;
							break;
						}
					}
				}
				
				// Contentリクエスト（簡易表示でなければひとつ前のタグから取得）
				if(!simple){specialTagNum -= 1;}
				if(specialTagNum < 0){specialTagNum += sceneTagList.size();}
				if(!simple)
				{
					// Non-simple display requests three tags, or all of them when there are two or
					// fewer; simple display requests one.
					if(sceneTagList.size() > 2){requestTagContent(specialTagNum, 0, sceneTagList, contentsList, 3, request, specialTagFlg);}
					else{requestTagContent(specialTagNum, 0, sceneTagList, contentsList, sceneTagList.size(), request, specialTagFlg);}
				}
				else{requestTagContent(specialTagNum, 0, sceneTagList, contentsList, 1, request, specialTagFlg);}
			}
			else{finishRequest(sceneTagList, contentsList, request, false);}
		}
		else{sceneTagList.clear();}
	}
	/**
	 * Each finished fetch calls this again with the next index and count + 1, until maxNum lists
	 * are collected or the request is superseded, and then finishRequest runs.
	 */
	private void requestTagContent(int listNum, int count, ArrayList<TagEntry> sceneTagList, ArrayList<List<Map<String, Object>>> contentsList, int maxNum, Object request, boolean keepTag)
	{
		if(count >= maxNum || !checkNowRequest(request)){finishRequest(sceneTagList, contentsList, request, keepTag);}
		else
		{
			int counter = count, tagNum = listNum;
			// One wrap suffices because listNum is never more than the list size.
			if(tagNum >= sceneTagList.size()){tagNum -= sceneTagList.size();}	// 先頭に戻る
			
			final TagEntry sceneTag = sceneTagList.get(tagNum);
			final int nextListNum = tagNum + 1;
			String tagID = sceneTag.getId();
			List<Map<String, Object>> keepList = getKeepList(tagID);
			if(keepList == null)
			{ 
				MetadataManager.getInstance().getList(tagID, sceneTag.getLimit(), null, SortOrder.toSortOrder(sceneTag.getSortOrderTypeList()), new MetadataManager.ListCallback()
				{
					@Override
					public void onFinished(List<Map<String, Object>> list)
					{
						// A null result is stored as an empty list so contentsList stays
						// one-to-one with the requested tags.
						if(list == null){list = new ArrayList<Map<String, Object>>();}
						contentsList.add(list);
						requestTagContent(nextListNum, counter+1, sceneTagList, contentsList, maxNum, request, keepTag);
					}
				});
			}
			else
			{
				contentsList.add(keepList);
				requestTagContent(nextListNum, counter+1, sceneTagList, contentsList, maxNum, request, keepTag);
			}
		}
	}
	
	private void finishRequest(ArrayList<TagEntry> sceneTagList, ArrayList<List<Map<String, Object>>> contentsList, Object request, boolean keepTag)
	{
		// The check and the publish happen together under the shared lock; nulling _requestObject
		// marks the request done, so any later check for it fails.
		synchronized(CDOAppConfig.CDL_SYNCHRO_GL)
		{
			if(checkNowRequest(request))
			{
				_sceneTagList = sceneTagList;
				_contentsList = contentsList;
				_keepTag = keepTag;
				_requestObject = null;
			}
			else
			{
				sceneTagList.clear();
				contentsList.clear();
			}
		}
	}
	
	public void thumbnailRequest(CDSTexture tex)
	{
		_checkResponseList.add(tex);
	}
	
	/**
	 * Only textures with a non-null name are passed to coverImage and tracked; the queue is
	 * cleared either way.
	 */
	public void startRequestImage(CDOTextureManager texManager)
	{
		if(_checkResponseList.size() > 0)
		{
			CDSTexture tex;
			for(int i=0, l=_checkResponseList.size(); i<l; i++)
			{
				tex = _checkResponseList.get(i);
				if(tex != null && tex._name != null)
				{
					texManager.coverImage(tex);
					_responseTexList.add(tex);
				}
			}
			_checkResponseList.clear();
		}
	}
	
	public void removeAllReceiver()
	{
		_responseTexList.clear();
		_checkResponseList.clear();
	}
	
	/**
	 * Removes the first tracked texture whose name matches; the queued list is searched only when
	 * no tracked texture matched.
	 */
	public void responseStop(String texURL)
	{
		boolean done = false;
		CDSTexture tex;
		for(int i=0, s=_responseTexList.size(); i<s; i++)
		{
			tex = _responseTexList.get(i);
			String name = tex._name;
			if(name != null && texURL.equals(name))
			{
				_responseTexList.remove(tex);
				done = true;
				break;
			}
		}
		
		if(!done)
		{
			for(int i=0, s=_checkResponseList.size(); i<s; i++)
			{
				tex = _checkResponseList.get(i);
				String name = tex._name;
				if(name != null && texURL.equals(name))
				{
					_checkResponseList.remove(tex);
					break;
				}
			}
		}
	}
	
	public void endRequest()
	{
		removeTagRequest();
		removeAllReceiver();
	}
	
	public ArrayList<TagEntry> getSceneTag(){return _sceneTagList;}
	public ArrayList<List<Map<String, Object>>> getList(){return _contentsList;}
	/**
	 * Returns the cached list for the two fixed tag IDs, or null for any other ID or a null one;
	 * the cached list itself may be null.
	 */
	public List<Map<String, Object>> getKeepList(String tagID)
	{
		List<Map<String, Object>> list = null;
		if(tagID != null)
		{
			if(tagID.equals("30_040000")){list = _favoriteList;}
			else if(tagID.equals("30_030200")){list = _rank50List;}
		}
		return list;
	}
	
	private TagEntry createTagEntry(String id, String name, int limit, List<SortOrderType> sortOrderType)
	{
		TagEntry entry = new TagEntry();
		entry.setId(id);
		entry.setName(name);
		entry.setLimit(limit);
		entry.setSortOrderTypeList(sortOrderType);
		return entry;
	}
	
	/**
	 * Also nulls the token, so callbacks from a chain still running treat it as stale.
	 */
	private void removeTagRequest()
	{
		if(_sceneTagList != null){_sceneTagList.clear();}
		if(_contentsList != null){_contentsList.clear();}
		_sceneTagList = null;
		_contentsList = null;
		_requestObject = null;
	}
	
	/**
	 * Ends this object's use: it quits the looper thread and nulls the handler and the lists, so
	 * no request can be posted afterwards.
	 */
	public void release()
	{
		removeAllReceiver();
		removeTagRequest();
		_favoriteList = null; _rank50List = null;
		_checkResponseList = null;
		_responseTexList = null;
		_thread.quit(); _thread = null;
		_handler = null;
	}
}
