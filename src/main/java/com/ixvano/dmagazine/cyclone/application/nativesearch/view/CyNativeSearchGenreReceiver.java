/*
 * Callback contract for genre picks: either one sub genre together with its main genre, or all sub
 * genres of a main genre.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyMainGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CySubGenre;

public interface CyNativeSearchGenreReceiver {
    void onSelectedSubGenre(CySubGenre cySubGenre, CyMainGenre cyMainGenre);

    void onSelectedSubGenreAll(CyMainGenre cyMainGenre);
}
