/*
 * Turns the four-argument finish callback of DownloadRequest into a five-argument one that also
 * carries an exception, so subclasses implement only the five-argument form.
 */
package jp.ixrivo.app.core.content.download;

import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.Product;

/**
 * ダウンロード完了時のコールバックを処理するクラスです。
 */
public abstract class ContentDownloadCallback implements DownloadRequest.Callback {

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public final void onDownloadFinished(final String path, final StorageType dataType, final Product product,
            final DownloadRequest.Result result) {
        // Any result other than SUCCEEDED is wrapped in an MwDownloadException built from that
        // result; on SUCCEEDED the exception is null.
        final MwException t = (result != DownloadRequest.Result.SUCCEEDED) ? new MwDownloadException(result) : null;
        // The deprecated entry point is final, so every completion reaches subclasses only through
        // this overload.
        onDownloadFinished(path, dataType, product, result, t);
    }

    /**
     * ダウンロードが完了した際に呼ばれるメソッドです。
     * 
     * @param path
     *            ダウンロード対象のファイルパス。
     * @param dataType
     *            ダウンロード対象のストレージタイプ。
     * @param product
     *            ダウンロード対象の製品情報。
     * @param result
     *            ダウンロードの結果。
     * @param t
     *            Resultが{@link DownloadRequest.Result#SUCCEEDED}以外の場合、発生した例外。
     */
    public abstract void onDownloadFinished(final String path, final StorageType dataType, final Product product,
            final DownloadRequest.Result result, final MwException t);

}
