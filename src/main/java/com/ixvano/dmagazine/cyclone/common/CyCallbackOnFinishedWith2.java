/*
 * Callback that receives two values, of types Value1 and Value2, through onFinished.
 */
package com.ixvano.dmagazine.cyclone.common;

//!	@brief	シンプルなコールバック処理を行うインターフェース。(引数2つ)
public interface CyCallbackOnFinishedWith2<Value1, Value2>
{
	void	onFinished(Value1 value1, Value2 value2);
}
