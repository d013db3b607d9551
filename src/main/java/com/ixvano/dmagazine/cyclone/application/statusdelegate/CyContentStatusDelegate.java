/*
 * Fetches per-content status flags (reading, purchase, download, interest, favorite, free product,
 * delivery, rating) through TopViewRelation.getContentStatus and writes the results onto content
 * items, item-menu state and the top-right icon state. The constructor builds a fixed set of
 * StatusType request masks, shaped by the myBook flag and the service plan, and each request
 * method picks one of them. Each request wraps the call in a Runnable that is queued on
 * CyThreadManager inside a CyThreadSet. Cancel tokens are checked before the call and again under
 * the mSync lock when the result arrives, so stale results are dropped. mSync guards every
 * write-back and the shared list of throttled request queues, and completion reaches the caller's
 * callback through mStatusDelegateCalc.bookingThreadForUpdateFrame or the function-icon delegate.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCancelWithRequestList;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadSet;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.application.contentfunction.CyContentFunctionState;
import com.ixvano.dmagazine.cyclone.application.contentfunction.CyContentFunctionStates;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.CyServiceType;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.StatusType;

/**
 * Each request closes over its own cancel checks and thread check, so the instance holds only the
 * prebuilt masks, the two delegates, the throttled-queue list and the lock.
 */
public class CyContentStatusDelegate {
    /** コンテンツステータスを要求するときの引数設定用 */
    private final StatusType mStatusType_replace_reading;
    /**
     * Every mask below is built once in the constructor and is not written anywhere else in this
     * class, so all requests of a given kind reuse the same instance.
     */
    private final StatusType mStatusType_replace_buy;
    private final StatusType mStatusType_replace_reading_buy;
    private final StatusType mStatusType_DL;
    private final StatusType mStatusType_Int;
    private final StatusType mStatusType_Fav;
    private final StatusType mStatusType_Non;
    /**
     * The two comic masks get no flags set here, so they are sent with every field at the
     * StatusType defaults.
     */
    private final StatusType mStatusType_comic;
    private final StatusType mStatusType_comic_Fav;
    private final StatusType mStatusType_mybook_article;
    private final StatusType mStatusType_mybook_DL;
    private final StatusType mStatusType_mybook_Int;
    private final StatusType mStatusType_mybook_Fav;
    private final StatusType mStatusType_mybook_Non;
    private final StatusType mStatusType_mybook_comic;
    /**
     * The buyed masks are set the same way whatever myBook and the service type are, and all of
     * them request delivery deadline, content type and not-pay.
     */
    private final StatusType mStatusType_buyed_DL;
    private final StatusType mStatusType_buyed_Fav;
    private final StatusType mStatusType_buyed_Non;
    private final StatusType mStatusType_buyed_NewBook;
    /**
     * Item-menu masks are used only by requestStatusForItemMenuSeries: the book variant also asks
     * for purchase and rating, the magazine variant only for deadline and not-pay.
     */
    private final StatusType mStatusType_itemmenu_book;
    private final StatusType mStatusType_itemmenu_magazine;
    /** コンテンツステータスを要求するクラス */
    private CyStatusDelegateCalc mStatusDelegateCalc = null;
    /** 右上アイコン情報を保持して判断するクラス */
    private CyFunctionIconDelegate mFunctionIcon = null;

    /**
     * Throttle queues for batch requests of more than 15 contents, added in requestStatus under
     * mSync and handed to mStatusDelegateCalc for release together with that lock.
     */
    private final ArrayList<CyCancelWithRequestList> mCancelWithRequestLists;
    /**
     * Single lock for every status write-back, the throttle-queue list and the load counters;
     * waitFromSync and onFinal use it as a barrier.
     */
    private final Object mSync;

