/*
 * Builds a CFI string that points at one spine item and checks other CFI strings against that
 * item. A spine index i maps to step (i+1)*2 after /6/, and match reverses this on the first step
 * only, keeping each parsed result in a static map shared by all instances.
 */
package jp.welvimex.android.chogazo.core.epub;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.welvimex.android.chogazo.core.Cfi;

/**
 * EPUBのスパインのインデックス(0オリジン)に対応したCFIの生成、
 * 及び既存のCFIとのマッチングを行います。
 */
public class EpubCfi implements Cfi {
    private static final Pattern PATTERN = Pattern.compile("^epubcfi\\(/6/([1-9]\\d*)");
    private static final HashMap<String, Integer> INDEX_CACHE =
            new HashMap<String, Integer>();

    private final int mSpineIndex;
    private final String mCfi;

    public EpubCfi(int spineIndex) {
        mSpineIndex = spineIndex;
        // Index 0 gives epubcfi(/6/2), and index 2 gives epubcfi(/6/6).
        mCfi = "epubcfi(/6/" + (spineIndex + 1) * 2 + ")";
    }

    @Override
    public String get() {
        return mCfi;
    }

    @Override
    public boolean match(String cfi) {
        // Strings that fail to parse are cached as -1 as well, so they are not parsed again and
        // never match a non-negative index.
        Integer spineIndex = INDEX_CACHE.get(cfi);
        if (spineIndex == null) {
            spineIndex = getSpineIndex(cfi);
            INDEX_CACHE.put(cfi, spineIndex);
        }
        return (mSpineIndex == spineIndex.intValue());
    }

    private int getSpineIndex(String cfi) {
        final Matcher matcher = PATTERN.matcher(cfi);
        if (!matcher.find()) {
            return -1;
        }
        try {
            final int index = Integer.parseInt(matcher.group(1));
            // Only even steps of 2 or more map to an item: step 6 gives index 2, while steps 1 and
            // 7 give -1.
            if (index < 2 || index % 2 == 1) {
                return -1;
            }
            return index / 2 - 1;
        } catch (NumberFormatException e) {
            // 数値が大きすぎる場合は不正なCFIとして扱う。
        }
        return -1;
    }
}
