/*
 * Exposes several EPUB publications: all together, their ids, or one looked up by id.
 */
package com.talbeza.bookreader.container;

public interface OcfAbstractContainer extends EpubPublicationContainer {

    public EpubPublication[] getPublications();
    public String[] getIdList();
    public EpubPublication getPublication(String id);

}
