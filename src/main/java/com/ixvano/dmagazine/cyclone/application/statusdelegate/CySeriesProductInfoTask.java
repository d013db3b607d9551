/*
 * Runnable queued by CySeriesIdCallback that fetches product info for the resolved representative
 * id and segment number, reading the shared request state through parent.task. It skips the fetch
 * when the scene or the request is cancelled or product info is already set. Otherwise it hands
 * the result to CySeriesProductInfoCallback, which finishes this task's own threadCheck.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;

//タスク実行方にAPI実行
class CySeriesProductInfoTask implements Runnable{
    CySeriesIdCallback parent;
    CyThreadCheck threadCheck;
    String finalID;
    String finalSegmentNo;

    CySeriesProductInfoTask(CySeriesIdCallback parent, CyThreadCheck tread_check, String id, String segment_no )
    {
        this.parent = parent;
        threadCheck = tread_check;
        finalID = id;
        finalSegmentNo = segment_no;
    }

    @Override
    public void run() {
        //シーンのキャンセルがないか確認する
        if (parent.task.sceneCancelCheck.isCancel()) {
            threadCheck.finish();
            return;
        }
        synchronized( parent.task.delegate.mSync  ) {
            // Checked again here because another request may have filled the content while this
            // task waited in the queue.
            if( parent.task.infoRequestCancellationToken.isCancellationRequested() ||  parent.task.content.getProductInfo() != null ) {
                threadCheck.finish();
                if( parent.task.waitSetList != null )
                {//連続実行を行う
                    parent.task.waitSetList.requestNext();
                }
                parent.task.delegate.addLoadCountFromSync(parent.task.infoRequestContents, parent.task.requestKey, parent.task.loadCount);
                return;
            }
        }

        parent.task.delegate.mProductRepository.fetchProductInfo( finalID, finalSegmentNo, null, new CySeriesProductInfoCallback( this ) );

    }
}
