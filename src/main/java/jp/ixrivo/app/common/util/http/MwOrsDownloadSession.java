/*
 * A download session that picks its CDN domain by rotating from the inherited CDN level, and
 * measures the throughput of one download to choose a CDN. The constructor and updateRequest both
 * run initialOrsAndUrl, which rewrites the request domain and records the chosen CDN index in
 * mOrsData. OrsInterceptor calls startMeasure before the request is sent and updateOrsData once
 * the body has been read. updateOrsData persists samples that pass its checks and publishes this
 * session's data to ServerManager when it beats the stored best speed.
 */
package jp.ixrivo.app.common.util.http;

import java.util.Date;

import jp.ixrivo.app.common.util.OrsData;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ServerUtility;
import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

class MwOrsDownloadSession extends MwDownloadSession {

    /**
     * 1024 * 1024 = 1,048,576 bytes; a download smaller than this is not used as a speed sample.
     */
    private static final long TR_BYTES_THRESHOLD = 1024 * 1024;  // 1024 KBytes

    private final OrsData mOrsData = new OrsData();

    MwOrsDownloadSession(OkHttpClient aClient, Request aRequest, Product aProduct) {
        super(aClient, aRequest, aProduct);
        initialOrsAndUrl();
    }

    public OrsData getOrsData() {
        return mOrsData;
    }

    @Override
    protected void updateRequest() {
        Timber.d("%s: start updateRequest()", this);
        initialOrsAndUrl();
        Timber.d("%s: end updateRequest()", this);
    }

    private void initialOrsAndUrl() {
        Timber.d("%s: start initialOrsAndUrl()", this);
        ServerManager manager = ServerManager.getInstance();
        int index = mCdnLevel;
        OrsData existData = manager.getOrsData();
        if(existData != null) {
            // not first measure
            index++;
        }
        // Example: with mCdnLevel 2, ServerManager already holding ORS data, and a CDN cycle of 3,
        // the index is (2 + 1) % 3 = 0; with no ORS data yet it is 2 % 3 = 2. getCdnCycle must be
        // positive, or the modulo throws.
        index %= manager.getCdnCycle();
        updateRequestDomain(manager.getCdnDomain(index));
        mOrsData.setCdnIndex(index);
        mOrsData.setCdnDomain(manager.getCdnDomain(index));
        Timber.d("%s: end initialOrsAndUrl()", this);
    }


    void startMeasure() {
        Timber.d("%s: start startMeasure()", this);

        // Resets the byte count and stamps the start time and network type, overwriting any
        // earlier sample on this session.
        mOrsData.setStartNwType(DownloadRequest.NetworkType.fromCurrentReachability());
        mOrsData.setTrBytes(0);
        mOrsData.setStartDate(new Date());

        Timber.d("%s: end startMeasure()", this);
    }

    // return is updated.
    boolean updateOrsData() {
        Timber.d("%s: start updateOrsData()", this);

        ServerManager manager = ServerManager.getInstance();
        if(!manager.isOrsOn()) {
            Timber.d("%s: updateOrsData: ORS is OFF.", this);
            return false;
        }

        final OrsData existOrsData;
        final int downloadProcessCdnStatus;
        // Both values are read together under the ORS lock, so the CDN status matches the stored
        // data it is compared with.
        synchronized(ServerUtility.getOrsLock()) {
            existOrsData = manager.getOrsData();
            downloadProcessCdnStatus = manager.getCdnStatus();
        }

        // A stored result exists and the CDN status has moved away from this session's level, so
        // the sample belongs to a CDN that is no longer in use and is dropped.
        if((existOrsData != null) && (downloadProcessCdnStatus != mCdnLevel)) {
            Timber.d("%s: updateOrsData: ignore measured. (cdnStatus<%d> != mCdnLevel<%d>)", this, downloadProcessCdnStatus, mCdnLevel);
            return false;
        }

        mOrsData.setEndDate(new Date());
        mOrsData.setEndNwType(DownloadRequest.NetworkType.fromCurrentReachability());
        mOrsData.updateTrTime();

        // A zero or negative transfer time gives no usable speed, so the sample is skipped before
        // the speed is computed.
        if(mOrsData.getTrTime() <= 0) {
            Timber.d("%s: updateOrsData: Skip measuring. (trTime=%d <= 0)", this, mOrsData.getTrTime());
            return false;
        }

        final long totalBytesRead = mOrsData.getTrBytes();

        if(totalBytesRead < TR_BYTES_THRESHOLD) {
            Timber.d("%s: updateOrsData: Skip measuring. (totalBytesRead=%d < %d)", this, totalBytesRead, TR_BYTES_THRESHOLD);
            return false;
        } else {
            Timber.d("%s: updateOrsData: Finished to measure.", this);
        }

        mOrsData.updateTrSpeed();

        Timber.d("%s: updateOrsData: orsData.trSpeed = %.3f (byte/s) = %d / %.3f", this, mOrsData.getTrSpeed(), totalBytesRead, (double)mOrsData.getTrTime() / 1000.0);
        // The sample is persisted once it passes the checks, whether or not it becomes the best
        // result.
        OrsInfos.updateOrsData(mOrsData, false);


        boolean isChangeCdn;
        // Sessions compare and store under a lock of their own: setOrsData notifies listeners,
        // and code that holds ORS_LOCK must not wait for the ServerManager monitor.
        synchronized(MwOrsDownloadSession.class) {
            final OrsData bestOrsData = manager.getOrsData();
            // Equal speeds keep the stored result; only a strictly faster sample, or the first
            // one, replaces it and makes the method return true.
            if((bestOrsData == null) || (bestOrsData.getTrSpeed() < mOrsData.getTrSpeed())) {
                isChangeCdn = true;
            } else {
                isChangeCdn = false;
                Timber.d("%s: updateOrsData: Skip updating: Measured trSpeed(%.3f) <= Evaluated trSpeed(%.3f)", this, mOrsData.getTrSpeed(), bestOrsData.getTrSpeed());
            }

            if(isChangeCdn) {
                Timber.d("%s: updateOrsData: orsData update: %.3f[%d] -> %.3f[%d]", this, (bestOrsData != null) ? bestOrsData.getTrSpeed() : 0, (bestOrsData != null) ? bestOrsData.getCdnIndex() : -1, mOrsData.getTrSpeed(), mOrsData.getCdnIndex() );
                manager.setOrsData(mOrsData);
            }
        }

        Timber.d("%s: end updateOrsData() -> %s", this, String.valueOf(isChangeCdn));
        return isChangeCdn;
    }

    @Override
    public String toString() {
        // mOrsData can be null here only if toString runs during the superclass constructor,
        // before field initializers have run.
        return super.toString()+"[ORS:"+ ((mOrsData != null) ? mOrsData.getCdnIndex() : "") +"]";
    }

}
