/*
 * Search parameter type exposing a search word and visitor-based dispatch.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter;

public interface CySearchParameter {
	public String getSearchWord();
	public void accept(CySearchParameterVisitor visitor);
}