    /** コンストラクタ */
    public CyContentStatusDelegate(CyStatusDelegateCalc delegate, CyFunctionIconDelegate functionIcon, CyServiceType serviceType, boolean myBook) {
        // Both delegates are kept as given; later calls dereference them without a null check.
        mStatusDelegateCalc = delegate;
        mFunctionIcon = functionIcon;
        mCancelWithRequestLists = new ArrayList<>();
        mSync = new Object();

        // コンテンツステータスを取得する時の引数設定
        mStatusType_replace_reading = new StatusType();
        // Replace masks serve the batch and replace paths: reading only, purchase only, or both
        // together.
        mStatusType_replace_reading.mReadingStatus = true;

        mStatusType_replace_buy = new StatusType();
        mStatusType_replace_buy.mPurchaseStatus = true;

        mStatusType_replace_reading_buy = new StatusType();
        mStatusType_replace_reading_buy.mReadingStatus = true;
        mStatusType_replace_reading_buy.mPurchaseStatus = true;

        mStatusType_DL = new StatusType();
        // With myBook, the download, interest, favorite and none masks also ask for delivery
        // deadline and content type; the same pattern repeats for each mybook mask below.
        if (myBook) {
            mStatusType_DL.mDeliveryDeadline = true;
            mStatusType_DL.mContentType = true;
        }
        mStatusType_DL.mDownloadStatus = true;

        mStatusType_Int = new StatusType();
        if (myBook) {
            mStatusType_Int.mDeliveryDeadline = true;
            mStatusType_Int.mContentType = true;
        }
        mStatusType_Int.mInterestStatus = true;

        mStatusType_Fav = new StatusType();
        if (myBook) {
            mStatusType_Fav.mDeliveryDeadline = true;
            mStatusType_Fav.mContentType = true;
        }
        mStatusType_Fav.mFavoriteStatus = true;

        mStatusType_Non = new StatusType();
        if (myBook) {
            mStatusType_Non.mDeliveryDeadline = true;
            mStatusType_Non.mContentType = true;
        }

        mStatusType_comic = new StatusType();

        mStatusType_comic_Fav = new StatusType();

        // Free-product status is added only when myBook is false and the service type reports no
        // login or a free plan. For example, myBook false with isFreePlan() true adds it to the
        // DL, Int and Non masks but not to Fav.
        if (!myBook && (!serviceType.isLoginOnDAccount() || serviceType.isFreePlan())) {
            mStatusType_DL.mFreeProductStatus = true;
            mStatusType_Int.mFreeProductStatus = true;
            mStatusType_Non.mFreeProductStatus = true;
        }

        mStatusType_mybook_article = new StatusType();
        if (myBook) {
            mStatusType_mybook_article.mDeliveryDeadline = true;
            mStatusType_mybook_article.mContentType = true;
        }
        mStatusType_mybook_article.mInterestStatus = true;

        // The mybook variants differ from the plain DL/Int/Fav/Non masks by also requesting
        // reading status.
        mStatusType_mybook_DL = new StatusType();
        mStatusType_mybook_DL.mReadingStatus = true;
        if (myBook) {
            mStatusType_mybook_DL.mDeliveryDeadline = true;
            mStatusType_mybook_DL.mContentType = true;
        }
        mStatusType_mybook_DL.mDownloadStatus = true;

        mStatusType_mybook_Int = new StatusType();
        mStatusType_mybook_Int.mReadingStatus = true;
        if (myBook) {
            mStatusType_mybook_Int.mDeliveryDeadline = true;
            mStatusType_mybook_Int.mContentType = true;
        }
        mStatusType_mybook_Int.mInterestStatus = true;

        mStatusType_mybook_Fav = new StatusType();
        mStatusType_mybook_Fav.mReadingStatus = true;
        if (myBook) {
            mStatusType_mybook_Fav.mDeliveryDeadline = true;
            mStatusType_mybook_Fav.mContentType = true;
        }
        mStatusType_mybook_Fav.mFavoriteStatus = true;

        mStatusType_mybook_Non = new StatusType();
        mStatusType_mybook_Non.mReadingStatus = true;
        if (myBook) {
            mStatusType_mybook_Non.mDeliveryDeadline = true;
            mStatusType_mybook_Non.mContentType = true;
        }

        mStatusType_mybook_comic = new StatusType();

        // With myBook, every mybook mask also gets not-pay, and mybook_comic becomes a full mask
        // with reading, deadline, content type, not-pay and purchase; without myBook, mybook_comic
        // stays empty.
        if (myBook) {
            mStatusType_mybook_article.mNotPay = true;
            mStatusType_mybook_DL.mNotPay = true;
            mStatusType_mybook_Int.mNotPay = true;
            mStatusType_mybook_Fav.mNotPay = true;
            mStatusType_mybook_Non.mNotPay = true;

            mStatusType_mybook_comic.mReadingStatus = true;
            mStatusType_mybook_comic.mDeliveryDeadline = true;
            mStatusType_mybook_comic.mContentType = true;
            mStatusType_mybook_comic.mNotPay = true;
            mStatusType_mybook_comic.mPurchaseStatus = true;
        }

        else if (!serviceType.isLoginOnDAccount() || serviceType.isFreePlan()) {
            // Same plan condition as the plain masks; the mybook favorite mask is again left
            // without free-product status.
            mStatusType_mybook_article.mFreeProductStatus = true;
            mStatusType_mybook_DL.mFreeProductStatus = true;
            mStatusType_mybook_Int.mFreeProductStatus = true;
            mStatusType_mybook_Non.mFreeProductStatus = true;
        }

        mStatusType_buyed_DL = new StatusType();
        mStatusType_buyed_DL.mDeliveryDeadline = true;
        mStatusType_buyed_DL.mDownloadStatus = true;
        mStatusType_buyed_DL.mContentType = true;
        mStatusType_buyed_DL.mNotPay = true;

        mStatusType_buyed_Fav = new StatusType();
        mStatusType_buyed_Fav.mDeliveryDeadline = true;
        mStatusType_buyed_Fav.mContentType = true;
        mStatusType_buyed_Fav.mNotPay = true;
        mStatusType_buyed_Fav.mFavoriteStatus = true;

        mStatusType_buyed_Non = new StatusType();
        mStatusType_buyed_Non.mDeliveryDeadline = true;
        mStatusType_buyed_Non.mContentType = true;
        mStatusType_buyed_Non.mNotPay = true;

        // The NewBook mask carries the same flags as buyed_Non; requestStatusSingle chooses it
        // whenever a type-1 request targets a content whose isNewBook() is true.
        mStatusType_buyed_NewBook = new StatusType();
        mStatusType_buyed_NewBook.mDeliveryDeadline = true;
        mStatusType_buyed_NewBook.mContentType = true;
        mStatusType_buyed_NewBook.mNotPay = true;

        mStatusType_itemmenu_book = new StatusType();
        mStatusType_itemmenu_book.mDeliveryDeadline = true;
        mStatusType_itemmenu_book.mPurchaseStatus = true;
        mStatusType_itemmenu_book.mNotPay = true;
        mStatusType_itemmenu_book.mRatingStatus = true;

        // The magazine item-menu mask has no purchase or rating flag, matching the null buy and
        // rating tokens that requestStatusForItemMenuSeries uses for book types 2, 3 and 4.
        mStatusType_itemmenu_magazine = new StatusType();
        mStatusType_itemmenu_magazine.mDeliveryDeadline = true;
        mStatusType_itemmenu_magazine.mNotPay = true;
    }

