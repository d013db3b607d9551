/*
 * Handles the result of a product-info fetch started by CyProductInfoFetchTask. Under the
 * delegate's shared lock it stops on scene cancellation, moves the chained request list on, stores
 * the fetched info if none is set yet, and records the load count. When the stored content turns
 * out to be purchased, the full-text search update runs outside the lock, and the load count is
 * added afterwards under the lock again.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

//商品情報取得　タスク実行の為のコールバック
//CyProductInfoFetchTaskから実行される
class CyProductInfoFetchCallback implements CyProductRepository.ProductInfoCallback {
    CyProductInfoFetchTask task_;
    CyProductInfoFetchCallback( CyProductInfoFetchTask task )
    {
        task_ = task;
    }

    @Override
    public void onFinished(CyProductInfo productInfo) {
        boolean is_buyedex = false;
        synchronized( task_.delegate.mSync ) {
            //シーンの解放・キャンセルが行われているか確認
            if (task_.sceneCancelCheck.isCancel()) {
                task_.threadCheck.finish();
                return;
            }
            if(task_.waitSetList != null )
            {//連続実行を行う
                task_.waitSetList.requestNext();
            }
            // Info is stored only if none exists yet. After a cancellation it is stored only when
            // the fetch returned something, so a null result from a cancelled request is dropped.
            if(task_.content.getProductInfo() == null &&
                    (!task_.infoRequestCancellationToken.isCancellationRequested() ||  productInfo != null)) {
                task_.content.setProductInfo(productInfo, task_.delegate.mMetaCalc, task_.delegate.mDateFormat);
                is_buyedex = task_.content.isBuyedEx();
            }
            if( ! is_buyedex ) {
                task_.delegate.addLoadCountFromSync(task_.infoRequestContents, task_.requestKey, task_.loadCount);
            }

        }
        if(is_buyedex)
        {//課金済みのため　全文検索用データの変更処理を行う
            task_.delegate.mSeachText.fixWhenGetProductInfo(task_.content);
            synchronized( task_.delegate.mSync ) {
                task_.delegate.addLoadCountFromSync(task_.infoRequestContents, task_.requestKey, task_.loadCount);
            }
        }
        task_.delegate.mStatusDelegateCalc.setNeedsUpdate();
        task_.threadCheck.finish();
    }
}
