/*
 * Picks one of five slots from the current service and account state, and keeps a saved ID, icon
 * number and position rate for each slot. The constructor chooses the slot from the main account's
 * service type and the top-view state string. It then stores that state string as the slot's ID.
 * In preview mode (_serviceMode 1), every getter and setter uses slot 0 instead of _index.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.top.TopViewRelation;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

public class CDOStateManager 
{
	private String[] _id = new String[5];	//保存用ID
	private int[] _num = new int[5];		//サイクロンアイコン番号
	private float[] _posRate = new float[5]; //位置割合
	private int _index = 0;	//呼び出し用インデックス
	public byte _serviceMode;	//サービスモード
	
	public CDOStateManager()
	{
		String status;
		int temp;
		ServiceType type;
		
		for(temp = 0;temp < 5;temp++) {
			_id[temp] = null;
			_num[temp] = 0;
			_posRate[temp] = 0f;
		}
		
		
		status = TopViewRelation.getState();
		type = ServiceManager.getInstance().getServiceType(AccountType.MAIN);
		
		if(type == ServiceType.PREVIEW) {
			_serviceMode = 1;
			// プレビュー時は配列の0番を使う
			_index = 5;
		}else {
			
			_index = 0;
			
			if(type == ServiceType.TEMPORARY) _serviceMode = 2;
			else if(type == ServiceType.ASSOCIATED) _serviceMode = 3;
			else _serviceMode = 0;
			
			if(status != null) {
				// Exact status strings pick slot 3 or 4. Otherwise the first two characters
				// decide: "41" gives slot 1, "42" or "43" gives slot 2, and anything else stays at
				// 0. Null strings and strings shorter than three characters also stay at 0.
				if(status.length() >= 3) {
					if(status.equals("40_030300") || status.equals("40_031300") || status.equals("40_032300") ||
									status.equals("40_030400") || status.equals("40_031400") || status.equals("40_032400")) {
						_index = 3;
					}else if(status.equals("30_020000") || status.equals("40_020000") || status.equals("60_000000")) {
						_index = 4;
					}else {
						String temp2;
						temp2 = status.substring(0,2);
						if(temp2.equals("41")) {
							_index = 1;
						}else if(temp2.equals("42") || temp2.equals("43"))
						{
							_index = 2;
						}
					}
				}
			}
		}
		setID(status);
	}
	
	/**
	 *  インデックス取得
	 * @return INT
	 */
	public int getIndex()
	{
		return _index;
	}
	
	/**
	 * Get ID
	 * @return　ID
	 */
	public String getID()
	{
		if(_serviceMode != 1) return _id[_index];
		else return _id[0];
	}
	
	public int getNum()
	{
		if(_serviceMode != 1) return _num[_index];
		else return _num[0];
	}
	/**
	 * 位置割合入手
	 * @return POS RATE
	 */
	public float getPosRate()
	{
		if(_serviceMode != 1) return _posRate[_index];
		else return _posRate[0];
	}

	/**
	 * 	ＩＤセット
	 * @param id
	 */
	public void setID(String id)
	{
		if(_serviceMode != 1) {
			_id[_index] = null;
			_id[_index] = id;
		}else {
			_id[0] = null;
			_id[0] = id;
		}
	}
	/**
	 * posとposrate 保存
	 * @param index
	 * @param pos
	 * @param poserate
	 */
	public void savePosition(int index,int pos,float poserate)
	{
		// Outside preview mode this writes to the slot given by the index argument, not to _index.
		if(_serviceMode != 1) {
			_num[index] = pos;
			_posRate[index] = poserate;
		}else {
			_num[0] = pos;
			_posRate[0] = poserate;
		}
	}
	/**
	 * インデックス セット
	 * @param index
	 */
	public void setIndex(int index)
	{
		_index = index;
	}
	
	public void release()
	{
		int temp;
		for(temp = 0;temp < 5;temp++) {
			_id[temp] = null;
		}
		// After release the ID array is gone, so this object must not be used for IDs again.
		_id = null;
	}
}