    /**
     * The empty synchronized block is a barrier: it returns only after any thread currently
     * holding mSync, such as a status write-back or queue update, has released it; later
     * acquisitions are not blocked.
     */
    public void waitFromSync() {
        synchronized (mSync) {
        }
    }

    /**
     *リフレッシュ要求
     */
    public CyCancelCheck resetRequest(List<CyContent> contents, CyCancelCheck cancelCheck, boolean newCancelCheck) {
        // Returns a fresh token only when newCancelCheck is true; otherwise null is returned and
        // null is what recommend contents receive through setContentStatusCancelCheckIfNeeds.
        CyCancelCheck commonCancelCheck = null;
        if (newCancelCheck) {
            commonCancelCheck = new CyCancelCheck();
        }
        // With null contents nothing is cancelled or reset, and the method only returns the
        // optional new token.
        if (contents != null) {
            CyCancelCheck releaseCheck = cancelCheck;
            if (releaseCheck != null) {
                // The old token is cancelled before the reset, so in-flight callbacks that recheck
                // it under mSync drop their results instead of writing over the cleared status.
                releaseCheck.cancel();
            }

            // Resetting under mSync keeps callbacks from interleaving writes with the clearing
            // loop.
            synchronized (mSync) {
                for (CyContent content : contents) {
                    // Recommend contents are fully cleared and rebound to the new token; other
                    // contents use their own refresh reset.
                    if (content.isRecommend()) {
                        content.setContentStatusCancelCheckIfNeeds(commonCancelCheck);
                        content.setContentStatus(null);
                        content.resetIsFreeStatusForRecommend();
                    } else {
                        content.resetContentStatusWhenRefresh();
                    }
                }
            }
        }
        return commonCancelCheck;
    }

