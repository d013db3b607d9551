/*
 * Serves files of an OCF book package to a BookPageView through openContent. Each path is remapped
 * by convFileName, looked up in the ViewerActivity byte cache, and otherwise fetched from
 * ContentManager with mCallback attached; a null result becomes an IOException. On a later
 * success, mCallback normalises the path and forwards it to BookPageView on the main thread, once
 * per path. Failures for clipping products produce error log 1602. setBookPageView must be called
 * before a success is forwarded.
 */
package com.ixvano.dmagazine.viewer;

import com.talbeza.bookreader.BookPageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import jp.ixrivo.app.common.clipping.ClippingUtility;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;

import timber.log.Timber;

class BwOcfContainer {
    // ContentManagerが要求コンテンツを準備し終わったときに呼ばれるCallbackのインスタンス
    final DownloadRequest.Callback mCallback = new DownloadRequest.Callback() {
        @Override
        public void onDownloadFinished(String path, StorageType storageType,
                                       Product product, DownloadRequest.Result result) {
            Timber.d("Start: path=%s, storageType=%s, product=%s, result=%s",
                    path, storageType, product, result);
            if (result == DownloadRequest.Result.SUCCEEDED) {
                // 接尾辞パターンに一致するとき、接尾辞を削除する。
                Matcher m = path != null ? ContentUtility.CKEY_ENC_SUFFIX_PATTERN.matcher(path) : null;
                if (m != null && m.matches()) {
                    // Cutting at the start of group 1 keeps the path up to where the suffix
                    // begins, so the suffixed and plain forms of a name share one map key.
                    path = path.substring(0, m.start(1));
                }
                // 同じpathについて重複してonDownloadFinished()を呼ばないようにする。
                if (mDownlaodedPathMap.putIfAbsent(path, true) != null) {
                    // Entries are never removed, so each path is forwarded at most once for the
                    // life of this container.
                    return;
                }

                // メインUIスレッドからBookPageView.onDownloadFinished()を呼ぶ。
                Timber.d("call BookPageView.onDownloadFinished(%s)", path);
                // A separate copy is needed because path was reassigned above, and a lambda may
                // only capture effectively final locals.
                String finishedPath = path;
                // mBookPageView is read when the posted lambda runs, not when it is posted.
                MainHandler.post(()-> mBookPageView.onDownloadFinished(finishedPath));
            } else if (result == DownloadRequest.Result.CANCELED) {
                // NOP
            } else if (
                    !ViewerActivity.getIsShowingAlert() // アラート表示中は1602を抑制する
                            && ClippingUtility.isClippingId(product.getProductId()) // クリッピングのみ1602を送信する
                            && path != null // pathがnullのものは出力されない
                            && !path.contains("simage")// simageを含むものは出力されない
            ) {
                LogGenerate.addErrorLog(
                        PriorityType.HIGH,
                        ComponentCode.MWSDK_COMMON,
                        ErrorNo.NO_1602,
                        "%s,%s,%s", product.toStringForErrorLogFormat(), path, storageType);
            }
        }

    };

    private final Product mProduct;
    private final StorageType mStorageType;
    private final ViewerActivity mActivity;
    private final ConcurrentHashMap<String, Boolean> mDownlaodedPathMap;
    private BookPageView mBookPageView;

    BwOcfContainer(Product product, StorageType storageType,
                   ViewerActivity activity) {
        mProduct = product;
        mStorageType = storageType;
        mActivity = activity;
        mDownlaodedPathMap = new ConcurrentHashMap<>();
    }
    /**
     * 指定のコンテンツを開く。
     * ViewerActivityのキャッシュ、なければContentManager#getCacheForViewer()からデータを取得し、
     * これがnullであれば,I/O Exceptionを投げる。
     * 非nullならこれを ByteArrayInputStream化して返す。
     *
     * @param lpath OCFパッケージ内の位置。
     * @return 指定コンテンツのInputStream。
     * @throws IOException
     */
    public InputStream openContent(String lpath) throws IOException {
        Timber.d("Start :path=%s", lpath);
        // Converting first means both the activity cache and ContentManager are queried with the
        // remapped name.
        String path = convFileName(lpath);
        byte[] data = mActivity.getCacheByte(path);
        if (data == null) {
            // mCallback is passed with the request so that a later completion for this path
            // reaches the success branch above.
            data = ContentManager.getCacheForViewer(mProduct, path, mStorageType, mCallback);
            if (data == null) { // doesn't exist.
                Timber.d("path=%s, inputStream=null", path);
                throw new IOException();
            }
        }
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        Timber.d("path=%s, inputStream=%s", path, inputStream);
        return inputStream;
    }

    /**
     * BookPageViewのインスタンスを保存する。
     */
    void setBookPageView(BookPageView bookPageView) {
        mBookPageView = bookPageView;
    }

    /**
     * クリッピングに対しては、ファイル名を変換する。
     * @param path 変換前ファイルネーム
     * @return 変換後ファイルネーム
     */
    private String convFileName(String path) {
        String ret = path;
        // container.xml is checked first, so that exact path is always redirected to the product's
        // container XML path from ContentUtility, whether or not the product is a clipping.
        if(path.equals("META-INF/container.xml")) {
            String xmlFileName = ContentUtility.getContainerXmlPath(mProduct, mActivity.mEpubType);
            ret = xmlFileName;
        }else if(Constants.OPF_FILE_PATTERN.matcher(path).matches() && ClippingUtility.isClippingId(mProduct.getProductId())){
            String opfFileName = "item/standard.opf";
            ret = opfFileName;
        }
        return ret;
    }
}
