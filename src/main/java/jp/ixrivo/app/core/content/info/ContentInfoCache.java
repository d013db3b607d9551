/*
 * Holds cached data for one content in public fields that callers read and replace directly: the
 * parsed ContentInfo, validation results, lookups of article numbers and page orders, and preview
 * info.
 */
package jp.ixrivo.app.core.content.info;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

// 注意)
//          ContentInfoCache 自体は排他制御を保証しない

public class ContentInfoCache {

    public CmsImprovedContentInfo mCmsImprovedContentInfo = null;

    public ContentInfoValidation mContentInfoValidation = null;
    /**
     * Unlike mContentInfoValidation, this field is final and created up front, so it is never
     * null.
     */
    public final ContentInfoValidation mContentInfoCalcValidation = new ContentInfoValidation();

    public ContentInfo mContentInfo = null;

    // ArticleNoInfo のキャッシュ
    public Map<String, ArticleNoInfo> mArticleNoInfoMap = new HashMap<>();
    // PageOrderInfo のキャッシュ
    public SparseArray<PageOrderInfo> mPageOrderInfoMap = new SparseArray<>();

    // ArticleNoInfo のキャッシュ(論理ページ番号採番済み)
    public SparseArray<ArticleNoInfo> mPoArticleNoInfoMap = new SparseArray<>();

    // プレビュー情報
    public PreviewInfo mPreviewInfo = null;

    /**
     * Returns true once a CmsImprovedContentInfo has been stored, since the field starts out null.
     */
    public boolean isExistCmsImprovedContentInfo() {
        return mCmsImprovedContentInfo != null;
    }
}
