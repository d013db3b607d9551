/*
 * Declares the Ex hash list and the tag ID checks that a custom tag specification provides.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

public interface CyCustomTagIdSpecification {

    String[] getExHashList();
    boolean isSatisfied(String tagID);
    boolean isTagIdOfVisiting(String tagID);
    boolean isTagIdOfDownloaded(String tagID);
    boolean isSatisfiedOfFavorites(String tagID);
}
