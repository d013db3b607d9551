package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

/** 検索処理用キャンセルチェック */
public class CyCancelCheckForSearch extends CyCancelCheck{

	private final String _text;
	private final Object  _syncObject;

	/**
	 * CyCancelCheckForSearchを生成します.
	 *
	 * @param text 検索テキスト.
	 * @param parent 指定された場合はその同期オブジェクトを共有します.
	 */
	public CyCancelCheckForSearch(String text, CyCancelCheckForSearch parent){
		_text = text;
		// Without a parent each check gets its own lock object. With a parent, the whole chain
		// shares the parent's object, so code synchronizing on getSyncObject() is serialized
		// across all of them.
		if(parent == null){
			_syncObject = new Object();
		}else{
			_syncObject = parent.getSyncObject();
		}
	}

	/**
	 * 検索のテキスト.
	 *
	 * テキストはnullまたは空の可能性があります.
	 *
	 * @return 検索テキスト.
	 */
	public String getText(){
		return _text;
	}

	/**
	 * テキストが有効か否か.
	 *
	 * テキストがnullでも空でもなければtrueを返します.
	 *
	 * @return テキストが有効か否か.
	 */
	public boolean isTextEnable(){
		return !CyString.isNullOrEmpty(_text);
	}

	/**
	 * 同期オブジェクトを取得します.
	 *
	 * @return 同期オブジェクト.
	 */
	public Object getSyncObject(){
		return _syncObject;
	}
}
