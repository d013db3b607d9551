/*
 * Declares one visit overload for each of the four parameter classes in the implement package, so
 * a visitor handles each parameter kind in its own method. CySearchParameter.accept is the entry
 * that hands a parameter to a visitor.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter;

import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyActionSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyCreatorSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyKeywordSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyNullSearchParameter;

public interface CySearchParameterVisitor {
	void visit(final CyActionSearchParameter parameter);
	void visit(final CyCreatorSearchParameter parameter);
	void visit(final CyKeywordSearchParameter parameter);
	void visit(final CyNullSearchParameter parameter);
}
