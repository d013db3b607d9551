/*
 * Represents one spine entry of an EPUB package as a readable page item. Location, key, clickable
 * map and id come from the referenced OpfItem, and the CFI is built from the spine index. The
 * spine properties attribute is split into tokens once in the constructor. Each layout getter
 * scans those tokens in their declared order and returns the first that matches. If none match,
 * the spread, scroll and orientation getters fall back to the package-wide OpfMeta values, while
 * the page spread getter falls back to NONE.
 */
package jp.welvimex.android.chogazo.core.epub;

import jp.welvimex.android.chogazo.core.AccessOrientation;
import jp.welvimex.android.chogazo.core.AccessScroll;
import jp.welvimex.android.chogazo.core.Cfi;
import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.error.CgvError;

/**
 * spine要素の一つを表す。
 */
class OpfSpineItem implements PageItem {

    static final String ATT_LINEAR = "linear";

    private final OpfItem mOpfItem;
    private final EpubCfi mEpubCfi;
    /**
     * Null when the spine element had no properties attribute. Tokens are split on single spaces,
     * so a double space yields an empty token, which matches no value and is skipped.
     */
    private final String[] mSpineProperties;
    private final OpfMeta mOpfMeta;
    private final boolean mIsLinear;

    /**
     * コンストラクタ。
     *
     * @param index spine要素のインデックス
     * @param opfMeta OPFファイルのmetaデータ
     * @param opfItem spineが参照しているitem
     * @param spineProperties spine要素のproperiesアトリビュートの文字列
     * @param isLinear spine要素のlinearアトリビュートの文字列
     */
    OpfSpineItem(int index, OpfMeta opfMeta, OpfItem opfItem, String spineProperties, String isLinear) {
        // The CFI depends only on the spine position, so two items at the same index get equal
        // paths.
        mEpubCfi = new EpubCfi(index);
        mOpfMeta = opfMeta;
        mOpfItem = opfItem;
        // For example, "page-spread-left rendition:spread-none" becomes two tokens, and each
        // getter looks only for its own kind.
        mSpineProperties = spineProperties != null ? spineProperties.split(" ") : null;
        // A missing attribute counts as linear. Otherwise only "yes", in any case, is true, so
        // "no" and unexpected values such as "true" both give false.
        mIsLinear = isLinear == null || "yes".equalsIgnoreCase(isLinear);
    }

    /**
     * このアイテムの元となるファイルのパスを取得する。
     *
     * @return このアイテムの元となるファイルのパス
     */
    @Override
    public String getLocation() {
        return mOpfItem.getLocation();
    }

    /**
     * このアイテムのCFIを取得する。
     *
     * @return CFI
     */
    @Override
    public Cfi getCfi() {
        return mEpubCfi;
    }

    /**
     * このアイテムのジャンプ先キーを取得する。
     *
     * @return ジャンプ先キー
     */
    @Override
    public String getKey() {
        try {
            return mOpfItem.getKey();

        } catch (CgvError e) {
            // A failed key lookup becomes an error key built from the error code, location and
            // CFI, so the caller receives a key instead of the exception.
            return EpubKey.createErrorKey(e.errorCode, getLocation(), mEpubCfi);
        }
    }

    /**
     * クリッカブルマップデータのManagerを取得する。
     *
     * @return クリッカブルマップデータのManager
     */
    @Override
    public ClickableMap getClickableMap() {
        return mOpfItem.getClickableMap();
    }

    /**
     * このアイテムのIDを取得する。
     *
     * @return アイテムのID
     */
    String getId() {
        return mOpfItem.getId();
    }

    /**
     * spine要素のlinearアトリビュート値を元にこのアイテムの読み飛ばし指定を判定する。
     *
     * @return このアイテムがlinear(読み飛ばしでない)の場合はtrue
     */
    boolean isLinear() {
        return mIsLinear;
    }

    /**
     * spine要素の情報を元にこのアイテムの見開き配置を取得する。
     *
     * @return spine要素の指定によるこのアイテムの出力配置
     */
    PageSpread getPageSpread() {
        // The first matching token wins. For example, "page-spread-right page-spread-left" gives
        // RIGHT.
        if (mSpineProperties != null) {
            for (String spineProperty : mSpineProperties) {
                if (spineProperty.equals(PageSpread.LEFT.getValue())) {
                    return PageSpread.LEFT;

                } else if (spineProperty.equals(PageSpread.RIGHT.getValue())) {
                    return PageSpread.RIGHT;

                } else if (spineProperty.equals(PageSpread.CENTER.getValue())) {
                    return PageSpread.CENTER;
                }
            }
        }

        // Unlike the other layout getters, this one has no package-wide fallback.
        return PageSpread.NONE;
    }

    /**
     * spine要素のrendition:spreadプロパティを元にこのアイテムの見開き指定を取得する。
     * 指定がない場合はOPF全体での指定を返す。
     *
     * @return このアイテムのspread指定
     */
    RenditionSpread getRenditionSpread() {
        if (mSpineProperties != null) {
            for (String spineProperty : mSpineProperties) {
                // An auto token matches none of these checks, so it falls through to the
                // package-wide value.
                if (spineProperty.equals(RenditionSpread.NONE.getValue())) {
                    return RenditionSpread.NONE;

                } else if (spineProperty.equals(RenditionSpread.LANDSCAPE.getValue())) {
                    return RenditionSpread.LANDSCAPE;

                } else if (spineProperty.equals(RenditionSpread.PORTRAIT.getValue())) {
                    return RenditionSpread.PORTRAIT;

                } else if (spineProperty.equals(RenditionSpread.BOTH.getValue())) {
                    return RenditionSpread.BOTH;
                }
            }
        }

        return mOpfMeta.getRenditionSpread();
    }

    /**
     * spineのaccess:scrollプロパティ指定を元に、このアイテムのスクロール方向を求める。
     * 指定がない場合はOPF全体での指定を返す。
     *
     * @return このアイテムのスクロール方向
     */
    AccessScroll getAccessScroll() {
        // Access tokens count only when the package declares the access prefix; without it, they
        // are ignored even if present.
        if (mOpfMeta.hasAccessPrefix() && mSpineProperties != null) {
            for (String p : mSpineProperties) {
                switch (p) {
                    case "access:scroll-both":
                        return AccessScroll.BOTH;
                    case "access:scroll-horizontal":
                        return AccessScroll.HORIZONTAL;
                    case "access:scroll-vertical":
                        return AccessScroll.VERTICAL;
                    case "access:scroll-none":
                        return AccessScroll.NONE;
                    default:
                        // NOP
                }
            }
        }
        // Also reached when no token is a recognised scroll value.
        return mOpfMeta.getAccessScroll();
    }

    /**
     * spineのaccess:orientationプロパティ指定を元に、このアイテムの画面向きを求める。
     * 指定がない場合はOPF全体での指定を返す。
     *
     * @return このアイテムの画面向き
     */
    AccessOrientation getAccessOrientation() {
        // Uses the same prefix condition as the scroll getter.
        if (mOpfMeta.hasAccessPrefix() && mSpineProperties != null) {
            for (String p : mSpineProperties) {
                switch (p) {
                    case "access:orientation-both":
                        return AccessOrientation.BOTH;
                    case "access:orientation-landscape":
                        return AccessOrientation.LANDSCAPE;
                    case "access:orientation-portrait":
                        return AccessOrientation.PORTRAIT;
                    default:
                        // NOP
                }
            }
        }
        return mOpfMeta.getAccessOrientation();
    }
}
