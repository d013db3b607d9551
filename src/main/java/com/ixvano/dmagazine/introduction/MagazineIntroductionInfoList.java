/*
 * Holds the main metadata of one product together with an ordered list of named related metadata
 * groups. The related list object is final and only changed in place, so references returned by
 * getRelatedInfoList stay current.
 */
package com.ixvano.dmagazine.introduction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

import timber.log.Timber;

public class MagazineIntroductionInfoList  {
    private Metadata3x mContentInfo;
    private final List<MagazineRelatedInfo> mRelatedInfoList = new ArrayList<>();

    public Metadata3x getContentInfo() {
        return mContentInfo;
    }

    public void setContentInfo(Metadata3x contentInfo) {
        mContentInfo = contentInfo;
    }

    public void setContentInfo(Map<String, Object> map) {
        // A null map clears the content info instead of wrapping an empty map.
        setContentInfo(map != null ? new Metadata3x(map) : null);
    }

    public List<MagazineRelatedInfo> getRelatedInfoList() {
        return mRelatedInfoList;
    }

    public void setRelatedInfoList(List<? extends MagazineRelatedInfo> relatedInfoList) {
        // Clears then copies, so passing this object's own list leaves it empty.
        mRelatedInfoList.clear();
        mRelatedInfoList.addAll(relatedInfoList);
    }

    /*
     * @param name リストの名前
     */
    public MagazineRelatedInfo addRelatedInfo(String name) {
        // The new group is appended at the end and returned so the caller can fill it.
        MagazineRelatedInfo info = new MagazineRelatedInfo(name);
        mRelatedInfoList.add(info);
        return info;
    }

    public void dump() {
        Timber.d("mContentInfo = %s", mContentInfo != null ? mContentInfo.getMap() : null);
        for (MagazineRelatedInfo relatedInfo : mRelatedInfoList) {
            Timber.d("    relatedInfo = %s", relatedInfo);
        }
    }
}
