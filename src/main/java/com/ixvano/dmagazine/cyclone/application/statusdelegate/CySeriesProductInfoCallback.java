/*
 * Handles the result of the last stage of a series request, reaching the original CySeriesInfoTask
 * through parent.parent.task. Under the delegate's lock it stops on scene cancellation, moves the
 * request list on, stores product info when the content has none, and adds the load count unless
 * the content is purchased.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.core.CyProductRepository;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

//商品情報取得　結果判定用
class CySeriesProductInfoCallback implements CyProductRepository.ProductInfoCallback {
    CySeriesProductInfoTask parent;
    CySeriesProductInfoCallback( CySeriesProductInfoTask parent )
    {
        this.parent = parent;
    }

    @Override
    public void onFinished(CyProductInfo productInfo) {
        boolean is_buyedex = false;
        synchronized( parent.parent.task.delegate.mSync  ) {
            //シーン削除判定
            if (parent.parent.task.sceneCancelCheck.isCancel()) {
                parent.threadCheck.finish();
                return;
            }
            if( parent.parent.task.waitSetList != null ) {
                parent.parent.task.waitSetList.requestNext();
            }

            // After a cancellation, info is stored only when the fetch returned a non-null result.
            if(parent.parent.task.content.getProductInfo() == null &&
                    ( !parent.parent.task.infoRequestCancellationToken.isCancellationRequested() ||  productInfo!= null )
            ) {
                parent.parent.task.content.setProductInfo(productInfo, parent.parent.task.delegate.mMetaCalc, parent.parent.task.delegate.mDateFormat);
                is_buyedex = parent.parent.task.content.isBuyedEx();
            }
            if( ! is_buyedex ) {
                parent.parent.task.delegate.addLoadCountFromSync(parent.parent.task.infoRequestContents, parent.parent.task.requestKey, parent.parent.task.loadCount);
            }
        }
        // For purchased content the search update runs outside the lock, and only after it is the
        // load count added, under the lock again.
        if( is_buyedex ) {
            parent.parent.task.delegate.mSeachText.fixWhenGetProductInfo(parent.parent.task.content);
            synchronized( parent.parent.task.delegate.mSync  ) {
                parent.parent.task.delegate.addLoadCountFromSync(parent.parent.task.infoRequestContents, parent.parent.task.requestKey, parent.parent.task.loadCount);
            }
        }
        parent.threadCheck.finish();
    }
}
