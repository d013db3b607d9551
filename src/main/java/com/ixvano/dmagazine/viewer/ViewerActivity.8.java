package com.ixvano.dmagazine.viewer;

import android.graphics.Point;
import android.text.TextUtils;
import com.ixvano.dmagazine.databinding.ActivityViewerBinding;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentEventListener;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.identity.applock.AppLockEventListener;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import timber.log.Timber;

/**
 * Implements the callbacks of the viewer fragments and views, so each of those talks back through
 * this single activity.
 */
public class ViewerActivity extends BaseCompatActivity
    implements ViewerTitleFragment.ViewerTitleCallbacks,
    ViewerMenuFragment.ViewerCallbacks,
    ViewerFontSizeSettingFragment.OnFragmentInteractionListener,
    ViewerSettingMenuFragment.OnFragmentInteractionListener,
    ViewerIllustrationZoomView.Listener,
    ViewerMenuFragment.PageSeekBarTrackingListener,
    ViewerTextSearchView.OnFragmentInteractionListener,
    ViewerScalerFragment.OnFragmentInteractionListener,
    ViewerLeftScalerFragment.OnFragmentInteractionListener,
    ViewerContentsFragment.ViewerContentsCallbacks,
    ViewerBookmarkFragment.ViewerBookmarkCallbacks,
    MagazineIntroductionFragment.OnFragmentInteractionListener,
    BwPageView.BwPageViewCallbacks,
    ViewerStartingFragment.Listener,
    ViewerThumbnailChangeFragment.ViewerThumbnailChangeCallBacks,
    ContentEventListener,
    AppLockEventListener {

    ActivityViewerBinding mBinding;
    ContentInfo mContentCommonInfo;
    ServiceManager.EpubType mEpubType;
    private ViewerPrepareManager mViewerPrepareManager;
    boolean mIsClipping = false;
    Product mProduct = null;
    private Map<String, byte[]> mCacheMap = null;
    StorageType mStorageType = StorageType.INTERNAL;
    private float _scaleAddSize = 0.1f;

    // Cancels the prepare process that is currently being executed.
    private void cancelPrepare() {
        Timber.v("called.");

        // Locked so the cancel cannot run at the same moment finalizePrepare clears the field.
        synchronized (this) {
            if (null != mViewerPrepareManager) {
                mViewerPrepareManager.cancelPrepare();
            }
        }
    }

    // Finalizes the prepare process and releases the prepare manager.
    private void finalizePrepare() {
        Timber.d("called.");
        ViewerPrepareManager prepareManager;

        // The field is swapped to null under the lock, but finalizePrepare is called outside it.
        // Only the first caller gets the manager, and the lock is not held while the manager
        // finalizes.
        synchronized (this) {
            prepareManager = mViewerPrepareManager;
            mViewerPrepareManager = null;
        }

        if (null != prepareManager) {
            prepareManager.finalizePrepare();
        }
    }

    // Sets the scale parameters on the views: the scale applied when double tapping a page,
    // and the actual-size scale of the illustration zoom view.
    private void setScales() {
        Timber.d("setScales()");

        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // get scale to actual size and calculate double-tap scale
        float actualScale = calculateScaleToActualSize();
        // Clamped to at least 1.0, so a double tap never shrinks the page below its fitted size.
        if (actualScale <= 1.0f) {
            actualScale = 1.0f;
        }
        mBinding.bookPageView.setScaleOnDoubleTap(actualScale);

        // set the scale for full screen pages
        mBinding.viewerIllustrationZoomView.setScaleToActualSize(actualScale);
        // Reset after the new actual-size scale is set, so the zoom view does not keep an old
        // zoom.
        mBinding.viewerIllustrationZoomView.resetZoom();

        float maxClampedScale = mBinding.bookPageView.getMaxClampedScale();
        Timber.d("getMaxClampedScale=%s", maxClampedScale);

        // Set _scaleAddSize from 120% of the display height.
        Point size = DeviceUtility.getDisplaySize();
        // Example: a display height of 1000 gives 100 / 1200, about 0.083.
        _scaleAddSize = 100.0f / (size.y * 1.2f);
        Timber.d("setScales(): displaySize=(%d,%d), _scaleAddSize=%f, MaxClampedScale=%f",
                 size.x, size.y, _scaleAddSize, maxClampedScale);
    }

    // Calculates the scale that shows the page at its actual size.
    private float calculateScaleToActualSize() {
        Timber.d("start.");

        boolean isVerticalReading;
        int actualWidth;
        int actualHeight;
        // In clipping mode mProduct must be set and must have clipping info, because both are used
        // without a null check.
        if (mIsClipping) {
            // Get the actual size from the clipping information and calculate the scale from that.
            ClippingInfo clippingInfo = ClippingManager.getClippingInfoOnly(mProduct.getProductId());
            // The cast to int drops any fraction of the clipped size.
            actualWidth = (int) clippingInfo.getActualSizeW();
            actualHeight = (int) clippingInfo.getActualSizeH();
        } else {
            // A null content info falls back to 1.0, which setScales also uses as its floor.
            if (mContentCommonInfo == null) {
                // if not set the content info, return 1.0
                Timber.d("mContentInfo is null. scale=1.0");
                return 1.0f;
            }
            actualWidth = mContentCommonInfo.mWidth; // actual size width
            actualHeight = mContentCommonInfo.mHeight; // actual size height
        }

        // Determine whether vertical reading is enabled for this kind of content
        if (isMagazineMook()) {
            isVerticalReading =
                (boolean) Configuration.get(ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK, false);
        } else {
            isVerticalReading = (boolean) Configuration.get(ConfigurationKey.MANGA_VERTICAL_READING_CHECK, false);
        }

        return ViewerUtility.calculateScaleToActualSize(actualWidth, actualHeight, isVerticalReading, this);
    }

    // Executes the process to open the specified product.
    private void openContents(Product product) {
        Product optimizedProduct = ContentUtility.getOptimizedProduct(product, mStorageType);
        // mEpubType must be non-null here. Reflow content loads its container off the main thread,
        // and openContentsInner always runs on the main thread.
        if (TextUtils.equals(mEpubType.getValue(), ServiceManager.EpubType.REFLOW.getValue())) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() ->  {
                // Load the container from the preset setting in the background, then open on the main thread.
                getContainerFromPreSetting(optimizedProduct);
                MainHandler.getHandler().post(() -> openContentsInner(optimizedProduct));
            });
        } else {
            openContentsInner(optimizedProduct);
        }
    }

    // Extracts each entry of the gzipped tar stream in inputStream and stores its bytes
    // in mCacheMap, keyed by entry name.
    void putCacheMap(InputStream inputStream) {
        Timber.d("Start unzipping file.");
        // The previous map is replaced before extraction starts. If an error occurs, the map keeps
        // whatever entries were read so far.
        mCacheMap = new HashMap<>(1024);

        try (GzipCompressorInputStream gzInputStream = new GzipCompressorInputStream(inputStream);
             ArchiveInputStream tarInputStream = new TarArchiveInputStream(gzInputStream)) {
            ArchiveEntry entry;
            // An entry whose name repeats overwrites the bytes stored earlier under that name.
            while ((entry = tarInputStream.getNextEntry()) != null) {
                String name = entry.getName();
                Timber.v("  unzip file: %s", name);
                // Reads only the current entry, because the tar stream reports end of stream at
                // each entry boundary.
                byte[] bytes = toByteArray(tarInputStream);
                mCacheMap.put(name, bytes);
            }

            // Thrown only to reach the shared log below. A caller sees no exception, just an empty
            // map.
            if (mCacheMap.isEmpty()) {
                // No entries were extracted
                throw new IOException("CacheMap is not found.");
            }

            Timber.d("End unzipping file. (file count = %d)", mCacheMap.size());
        } catch (IOException e) {
            Timber.e(e, "putCacheMap(): error.");
        }
    }

    // Returns the rest of the input stream as a byte array.
    private static byte[] toByteArray(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8024];
        int length;
        try {
            // A read failure is logged and the bytes read so far are returned, so an entry can
            // come back truncated.
            while (-1 != (length = inputStream.read(buffer))) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Timber.w(e, "Failed to read.");
        }
        return output.toByteArray();
    }

    // Returns an error message string describing the error that occurred, if one exists from the
    // content prepare process. Returns a generic error message otherwise, with more specific
    // content depending on the type of book being opened.
    private String getErrorMessage() {

        ErrorNo preparationErrorNo = LogGenerate.getPreparationErrorNo();
        String writeErrorStatus = (String) Configuration.get(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS, "");
        String dialogMsg;

        // If write error status exists and internal error is 0401, display write error
        if (null != preparationErrorNo && !jp.ixrivo.app.common.util.StringUtility.isNullOrEmpty(writeErrorStatus)
            && preparationErrorNo == ErrorNo.NO_0401) {
            dialogMsg =
                MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_download_write_file, preparationErrorNo);
        } else {
            // If no special case, display default error message
            dialogMsg = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_download, null);

            // Pick a more specific message for known errors
            if (null != preparationErrorNo) {
                // Messages differ between the magazine app and the book app
                boolean isMagazine = ServiceManager.getInstance().isAppTypeMagazine();
                switch (preparationErrorNo) {
                    case NO_0304:
                        // content key error
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.failed_download_content_key_dmaga
                            : jp.ixrivo.app.R.string.failed_download_content_key_dbook, preparationErrorNo);
                        break;
                    case NO_0401:
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.failed_download_product_dmaga
                            : jp.ixrivo.app.R.string.failed_download_product_dbook, preparationErrorNo);
                        break;
                    case NO_0403: // Fall through
                    case NO_0404: // Fall through
                    case NO_0405: // Fall through
                    // Storage errors 0403 through 0406 all share one message.
                    case NO_0406: // Storage related error
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.failed_download_cause_storage_dmaga
                            : jp.ixrivo.app.R.string.failed_download_cause_storage_dbook, preparationErrorNo);
                        break;
                    case NO_0407: // Content check error
                        dialogMsg = MwDialogMessage.dialogMsg(isMagazine
                            ? jp.ixrivo.app.R.string.check_content_error_dmaga
                            : jp.ixrivo.app.R.string.check_content_error_dbook, preparationErrorNo);
                        break;
                    case NO_0412: // Unknown error
                        dialogMsg = MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.occurred_cause_unknown_error,
                            preparationErrorNo);
                        break;
                    default:
                        break;
                }
            }
        }

        return dialogMsg;
    }

}
