/*
 * Updates the hide flag of search-result contents one page at a time on tasks posted to
 * CyThreadManager. resetRequest loads the pages: finished ones are queued for a request, and the
 * others wait until onUpdateFrame or isRequesting sees them finish. onUpdateFrame prunes finished
 * running pages, promotes waiting pages and starts a chain when none is registered; a chain
 * handles one page, then starts the next itself. mSyncObject guards the lists and counts shared by
 * the frame thread and the worker. Callers poll needsRefreshWithReset and isAnyRefreshIfNeeds,
 * which clear their flag as they read it.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.application.search.CySearchMetadataLoaderPage;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.search.SearchManager;

public class  CyExtendRequestContentHide
{
    private CyApplicationViewInteractor mInteractor;

    /**
     * The worker calls setNeedsUpdateFrame after each page, so a frame runs and picks up the
     * result.
     */
    private CyUpdateState mUpdateState;

    /**
     * Mirrors the running list size so it can be tested without the lock; a page is only added
     * while it is below 1, so at most one page runs.
     */
    private int mRunningCount;
    /**
     * Null until resetRequest, so resetRequest must come before any page can start.
     */
    private ArrayList<CySearchMetadataLoaderPage> mRunningList;

    /**
     * Pages whose search has finished and that wait for their hide request.
     */
    private int mWaitingRequestCount;
    private ArrayList<CySearchMetadataLoaderPage> mWaitingRequestList;

    /**
     * Pages whose search has not finished yet.
     */
    private ArrayList<CySearchMetadataLoaderPage> mWaitingContentsList;

    /**
     * mNeedsRefresh is set when all pending work has ended, mIsAnyRefresh when a page's flags were
     * applied, and mIsRequesting stays true while work is queued or running.
     */
    private boolean mNeedsRefresh;
    private boolean mIsAnyRefresh;
    private boolean mIsRequesting;

    /**
     * A non-null running check means a chain may be active, and the worker cancels it when no page
     * is left. The list check is replaced on each reset, so a chain still working on old pages
     * stops.
     */
    private CyCancelCheck mRunningCancelCheck;
    private CyCancelCheck mListCancelCheck;

    private Object mSyncObject;

    /**
     * Passed to setIsHide with every flag; it is read again on each reset.
     */
    private byte mValueFromPlanSwitch;
    
    public CyExtendRequestContentHide(CyApplicationViewInteractor interactor)
    {
        mInteractor = interactor;

        mUpdateState = mInteractor.getNodeContext().mUpdateState;

        mRunningCount = 0;
        mWaitingRequestList = new ArrayList<>();
        mWaitingRequestCount = 0;

        mWaitingContentsList = new ArrayList<>();

        mNeedsRefresh = false;
        mIsAnyRefresh = false;
        mIsRequesting = false;
        mRunningCancelCheck = null;
        mListCancelCheck = new CyCancelCheck();

        mSyncObject = new Object();

        mValueFromPlanSwitch = mInteractor.getValueFromPlanSwitch((byte) 8);
    }

    /**
     * Order matters: prune finished pages, promote newly finished searches, start a chain, then
     * test for completion.
     */
    public void onUpdateFrame()
    {

        // The count is read without the lock as a cheap first test.
        if ( mRunningCount > 0 ) {
            mIsRequesting = true;

            synchronized (mSyncObject) {
                ArrayList<CySearchMetadataLoaderPage> finishList = null;

                ArrayList<CySearchMetadataLoaderPage> targetList = mRunningList;

                int j = targetList.size();
                CySearchMetadataLoaderPage pageStatus;
                for ( int i = 0; i < j; i++ ) {
                    pageStatus = targetList.get(i);
                    if ( pageStatus.isFinishHideRequest() ) {
                        if ( finishList == null ) { finishList = new ArrayList<>(); }
                        finishList.add(pageStatus);
                    }
                }

                if ( finishList != null ) {

                    j = finishList.size();
                    for ( int i = 0; i < j; i++ ) {
                        pageStatus = finishList.get(i);
                        targetList.remove(pageStatus);
                    }

                    mRunningCount = targetList.size();
                }
            }

        }

        // Promotion comes before setList, so a page that finished this frame can start in the same
        // frame.
        this.fixWaitingList();

        this.setList();

        // Checked again under the lock because the worker may have started the next page
        // meanwhile. The refresh flag is set only once the running list is empty and no running
        // chain still has queued pages to take.
        if ( mIsRequesting && ( mRunningCount <= 0 ) ) {

            synchronized (mSyncObject) {
                if ( ( mRunningCount <= 0 ) && ( ( mWaitingRequestCount <= 0 ) || ( mRunningCancelCheck == null ) ) ) {
                    mIsRequesting = false;
                    mNeedsRefresh = true;
                }
            }

        }

    }

    private void fixWaitingList()
    {

        ArrayList<CySearchMetadataLoaderPage> targetList = mWaitingContentsList;
        int j = targetList.size();
        if ( j <= 0 ) { return; }

        ArrayList<CySearchMetadataLoaderPage> finishList = null;

        int i;
        CySearchMetadataLoaderPage pageStatus;

        for ( i = 0; i < j; i++ ) {
            pageStatus = targetList.get(i);
            if ( pageStatus.isFinish() ) {
                if ( finishList == null ) { finishList = new ArrayList<>(); }
                finishList.add(pageStatus);
            }
        }

        if ( finishList != null ) {

            synchronized (mSyncObject) {

                j = finishList.size();
                for ( i = 0; i < j; i++ ) {
                    pageStatus = finishList.get(i);

                    mWaitingContentsList.remove(pageStatus);

                    mWaitingRequestList.add(pageStatus);
                    mIsRequesting = true;
                }

                mWaitingRequestCount = mWaitingRequestList.size();
            }

        }

    }

    private void setList()
    {
        // A registered chain blocks a new start until the worker cancels its check.
        if ( mRunningCancelCheck != null ) {
            if ( mRunningCancelCheck.isCancel() ) {
                mRunningCancelCheck = null;
            } else {
                return; // まだ回ってるので
            }
        }

        // Uses the interactor's cancel check for type 8; without it nothing starts.
        final CyCancelCheck hideCancelCheck = mInteractor.getFunctionCancelCheck((byte) 8);
        final CyCancelCheck listCancelCheck = mListCancelCheck;
        if ( hideCancelCheck == null ) { return; }
        if ( listCancelCheck == null ) { return; }

        final CySearchMetadataLoaderPage pageStatus = this.startNextRequest(hideCancelCheck, listCancelCheck);
        if ( pageStatus == null ) { return; }

        // Each chain gets its own check, so stopRequest can end this chain without touching the
        // lists.
        mRunningCancelCheck = new CyCancelCheck();
        final CyCancelCheck runningCancelCheck = mRunningCancelCheck;

        CyThreadManager manager = CyThreadManager.getInstance();
        manager.addThreadSimple(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        request(pageStatus, hideCancelCheck, runningCancelCheck, listCancelCheck, 0);
                    }
                }
        );
    }

    /**
     * Called from both the frame thread and the worker. The unlocked tests are early exits and are
     * checked again under the lock: if both callers see the count at 0, only the first to lock
     * takes a page, and the other sees 1 and gets null.
     */
    private CySearchMetadataLoaderPage startNextRequest(CyCancelCheck hideCancelCheck, CyCancelCheck listCancelCheck)
    {

        if ( mWaitingRequestCount > 0 ) {
        } else {
            return null;
        }

        if ( mRunningCount < 1 ) {
        } else {
            return null;
        }

        synchronized (mSyncObject) {

            if ( hideCancelCheck.isCancel() ) { return null; }
            if ( listCancelCheck.isCancel() ) { return null; }

            else {

                CySearchMetadataLoaderPage pageStatus;

                ArrayList<CySearchMetadataLoaderPage> targetList = mWaitingRequestList;
                if ( ( targetList.size() > 0 ) && ( mRunningCount < 1 ) ) {
                    pageStatus = targetList.get(0);

                    mIsRequesting = true;
                    mRunningList.add(pageStatus);
                    mRunningCount = mRunningList.size();

                    targetList.remove(pageStatus);
                    mWaitingRequestCount = targetList.size();

                    return pageStatus;
                }

            }
        }

        return null;
    }

    /**
     * The worker body. updateIsHide runs outside the lock, and its result is applied under the
     * lock only after both cancel checks pass again.
     */
    private void request(final CySearchMetadataLoaderPage page, final CyCancelCheck hideCancelCheck, final CyCancelCheck runningCancelCheck, final CyCancelCheck listCancelCheck, final int depth)
    {
        if ( hideCancelCheck.isCancel() ) { return; }
        if ( listCancelCheck.isCancel() ) { return; }

        Map<String, Object> resultDic = page.getResultDic();
        ArrayList<CyContent> contents = page.getContents();
        Map<String, Object> resultContent = null;
        List<Map<String, Object>> resultList = null;
        if ( resultDic != null ) {
            resultContent = SearchManager.getInstance().updateIsHide(resultDic);
            if ( resultContent != null ) {
                // Expects a list of maps, each carrying an "id" and an "isHide" string.
                resultList = (List<Map<String, Object>>) resultContent.get("ids");
            }
        }

        synchronized (mSyncObject) {

            if ( hideCancelCheck.isCancel() ) { return; }
            if ( listCancelCheck.isCancel() ) { return; }

            else {

                if ( ( resultList != null ) && ( contents != null ) ) {

                    // The results must match the contents one to one and in order. For example, 20
                    // contents with 19 results fail at once; with equal sizes, the first id that
                    // differs fails.
                    boolean isFail = ( contents.size() != resultList.size() );

                    if ( !isFail ) {

                        int i = 0;
                        String id;
                        CyContent content;
                        for ( Map<String, Object> dic : resultList ) {
                            id = CyCollections.getStringFrom(dic, "id", null);

                            content = contents.get(i);
                            if(CyString.equalsString(id, content.getId())) {
                                // Only "1" means hidden, and a missing value counts as "0".
                                content.setIsHide("1".equals(CyCollections.getStringFrom(dic, "isHide", "0")), mValueFromPlanSwitch);
                                i++;
                            } else {
                                isFail = true;
                                break;
                            }
                        }

                    }

                    // On failure the page is neither marked finished nor removed from the running
                    // list, and no next page starts.
                    if ( isFail ) {
                        this.refreshSceneCanvas();

                        return;
                    }

                    // The finish mark lets onUpdateFrame prune the page; the updated result
                    // replaces the stored one.
                    page.finishHideRequest();
                    page.setResultDic(resultContent);

                    mIsAnyRefresh = true;
                }

                // When there is no result dictionary or no ids list, the page is removed without
                // being marked finished.
                mRunningList.remove(page);
                mRunningCount = mRunningList.size();
            }
        }

        // A stopped chain still asks for a frame, so the frame thread sees the changed count.
        if ( runningCancelCheck.isCancel() ) {
            mUpdateState.setNeedsUpdateFrame();
            return;
        }

        final CySearchMetadataLoaderPage nextPageStatus = this.startNextRequest(hideCancelCheck, listCancelCheck);

        mUpdateState.setNeedsUpdateFrame();

        if ( nextPageStatus == null ) {
            // Cancelling its own check when the queue is empty lets setList start a new chain
            // later.
            runningCancelCheck.cancel();
        } else {

            // 再帰が深くなりすぎないよう、20回ごとに別スレッドで実行
            final int nextDepth = ( depth + 1 );
            // The first call has depth 0, so calls nest up to depth 20; at nextDepth 21 the next
            // page runs in a new task from depth 0, which keeps at most 21 nested calls per
            // thread.
            if ( nextDepth > 20 ) {

                CyThreadManager manager = CyThreadManager.getInstance();
                manager.addThreadSimple(
                        new Runnable() {
                            @Override
                            public void run()
                            {
                                request(nextPageStatus, hideCancelCheck, runningCancelCheck, listCancelCheck, 0);
                            }
                        }
                );

            } else {
                this.request(nextPageStatus, hideCancelCheck, runningCancelCheck, listCancelCheck, nextDepth);
            }

        }
    }

    /**
     * Posted as its own task, and it holds the GL lock. mInteractor is read inside, so after
     * onFinal it does nothing.
     */
    private void refreshSceneCanvas()
    {
        CyThreadManager manager = CyThreadManager.getInstance();
        manager.addThreadSimple(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        synchronized( CyUIConfig.CY_SYNCHRO_GL ) {
                            if ( mInteractor == null ) { return; }

                            mInteractor.refreshSceneCanvas();
                        }
                    }
                }
        );
    }

    /**
     * Under the lock it stops the chain and cancels the old list check, so a worker on old pages
     * returns at its next check. It then splits the new pages by whether their search has
     * finished.
     */
    public void resetRequest(ArrayList<CySearchMetadataLoaderPage> list)
    {
        synchronized (mSyncObject) {

            this.stopRequest();

            if ( mListCancelCheck != null ) { mListCancelCheck.cancel(); }
            mListCancelCheck = new CyCancelCheck();

            mRunningList = new ArrayList<>();
            mRunningCount = 0;
            mWaitingRequestList = new ArrayList<>();

            mWaitingContentsList = new ArrayList<>();

            mValueFromPlanSwitch = mInteractor.getValueFromPlanSwitch((byte) 8);

            if ( list != null ) {
                for ( CySearchMetadataLoaderPage pageStatus : list ) {

                    if ( pageStatus.isFinish() ) {
                        mWaitingRequestList.add(pageStatus);
                    } else {
                        mWaitingContentsList.add(pageStatus);
                    }
                }

            }

            mWaitingRequestCount = mWaitingRequestList.size();
        }
    }

    /**
     * Promotes pages that finished since the last frame first, so they count as pending work.
     */
    public boolean isRequesting()
    {
        this.fixWaitingList();

        return mIsRequesting;
    }

    /**
     * A one-shot read: the flag is cleared once reported.
     */
    public boolean needsRefreshWithReset()
    {
        if ( mNeedsRefresh ) {
            mNeedsRefresh = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports and clears the flag that any page applied its hide flags.
     */
    public boolean isAnyRefreshIfNeeds()
    {
        if ( mIsAnyRefresh ) {
            mIsAnyRefresh = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The worker sees the cancel after its current page and stops. A new chain can start only once
     * the running count falls back to 0.
     */
    public void stopRequest()
    {
        if ( mRunningCancelCheck != null ) { mRunningCancelCheck.cancel(); }
        mRunningCancelCheck = null;
    }

    /**
     * Cancelling the list check makes any worker return at its next check instead of applying
     * results.
     */
    public void onFinal()
    {
        mInteractor = null;

        this.stopRequest();

        if ( mListCancelCheck != null ) { mListCancelCheck.cancel(); }
    }

}
