/*
 * Looks up per-content status flags through InterestManager, BookmarkManager, FavoriteManager,
 * TopViewRelation and HideManager, writes the results into CyContent or CyItemMenuState, and then
 * runs the caller's runnable directly or books it as a frame update through the shared
 * CyStatusDelegateCalc. Each request type gets its cancellation token and a selected-state value
 * from CyContentFunctionStates. When that value is 64, it is written directly and no lookup is
 * made. Lookups run on CyThreadManager threads, and batch requests over 15 contents are throttled
 * through a CyCancelWithRequestList kept in mCancelWithRequestLists. Writes to content state
 * happen under mSync, and the thread bodies and callbacks call finish on their CyThreadCheck when
 * they exit, whether cancelled or not.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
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
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;

import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.StatusType;

public class CyFunctionIconDelegate {
    /**
     * Receives every frame-update booking made here and is also asked to release the queued batch
     * requests held in mCancelWithRequestLists.
     */
    private CyStatusDelegateCalc mStatusDelegateCalc;
    /**
     * Holds the request lists created by batch calls over 15 contents. This code only touches it
     * under mSync, and releaseRequest hands both the list and the lock to the calc.
     */
    private final ArrayList<CyCancelWithRequestList> mCancelWithRequestLists;
    /**
     * Source of the per-type cancellation tokens and of the values that convertToSelectedState
     * maps to a selected-state byte. Its tokens are replaced on scene change or for one type at a
     * time.
     */
    private final CyContentFunctionStates mContentFunctionStates;
    /**
     * Lock held for each write to content and item-menu state, for each load count and for the
     * request lists. A cancel check and the write it guards therefore happen inside one lock
     * section.
     */
    private final Object mSync;
    /**
     * Built once with only mDownloadStatus set and passed to every
     * TopViewRelation.getContentStatus call, so both type-4 lookup paths send the same query
     * flags.
     */
    private StatusType mStatusType_download;

    public CyFunctionIconDelegate(CyStatusDelegateCalc statusDelegateCalc, CyUseStateDelegate delegate) {
        mStatusDelegateCalc = statusDelegateCalc;
        mCancelWithRequestLists = new ArrayList<>();
        mContentFunctionStates = new CyContentFunctionStates(delegate);
        mSync = new Object();
        mStatusType_download = new StatusType();
        mStatusType_download.mDownloadStatus = true;
    }

    /**
     * Replaces the tokens held by mContentFunctionStates. Requests already in flight keep the
     * tokens they captured when they started, so whether they stop depends on those old tokens
     * reporting cancel.
     */
    public void refreshWhenSceneChange() {
        mContentFunctionStates.recreateCancellationToken();
    }

    /**
     * Fetches one status type for a list of contents and runs runnable directly or through booked
     * frame updates. Contents that need no request still run runnable at once and add to the
     * count, so the count built with size covers every item. Example: with 20 contents where 3
     * need no request, there are 3 direct runs and 17 threads; 15 of those threads start now and 2
     * are queued in the request list.
     */
    public void requestRightUpState(ArrayList<CyContent> contents, final byte rightUpType, final Runnable runnable) {
        final CyCancelCheck cancellationToken = mContentFunctionStates.getCancellationToken(rightUpType);
        // Without a token for this type there is nothing to cancel against, so runnable runs
        // synchronously and nothing is scheduled.
        if (cancellationToken == null) {
            runnable.run();
            return;
        }
        final int size = contents.size();
        // Type 0 and an empty list both end after one synchronous run of runnable, with no thread,
        // no list and no load count created.
        if (size == 0 || rightUpType == 0) {
            runnable.run();
            return;
        }
        // The state's content value goes through convertToSelectedState. That byte is passed to
        // every setter below, and 64 selects the direct-write path.
        final CyContentFunctionState state = mContentFunctionStates.getState(rightUpType);
        final byte convertToSelectedState = mContentFunctionStates.convertToSelectedState(state.getValueToContent());
        // The direct write still runs on a pooled thread, here at priority 20. It holds mSync
        // across the whole loop, so no lookup callback can write between two contents.
        if (convertToSelectedState == 64) {
            final CyThreadCheck cyThreadCheck = new CyThreadCheck();
            CyThreadManager.getInstance().addThread(new CyThreadSet(cyThreadCheck, cancellationToken, (byte) 20, new Runnable() {
                @Override
                public void run() {
                    synchronized (mSync) {
                        // Checked under the lock so a cancel seen here cannot race the writes
                        // below. On cancel, runnable is never run.
                        if (cancellationToken.isCancel()) {
                            cyThreadCheck.finish();
                            return;
                        }
                        for (int i = 0; i < size; i++) {
                            state.setValueToContent((CyContent) contents.get(i), convertToSelectedState, cancellationToken);
                        }
                    }
                    // Booked outside the lock after every content is written, so one frame update
                    // covers the whole list.
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    cyThreadCheck.finish();
                }
            }));
            return;
        }
        final ArrayList<CyCancelWithRequestList> list = this.mCancelWithRequestLists;
        CyCancelWithRequestList cyCancelWithRequestList;
        // Large requests start only the first 15 threads; the rest wait in the list
        if (size > 15) {
            // The list shares this call's cancellation token. Cancelled lists from earlier calls
            // are released first, under the same lock that guards each requestNext call.
            cyCancelWithRequestList = new CyCancelWithRequestList(cancellationToken, CyThreadManager.getInstance());
            synchronized (mSync) {
                mStatusDelegateCalc.releaseRequestIfCancel(list);
                list.add(cyCancelWithRequestList);
            }
        } else {
            cyCancelWithRequestList = null;
        }

        // Each content adds exactly one to this count, whether it is looked up, skipped or
        // filtered by type. Each add that returns true books a frame update.
        final CyLoadCount contentsLoadCount = new CyLoadCount(size);
        // Counts only the contents that get a thread. That count decides the 15-thread cutoff
        // below, so contents that need no request never use a slot.
        int contentsLoadCount2 = 0;
        for (int i = 0; i < size; i++) {
            final CyContent content = contents.get(i);
            // When needsRightUpFromFinish returns false, no lookup is made: runnable runs on this
            // thread right away and the item still adds to the count.
            if (!content.needsRightUpFromFinish(cancellationToken, rightUpType)) {
                runnable.run();
                boolean skippedLoadCount;
                synchronized (mSync) {
                    skippedLoadCount = contentsLoadCount.addLoadCount();
                }
                if (skippedLoadCount) {
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                }
            } else {
                final CyThreadCheck cyThreadCheck2 = new CyThreadCheck();
                // Final copies let the anonymous Runnable capture the count and the list. The list
                // is null whenever size is 15 or less, which is why each use checks it.
                final CyLoadCount contentsLoadCount3 = contentsLoadCount;
                final CyCancelWithRequestList cyCancelWithRequestList2 = cyCancelWithRequestList;
                final CyThreadSet cyThreadSet = new CyThreadSet(cyThreadCheck2, cancellationToken, (byte) 0, new Runnable() {
                    @Override
                    public void run() {
                        // Tested first because a queued thread may start well after the token was
                        // cancelled. A cancelled thread neither counts nor calls requestNext.
                        if (cancellationToken.isCancel()) {
                            cyThreadCheck2.finish();
                            return;
                        }
                        // When the content reports a different type than the one requested, no
                        // lookup is done. The item still calls requestNext and counts, as every
                        // finished item does.
                        if (rightUpType != content.getRightUpType()) {
                            boolean addLoadCount = false;
                            synchronized (mSync) {
                                if (cyCancelWithRequestList2 != null) {
                                    cyCancelWithRequestList2.requestNext();
                                }
                                if (contentsLoadCount3.addLoadCount()) {
                                    addLoadCount = true;
                                }
                            }
                            if (addLoadCount) {
                                mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                            }
                            cyThreadCheck2.finish();
                            return;
                        } else if (rightUpType == 1) {
                            // Type 1 asks InterestManager. The callback may run on another thread,
                            // so everything it touches is updated under mSync.
                            InterestManager.isInterest(content.getId(), content.getSegmentNo(), content.getContentType(), new InterestManager.CheckCallback() {
                                @Override
                                public void onFinished(int i) {
                                    boolean addLoadCount = false;
                                    synchronized (mSync) {
                                        // Checked again inside the callback because the token can
                                        // be cancelled while the lookup is pending.
                                        if (cancellationToken.isCancel()) {
                                            cyThreadCheck2.finish();
                                            return;
                                        }
                                        if (cyCancelWithRequestList2 != null) {
                                            cyCancelWithRequestList2.requestNext();
                                        }
                                        // Results 0 and 1 are stored as they are, and any other
                                        // result is stored as 64. For example, a result of 1
                                        // stores 1 and a result of -1 stores 64.
                                        if (i == 1 || i == 0) {
                                            content.setInterestSelect((byte) i, convertToSelectedState, cancellationToken);
                                        } else {
                                            content.setInterestSelect((byte) 64, convertToSelectedState, cancellationToken);
                                        }

                                        if (contentsLoadCount3.addLoadCount()) {
                                            addLoadCount = true;
                                        }
                                    }
                                    if (addLoadCount) {
                                        mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                                    }
                                    cyThreadCheck2.finish();
                                    return;
                                }
                            });
                            return;
                        } else if (rightUpType == 16) {
                            // Type 16 looks up a bookmark only for contents that are Ex, article
                            // timeline or already have loaded info. Any other content is counted
                            // without a lookup.
                            if (!content.isEx() && !content.isArticleTimeLine() && !content.isLoadedInfo()) {
                                boolean needUpdate=false;
                                boolean loadedInfo=false;
                                synchronized (mSync) {
                                    if (cancellationToken.isCancel()) {
                                        cyThreadCheck2.finish();
                                        return;
                                    }

                                    // isLoadedInfo is read again under the lock. If the info was
                                    // loaded in the meantime, the code falls through to the
                                    // bookmark lookup instead of counting here, so the item is
                                    // counted once either way.
                                    if(!content.isLoadedInfo()){
                                        if (cyCancelWithRequestList2 != null) {
                                            cyCancelWithRequestList2.requestNext();
                                        }
                                        if (contentsLoadCount3.addLoadCount()) {
                                            needUpdate=true;
                                        }
                                    }else{
                                        loadedInfo=true;
                                    }

                                }
                                // Only the not-loaded case ends here. When loadedInfo is true,
                                // execution continues to BookmarkManager, whose callback does the
                                // counting.
                                if(!loadedInfo){
                                    if(needUpdate){
                                        mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                                    }
                                    cyThreadCheck2.finish();
                                    return ;
                                }

                            }
                            BookmarkManager.isBookmark(content.getId(), content.getSegmentNo(), content.getLocationDetail(), content.getPageOrderForGetBookmark(), new BookmarkManager.SearchBookmarkCallback() {
                                @Override
                                public void onFinished(int i) {
                                    boolean addLoadCount = false;
                                    synchronized (mSync) {
                                        if (cancellationToken.isCancel()) {
                                            cyThreadCheck2.finish();
                                            return;
                                        }
                                        if (cyCancelWithRequestList2 != null) {
                                            cyCancelWithRequestList2.requestNext();
                                        }
                                        // Same mapping as for interest: 0 and 1 are stored as they
                                        // are, and any other result is stored as 64.
                                        if (i == 1 || i == 0) {
                                            content.setBookmarkSelect((byte) i, convertToSelectedState, cancellationToken);
                                        } else {
                                            content.setBookmarkSelect((byte) 64, convertToSelectedState, cancellationToken);
                                        }

                                        if (contentsLoadCount3.addLoadCount()) {
                                            addLoadCount = true;
                                        }
                                    }
                                    if (addLoadCount) {
                                        mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                                    }
                                    cyThreadCheck2.finish();
                                    return;
                                }
                            });
                            return;
                        } else if (rightUpType == 2) {
                            // The callback is built before the lookup so it can also be fed -1
                            // directly when the id or content type is null. In that case 64 is
                            // stored through the same counting path.
                            FavoriteManager.SearchFavoriteCallback searchFavoriteCallback = new FavoriteManager.SearchFavoriteCallback() {
                                @Override
                                public void onFinished(int i) {
                                    boolean addLoadCount = false;
                                    synchronized (mSync) {
                                        if (cancellationToken.isCancel()) {
                                            cyThreadCheck2.finish();
                                            return;
                                        }
                                        if (cyCancelWithRequestList2 != null) {
                                            cyCancelWithRequestList2.requestNext();
                                        }
                                        if (i == 1 || i == 0) {
                                            content.setFavoriteSelect((byte) i, convertToSelectedState, cancellationToken);
                                        } else {
                                            content.setFavoriteSelect((byte) 64, convertToSelectedState, cancellationToken);
                                        }

                                        if (contentsLoadCount3.addLoadCount()) {
                                            addLoadCount = true;
                                        }
                                    }
                                    if (addLoadCount) {
                                        mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                                    }
                                    cyThreadCheck2.finish();
                                    return;
                                }
                            };
                            final String id = content.getId();
                            final String contentType = content.getContentType();
                            if (id != null && contentType != null) {
                                FavoriteManager.isFavorite(id, content.getSegmentNo(), contentType, searchFavoriteCallback);
                                return;
                            } else {
                                // Runs the callback on this thread without a lookup. The item is
                                // still counted and still calls requestNext.
                                searchFavoriteCallback.onFinished(-1);
                                return;
                            }
                        } else if (rightUpType == 4) {
                            // Type 4 passes getIdNotNull and the shared download StatusType.
                            // convertDownloadByte turns the returned ContentStatus into the byte
                            // that is stored.
                            TopViewRelation.getContentStatus(content.getIdNotNull(), content.getSegmentNo(), content.getContentType(), mStatusType_download, new TopViewRelation.StatusCallback() {
                                @Override
                                public void onFinished(ContentStatus status) {
                                    boolean addLoadCount = false;
                                    synchronized (mSync) {
                                        if (cancellationToken.isCancel()) {
                                            cyThreadCheck2.finish();
                                            return;
                                        }
                                        if (cyCancelWithRequestList2 != null) {
                                            cyCancelWithRequestList2.requestNext();
                                        }
                                        // Unlike the other types, the download setter takes no
                                        // selected-state byte, only the converted status and the
                                        // token.
                                        content.setDownloadSelect(content.convertDownloadByte(status), cancellationToken);
                                        if (contentsLoadCount3.addLoadCount()) {
                                            addLoadCount = true;
                                        }
                                    }
                                    if (addLoadCount) {
                                        mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                                    }
                                    cyThreadCheck2.finish();
                                    return;
                                }
                            });
                            return;
                        } else {
                            // Other non-zero types have no lookup here. They only signal the list
                            // and count.
                            boolean addLoadCount = false;
                            synchronized (mSync) {
                                if (cyCancelWithRequestList2 != null) {
                                    cyCancelWithRequestList2.requestNext();
                                }
                                if (contentsLoadCount3.addLoadCount()) {
                                    addLoadCount = true;
                                }
                            }
                            if (addLoadCount) {
                                mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                            }
                            cyThreadCheck2.finish();
                            return;
                        }
                    }
                });
                // contentsLoadCount2 is this content's index among the requesting contents.
                // Indices 0 to 14 start at once, and index 15 onward go into the list.
                if (cyCancelWithRequestList == null) {
                    CyThreadManager.getInstance().addThread(cyThreadSet);
                } else if (contentsLoadCount2 >= 15) {
                    cyCancelWithRequestList.add(cyThreadSet);
                } else {
                    CyThreadManager.getInstance().addThread(cyThreadSet);
                }
                contentsLoadCount2++;
            }
        }
    }


    /**
     * Thumbnail overload. It passes the thumbnail's content and cancel check, priority 0, and
     * before_thumbnail_draw as the inThread flag of the full method.
     */
    public void requestRightUpStateSingle(CyThumbnail thumbnail, byte right_up_type, boolean before_thumbnail_draw, CyThreadCheck thread_check_for_shoe_publisher, Runnable update_frame_run) {
        requestRightUpStateSingle(thumbnail.getContent(), right_up_type, thumbnail.getThmCancelCheck(), before_thumbnail_draw, (byte) 0, thread_check_for_shoe_publisher, update_frame_run);
    }

    /**
     * Fetches one status type for a single content. When inThread is true, the lookup is scheduled
     * on a pooled thread at threadPriority; when it is false, the lookup call is made on the
     * current thread and the manager callback delivers the result. There is no load count: each
     * finished lookup books one frame update.
     */
    public void requestRightUpStateSingle(final CyContent content, final byte rightUpType, final CyCancelCheck thmCancelCheck, final boolean inThread, final byte threadPriority, final CyThreadCheck threadCheck, final Runnable runnable) {
        CyCancelCheck cancellationToken = mContentFunctionStates.getCancellationToken(rightUpType);
        // The labelled block is left by break only when a lookup is needed, meaning a thumbnail
        // cancel check is present, the type is non-zero and needsRightUpFromFinish returns true.
        // Every other case ends inside the block.
        needsRequest:
        {
            if (thmCancelCheck != null && rightUpType != 0) {
                if (content.needsRightUpFromFinish(cancellationToken, rightUpType)) {
                    break needsRequest;
                }
            }
            // In this no-lookup case, inThread true runs runnable directly and leaves threadCheck
            // untouched. The other mode books a frame update and finishes threadCheck.
            if (inThread) {
                runnable.run();
            } else {
                mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                threadCheck.finish();
            }
            return;
        }
        if (inThread) {
            final CyContentFunctionState state = mContentFunctionStates.getState(rightUpType);
            final byte convertToSelectedState = mContentFunctionStates.convertToSelectedState(state.getValueToContent());
            // As in the batch path, 64 is written without a lookup. Here the write happens on the
            // calling thread and runnable runs directly rather than being booked.
            if (convertToSelectedState == 64) {
                synchronized (mSync) {
                    state.setValueToContent(content, convertToSelectedState, cancellationToken);
                }
                runnable.run();
                return;
            }

            final CyCancelCheck cyCancelCheck = cancellationToken;
            final Runnable runnable2 = new Runnable() {
                @Override
                public void run() {
                    requestRightUpInThread(content, rightUpType, convertToSelectedState, thmCancelCheck, cyCancelCheck, threadCheck, runnable);
                }
            };
            // The caller's threadCheck goes into the thread set. It is finished by
            // requestRightUpInThread or by one of its callbacks.
            CyThreadManager.getInstance().addThread(new CyThreadSet(threadCheck, cancellationToken, threadPriority, runnable2));
        } else {
            byte valueToContent = 0;
            // Reading the state and doing the possible direct write share one lock section, so no
            // lookup callback can write between them.
            synchronized (mSync) {
                final CyContentFunctionState convertToSelectedState2 = mContentFunctionStates.getState(rightUpType);
                valueToContent = this.mContentFunctionStates.convertToSelectedState(convertToSelectedState2.getValueToContent());
                if (valueToContent == 64) {
                    convertToSelectedState2.setValueToContent(content, valueToContent, cancellationToken);
                    this.mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    threadCheck.finish();
                    return;
                }
            }
            // Called outside the lock because the lookup callbacks take mSync themselves.
            requestRightUpInThread(content, rightUpType, valueToContent, thmCancelCheck, cancellationToken, threadCheck, runnable);
        }
    }

    /**
     * Runs one lookup for a single content. cancelCheck is the thumbnail's token and cancelCheck2
     * the function type's token; either one being cancelled stops the work, and cancelCheck2 is
     * the one passed to the setters. Both are checked before the manager call and again inside its
     * callback.
     */
    private void requestRightUpInThread(final CyContent content, byte rightUpType, final byte valueFromPlanSwitch, final CyCancelCheck cancelCheck, final CyCancelCheck cancelCheck2, final CyThreadCheck cyThreadCheck, final Runnable runnable) {
        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
            cyThreadCheck.finish();
            return;
        }
        if (rightUpType == 1) {
            InterestManager.isInterest(content.getId(), content.getSegmentNo(), content.getContentType(), new InterestManager.CheckCallback() {
                @Override
                public void onFinished(int result) {
                    synchronized (mSync) {
                        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
                            cyThreadCheck.finish();
                            return;
                        }
                        if (result == 1 || result == 0) {
                            content.setInterestSelect((byte) result, valueFromPlanSwitch, cancelCheck2);
                        } else {
                            content.setInterestSelect((byte) 64, valueFromPlanSwitch, cancelCheck2);
                        }
                    }
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    cyThreadCheck.finish();
                }
            });
        } else if (rightUpType == 16) {
            // Same type-16 rule as the batch path, except that when info is still not loaded, the
            // frame update is booked at once and no bookmark lookup is made.
            if (!content.isEx() && !content.isArticleTimeLine() && !content.isLoadedInfo()) {
                synchronized (mSync) {
                    if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
                        cyThreadCheck.finish();
                        return;
                    }
                    if (!content.isLoadedInfo()) {
                        mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                        cyThreadCheck.finish();
                        return;
                    }
                }
            }
            BookmarkManager.isBookmark(content.getId(), content.getSegmentNo(), content.getLocationDetail(), content.getPageOrderForGetBookmark(), new BookmarkManager.SearchBookmarkCallback() {
                @Override
                public void onFinished(int result) {
                    synchronized (mSync) {
                        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
                            cyThreadCheck.finish();
                            return;
                        }
                        if (result == 1 || result == 0) {
                            content.setBookmarkSelect((byte) result, valueFromPlanSwitch, cancelCheck2);
                        } else {
                            content.setBookmarkSelect((byte) 64, valueFromPlanSwitch, cancelCheck2);
                        }
                    }
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    cyThreadCheck.finish();
                }
            });
        } else if (rightUpType == 2) {
            FavoriteManager.SearchFavoriteCallback searchFavoriteCallback = new FavoriteManager.SearchFavoriteCallback() {
                @Override
                public void onFinished(int result) {
                    synchronized (mSync) {
                        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
                            cyThreadCheck.finish();
                            return;
                        }
                        if (result == 1 || result == 0) {
                            content.setFavoriteSelect((byte) result, valueFromPlanSwitch, cancelCheck2);
                        } else {
                            content.setFavoriteSelect((byte) 64, valueFromPlanSwitch, cancelCheck2);
                        }
                    }
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    cyThreadCheck.finish();
                }
            };
            String id = content.getId();
            String contentType = content.getContentType();
            // A null id or content type skips FavoriteManager and feeds -1 to the callback, which
            // stores 64 and books the frame update as usual.
            if (id != null && contentType != null) {
                FavoriteManager.isFavorite(id, content.getSegmentNo(), contentType, searchFavoriteCallback);
            } else {
                searchFavoriteCallback.onFinished(-1);
            }
        } else if (rightUpType == 4) {
            // Uses getId here, while the batch path passes getIdNotNull for the same lookup.
            TopViewRelation.getContentStatus(content.getId(), content.getSegmentNo(), content.getContentType(), mStatusType_download, new TopViewRelation.StatusCallback() {
                @Override
                public void onFinished(ContentStatus status) {
                    synchronized (CyFunctionIconDelegate.this.mSync) {
                        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
                            cyThreadCheck.finish();
                            return;
                        }
                        content.setDownloadSelect(content.convertDownloadByte(status), cancelCheck2);
                    }
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    cyThreadCheck.finish();
                }
            });
        } else {
            // Types without a lookup only book the frame update and finish the thread check.
            mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
            cyThreadCheck.finish();
        }
    }


    /**
     * Writes a status taken from an already fetched ContentStatus, with no manager call and no
     * frame update. For types 1 and 2, REGISTERED gives 1, NOT_REGISTERED keeps 0, and any other
     * value or a null status gives 64. Type 4 goes through convertDownloadByte, and every other
     * type writes nothing. A null or cancelled cancelCheck also writes nothing.
     */
    public void setFromContentStatus(CyContent content, byte rightUpType, CyCancelCheck cancelCheck, byte valueFromPlanSwitch, ContentStatus contentStatus) {
        if (cancelCheck == null) {
            return;
        }
        synchronized (CyFunctionIconDelegate.this.mSync) {
            if (cancelCheck.isCancel()) {
                return;
            }
            if (rightUpType == 4) {
                content.setDownloadSelect(content.convertDownloadByte(contentStatus), cancelCheck);
                return;
            }
            // Starts at 0 so that NOT_REGISTERED needs no branch of its own. For example, an
            // interest status of NOT_REGISTERED skips both inner branches and stores 0.
            byte selectState = 0;
            if (rightUpType == 1) {
                if (contentStatus != null) {
                    ContentStatus.InterestStatus interestStatus = contentStatus.getInterestStatus();
                    if (interestStatus != null) {
                        if (interestStatus.equals(ContentStatus.InterestStatus.REGISTERED)) {
                            selectState = 1;
                        } else if (!interestStatus.equals(ContentStatus.InterestStatus.NOT_REGISTERED)) {
                            selectState = 64;
                        }
                    } else {
                        selectState = 64;
                    }
                } else {
                    selectState = 64;
                }
                content.setInterestSelect(selectState, valueFromPlanSwitch, cancelCheck);
            } else if (rightUpType == 2) {
                if (contentStatus != null) {
                    ContentStatus.FavoriteStatus favoriteStatus = contentStatus.getFavoriteStatus();
                    if (favoriteStatus != null) {
                        if (favoriteStatus.equals(ContentStatus.FavoriteStatus.REGISTERED)) {
                            selectState = 1;
                        } else if (!favoriteStatus.equals(ContentStatus.FavoriteStatus.NOT_REGISTERED)) {
                            selectState = 64;
                        }
                    } else {
                        selectState = 64;
                    }
                } else {
                    selectState = 64;
                }
                content.setFavoriteSelect(selectState, valueFromPlanSwitch, cancelCheck);
            }
        }
    }

    /**
     * Fetches one status type into an item menu state instead of the content. The selected-state
     * value comes from getValueToItemMenuState, and a 64 result is written directly on the calling
     * thread. Any other value starts a new thread at threadPriority with its own CyThreadCheck.
     */
    public void requestFunctionForItemMenuState(final CyContent content, final CyItemMenuState itemMenuState, final byte rightUpType, final CyCancelCheck thmCancelCheck, final byte threadPriority, final Runnable runnable) {
        final CyCancelCheck cancellationToken = this.mContentFunctionStates.getCancellationToken(rightUpType);
        // A missing thumbnail cancel check or type 0 runs runnable at once, with no write and no
        // thread.
        if (thmCancelCheck == null || rightUpType == 0) {
            runnable.run();
            return;
        }
        final CyContentFunctionState state = this.mContentFunctionStates.getState(rightUpType);
        final byte convertToSelectedState = this.mContentFunctionStates.convertToSelectedState(state.getValueToItemMenuState());
        if (convertToSelectedState == 64) {
            state.setValueToItemMenuState(itemMenuState, convertToSelectedState);
            runnable.run();
            return;
        }
        final CyThreadCheck cyThreadCheck = new CyThreadCheck();
        CyThreadManager.getInstance().addThread(new CyThreadSet(cyThreadCheck, cancellationToken, threadPriority, new Runnable() {
            @Override
            public void run() {
                requestFunctionForItemMenuStateInThread(content, itemMenuState, rightUpType, convertToSelectedState, thmCancelCheck, cancellationToken, cyThreadCheck, runnable);
            }
        }));
    }

    /**
     * Only type 8 has a lookup, through HideManager. Results 0 and 1 are stored as they are and
     * others as 64, and a null id or content type feeds -1, so 64 is stored. Both tokens are
     * checked before the call and again in the callback under mSync.
     */
    private void requestFunctionForItemMenuStateInThread(final CyContent content, final CyItemMenuState itemMenuState, byte rightUpType, final byte valueFromPlanSwitch, final CyCancelCheck cancelCheck, final CyCancelCheck cancelCheck2, final CyThreadCheck cyThreadCheck, final Runnable runnable) {
        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
            cyThreadCheck.finish();
            return;
        }
        if (rightUpType == 8) {
            HideManager.SearchHideCallback searchHideCallback = new HideManager.SearchHideCallback() {
                @Override
                public void onFinished(int result) {
                    synchronized (CyFunctionIconDelegate.this.mSync) {
                        if (cancelCheck.isCancel() || cancelCheck2.isCancel()) {
                            cyThreadCheck.finish();
                            return;
                        }
                        if (result == 1 || result == 0) {
                            itemMenuState.setHideState((byte) result, valueFromPlanSwitch);
                        } else {
                            itemMenuState.setHideState((byte) 64, valueFromPlanSwitch);
                        }
                    }
                    mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
                    cyThreadCheck.finish();
                }
            };
            String id = content.getId();
            String contentType = content.getContentType();
            if (id != null && contentType != null) {
                HideManager.isHide(id, content.getSegmentNo(), contentType, searchHideCallback);
            } else {
                searchHideCallback.onFinished(-1);
            }
        } else {
            // Any other type books the frame update without writing anything to itemMenuState.
            mStatusDelegateCalc.bookingThreadForUpdateFrame(runnable);
            cyThreadCheck.finish();
        }
    }

    /**
     * Gives the per-type cancellation token, the same one the request methods capture when they
     * start.
     */
    public CyCancelCheck getFunctionCancelCheck(byte b) {
        return this.mContentFunctionStates.getCancellationToken(b);
    }

    /**
     * Computes the selected-state value from the item-menu value, the same way
     * requestFunctionForItemMenuState does, which matches the valueFromPlanSwitch byte that
     * setFromContentStatus takes.
     */
    public byte getValueFromPlanSwitch(byte b) {
        return this.mContentFunctionStates.convertToSelectedState(this.mContentFunctionStates.getState(b).getValueToItemMenuState());
    }

    /**
     * Returns the shared states object itself, so changes made through it affect every later
     * request made here.
     */
    public CyContentFunctionStates getContentFunctionStates() {
        return this.mContentFunctionStates;
    }

    /**
     * Passes the request lists together with mSync, the lock every access to those lists here
     * holds. The flag is handed through unchanged.
     */
    public void releaseRequest(boolean b) {
        this.mStatusDelegateCalc.releaseRequest(this.mCancelWithRequestLists, this.mSync, b);
    }

    /**
     * Replaces the token for one type only, and does nothing for a type that has no state.
     */
    public void recreateFunctionStateCancellationToken(byte b) {
        CyContentFunctionState function_state = this.mContentFunctionStates.getState(b);
        if (function_state == null) {
            return;
        }
        function_state.recreateCancellationToken();
    }

    /**
     * updateBy runs on the single states object that all request methods read their tokens and
     * values from.
     */
    public void changeUseStateIfNeeds(CyUseStateDelegate delegate) {
        this.mContentFunctionStates.updateBy(delegate);
    }

    /**
     * Runs cleanup on the states first, then enters and leaves mSync.
     */
    public void onFinal() {
        this.mContentFunctionStates.cleanup();
        // The empty synchronized block waits until no thread or callback holds mSync, so a write
        // already in progress finishes before onFinal returns.
        synchronized (this.mSync) {
        }
    }
}
