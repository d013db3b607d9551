/*
 * Callback taking no arguments, invoked through onFinished.
 */
package com.ixvano.dmagazine.cyclone.common;

//!	@brief	シンプルなコールバック処理を行うインターフェース。(引数なし)
public interface CyCallbackOnFinished
{
	void	onFinished();
}
