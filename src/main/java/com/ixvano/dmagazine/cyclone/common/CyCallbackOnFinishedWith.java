/*
 * Callback that receives one value of type Value through onFinished.
 */
package com.ixvano.dmagazine.cyclone.common;

//!	@brief	シンプルなコールバック処理を行うインターフェース。(引数1つ)
public interface CyCallbackOnFinishedWith<Value>
{
	void	onFinished(Value value);
}
