/*
 * Caches CyItemMenuState objects by content ID, keeping at most 100 in insertion order. Ex content
 * of book type 4 is kept in per-ID lists, distinguished further by page order and location detail.
 * Other content goes into one of four maps chosen by content type "1", "2", "3" or any other
 * value. getItemMenuState returns the matching state or creates and registers one, evicting the
 * oldest entry first when the cache is full. mItemMenuStateArray records insertion order across
 * all maps and drives eviction.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CyItemMenuStateList {
    private final Map<String, CyItemMenuState> mItemMenuStateDic1;
    private final Map<String, CyItemMenuState> mItemMenuStateDic2;
    private final Map<String, CyItemMenuState> mItemMenuStateDic3;
    private final Map<String, CyItemMenuState> mItemMenuStateDicOther;
    private final List<CyItemMenuState> mItemMenuStateArray;
    private final Map<String, ArrayList<CyItemMenuState>> mItemMenuStateDicForBookmark;
    // =============================================================================
    // 初期化
    // =============================================================================
    public CyItemMenuStateList()
    {
        mItemMenuStateDic1 = new HashMap<String, CyItemMenuState>();
        mItemMenuStateDic2 = new HashMap<String, CyItemMenuState>();
        mItemMenuStateDic3 = new HashMap<String, CyItemMenuState>();
        mItemMenuStateDicOther = new HashMap<String, CyItemMenuState>();
        mItemMenuStateDicForBookmark = new HashMap<String, ArrayList<CyItemMenuState>>();
        mItemMenuStateArray = new ArrayList<CyItemMenuState>();
    }
    // =============================================================================
    // 状態取得
    // =============================================================================
    public CyItemMenuState getItemMenuState(CyContent content)
    {
        // The lookup key is the content ID alone. For bookmark entries, page order and location
        // detail select within that ID's list.
        String key = content.getIdNotNull();
        CyItemMenuState itemMenuState = null;
        if (content.isEx() && content.getBookType() == 4) { // ページ順・位置詳細でも分けて管理する
            ArrayList<CyItemMenuState> itemMenuStates = mItemMenuStateDicForBookmark.get(key);
            if (itemMenuStates != null) {
                String targetPageOrder = content.getPageOrderSimple();
                String targetLocationDetail = content.getLocationDetail();
                Iterator<CyItemMenuState> iter = itemMenuStates.iterator();
                while(iter.hasNext()) {
                    CyItemMenuState state = iter.next();
                    boolean isPageOrderEquals;
                    String pageOrder = state.getPageOrder();
                    // Null-aware equality: two nulls match, while null against a non-null value
                    // does not. The same rule is applied to location detail.
                    if (targetPageOrder != null && pageOrder != null) {
                        isPageOrderEquals = targetPageOrder.equals(pageOrder);
                    } else {
                        isPageOrderEquals = targetPageOrder == null && pageOrder == null;
                    }
                    if (isPageOrderEquals) {
                        String locationDetail = state.getLocationDetail();
                        boolean isLocationDetailEquals;
                        if (targetLocationDetail != null && locationDetail != null) {
                            isLocationDetailEquals = targetLocationDetail.equals(locationDetail);
                        } else {
                            isLocationDetailEquals = targetLocationDetail == null && locationDetail == null;
                        }
                        if (isLocationDetailEquals) {
                            itemMenuState = state;
                            break;
                        }
                    }
                }
            }

            // The list is fetched again after eviction, because evicting may have removed this
            // very key's list from the map.
            if (itemMenuState == null) {
                removeOldIfNeeds();

                itemMenuStates = mItemMenuStateDicForBookmark.get(key);
                if (itemMenuStates == null) {
                    itemMenuStates = new ArrayList<CyItemMenuState>();
                    mItemMenuStateDicForBookmark.put(key, itemMenuStates);
                }

                itemMenuState = new CyItemMenuState(key, content);
                itemMenuStates.add(itemMenuState);
                mItemMenuStateArray.add(itemMenuState);
            }
        } else {
            // Keys are unique only within one map. The same ID under different content types gets
            // separate states.
            Map<String, CyItemMenuState> itemMenuStateDic = mItemMenuStateDicOther;
            String contentType = content.getContentType();
            if ("1".equals(contentType)) {
                itemMenuStateDic = mItemMenuStateDic1;
            } else if ("2".equals(contentType)) {
                itemMenuStateDic = mItemMenuStateDic2;
            } else if ("3".equals(contentType)) {
                itemMenuStateDic = mItemMenuStateDic3;
            }
            itemMenuState = itemMenuStateDic.get(key);
            if (itemMenuState == null) {
                removeOldIfNeeds();

                itemMenuState = new CyItemMenuState(key, content);
                itemMenuStateDic.put(key, itemMenuState);
                mItemMenuStateArray.add(itemMenuState);
            }
        }
        return itemMenuState;
    }
    private void removeOldIfNeeds()
    {
        // Eviction starts when the array already holds 100, so adding the new state keeps the size
        // at 100. For example, with 100 entries a new ID drops entry 0 and then appends.
        if(mItemMenuStateArray.size() >= 100) {
            CyItemMenuState state = mItemMenuStateArray.get(0);
            String key = state.getKey();
            // The oldest key is removed from all four maps and its whole bookmark list. Every
            // state in that list is taken out of the order array too, so one eviction can free
            // more than one slot.
            mItemMenuStateArray.remove(state);
            mItemMenuStateDic1.remove(key);
            mItemMenuStateDic2.remove(key);
            mItemMenuStateDic3.remove(key);
            mItemMenuStateDicOther.remove(key);

            ArrayList<CyItemMenuState> itemMenuStates = mItemMenuStateDicForBookmark.get(key);
            if (itemMenuStates != null) {
                Iterator<CyItemMenuState> iter = itemMenuStates.iterator();
                while (iter.hasNext()) {
                    state = iter.next();
                    mItemMenuStateArray.remove(state);
                }
                mItemMenuStateDicForBookmark.remove(key);
            }
        }
    }
}
