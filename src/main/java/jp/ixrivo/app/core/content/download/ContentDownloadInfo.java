/*
 * Sorts the download records of one product into roles by matching each record's path, then works
 * out which body file to use, the overall download status and a weighted progress. Callers feed
 * records through addDownloadInfo or addAllDownloadInfoList, then read getAvailableDataInfo,
 * getStatus or getProgress. The chosen body record is cached once it is non-null, so records
 * should be added before those reads. The epub type comes either from DownloadUtility or from the
 * caller, and only in the first case may the body choice fall back to another format.
 */
package jp.ixrivo.app.core.content.download;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * DownloadInfosV2レコードのリストをまとめたオブジェクトのクラス
 */
public class ContentDownloadInfo {

    /** コンテンツ全体を100%としたときの共通ファイルの進捗状況の割合 */
    private static final int PROGRESS_RATE_COMMON = 5;

    /** コンテンツ全体を100%としたときの本文ファイルの進捗状況の割合 */
    private static final int PROGRESS_RATE_DATA = 90;

    /** コンテンツ全体を100%としたときのsimageファイルの進捗状況の割合 */
    private static final int PROGRESS_RATE_SIMAGE = 5;

    /**
     * Holds body records of any format in arrival order; a second record of the same format adds
     * another entry here, while the matching field keeps only the latest one.
     */
    public final List<DownloadInfosV2> dataInfoList = new ArrayList<>(2);
    /**
     * Receives every record passed to addDownloadInfo, whether its path is known or not.
     */
    public final List<DownloadInfosV2> allInfoList = new ArrayList<>(5);
    public final Product mProduct;

    private ServiceManager.EpubType mAvailableEpubType;
    /**
     * True when the epub type came from the caller, which turns off the format fallback in
     * getAvailableDataInfo.
     */
    private boolean mIsEpubTypeForced;
    /**
     * Cache for getAvailableDataInfo; it stays null, and is recomputed on each call, while no
     * matching record exists.
     */
    private DownloadInfosV2 mAvailableDataInfo;
    public DownloadInfosV2 contentKeyInfo;
    public DownloadInfosV2 productInfo;
    public DownloadInfosV2 contentInfo;
    public DownloadInfosV2 commonInfo;
    public DownloadInfosV2 simageInfo;
    public DownloadInfosV2 dataXInfo;
    public DownloadInfosV2 dataPInfo;
    public DownloadInfosV2 dataIInfo;
    public DownloadInfosV2 dataUInfo;

    private ContentDownloadInfo(final Product product, final ServiceManager.EpubType availableEpubType, final boolean isEpubTypeForced) {
        mProduct = product;
        mAvailableEpubType = availableEpubType;
        mIsEpubTypeForced = isEpubTypeForced;
    }

    /**
     * Not forced: the epub type is looked up through DownloadUtility and may be replaced by any
     * body format that is present.
     */
    ContentDownloadInfo(final Product product) {
        this(product, DownloadUtility.getAvailableEpubType(product), false);
    }

    ContentDownloadInfo(final Product product, final ServiceManager.EpubType availableEpubType) {
        this(product, availableEpubType, true);
    }

    /**
     * DownloadInfosV2をパスに応じて対応する場所に追加します
     *
     * @param downloadInfo 追加するDownloadInfosV2
     * @return 既知のパスとして追加できた場合はtrue
     */
    boolean addDownloadInfo(final DownloadInfosV2 downloadInfo) {
        // Added before classification, so records with unknown paths are still kept here.
        allInfoList.add(downloadInfo);
        final String path = downloadInfo.path;
        // The patterns are tried in this order and the first match wins; a record that matches
        // none of them is only logged.
        if (ContentUtility.CONTENT_KEY_PATH_PATTERN.matcher(path).matches()) {
            contentKeyInfo = downloadInfo;
            return true;
        }
        if (ContentUtility.COMMON_ARC_PATTERN.matcher(path).matches()) {
            commonInfo = downloadInfo;
            return true;
        }
        if (ContentUtility.SIMAGE_ARC_PATTERN.matcher(path).matches()) {
            simageInfo = downloadInfo;
            return true;
        }
        if (ContentUtility.CONTENT_INFO_PATTERN.matcher(path).matches()) {
            contentInfo = downloadInfo;
            return true;
        }
        if (ContentUtility.PRODUCT_INFO_PATTERN.matcher(path).matches()) {
            productInfo = downloadInfo;
            return true;
        }
        final Matcher dataMatcher = ContentUtility.DATA_PATTERN.matcher(path);
        if (dataMatcher.matches()) {
            // A non-null group 1 means a reflowable body, which is stored as dataXInfo without
            // checking group 2.
            if (dataMatcher.group(1) != null) { // reflowableのwrf、xhtmlなど
                dataXInfo = downloadInfo;
                dataInfoList.add(downloadInfo);
                return true;
            }
            // Group 2 is compared with each EpubType value; a value that matches none of them
            // falls through to the unknown-path log, and the method returns false.
            final String epubType = dataMatcher.group(2);
            if (ServiceManager.EpubType.PDF.getValue().equals(epubType)) {
                dataPInfo = downloadInfo;
                dataInfoList.add(downloadInfo);
                return true;
            }
            if (ServiceManager.EpubType.JPEG.getValue().equals(epubType)) {
                dataIInfo = downloadInfo;
                dataInfoList.add(downloadInfo);
                return true;
            }

            if (ServiceManager.EpubType.UNKNOWN.getValue().equals(epubType)) {
                dataUInfo = downloadInfo;
                dataInfoList.add(downloadInfo);
                Timber.d("[%s] addDownloadInfo: Unknown epub_type.", mProduct);
                return true;
            }
        }
        Timber.d("[%s] addDownloadInfo: Unknown path: %s", mProduct, path);
        return false;

    }

