/*
 * Splits a running content list into a displayed part and an excluded part by one genre.
 * setParameter casts its argument to CyGenreInfo. sort reads that genre: a null genre, the "all"
 * genre or a null genre id gives the whole input list, unchanged and not copied. Any other genre
 * makes a partition by whether a content's genre id list contains the id. The new-book tag list is
 * only ever set to a new empty list here.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Magazine;

import com.ixvano.dmagazine.cyclone.Interactor.CyListContentsSort;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;
import java.util.List;

public class CyListContentsSortForMagazine implements CyListContentsSort {
    private CyGenreInfo              mGenre;
    private ArrayList<CyContent> _sortContents;
    private ArrayList<CyContent> _withoutSortContents;
    private List<CyTag>              _drawNewBookTagList;

    public CyListContentsSortForMagazine(){
        super();
        mGenre = null;
        _drawNewBookTagList = new ArrayList<>();
    }

    @Override
    public void setParameter(Object parameter) {
        // The cast means any non-null argument that is not a CyGenreInfo throws
        // ClassCastException.
        mGenre =  (CyGenreInfo)parameter;
    }

    @Override
    public Object getParameter() {
        return mGenre;
    }

    @Override
    public void sort(ArrayList<CyContent> runningContents, CySceneCanvas canvas) {
        // A null or empty input clears both result lists to null instead of empty lists.
        if(CyCollections.isNullOrEmpty(runningContents)){
            _drawNewBookTagList = new ArrayList<>();
            _sortContents = null;
            _withoutSortContents = null;
            return;
        }
        // Created empty for every non-empty input; only the partition branch adds to it.
        _withoutSortContents = new ArrayList<CyContent>();

        if(mGenre == null) {
            //ジャンルがnull
            _sortContents = runningContents;
        }else if(!mGenre.isAll()){
            String id = mGenre.getId();

            //パースされたコンテンツからidがふくまれる、ふくまれないでわける。
            if(id == null){
                //ジャンルIDがnull
                _sortContents = runningContents;
            }else{
                _sortContents = new ArrayList<CyContent>();
                for(CyContent content : runningContents){
                    //ここから先はAllと別
                    List<String> ids = content.getGenreIdList();
                    boolean findID = false;
                    if(ids != null){
                        int idsSize = ids.size();
                        for(int j = 0; j < idsSize; j++) {
                            // Null entries never match; a match needs exact string equality, so
                            // with genre id "12" the id list ["3","12"] matches.
                            String genreID =  CyObjects.castToString(ids.get(j));
                            if(genreID != null && id.equals(genreID)){
                                findID = true;
                                break;
                            }
                        }
                    }
                    // Each content goes into exactly one of the two lists, and input order is
                    // kept.
                    if(findID){
                        _sortContents.add(content);
                    }else{
                        _withoutSortContents.add(content);
                    }
                }
            }
        }else{
            //Allは表示するものと表示しないものに分けない
            _sortContents= runningContents;
        }
    }

    @Override
    public ArrayList<CyContent> getSortContents() {
        return _sortContents;
    }

    @Override
    public ArrayList<CyContent> getWithoutSortContents() {
        return _withoutSortContents;
    }

    @Override
    public List<CyTag> getDrawNewBookTagList() {
        return _drawNewBookTagList;
    }
}
