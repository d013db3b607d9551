/*
 * Parameter that carries no search term. It still takes part in visitor dispatch, but its search
 * word is null, so callers must handle null.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter.implement;

import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterVisitor;

public class CyNullSearchParameter implements CySearchParameter {
    @Override
    public void accept(final CySearchParameterVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSearchWord() {
        return null;
    }
}