    /**
     * DownloadInfosV2のリストを対応する場所に追加します
     *
     * @param infoList 追加するDownloadInfosV2のリスト
     * @return このオブジェクトにとって未知のDownloadInfosV2のリスト
     */
    List<DownloadInfosV2> addAllDownloadInfoList(final List<DownloadInfosV2> infoList) {
        // A null list gives an empty result; otherwise each unknown record is returned in input
        // order and still stays in allInfoList.
        final List<DownloadInfosV2> unknownList = new ArrayList<>();
        if (infoList != null) {
            for (final DownloadInfosV2 downloadInfo : infoList) {
                if (!addDownloadInfo(downloadInfo)) {
                    unknownList.add(downloadInfo);
                }
            }
        }
        return unknownList;
    }

    private DownloadInfosV2 getDataInfo(final ServiceManager.EpubType epubType) {
        switch(epubType) {
            case REFLOW:
                return dataXInfo;
            case PDF:
                return dataPInfo;
            case JPEG:
                return dataIInfo;
            case UNKNOWN:
                return dataUInfo;
            // Any other EpubType has no body field, so the result is null.
            default:
                return null;
        }
    }

    /**
     * ダウンロードに必要とされる本文ファイルのDownloadInfosV2を取得します
     *
     * @return dataInfo
     */
    public DownloadInfosV2 getAvailableDataInfo() {
        // Once the cache is non-null it is reused, so a body record added later does not change
        // the choice.
        if (mAvailableDataInfo != null) {
            return mAvailableDataInfo;
        }
        mAvailableDataInfo = getDataInfo(mAvailableEpubType);
        // EpubType未指定の場合のみリトライ
        if (!mIsEpubTypeForced && (mAvailableDataInfo == null)) {
            // The fallback prefers reflowable, then PDF, then JPEG, then unknown; for example, if
            // the expected type is JPEG but only dataPInfo and dataXInfo exist, dataXInfo is
            // chosen.
            if (dataXInfo != null) {
                mAvailableDataInfo = dataXInfo;
            } else if (dataPInfo != null) {
                mAvailableDataInfo = dataPInfo;
            } else if (dataIInfo != null) {
                mAvailableDataInfo = dataIInfo;
            } else if (dataUInfo != null) {
                mAvailableDataInfo = dataUInfo;
            }
        }
        Timber.d("[%s, %s] getAvailableDataInfo() -> %s", mProduct, mAvailableEpubType,
                (mAvailableDataInfo != null) ? mAvailableDataInfo.path : null);
        return mAvailableDataInfo;
    }

    /**
     * ダウンロードに不要な本文ファイルのDownloadInfosV2を取得します
     *
     * @return DownloadInfosV2 のリスト
     */
    List<DownloadInfosV2> getUnavailableDataInfoList() {
        // Works on a copy so dataInfoList itself is not changed; remove drops only the first equal
        // entry, so a repeated body record stays in the result.
        final List<DownloadInfosV2> infoList = new ArrayList<>(dataInfoList);
        final DownloadInfosV2 dataInfo = getAvailableDataInfo();
        if (dataInfo != null) {
            infoList.remove(dataInfo);
        }
        return infoList;
    }

    /**
     * ダウンロードに必要とされるファイルのDownloadInfosV2を取得します
     *
     * @return DownloadInfosV2 のリスト
     */
    public List<DownloadInfosV2> getAvailableInfoList() {
        return getInfoList(contentKeyInfo, productInfo, contentInfo, commonInfo, simageInfo, getAvailableDataInfo());
    }

    /**
     * ダウンロードステータスの判定に寄与する、ダウンロードに必要とされるファイルのDownloadInfosV2を取得します
     *
     * @return DownloadInfosV2 のリスト
     */
    public List<DownloadInfosV2> getAvailableInfoListForStatus() {
        // Only the common, simage and body records count toward status; the key, product and
        // content info records are left out.
        return getInfoList(commonInfo, simageInfo, getAvailableDataInfo());
    }

