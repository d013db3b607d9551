/*
 * Holds two values of independent types that are fixed at construction; with no setters a pair's
 * references never change, though the objects they point to may still be mutable.
 */
package com.ixvano.dmagazine.cyclone.common.util;

public class CyFixedValuePair<FirstType, SecondType> {

	//*************************************************************************
	// private メンバー
	//*************************************************************************

	private final FirstType mFirstValue;
	private final SecondType mSecondValue;


	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	public CyFixedValuePair(FirstType firstValue, SecondType secondValue) {
		// Either value may be null; nothing is checked.
		mFirstValue = firstValue;
		mSecondValue = secondValue;
	}


	//*************************************************************************
	// 公開関数
	//*************************************************************************

	public FirstType getFirstValue() {
		return mFirstValue;
	}

	public SecondType getSecondValue() {
		return mSecondValue;
	}

}
