/*
 * Runnable for the first stage of loading info for a series content. It checks for scene
 * cancellation, then, under the delegate's lock, whether the request was cancelled or the content
 * is already loaded. If neither, it asks ProductsManager for the series' representative id. The
 * result goes to CySeriesIdCallback, which starts a product-info fetch on a separate thread.
 * CySeriesIdCallback reads the fields here, and so do CySeriesProductInfoTask and
 * CySeriesProductInfoCallback through it.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCancelWithRequestList;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyLoadCount;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;

import java.util.ArrayList;

import jp.ixrivo.app.core.content.metadata.ProductsManager;

//定期情報取得　タスク実行の為の情報まとめ
//タスク実行、API実行まで行う
class CySeriesInfoTask implements Runnable {
    final  CyProductInfoDelegate delegate;
    final CyCancelCheck sceneCancelCheck;
    final CyThreadCheck threadCheck;
    final CyCancellationToken infoRequestCancellationToken;
    final CyContent content;
    final CyCancelWithRequestList waitSetList;
    final ArrayList infoRequestContents;
    final String requestKey;
    final CyLoadCount loadCount;
    final String seriesID;

    CySeriesInfoTask( CyProductInfoDelegate delegate,
                      CyCancelCheck sceneCancelCheck,
                      CyThreadCheck threadCheck,
                      CyCancellationToken infoRequestCancellationToken,
                      CyContent content,
                      CyCancelWithRequestList waitSetList,
                      ArrayList infoRequestContents,
                      String requestKey,
                      CyLoadCount loadCount,
                      String seriesID)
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
        this.seriesID = seriesID;
    }
    @Override
    public void run() {
        //シーンのキャンセルがないか確認する
        if (sceneCancelCheck.isCancel()) {
            // Scene cancellation ends the thread without moving the request list on or adding the
            // load count.
            threadCheck.finish();
            return;
        }
        synchronized( delegate.mSync  )
        {
            // On this skip path the chained list moves on and the load count is added even though
            // nothing was fetched, so waiting requests and counters still progress.
            if(infoRequestCancellationToken.isCancellationRequested() ||  content.isLoadedInfo() )
            {//すでに取得が完了している
                threadCheck.finish();
                if( waitSetList != null )
                {//連続実行を行う
                    waitSetList.requestNext();
                }
                delegate.addLoadCountFromSync(infoRequestContents, requestKey, loadCount);
                return;
            }
        }
        //定期の代表者IDの取得
        ProductsManager.getPriorIdWithTagId(seriesID, false, new CySeriesIdCallback(this) );
    }
}
