/*
 * Has drum labels request their content, then polls them for the first label whose data has
 * arrived and returns the index of a label with a book entity. The constructor keeps the caller's
 * list itself, not a copy, so removals in checkLoad shrink that list too. checkLoad is called
 * repeatedly and finishes at most one label per call; checkRequest reports whether any labels
 * remain. When len is 4, only the first label issues a request, and the contents it produces are
 * handed to the other labels.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Layer.CDLDrumLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * [雑誌]ドラムUIの本棚読み込みを制御するクラス
 */
public class CDODrumContentLoad
{
	/** リクエストしたContent情報受け取り */
	private List<Map<String, Object>> _contents;
	/** ContentAPIリクエスト発行管理 */
	private ArrayList<CDLDrumLabel> _requestList;
	/** ページのシーン情報(本棚かトピックスか) */
	private int _sceneNum;

	/**
	 * コンストラクタ
	 * @param list	ドラムラベルオブジェクトリスト
	 * @param len	ドラムラベルオブジェクトリスト数
	 * @param scene	ページのシーン情報
	 */
	public CDODrumContentLoad(ArrayList<CDLDrumLabel> list, int len, int scene)
	{
		_sceneNum = scene;
		_requestList = list;
		_contents = null;
		int num = list.size();
		if(num > 0)
			{
				// With 4 labels, one request serves them all; checkLoad passes the first result on
				// to the rest.
				if(len != 4)
					{
						for(int i = 0; i < num; ++i)
							{
								list.get(i).requestContent();
							}
					}
				else
					{
						list.get(0).requestContent();
					}
			}
	}

	/**
	 * 本棚の読み込み管理およびContent生成管理
	 * @param gl		GLオブジェクト
	 * @param list	ドラムラベルオブジェクトリスト
	 * @param len	ドラムラベルオブジェクトリスト数
	 * @param dir	ラベル行き来のインデックス
	 * @return 読み込みが完了したラベルのインデックス、なければ -1
	 */
	public int checkLoad(GL10 gl, ArrayList<CDLDrumLabel> list, int len, int dir)
	{
		int idx = -1;
		int num = _requestList.size();
		if(num > 0)
			{
				CDLDrumLabel label;

				String idName = "content_id";
				// Scenes 0 and 5 key their content on content_id; every other scene uses
				// article_id.
				if(_sceneNum != 0 && _sceneNum != 5)
				{
					idName = "article_id";
				}

				// For len other than 4, each label builds its own contents. For 4, the first
				// non-null result is kept across calls and reused.
				if (len != 4)
				{
					_contents = null;
				}

				for(int i = 0; i < num; ++i)
				{
					label = _requestList.get(i);
					if(_contents == null)
					{
						_contents = label.createContents(gl, idName);
					}
					else
					{
						label.setContents(_contents);
						label.createContents(gl, idName);
					}
					// A label counts as done once shared contents exist or its own _create flag is
					// set.
					if(_contents != null || label._create)	//コンテンツデータ取得済み
					{
						// Removing the label and then breaking limits each call to one finished
						// label; the next label shifts into index i for the following call.
						_requestList.remove(i);
						if(label.checkBookEntity())
							{
								idx = label._index;
							}
						else	//情報未取得、更新中ページ用
						{
							idx = label._index;
							// Steps from the label's index by dir, wrapping past the end with a
							// modulo, until a label with a book entity is found. For example, with
							// 5 labels, idx 4 and dir 1, the next index is 5 % 5 = 0.
							for(;;)
								{
									idx += dir;
									if(idx >= list.size())
										{
											idx = idx % list.size();
										}
									label = list.get(idx);
									if(label.checkBookEntity())
										{
											break;
										}
								}
						}
						break;
					}
				}
			}
		return idx;
	}

	/**
	 * ブック読み込み状況
	 * @return	ブック読み込み中は true
	 */
	public boolean checkRequest()
	{
		return _requestList.size() > 0 ? true : false;
	}

	/**
	 * 関連オブジェクトの破棄処理
	 */
	public void release()
	{
		_requestList.clear();
		_requestList = null;
		_contents = null;
	}
}
