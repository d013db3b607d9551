/*
 * Shows the bulk purchase list header: it inflates its own layout into itself and displays a page
 * range and content total through one formatted string. Every constructor runs the same inflation,
 * so the binding exists before updateView is called; the adapter builds it through newInstance and
 * then sets the model.
 */
package com.ixvano.dmagazine.introduction.bulkpurchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewBulkPurchaseHeaderBinding;

import jp.ixrivo.app.common.util.ResourceUtility;

import timber.log.Timber;

/**
 * 看板のヘッダー部のビュー.
 */
public class ScreenHeaderView extends FrameLayout {

    private CustomViewBulkPurchaseHeaderBinding mBinding;
    /**
     * Stored by setBulkPurchaseModel; updateView does not read it.
     */
    private BulkPurchaseModel mBulkPurchaseModel;

    public ScreenHeaderView(Context context) {
        super(context);
        initialize(context);
    }

    public ScreenHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ScreenHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * インスタンス生成
     *
     * @param context Context
     * @return ScreenHeaderView
     */
    public static ScreenHeaderView newInstance(Context context) {
        return new ScreenHeaderView(context);
    }

    /**
     * 初期化処理.
     *
     * @param context コンテキスト
     */
    private void initialize(Context context) {
        Timber.v("called.");
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this FrameLayout makes the inflated layout the view's own content.
        mBinding = CustomViewBulkPurchaseHeaderBinding.inflate(inflater, this, true);
    }

    public void setBulkPurchaseModel(BulkPurchaseModel model) {
        mBulkPurchaseModel = model;
    }

    /**
     * ビューの情報更新.
     *
     * @param pageStart    表示開始位置
     * @param pageEnd      表示終了位置
     * @param totalContent コンテンツ総数
     */
    public void updateView(Integer pageStart, Integer pageEnd, Integer totalContent) {
        // Skips the update when any value is null, leaving the previous text; with 1, 20 and 57
        // the string resource is formatted with those three numbers in that order.
        if (pageStart == null || pageEnd == null || totalContent == null) {
            return;
        }

        mBinding.pageInfoText.setText(ResourceUtility.getString(R.string.bulk_purchase_page_info, pageStart, pageEnd, totalContent));
    }

}
