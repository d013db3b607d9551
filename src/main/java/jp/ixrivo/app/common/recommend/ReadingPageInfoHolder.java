/*
 * Accumulates how long each page of one product has been read, keyed by page order. When a page's
 * running total becomes the new maximum, that page's record is saved to the RecommendArticleTemp
 * table. Every record from one holder shares a key string fixed at construction. update, get and
 * maxDuration synchronize on the holder. updateReadingPageInfo runs them on a single background
 * thread shared by all holders, so tasks from every holder run one at a time in submission order.
 * Inside a task, the order matters: read the old maximum, then update, then compare.
 */
package jp.ixrivo.app.common.recommend;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.RecommendArticleTemp;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class ReadingPageInfoHolder {

    /**
     * Static, so one worker thread serves every holder. A slow database save delays all later
     * updates.
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /**
     * The product id, an underscore and the construction time as yyyyMMddHHmmssSSS (17 digits), so
     * two holders for the same product differ unless they are created in the same millisecond.
     */
    private final String mKeyString;

    /**
     * Entries are added but never removed. A page that is revisited reuses its entry.
     */
    private final Map<Integer, RecommendArticleInfo> mReadingPageInfoMap = new HashMap<>();
    /**
     * Points at the map entry with the largest accumulated duration. On a tie the earlier page is
     * kept.
     */
    private RecommendArticleInfo mMaxDurationPageInfo;

    public ReadingPageInfoHolder(Product product) {
        mKeyString = product.getProductId() + "_" + DateUtility.toString(new Date(), "yyyyMMddHHmmssSSS");
    }

    /**
     * Durations are added up per page. The key, product, index id and timestamp are overwritten
     * with the latest call's values each time.
     */
    public void update(Product product, int duration, int pageOrder, String index) {
        synchronized (this) {

            RecommendArticleInfo readingPageInfo = mReadingPageInfoMap.containsKey(pageOrder) ? mReadingPageInfoMap.get(pageOrder) : null;
            if (readingPageInfo == null) {
                // new data
                readingPageInfo = new RecommendArticleInfo();
                readingPageInfo.setKeyString(mKeyString);
                readingPageInfo.setProductId(product.getProductId());
                readingPageInfo.setPageOrder(pageOrder);
                readingPageInfo.setDuration(duration);
                readingPageInfo.setIndexId(index);
                readingPageInfo.setDateTime(new Date());
                mReadingPageInfoMap.put(pageOrder, readingPageInfo);
            } else {
                // update info
                duration = duration + readingPageInfo.getDuration();
                readingPageInfo.setKeyString(mKeyString);
                readingPageInfo.setProductId(product.getProductId());
                readingPageInfo.setPageOrder(pageOrder);
                readingPageInfo.setDuration(duration);
                readingPageInfo.setIndexId(index);
                readingPageInfo.setDateTime(new Date());
                mReadingPageInfoMap.put(pageOrder, readingPageInfo);
            }

            // update maxDuration PageInfo
            if(mMaxDurationPageInfo == null) {
                mMaxDurationPageInfo = mReadingPageInfoMap.get(pageOrder);
            } else if(mMaxDurationPageInfo.getDuration() < duration) {
                mMaxDurationPageInfo = mReadingPageInfoMap.get(pageOrder);
            }
        }
    }

    public RecommendArticleInfo get(int pageOrder) {
        synchronized (this) {
            return mReadingPageInfoMap.get(pageOrder);
        }
    }

    /**
     * Returns null until the first update, which the caller treats as the first record.
     */
    public Integer maxDuration() {
        synchronized (this) {
            return mMaxDurationPageInfo != null ? mMaxDurationPageInfo.getDuration() : null;
        }
    }

    /**
     * Returns at once. The work is queued, and the product and arguments are captured by the
     * lambda.
     */
    public void updateReadingPageInfo(Product product, int duration, int pageOrder, String indexId) {

        sExecutor.execute(() -> {

            Timber.d("start. productId=%s", product.getProductId());

            // before update maxDuration
            Integer beforeMaxDuration = maxDuration();

            // keep screen reading duration
            update(product, duration, pageOrder, indexId);

            // This is the same object held in the map, so a later task may change it after the
            // save has been queued.
            RecommendArticleInfo readingPageInfo = get(pageOrder);
            if (readingPageInfo != null) {

                boolean isSaveNeed = false;
                // The first update of a holder is always saved.
                if (beforeMaxDuration == null) {
                    // new data
                    Timber.d("new pageOrder=%d, duration=%d", pageOrder, readingPageInfo.getDuration());
                    isSaveNeed = true;
                } else if (beforeMaxDuration < readingPageInfo.getDuration()) {
                    // update duration
                    Timber.d("update pageOrder=%d, duration=%d, beforeMaxDuration=%d", pageOrder, readingPageInfo.getDuration(), beforeMaxDuration);
                    isSaveNeed = true;
                }

                if (isSaveNeed) {
                    // save db ( recommendArticleTemp )
                    try {
                        // The save runs in a transaction holding the lock for
                        // RecommendArticleTemp. Any exception is logged and not rethrown, so the
                        // task ends normally.
                        DatabaseUtility.transactWithLocks(Collections.singletonList(RecommendArticleTemp.class),
                                () -> {
                                    RecommendArticleManager.getInstance().saveRecommendArticleTemp(readingPageInfo);
                                });
                    } catch (Exception e) {
                        Timber.e(e, "update db error.");
                    }
                }
            }
        });
    }
}
