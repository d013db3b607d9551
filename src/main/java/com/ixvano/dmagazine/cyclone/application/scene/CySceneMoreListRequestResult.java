/*
 * Holds one more-list request's contents, genre list and child genre ID, plus cancel and finish
 * flags that worker tasks and the frame loop share. Workers store data and call finish() under the
 * GL lock, and cancel() makes later worker callbacks discard their data.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * もっと読むの取得を別スレッドで間に一度だけ行うためのクラス。
 */
class CySceneMoreListRequestResult {

    /**
     * Fixed at creation and copied into the canvas holder by setStatusForHolder().
     */
    String mChildGenreId;

    boolean mIsFinish;
    boolean mIsCancel;

    private ArrayList<CyContent> mContents = null;
    private List<CyGenreInfo> mGenreList = null;

    CySceneMoreListRequestResult(String id) {
        mChildGenreId = id;
        mIsFinish = false;
        mIsCancel = false;
    }

    void setContents(ArrayList<CyContent> contents) {
        mContents = contents;
    }

    ArrayList<CyContent> getContents() {
        return mContents;
    }

    void setGenreList(List<CyGenreInfo> genreList) {
        mGenreList = genreList;
    }

    List<CyGenreInfo> getGenreList() {
        return mGenreList;
    }

    String getChildGenreId() {
        return mChildGenreId;
    }

    void cancel() {
        mIsCancel = true;
    }

    boolean isCancel() {
        return mIsCancel;
    }

    void finish() {
        mIsFinish = true;
    }

    boolean isFinish() {
        return mIsFinish;
    }
}