    /**
     * コンテンツステータスを複数まとめて取得.
     */
    public void requestStatus(ArrayList<CyContent> contents, byte contentIsType, Runnable callback) {
        CyCancelCheck cancelCheck;
        StatusType status;

        // contentIsType 12 requests reading status and 11 purchase status; any other value runs
        // the callback at once and sends nothing.
        if (contentIsType == 12) {
            status = mStatusType_replace_reading;
            cancelCheck = mStatusDelegateCalc.getCancelCheckWithRefresh("readingstatus");
        } else if (contentIsType == 11) {
            status = mStatusType_replace_buy;
            cancelCheck = mStatusDelegateCalc.getCancelCheckWithRefresh("isbuy");
        } else {
            callback.run();
            return;
        }

        // キャンセル確認
        if (cancelCheck == null) {
            // A null token from getCancelCheckWithRefresh means no request is made, but the
            // callback still runs once.
            callback.run();
            return;
        }
        int fullCount = contents.size();
        // An empty list completes synchronously with a single callback call.
        if (fullCount == 0) {
            callback.run();
            return;
        }

        CyCancelWithRequestList waitList = null;
        ArrayList<CyCancelWithRequestList> cancelWithRequestLists = mCancelWithRequestLists;
        // Above 15 contents a throttle queue is used: the first 15 requests go straight to the
        // thread manager and the rest wait in waitList, and each non-cancelled result calls
        // requestNext. With 40 contents and none skipped, 15 start at once and 25 are queued.
        if (fullCount > 15) {
            waitList = new CyCancelWithRequestList(cancelCheck, CyThreadManager.getInstance());
            synchronized (mSync) {
                // Queues whose token is already cancelled are released before the new one is
                // registered, so the shared list does not keep dead entries.
                mStatusDelegateCalc.releaseRequestIfCancel(cancelWithRequestLists);
                cancelWithRequestLists.add(waitList);
            }
        }

        // The counter is built with fullCount. Skipped contents and each delivered result add to
        // it, and the callback is scheduled when addLoadCount returns true.
        CyLoadCount loadCount = new CyLoadCount(fullCount);
        int requestCounter = 0;
        // Counts skipped contents so they can be added to the load counter after the loop in one
        // locked pass.
        int loadAddCount = 0;

        for (int i = 0; i < fullCount; i++) {
            CyContent content = contents.get(i);

            if (content.needsSkipRequestContentStatusFromIsSeries()) {
                loadAddCount++;
                continue;
            }
            // Reading status is requested only for Ex contents; every other content counts as done
            // straight away.
            if (contentIsType == 12 &&
                    !content.isEx()) {
                loadAddCount++;
                continue;
            }

            CyThreadCheck threadCheck = new CyThreadCheck();

            // Local copies give the anonymous classes effectively final values to capture.
            StatusType statusType = status;
            CyCancelWithRequestList requestList = waitList;
            CyLoadCount contentsLoadCount = loadCount;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Cancellation seen on the worker thread ends the job before the network call,
                    // without touching the load counter, so the batch callback may then never
                    // fire.
                    if (cancelCheck.isCancel()) {
                        threadCheck.finish();
                        return;
                    }
                    TopViewRelation.getContentStatus(content.getId(), content.getSegmentNo(),
                            content.getContentType(), statusType,
                            new TopViewRelation.StatusCallback() {
                                @Override
                                public void onFinished(ContentStatus status) {
                                    boolean addCount = false;
                                    synchronized (mSync) {
                                        // The token is rechecked under the lock; a cancelled
                                        // result is not written and does not pull the next queued
                                        // request, but it still counts toward completion.
                                        if (!cancelCheck.isCancel()) {
                                            if (contentIsType == 12) {
                                                content.setReadingStatus(status);
                                            } else if (contentIsType == 11) {
                                                content.setBuyStatusFromResult(status);
                                            }
                                            if (requestList != null) {
                                                requestList.requestNext();
                                            }
                                        }
                                        addCount = contentsLoadCount.addLoadCount();
                                    }
                                    // The frame update is booked outside the lock to keep the
                                    // critical section short.
                                    if (addCount) {
                                        mStatusDelegateCalc.bookingThreadForUpdateFrame(callback);
                                    }
                                    threadCheck.finish();
                                }
                            });
                }
            };

