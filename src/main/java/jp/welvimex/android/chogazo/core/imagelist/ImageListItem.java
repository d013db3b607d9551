/*
 * Page item for an image list whose key doubles as its location and CFI string, and which has no
 * clickable regions.
 */
package jp.welvimex.android.chogazo.core.imagelist;

import jp.welvimex.android.chogazo.core.Cfi;
import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.SimpleCfi;

class ImageListItem implements PageItem {
    private final String mKey;
    private final Cfi mCfi;

    ImageListItem(String key) {
        mKey = key;

        mCfi = new SimpleCfi() {
            @Override
            public String get() {
                // Qualified with ImageListItem.this so the call reaches the item and not any
                // getLocation the anonymous SimpleCfi might inherit; the CFI string therefore
                // equals the key.
                return ImageListItem.this.getLocation();
            }
        };
    }

    @Override
    public Cfi getCfi() {
        return mCfi;
    }

    @Override
    public String getLocation() {
        return getKey();
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public ClickableMap getClickableMap() {
        // Callers must accept null here, because list images carry no links.
        return null;
    }
}
