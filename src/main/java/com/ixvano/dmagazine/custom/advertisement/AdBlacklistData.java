/*
 * Holds an ad blacklist as tag-code-to-tag-id sets plus a set of product ids. The setters keep the
 * given references, and the getters return read-only views, or null when unset.
 */
package com.ixvano.dmagazine.custom.advertisement;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * 広告除外リスト データクラス
 */
public class AdBlacklistData {
    private Map<String, Set<String>> mTags;
    private Set<String> mProductIds;

    public AdBlacklistData(Map<String, Set<String>> tags, Set<String> productIds) {
        this.setTags(tags);
        this.setProductIds(productIds);
    }

    public Map<String, Set<String>> getTags() {
        if (mTags != null) {
            // The wrapper blocks changes to the map itself but not to the Set values inside it. It
            // also reflects any later change made to the stored map.
            return Collections.unmodifiableMap(mTags);
        }
        return null;
    }
    public void setTags(Map<String, Set<String>> tags) {
        mTags = tags;
    }

    public Set<String> getProductIds() {
        if (mProductIds != null) {
            return Collections.unmodifiableSet(mProductIds);
        }
        return null;
    }
    public void setProductIds(Set<String> productIds) {
        mProductIds = productIds;
    }
}