            // Batch jobs run at priority 0 and share the batch cancel token, so one cancel stops
            // them all.
            CyThreadSet threadSet = new CyThreadSet(threadCheck, cancelCheck, (byte) 0, runnable);
            if (requestList == null) {
                CyThreadManager.getInstance().addThread(threadSet);
            } else {
                // requestCounter counts only contents actually requested, so skipped contents do
                // not use up the 15 direct slots.
                if (requestCounter < 15) {
                    CyThreadManager.getInstance().addThread(threadSet);
                } else {
                    requestList.add(threadSet);
                }
                requestCounter++;
            }
        }

        boolean addCount = false;
        // If every content was skipped, the callback runs directly on the calling thread instead
        // of through bookingThreadForUpdateFrame; with 3 contents all skipped, loadAddCount is 3
        // and all three increments happen here.
        if (loadAddCount > 0) {
            synchronized (mSync) {
                for (int i = 0; i < loadAddCount; i++) {
                    if (loadCount.addLoadCount()) {
                        addCount = true;
                    }
                }
            }
            if (addCount) {
                callback.run();
            }
        }
    }

    /**
     * 単一のコンテンツステータスを取得.
     */
    public void requestStatusSingle(CyThumbnail thumbnail, CyCancelCheck lastCancelCheck, Runnable callback) {
        CyContent content = thumbnail.getContent();
        // valueType stays 0 for non-Ex contents; an Ex content that is bought or is an Ex series
        // gets 1, and any other Ex content gets 10.
        byte valueType = 0;
        if (content.isEx()) {
            if (content.isBuyedEx() || content.isExSeries()) {
                valueType = 1;
            } else {
                valueType = 10;
            }
        }
        boolean newCancel = false;
        // Priority is 0 when the content has no content-status cancel token and 1 when it has one.
        if (content.getContentStatusCancelCheckCanNull() == null) {
            newCancel = true;
        }
        requestStatusSingle(thumbnail, valueType, newCancel ? (byte) 0 : (byte) 1, lastCancelCheck, callback);
    }

    private void requestStatusSingle(CyThumbnail thumbnail, byte valueType, byte priority, CyCancelCheck lastCancelCheck, Runnable callback) {
        final CyCancelCheck cancelCheck = lastCancelCheck;
        // A null token abandons the request without running the callback.
        if (cancelCheck == null) {
            return;
        }
        final CyContent targetContent = thumbnail.getContent();
        // Status is fetched for the volume content returned by getVolumeContent, not for the
        // thumbnail's own content object.
        CyContent content = targetContent.getVolumeContent();

        if (content.needsSkipRequestContentStatusFromIsSeries()) {
            // Series contents skip the status call and go straight to the icon delegate with a
            // fresh thread check.
            mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), true, new CyThreadCheck(), callback);
            return;
        }

        final byte beforeRightUpType = content.getRightUpType();
        byte contentBookType = content.getBookType();

        // The top-right status is re-derived unless the request type is not 1 and the book type is
        // 0.
        boolean needsRequestRightUpStatus = true;
        if (valueType != 1) {
            if (contentBookType == 0) {
                needsRequestRightUpStatus = false;
            }
        }

        // 取得したステータスから右上の状態を設定するかどうか
        boolean needsRightUpFromStatus = false;
        CyCancelCheck rightUpCancelCheck = null;
        byte value = 1;
        // A top-right state is looked up only when the content already has a nonzero top-right
        // type and the states object returns a cancellation token for it.
        if (needsRequestRightUpStatus && beforeRightUpType != 0) {
            CyContentFunctionStates states = mFunctionIcon.getContentFunctionStates();
            rightUpCancelCheck = states.getCancellationToken(beforeRightUpType);
            if (rightUpCancelCheck != null) {
                CyContentFunctionState state = states.getState(beforeRightUpType);
                value = states.convertToSelectedState(state.getValueToContent());
                // A converted value of 64 is applied to the content immediately; any other value
                // defers the top-right update until the status result arrives.
                if (value == 64) {
                    state.setValueToContent(content, value, cancelCheck);
                } else {
                    needsRightUpFromStatus = true;
                }
            }
        }

        final byte requestType = valueType;

        CyCancelCheck readingStatusCancelCheck = null;
        // Reading status is tracked only for requests other than type 1, on Ex contents with book
        // type 0 or 2.
        if (requestType != 1) {
            if (content.isEx()) {
                if (contentBookType == 0
                        || contentBookType == 2) {
                    readingStatusCancelCheck = mStatusDelegateCalc.getCancelCheck("readingstatus");
                }
            }
        }

        CyCancelCheck isBuyCancelCheck = null;
        // Purchase status is tracked for requests other than type 1 with book type 0 or 1; type-1
        // requests never set reading or purchase status here.
        if (requestType != 1) {
            if (contentBookType == 0
                    || contentBookType == 1) {
                isBuyCancelCheck = mStatusDelegateCalc.getCancelCheck("isbuy");
            }
        }

        final boolean needsRequestRightUpStatus2 = needsRequestRightUpStatus;
        final CyCancelCheck rightUpCancelCheck2 = rightUpCancelCheck;
        final boolean needsRequestRightUpStatusForThumbnail = needsRightUpFromStatus;
        final byte contentBookTypeForThumbnail = contentBookType;
        final byte rightUpType = beforeRightUpType;
        // The content's own token is captured at submit time and checked before the call and again
        // under the lock, so cancelling it drops the result.
        final CyCancelCheck contentStatusCancelCheckCanNull = content.getContentStatusCancelCheckCanNull();

        CyThreadCheck threadCheck = new CyThreadCheck();
        final byte valueToContent = value;
        final CyCancelCheck readingCancel = readingStatusCancelCheck;
        final CyCancelCheck buyCancel = isBuyCancelCheck;
        final byte bookType = contentBookTypeForThumbnail;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If the thumbnail load state is 0 or the request was cancelled, the job only
                // finishes its thread check and the callback is not run.
                if (!cancelCheck.isCancel() && thumbnail.getThumbnailLoad() != 0) {
                    if (contentStatusCancelCheckCanNull != null && contentStatusCancelCheckCanNull.isCancel()) {
                        threadCheck.finish();
                        return;
                    }

                    final StatusType statusType;
                    // Type 1 uses the buyed masks, type 10 the mybook masks and any other type the
                    // plain masks; the book type and the top-right type narrow the choice. For
                    // example, type 0 with book type 3, a status-driven top-right and top-right
                    // type 1 selects mStatusType_Int.
                    if (requestType == 1) {
                        if (content.isNewBook()) {
                            statusType = mStatusType_buyed_NewBook;
                        } else {
                            if (needsRequestRightUpStatusForThumbnail) {
                                if (rightUpType == 4) {
                                    statusType = mStatusType_buyed_DL;
                                } else if (rightUpType == 2) {
                                    statusType = mStatusType_buyed_Fav;
                                } else {
                                    statusType = mStatusType_buyed_Non;
                                }
                            } else {
                                statusType = mStatusType_buyed_Non;
                            }
                        }
                    } else {
                        if (requestType == 10) {
                            if (bookType == 4) {
                                statusType = mStatusType_mybook_article;
                            } else if (bookType == 0) {
                                statusType = mStatusType_mybook_comic;
                            } else {
                                if (needsRequestRightUpStatusForThumbnail) {
                                    // if 【ページICON：お気に入り】が点灯するor【ページICON：興味】が点灯
                                    if (rightUpType == 2) {
                                        statusType = mStatusType_mybook_Fav;
                                    } else if (rightUpType == 1) {
                                        statusType = mStatusType_mybook_Int;
                                    } else if (rightUpType == 4) {
                                        statusType = mStatusType_mybook_DL;
                                    } else {
                                        statusType = mStatusType_mybook_Non;
                                    }
                                } else {
                                    statusType = mStatusType_mybook_Non;
                                }
                            }

                        } else {
                            if (bookType == 0) {
                                statusType = mStatusType_comic;
                            } else if (bookType == 1) {
                                statusType = mStatusType_comic_Fav;
                            } else {
                                if (needsRequestRightUpStatusForThumbnail) {
                                    if (rightUpType == 2) {
                                        statusType = mStatusType_Fav;
                                    } else if (rightUpType == 1) {
                                        statusType = mStatusType_Int;
                                    } else if (rightUpType == 4) {
                                        statusType = mStatusType_DL;
                                    } else {
                                        statusType = mStatusType_Non;
                                    }
                                } else {
                                    statusType = mStatusType_Non;
                                }
                            }
                        }
                    }


                    TopViewRelation.getContentStatus(content.getId(),
                            content.getSegmentNo(),
                            content.getContentType(),
                            statusType,
                            new TopViewRelation.StatusCallback() {
                                @Override
                                public void onFinished(ContentStatus status) {
                                    // A cheap check outside the lock first; the cancel token is
                                    // checked again under mSync because it can change in between.
                                    if (cancelCheck.isCancel()||
                                            thumbnail.getThumbnailLoad() == 0) {
                                        threadCheck.finish();
                                        return;
                                    }

                                    synchronized (mSync) {

                                        if (cancelCheck.isCancel()) {
                                            threadCheck.finish();
                                            return;
                                        }

                                        if (contentStatusCancelCheckCanNull != null && contentStatusCancelCheckCanNull.isCancel()) {
                                            threadCheck.finish();
                                            return;
                                        }

                                        // The full status is stored whenever the shared checks
                                        // pass; reading and purchase fields are then applied only
                                        // while their own tokens are live.
                                        content.setContentStatus(status);
                                        if (readingCancel != null) {
                                            if (!readingCancel.isCancel()) {
                                                content.setReadingStatus(status);
                                            }
                                        }
                                        if (buyCancel != null) {
                                            if (!buyCancel.isCancel()) {
                                                content.setBuyStatusFromResult(status);
                                                // 大人買いコミックは右上のdl/no dl判断のためにここで処理する
                                                if (bookType == 0) {
                                                    // Buy status 1 maps to top-right type 4, 0 maps to
                                                    // 1, and any other value maps to 0.
                                                    final byte buyStatusTo = content.getBuyStatus();
                                                    byte rightUpTypeTo;
                                                    if (buyStatusTo == 1) {
                                                        // 自分が購入済みならdl
                                                        rightUpTypeTo = 4;
                                                    } else {
                                                        if (buyStatusTo == 0) {
                                                            rightUpTypeTo = 1;
                                                        } else {
                                                            // エラーなUNKNOWNならno icon
                                                            rightUpTypeTo = 0;
                                                        }
                                                    }
                                                    // When the mapped top-right type differs, the icon
                                                    // delegate receives threadCheck and the callback and
                                                    // the method returns early. It skips the booking and
                                                    // finish below and releases mSync on return.
                                                    if (content.getRightUpType() != rightUpTypeTo) {
                                                        content.setRightUpType(rightUpTypeTo);
                                                        mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), false, threadCheck, callback);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // 右上のステータスを取得し直す必要がなければ終了
                                    if (!needsRequestRightUpStatus2) {
                                        // Without a top-right refresh, the icon delegate completes
                                        // the request with the current top-right type and takes
                                        // over the thread check and callback.
                                        mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), false, threadCheck, callback);
                                        return;
                                    }

                                    // 右上のステータスを更新
                                    if (needsRequestRightUpStatusForThumbnail) {
                                        CyCancelCheck isRightUpCancel = rightUpCancelCheck2;
                                        if (isRightUpCancel != null) {
                                            final byte rightUp = content.getRightUpType();
                                            // A content that now has top-right type 16 is passed
                                            // to the icon delegate; any other type has its state
                                            // rebuilt from the status with the earlier type, token
                                            // and converted value.
                                            if (rightUp == 16) {
                                                mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), false, threadCheck, callback);
                                                return;
                                            } else {
                                                mFunctionIcon.setFromContentStatus(content, beforeRightUpType, rightUpCancelCheck2, valueToContent, status);
                                            }
                                        }
                                    }
                                    // Reached when no delegate call took over, including when the
                                    // top-right token is null; the update is booked before the
                                    // thread check finishes.
                                    mStatusDelegateCalc.bookingThreadForUpdateFrame(callback);
                                    threadCheck.finish();
                                }
                            }
                    );
                } else {
                    threadCheck.finish();
                }
            }
        };

        CyThreadSet threadSet = new CyThreadSet(threadCheck, cancelCheck, priority, runnable);
        CyThreadManager.getInstance().addThread(threadSet);
    }

    /**
     * 単一のコンテンツステータスを取得.
     */
    public void requestStatusForItemMenuSeries(final CyContent content, CyItemMenuState itemMenu, CyCancelCheck lastCancelCheck, Runnable callback) {
        // An empty id or book type 5 returns at once, and the callback is not run.
        if (CyString.isNullOrEmpty(content.getId())) {
            return;
        }
        byte contentBookType = content.getBookType();
        if (contentBookType == 5) {
            return;
        }

        final StatusType statusType;
        final CyCancelCheck isBuyCancelCheck;
        final CyCancelCheck ratingCancelCheck;

        // Book types other than 2, 3 and 4 use the book mask with purchase and rating tokens;
        // types 2, 3 and 4 use the magazine mask and update neither purchase nor rating.
        if (contentBookType != 2
                && contentBookType != 3
                && contentBookType != 4 ) {

            statusType = mStatusType_itemmenu_book;
            isBuyCancelCheck = mStatusDelegateCalc.getCancelCheck("isbuy");
            ratingCancelCheck = mStatusDelegateCalc.getCancelCheckWithRefresh("rating");
        } else {
            statusType = mStatusType_itemmenu_magazine;
            isBuyCancelCheck = null;
            ratingCancelCheck =null;
        }

        final CyCancelCheck cancelCheck = lastCancelCheck;
        // The item menu's token is read now, so a menu cancelled later stops only the delivery and
        // content-status writes and not the purchase or rating writes.
        final CyCancelCheck itemMenuCancelCheck = itemMenu.getCancelCheck();
        final CyCancelCheck contentStatusCancelCheckCanNull = content.getContentStatusCancelCheckCanNull();
        CyThreadCheck threadCheck = new CyThreadCheck();
        final CyCancelCheck buyCancelCheck = isBuyCancelCheck;
        final CyItemMenuState itemMenuState = itemMenu;
        final CyCancelCheck ratingCheck = ratingCancelCheck;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (cancelCheck.isCancel()) {
                    threadCheck.finish();
                    return;
                }
                if (contentStatusCancelCheckCanNull != null && contentStatusCancelCheckCanNull.isCancel()) {
                    threadCheck.finish();
                    return;
                }

                // This overload takes an extra false argument that the other status calls in this
                // class do not pass.
                TopViewRelation.getContentStatus(
                        content.getId(),
                        content.getSegmentNo(),
                        content.getContentType(),
                        statusType,
                        false,
                        new TopViewRelation.StatusCallback() {
                            @Override
                            public void onFinished(ContentStatus status) {
                                if (cancelCheck.isCancel()) {
                                    threadCheck.finish();
                                    return;
                                }
                                synchronized (mSync) {
                                    if (cancelCheck.isCancel()) {
                                        threadCheck.finish();
                                        return;
                                    }

                                    if (contentStatusCancelCheckCanNull != null && contentStatusCancelCheckCanNull.isCancel()) {
                                        threadCheck.finish();
                                        return;
                                    }

                                    // Item-menu fields are written only while the menu's own token
                                    // is live.
                                    if (!itemMenuCancelCheck.isCancel()) {
                                        itemMenuState.setDeliveryStatus(status);
                                        itemMenuState.setContentStatus(status);
                                    }
                                    if (buyCancelCheck != null && !buyCancelCheck.isCancel()) {
                                        content.setBuyStatusFromResult(status);
                                    }
                                    if(ratingCheck != null && !ratingCheck.isCancel()) {
                                        itemMenuState.setRating(status);
                                    }



                                    // Marked under the lock so the update flag is set together
                                    // with the written state.
                                    mStatusDelegateCalc.setNeedsUpdate();
                                }
                                // Unlike the other paths, the thread check finishes before the
                                // frame update is booked.
                                threadCheck.finish();
                                mStatusDelegateCalc.bookingThreadForUpdateFrame(callback);
                            }
                        }
                );
            }
        };

        // Item-menu jobs run at priority 20, while the other paths here use 0 or 1.
        CyThreadSet threadSet = new CyThreadSet(threadCheck, cancelCheck, (byte)(20), runnable);
        CyThreadManager.getInstance().addThread(threadSet);
    }

    public void requestStatusForReplace(CyThumbnail thumbnail, CyCancelCheck lastCancelCheck, Runnable callback) {
        final CyCancelCheck cancelCheck = lastCancelCheck;
        if (cancelCheck == null) {
            return;
        }

        final CyContent targetContent = thumbnail.getContent();
        // As in requestStatusSingle, status is read for and written to the volume content.
        final CyContent content = targetContent.getVolumeContent();

        if (content.needsSkipRequestContentStatusFromIsSeries()) {
            mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), true, new CyThreadCheck(), callback);
            return;
        }

        final byte contentBookType = content.getBookType();

        CyCancelCheck readingStatusCancelCheck = null;
        // Reading status is tracked only for Ex contents that are not bought, with book type 0 or
        // 2; purchase status is tracked for book types 0 and 1.
        if (content.isEx() && !content.isBuyedEx()) {
            if (contentBookType == 0
                    || contentBookType == 2) {
                readingStatusCancelCheck = mStatusDelegateCalc.getCancelCheck("readingstatus");
            }
        }
        CyCancelCheck isBuyCancelCheck = null;
        if (contentBookType == 0
                || contentBookType == 1) {
            isBuyCancelCheck = mStatusDelegateCalc.getCancelCheck("isbuy");
        }

        // With neither token there is nothing to fetch, so the top-right state is refreshed
        // directly without a network call.
        if (readingStatusCancelCheck == null && isBuyCancelCheck == null) {
            mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), true, new CyThreadCheck(), callback);
            return;
        }

        final CyCancelCheck contentStatusCancelCheckCanNull = content.getContentStatusCancelCheckCanNull();
        CyThreadCheck threadCheck = new CyThreadCheck();
        final CyCancelCheck readingCancel = readingStatusCancelCheck;
        final CyCancelCheck buyCancel = isBuyCancelCheck;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (cancelCheck.isCancel()||
                        thumbnail.getThumbnailLoad() == 0) {
                    threadCheck.finish();
                    return;
                }

                if (contentStatusCancelCheckCanNull != null
                        && contentStatusCancelCheckCanNull.isCancel()) {
                    threadCheck.finish();
                    return;
                }

                StatusType statusType;
                // The mask follows the live tokens: no reading token means purchase only, no buy
                // token means reading only, both means the combined mask. An Ex, unbought content
                // with book type 0 gets both.
                if (readingCancel == null) {
                    statusType = mStatusType_replace_buy;
                } else if(buyCancel == null){
                    statusType = mStatusType_replace_reading;
                } else {
                    statusType = mStatusType_replace_reading_buy;
                }
                TopViewRelation.getContentStatus(
                        content.getId(),
                        content.getSegmentNo(),
                        content.getContentType(),
                        statusType,
                        new TopViewRelation.StatusCallback() {
                            @Override
                            public void onFinished(ContentStatus status) {
                                if (cancelCheck.isCancel()||
                                        thumbnail.getThumbnailLoad() == 0) {
                                    threadCheck.finish();
                                    return;
                                }

                                synchronized (mSync) {

                                    if (cancelCheck.isCancel()) {
                                        threadCheck.finish();
                                        return;
                                    }

                                    if (contentStatusCancelCheckCanNull != null
                                            && contentStatusCancelCheckCanNull.isCancel()) {
                                        threadCheck.finish();
                                        return;
                                    }
                                    if (readingCancel != null) {
                                        if (!readingCancel.isCancel()) {
                                            content.setReadingStatus(status);
                                        }
                                    }
                                    if (buyCancel != null) {
                                        if (!buyCancel.isCancel()) {
                                            content.setBuyStatusFromResult(status);
                                            // 大人買いコミックは右上のdl/no dl判断のためにここで処理する
                                            if (contentBookType == 0) {
                                                // Same mapping as in requestStatusSingle (1 to 4, 0
                                                // to 1, otherwise 0). Here the new type is only
                                                // stored, and the shared icon-delegate call after
                                                // the lock shows it.
                                                byte buyStatusTo = content.getBuyStatus();
                                                byte rightUpTypeTo;
                                                if (buyStatusTo == 1) {
                                                    // 自分が購入済みならdl
                                                    rightUpTypeTo = 4;
                                                } else {
                                                    if (buyStatusTo == 0) {
                                                        rightUpTypeTo = 1;
                                                    } else {
                                                        // エラーならno icon
                                                        rightUpTypeTo = 0;
                                                    }
                                                }
                                                if (content.getRightUpType() != rightUpTypeTo) {
                                                    content.setRightUpType(rightUpTypeTo);
                                                }
                                            }
                                        }
                                    }
                                }
                                // 右上の表示を更新する
                                mFunctionIcon.requestRightUpStateSingle(thumbnail, content.getRightUpType(), false, threadCheck, callback);
                                // Every non-cancelled result ends in the icon delegate, which
                                // takes over the thread check and callback; this path never calls
                                // bookingThreadForUpdateFrame itself.
                                return;
                            }
                        }
                );
            }
        };

        // Replace jobs run at priority 0 under the caller's token.
        CyThreadSet threadSet = new CyThreadSet(threadCheck, cancelCheck, (byte)(0), runnable);
        CyThreadManager.getInstance().addThread(threadSet);
    }

    public void releaseRequest(boolean includeNextMayNeeds) {
        // The queue list and the lock are passed together so the calc can release throttled
        // requests under the same mSync that guards their registration.
        mStatusDelegateCalc.releaseRequest(mCancelWithRequestLists, mSync, includeNextMayNeeds);
    }


    /**
     * Same barrier as waitFromSync: it returns once any thread holding mSync has released it.
     */
    public void onFinal() {
        synchronized (mSync) {
        }
    }

}
