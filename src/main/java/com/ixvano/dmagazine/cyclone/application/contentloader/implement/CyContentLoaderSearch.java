/*
 * Builds the search screen's genre list and product contents for the big genre tag held in a
 * holder's search parts, then reports completion through the delegate's loadFinish. This loader
 * never holds a request, so isWaiting is always false. Without search parts or a big genre tag it
 * finishes at once. Otherwise a worker thread builds the genre list and requests the genre's
 * products with a visibility filter. The product callback stores the contents, fills in a missing
 * genre name, and finishes under the CY_SYNCHRO_GL lock.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate.CyLoadMetadataCallback;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolderPartsForSearch;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyContentLoader;
import com.ixvano.dmagazine.cyclone.core.CyProductRepository.ProductListCallback;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.implement.CyProductFilterOfVisible;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.MetadataManager;

/** 検索画面用のセンターエリアのobjectのデータ取得に対する処理 */
public class CyContentLoaderSearch implements CyContentLoader {

    //** MEMBER VARIABLES **//

    // アプリケーション間共通のデータアクセスクラスAPI。
    private final CyMetadataDelegate mMetadataDelegate;

    //** INITIALIZE **//

    /**
     * コンストラクタ。
     * @param delegate Metadata用データアクセスクラスAPI
     */
    public CyContentLoaderSearch(final CyMetadataDelegate delegate) {
        this.mMetadataDelegate = delegate;
    }

    //** ACCESSOR **//

    @Override
    public boolean isWaiting() {
        // No request is ever deferred here, so callers never see this loader waiting.
        return false;
    }

    @Override
    public void load(final CyMetadataHolder holder, final CyLoadMetadataCallback callback) {
        // 実行中断チェック

        if (holder.isHolderCancel()) {
            return;
        }

        final CyMetadataHolderPartsForSearch partsForSearch = holder.getPartsForSearch();

        if (partsForSearch == null) {
            // A holder with no search parts completes straight away, with nothing loaded.
            this.mMetadataDelegate.loadFinish(holder, holder.getCancelCheck(), callback);
            return;
        }

        // ジャンル一覧のマスター情報作成。

        final CyTag bigGenreTag = partsForSearch.getBigGenreTag();

        if (bigGenreTag != null) {
            // The genre list and product request run on a worker thread, so load returns before
            // the data exists.
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {

                @Override
                public void run() {
                    // 実行中断チェック

                    if (holder.isHolderCancel()) {
                        return;
                    }

                    final String bigGenreID = bigGenreTag.getID();

                    // ジャンル一覧のMetadata部分作成を実行。

                    partsForSearch.setGenreList(mMetadataDelegate.createGenreList(bigGenreID));

                    // 製品一覧データを新規作成。

                    final List<CyProductFilter> filterList = new ArrayList<>();
                    // A fresh filter list with only the visibility filter is built for each load.
                    filterList.add(new CyProductFilterOfVisible());

                    mMetadataDelegate.getList(bigGenreID, -1, (byte) 0, filterList,
                            new ProductListCallback() {

                                @Override
                                public void onFinished(final List<CyProduct> productList) {
                                    // Null is passed as the previous contents, so every load
                                    // builds a new list.
                                    partsForSearch.setContents(mMetadataDelegate.createContentsListDefault(productList, bigGenreTag, holder.getSceneIndexValue(), null));

                                    // MetadataManagerで保持されてる大ジャンル名より、大ジャンル名の画面表記情報を取得。

                                    if (bigGenreTag.getName() == null) {
                                        // 実行中断チェック

                                        if (holder.isHolderCancel()) {
                                            return;
                                        }

                                        // The name is looked up from MetadataManager only when the
                                        // tag has none, and a cancel just before this skips it
                                        // along with loadFinish.
                                        bigGenreTag.setName(MetadataManager.getInstance().getParentGenreName(bigGenreID));
                                    }

                                    // The last cancel check and loadFinish share the CY_SYNCHRO_GL
                                    // lock with the normal loader's cancel check, so they cannot
                                    // overlap.
                                    synchronized(CyUIConfig.CY_SYNCHRO_GL) {
                                        // 実行中断チェック

                                        if (holder.isHolderCancel()) {
                                            return;
                                        }

                                        // 処理完了

                                        mMetadataDelegate.loadFinish(holder, holder.getCancelCheck(), callback);
                                    }
                                }
                            });
                }
            });
        } else {
            // With no big genre tag, nothing is fetched and completion is reported on the calling
            // thread.
            this.mMetadataDelegate.loadFinish(holder, holder.getCancelCheck(), callback);
        }
    }
}
