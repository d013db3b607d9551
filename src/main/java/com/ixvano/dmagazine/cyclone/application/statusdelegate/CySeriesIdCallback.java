/*
 * Second stage of a series info request. It receives the representative id and segment number
 * looked up by CySeriesInfoTask. Unless the scene or the request was cancelled, or the content is
 * already loaded, it queues a CySeriesProductInfoTask on the thread manager to fetch product info
 * for that id. The shared request state is reached through the task field.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadSet;

import jp.ixrivo.app.core.content.metadata.ProductsManager;

//定期情報取得の際の代表者ID取得の結果処理クラス
class CySeriesIdCallback implements ProductsManager.priorIdWithTagIdCallBack {
    CySeriesInfoTask task;
    CySeriesIdCallback( CySeriesInfoTask task )
    {
        this.task = task;
    }

    @Override
    public void onFinished( String id, String segment_no ) {
        //分冊取得スレッドのデッド
        task.threadCheck.finish();
        //シーンのキャンセルがないか確認する
        if (task.sceneCancelCheck.isCancel())
        {
            return;
        }
        synchronized( task.delegate.mSync  ) {
            if( task.infoRequestCancellationToken.isCancellationRequested() ||  task.content.isLoadedInfo() )
            {//すでに取得が完了している
                if( task.waitSetList != null )
                {//連続実行を行う
                    task.waitSetList.requestNext();
                }
                task.delegate.addLoadCountFromSync(task.infoRequestContents, task.requestKey, task.loadCount);
                return;
            }
            if( id == null )
            {
                // No id means no product: the content gets null info, and the request list still
                // moves on and the load count is still added.
                task.content.setProductInfo(null, null, null );
                if( task.waitSetList != null )
                {//連続実行を行う
                    task.waitSetList.requestNext();
                }
                task.delegate.addLoadCountFromSync(task.infoRequestContents, task.requestKey, task.loadCount);
                return;
            }
            if( segment_no == null )
            {
                segment_no = "000";
            }
        }
        CyThreadCheck tread = new CyThreadCheck();
        CySeriesProductInfoTask tasks = new CySeriesProductInfoTask(this, tread, id, segment_no);
        CyThreadSet set = new CyThreadSet(tread, task.sceneCancelCheck, (byte) 0, tasks);

        CyThreadManager.getInstance().addThread( set );
    }
}