    /**
     * コンテンツのダウンロードステータスを取得します<br>
     *
     * @return ダウンロードステータス
     */
    public DownloadInfosV2.DownloadStatus getStatus() {
        DownloadInfosV2.DownloadStatus status = DownloadInfosV2.DownloadStatus.UNKNOWN;
        final DownloadInfosV2 dataInfo = getAvailableDataInfo();
        final List<DownloadInfosV2> infoList = getAvailableInfoListForStatus();
        final int arrayCount = infoList.size();
        // With no common, simage or body record there is nothing to judge, so the status is
        // UNKNOWN.
        if (arrayCount == 0) {
            Timber.d("[%s] getStatus() -> %s (Target DownloadInfo not found.)", mProduct, status);
            return status;
        }

        boolean isError = false;
        int doneCnt = 0;
        DownloadInfosV2.DownloadStatus dbStatus;
        for (final DownloadInfosV2 info : infoList) {
            if (info == null) {
                continue;
            }
            dbStatus = DownloadInfosV2.DownloadStatus.valueOf(info.status);
            switch (dbStatus) {
                case DONE:
                    ++doneCnt;
                    continue;
                case DOWNLOADING:
                case EXTRACTING:
                    // An active record decides the result at once, ahead of any ERROR or DONE
                    // among the other records.
                    Timber.d("[%s] getStatus() -> %s", mProduct, dbStatus);
                    return dbStatus;
                case ERROR:
                    isError = true;
                    continue;
                // Any other status overwrites status, so when several appear, the last one in
                // common, simage, body order wins unless all records are DONE or one is ERROR.
                default:
                    // その他のステータスはそのまま保持する
                    status = dbStatus;
                    continue;
            }
        }

        if (isError) {
            Timber.d("[%s] getStatus() -> %s", mProduct, DownloadInfosV2.DownloadStatus.ERROR);
            return DownloadInfosV2.DownloadStatus.ERROR;
        }
        // Example: common DONE, simage absent and body DONE give arrayCount 2 and doneCnt 2, so
        // the result is DONE.
        if (doneCnt >= arrayCount) {
            status = DownloadInfosV2.DownloadStatus.DONE;
        }

        // 対象の本文が無く、他形式の本文のみがあるときは、DONE にならない
        if ((dataInfo == null) && !getUnavailableDataInfoList().isEmpty()) {
            // This is reachable only when the epub type was forced, since otherwise the fallback
            // takes any body record present; it overrides even a DONE from the shared files.
            status = DownloadInfosV2.DownloadStatus.UNKNOWN;
        }
        Timber.d("[%s] getStatus() -> %s [doneCnt=%d, arrayCount=%d]", mProduct, status, doneCnt, arrayCount);
        return status;
    }

    private List<DownloadInfosV2> getInfoList(final DownloadInfosV2... infoArray) {
        final List<DownloadInfosV2> infoList = new ArrayList<>(infoArray.length);
        for (final DownloadInfosV2 info : infoArray) {
            if (info != null) {
                infoList.add(info);
            }
        }
        return infoList;
    }

    public int getProgress() {
        final DownloadInfosV2 dataInfo = getAvailableDataInfo();
        // A missing common or simage file counts as complete and a missing body counts as zero;
        // the weights 5, 90 and 5 add up to 100.
        final int commonProgress = commonInfo != null ? commonInfo.progress : 100;
        final int simageProgress = simageInfo != null ? simageInfo.progress : 100;
        final int dataProgress = (null != dataInfo) ? dataInfo.progress : 0;

        // Integer division truncates: common 100, simage 100 and body 50 give (500 + 500 + 4500) /
        // 100 = 55.
        final int progress = (commonProgress * PROGRESS_RATE_COMMON + simageProgress * PROGRESS_RATE_SIMAGE + dataProgress * PROGRESS_RATE_DATA) / 100;

        Timber.d("[%s] getProgress() -> %d%% [common=%d%%, simage=%d%%, data=%d%%]", mProduct, progress, commonProgress, simageProgress, dataProgress);
        return progress;
    }

    @Override
    public String toString() {
        return "ContentDownloadInfo{" +
                "mProduct='" + mProduct + '\'' +
                ", mAvailableEpubType=" + mAvailableEpubType +
                ", mIsEpubTypeForced=" + mIsEpubTypeForced +
                ",\n    contentKeyInfo=" + contentKeyInfo +
                ",\n    commonInfo=" + commonInfo +
                ",\n    simageInfo=" + simageInfo +
                ",\n    dataPInfo=" + dataPInfo +
                ",\n    dataIInfo=" + dataIInfo +
                "}";
    }

}
