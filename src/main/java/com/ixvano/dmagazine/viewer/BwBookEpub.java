/*
 * Configures an EPUB book for ViewerActivity: pre-paginated pages laid out side by side, no
 * margins, and non-linear spine items hidden. Progressive downloading follows the activity's
 * clipping flag. The fast-viewer check chooses between plain content file paths and PDF-EPUB
 * support.
 */
package com.ixvano.dmagazine.viewer;

import androidx.annotation.NonNull;

import com.talbeza.android.nfbookreader.epub.AbstractBookEPUB;
import com.talbeza.android.nfbookreader.epub.BookEPUB;
import com.talbeza.util.epub.OCFContainer;

import jp.ixrivo.app.core.content.download.DownloadUtility;

class BwBookEpub extends BookEPUB {
    BwBookEpub(final ViewerActivity context, @NonNull final OCFContainer ocf) {
        super(context, ocf);
        setProgressiveDownloading(!context.mIsClipping); //クリッピング時はプログレッシブダウンロードを無効にする
        setLayoutMode(BookEPUB.LayoutMode.PREPAGINATED_ADJOINED);
        setMarginDisplayed(false);
        setNonLinearSpineItemMode(AbstractBookEPUB.NonLinearSpineItemMode.HIDDEN);

        // Only one of the two settings is applied. With the fast viewer the content path suffix is
        // set to NONE; otherwise PDF-EPUB is enabled and the suffix keeps the base class setting.
        if (DownloadUtility.isAvailableFastViewer()) {
            setContentFilePathSuffix(BookEPUB.ContentFilePathSuffix.NONE);
        } else {
            setEnablePDFEPUB(true);
        }
    }

    // ダウンロード終了通知
    @Override
    public void onDownloadFinished(final String urlStr) {
        // Adds nothing to the base handling.
        super.onDownloadFinished(urlStr);
    }
}
