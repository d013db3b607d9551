/*
 * Lets an implementer supply the search cancel check for a given view mode.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

/**
 * CyCancelCheckForSearchを返すようにするインターフェース.
 *
 */
public interface CyCancelCheckForSearchList{

	CyCancelCheckForSearch getCancelCheckForSearch(final byte viewMode);
}
