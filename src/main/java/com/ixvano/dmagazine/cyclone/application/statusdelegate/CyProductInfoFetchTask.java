/*
 * Runnable that bundles everything a product-info fetch needs and runs its first stage. It skips
 * the work if the scene is cancelled. Under the delegate's lock it also skips when the request was
 * cancelled or the content already has product info; in that case it still moves the chained
 * request list on and records the load count. Otherwise it calls the repository's fetchProductInfo
 * with the stored id and segment number, and CyProductInfoFetchCallback, built from this task,
 * uses the same fields to handle the result.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCancelWithRequestList;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;

import java.util.ArrayList;

//商品情報取得　タスク実行の為の情報まとめ
//商品情報取得のコールバックを実行する為のタスク
class CyProductInfoFetchTask implements Runnable {
    final CyProductInfoDelegate delegate;
    final CyCancelCheck sceneCancelCheck;
    final CyThreadCheck threadCheck;
    final CyCancellationToken infoRequestCancellationToken;
    final CyContent content;
    final CyCancelWithRequestList waitSetList;
    final ArrayList infoRequestContents;
    final String requestKey;
    final CyLoadCount loadCount;
    final String finalID;
    final String finalSegmentNo;

    CyProductInfoFetchTask( CyProductInfoDelegate delegate,
                            CyCancelCheck sceneCancelCheck,
                            CyThreadCheck threadCheck,
                            CyCancellationToken infoRequestCancellationToken,
                            CyContent content,
                            CyCancelWithRequestList waitSetList,
                            ArrayList infoRequestContents,
                            String requestKey,
                            CyLoadCount loadCount,
                            String finalID,
                            String finalSegmentNo )
    {
        this.delegate = delegate;
        this.sceneCancelCheck = sceneCancelCheck;
        this.threadCheck = threadCheck;
        this.infoRequestCancellationToken = infoRequestCancellationToken;
        this.content = content;
        this.waitSetList = waitSetList;
        this.infoRequestContents = infoRequestContents;
        this.requestKey = requestKey;
        this.loadCount = loadCount;
        this.finalID = finalID;
        this.finalSegmentNo = finalSegmentNo;
    }

    @Override
    public void run() {
        //シーンのキャンセルがないか確認する
        if (sceneCancelCheck.isCancel()) {
            threadCheck.finish();
            return;
        }
        synchronized( delegate.mSync  ) {
            //商品情報の取得のキャンセル確認
            if (infoRequestCancellationToken.isCancellationRequested() ||  content.getProductInfo() != null) {
                threadCheck.finish();
                if( waitSetList != null )
                {//連続実行を行う
                    waitSetList.requestNext();
                }
                delegate.addLoadCountFromSync(infoRequestContents, requestKey, loadCount);
                return;
            }
        }
        //実際の商品情報の取得
        delegate.mProductRepository.fetchProductInfo( finalID, finalSegmentNo, null, new CyProductInfoFetchCallback(this) );
    }
}
