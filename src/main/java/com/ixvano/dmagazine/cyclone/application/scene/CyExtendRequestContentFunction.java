/*
 * Runs once per frame and keeps per-thumbnail sub-function requests of the type chosen by setType
 * going, with new requests stopping at 15 in flight and on-screen thumbnails taken before waiting
 * ones. When the type is 16, requestProductInfo first fetches product info for the same
 * thumbnails, and a sub-function request starts only once that info is loaded. Requests go through
 * the interactor, and each completion callback asks it for a redraw. onFinal clears both lists and
 * drops the interactor, so onUpdateFrame must not run with a nonzero type after it.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;
import java.util.List;

public class CyExtendRequestContentFunction<Thumbnail extends CyThumbnail>
{
    private CyApplicationViewInteractor mInteractor;
    /**
     * Zero makes onUpdateFrame return null at once; otherwise only content whose
     * getSubFunctionType equals this value is handled.
     */
    private byte mFunctionType;
    /**
     * Thumbnails with a sub-function request in flight; additions stop at 15 unless the content
     * asks for priority.
     */
    private ArrayList<CyThumbnail> mRequestingList;
    /**
     * Thumbnails whose product info is being fetched; used only when the type is 16.
     */
    private ArrayList<CyThumbnail> mRequestingInfoList;

    public CyExtendRequestContentFunction(CyApplicationViewInteractor interactor)
    {
        mInteractor = interactor;

        mFunctionType = 0;

        mRequestingList = new ArrayList<>();
        mRequestingInfoList = new ArrayList<>();
    }

    /**
     * Returns the thumbnails removed in this pass when at least one of them finished, including
     * any dropped as stale in the same pass; otherwise it returns null.
     */
    public ArrayList<CyThumbnail> onUpdateFrame(List<Thumbnail> canvasThumbnails, List<CyThumbnail> waitThumbnails)
    {

        if (mFunctionType == 0) { return null; }

        boolean isInfo = ( mFunctionType == 16 ); // 情報系の場合
        // The info pass runs first, so the info list is current before the request list is checked
        // against it.
        if ( isInfo ) { this.requestProductInfo(canvasThumbnails, waitThumbnails); }

        int j;
        CyThumbnail thumbnail;
        CyContent content;
        ArrayList<CyThumbnail> needsDeleteList = null;
        boolean isAny = false;

        ArrayList<CyThumbnail> targetList = mRequestingList;
        j = targetList.size();
        for ( int i = 0; i < j; i++ ) {
            thumbnail = targetList.get(i);
            content = thumbnail.getContent();

            // Stale entries are dropped without counting as finished: the thumbnail object is
            // gone, the content moved to another type, or the content is found in the info list.
            if ( !thumbnail.isCreateThmObject() || ( mFunctionType != content.getSubFunctionType() ) || mRequestingInfoList.contains(content) ) {
                if ( needsDeleteList == null ) { needsDeleteList = new ArrayList<>(); }
                needsDeleteList.add(thumbnail);
                continue;
            }

            // A finished request leaves the list and makes the method return the removal list.
            if ( content.isFinishSubFunctuionRequest() ) {
                if ( needsDeleteList == null ) { needsDeleteList = new ArrayList<>(); }
                needsDeleteList.add(thumbnail);
                isAny = true;
            } else {
                // A request is sent again only when the content or the thumbnail no longer reports
                // one in flight.
                if ( content.isSubFunctionRequesting() && thumbnail.isSubFunctionRequest() ) {
                } else {
                    thumbnail.startSubFunctionRequest();
                    this.request(thumbnail);
                }
            }

        }

        // Removal waits until the scan ends, so the indices used by the loop stay valid.
        if ( needsDeleteList != null ) {
            j = needsDeleteList.size();
            for ( int i = 0; i < j; i++ ) {
                targetList.remove(needsDeleteList.get(i));
            }
        }

        j = canvasThumbnails.size();
        for ( int i = 0; i < j; i++ ) {
            thumbnail = canvasThumbnails.get(i);

            if ( targetList.contains(thumbnail) ) { continue; }

            content = thumbnail.getContent();
            if ( !thumbnail.isCreateThmObject() ) { continue; }
            if ( mFunctionType != content.getSubFunctionType() ) { continue; }
            // In info mode a thumbnail waits until its product info has loaded.
            if ( isInfo ) {
                if ( !content.isLoadedInfo() ) { continue; }
            }
            // The priority check is the left operand of the cap test below, so it is called for
            // every candidate that reaches this point, even when the list has room.
            if ( content.isFinishSubFunctuionRequest() ) { continue; }

            // 同時リクエスト上限は15件
            if ( content.shouldSubFunctionPriorityRequestWithReset() || (targetList.size() < 15) ) {
            } else {
                continue; // やり直したいが、通信上限まで達した場合、中断
            }

            if ( content.isSubFunctionRequesting() && thumbnail.isSubFunctionRequest() ) {
            } else {
                thumbnail.startSubFunctionRequest();
                this.request(thumbnail);
                targetList.add(thumbnail);
            }
        }

        // Waiting thumbnails only fill the remaining slots; for example, with 12 in flight at most
        // 3 are added before the break at 15.
        if ( targetList.size() < 15 ) {

            j = waitThumbnails.size();
            for ( int i = 0; i < j; i++ ) {
                thumbnail = waitThumbnails.get(i);

                if ( targetList.contains(thumbnail) ) { continue; }

                content = thumbnail.getContent();
                if ( !thumbnail.isCreateThmObject() ) { continue; }
                if ( mFunctionType != content.getSubFunctionType() ) { continue; }
                if ( isInfo ) {
                    if ( !content.isLoadedInfo() ) { continue; }
                }
                if ( content.isFinishSubFunctuionRequest() ) { continue; }

                if ( content.isSubFunctionRequesting() && thumbnail.isSubFunctionRequest() ) {
                } else {
                    thumbnail.startSubFunctionRequest();
                    this.request(thumbnail);
                    targetList.add(thumbnail);

                    if ( targetList.size() >= 15 ) { break; }
                }
            }

        }

        return isAny ? needsDeleteList : null;
    }

    /**
     * The callback reads mInteractor when it runs, so a completion that arrives after onFinal does
     * nothing.
     */
    private void request(CyThumbnail thumbnail)
    {
        mInteractor.requestRightUpStateSingle(
                thumbnail,
                mFunctionType,
                new Runnable() {
                    @Override
                    public void run()
                    {
                        CyApplicationViewInteractor interactor = mInteractor;
                        if ( interactor != null ) {
                            interactor.setNeedsDraw();
                        }

                    }
                }
        );
    }

    /**
     * Works like the request pass: loaded entries are removed, and an entry is asked again if its
     * content no longer reports an info request.
     */
    private void requestProductInfo(List<Thumbnail> canvasThumbnails, List<CyThumbnail> waitThumbnails)
    {

        int j;
        CyThumbnail thumbnail;
        CyContent content;
        ArrayList<CyThumbnail> needsDeleteList = null;

        ArrayList<CyThumbnail> targetList = mRequestingInfoList;
        j = targetList.size();
        for ( int i = 0; i < j; i++ ) {
            thumbnail = targetList.get(i);
            content = thumbnail.getContent();

            if ( !thumbnail.isCreateThmObject() || ( mFunctionType != content.getSubFunctionType() ) ) {
                if ( needsDeleteList == null ) { needsDeleteList = new ArrayList<>(); }
                needsDeleteList.add(thumbnail);
                continue;
            }

            if ( content.isLoadedInfo() ) {
                if ( needsDeleteList == null ) { needsDeleteList = new ArrayList<>(); }
                needsDeleteList.add(thumbnail);
            } else {
                if ( !content.isInfoRequest() ) {
                    this.requestInfo(content);
                }
            }

        }

        if ( needsDeleteList != null ) {
            j = needsDeleteList.size();
            for ( int i = 0; i < j; i++ ) {
                targetList.remove(needsDeleteList.get(i));
            }
        }

        j = canvasThumbnails.size();
        for ( int i = 0; i < j; i++ ) {
            thumbnail = canvasThumbnails.get(i);

            if ( targetList.contains(thumbnail) ) { continue; }

            content = thumbnail.getContent();
            if ( !thumbnail.isCreateThmObject() ) { continue; }
            if ( mFunctionType != content.getSubFunctionType() ) { continue; }
            if ( content.isLoadedInfo() ) { continue; }

            // Content that is already fetching info is tracked whatever the list size; only new
            // fetches are held to 15.
            if ( content.isInfoRequest() ) {
                targetList.add(thumbnail);
            } else if ( targetList.size() < 15 ) {
                this.requestInfo(content);
                targetList.add(thumbnail);
            }
        }

        if ( targetList.size() < 15 ) {

            j = waitThumbnails.size();
            for ( int i = 0; i < j; i++ ) {
                thumbnail = waitThumbnails.get(i);

                if ( targetList.contains(thumbnail) ) { continue; }

                content = thumbnail.getContent();
                if ( !thumbnail.isCreateThmObject() ) { continue; }
                if ( mFunctionType != content.getSubFunctionType() ) { continue; }
                if ( content.isLoadedInfo() ) { continue; }

                if ( content.isInfoRequest() ) {
                    targetList.add(thumbnail);
                } else if ( targetList.size() < 15 ) {
                    this.requestInfo(content);
                    targetList.add(thumbnail);
                }
            }

        }

    }

    private void requestInfo(CyContent content)
    {
        mInteractor.productInfoForContent(content);
    }

    /**
     * Changing the type replaces both lists with fresh ones and forgets all tracking; setting the
     * same type keeps them.
     */
    public void setType(byte type)
    {
        if ( mFunctionType != type ) {
            mFunctionType = type;
            mRequestingList = new ArrayList<>();
            mRequestingInfoList = new ArrayList<>();
        }
    }

    /**
     * Empties the tracking lists and drops the interactor; a pending callback then skips its
     * redraw.
     */
    public void onFinal()
    {
        mRequestingList.clear();
        mRequestingInfoList.clear();
        mInteractor = null;
    }

}
