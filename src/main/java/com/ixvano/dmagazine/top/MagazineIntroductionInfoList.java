/*
 * Holds the data for one magazine introduction: the main content's Metadata3x and an ordered list
 * of related groups. MagazineIntroductionFragment treats a null getContentInfo as an error and
 * walks getRelatedInfoList in order to build the back-number sections.
 */
package com.ixvano.dmagazine.top;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

import timber.log.Timber;

public class MagazineIntroductionInfoList {
    private Metadata3x mContentInfo;
    private final List<MagazineRelatedInfo> mRelatedInfoList = new ArrayList<>();

    public Metadata3x getContentInfo() {
        return mContentInfo;
    }

    public void setContentInfo(Metadata3x contentInfo) {
        mContentInfo = contentInfo;
    }
    /**
     * A null map gives null content info rather than an empty Metadata3x, which the fragment
     * reports as an error.
     */
    public void setContentInfo(Map<String, Object> contentInfo) {
        setContentInfo(contentInfo != null ? new Metadata3x(contentInfo) : null);
    }

    public List<MagazineRelatedInfo> getRelatedInfoList() {
        return mRelatedInfoList;
    }
    /**
     * Contents are replaced in place, so a list already obtained from getRelatedInfoList sees the
     * new entries.
     */
    public void setRelatedInfoList(List<? extends MagazineRelatedInfo> relatedInfoList) {
        mRelatedInfoList.clear();
        mRelatedInfoList.addAll(relatedInfoList);
    }
    /**
     * The new group is appended at the end and returned, so the caller can fill it while it keeps
     * its display position.
     */
    public MagazineRelatedInfo addRelatedInfo(String name) {
        MagazineRelatedInfo info = new MagazineRelatedInfo(name);
        mRelatedInfoList.add(info);
        return info;
    }

    public void dump() {
        Timber.d("dump(): %s", mContentInfo);
        for (MagazineRelatedInfo info : mRelatedInfoList) {
            Timber.d("        %s", info);
        }
    }
}
