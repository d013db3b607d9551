/*
 * Mutable public pair of an int index and a float, both starting at zero.
 */
package com.ixvano.dmagazine.cyclone.common.util;

/**
 * インデックス 及び 小数部を含む浮動小数を保持するクラス
 */
public class CyIndexWithFloat {

	//*************************************************************************
	// public メンバー変数
	//*************************************************************************

	public int _index = 0;

	public float _floatNumber = 0;
	
}
