/*
 * Shared constants for list panels: the spring damping factor and whether label strings are drawn
 * transparent.
 */
package com.ixvano.dmagazine.cyclone;

public class CDOListConfig {

	//リストパネルのスプリング係数
	public static final float LPM_SPRING_RATE = 0.8f;
	
	//文字の透過
	public static final boolean LT_STRING_PERMEABLE = true;			//trueで透過		
	
}
