/*
 * One named group of metadata entries. The backing list is final and each setter replaces its
 * contents in place, so a list obtained from getList reflects later changes.
 */
package com.ixvano.dmagazine.introduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

public class MagazineRelatedInfo implements Serializable {
    private String mName;
    private final List<Metadata3x> mList;

    public MagazineRelatedInfo(String name) {
        mName = name;
        mList = new ArrayList<>();
    }

    public String getName() {
        return mName;
    }

    public List<Metadata3x> getList() {
        return mList;
    }

    public void setList(List<Metadata3x> list) {
        mList.clear();
        mList.addAll(list);
    }

    public void setContent(Metadata3x content) {
        // Replaces the whole group with just this one entry.
        mList.clear();
        mList.add(content);
    }

    /**
     * A null map list leaves the group empty, and null maps inside it are skipped; each remaining
     * map is wrapped in a new Metadata3x.
     */
    public final void setContentMapList(List<Map<String, Object>> mapList) {
        mList.clear();
        if (mapList != null) {
            for (Map<String, Object> content : mapList) {
                if (content != null) {
                    mList.add(new Metadata3x(content));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "MagazineRelatedInfo{" +
                "mName='" + mName + '\'' +
                ", mList=" + mList +
                '}';
    }
}
