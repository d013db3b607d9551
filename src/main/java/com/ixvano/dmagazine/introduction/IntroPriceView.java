/*
 * Shows a product's price block on the introduction screen, with a campaign price beside a
 * struck-through original price when the campaign price is lower. The view inflates its own layout
 * on construction, receives its data through setIntroductionModel, and redraws only when
 * updateView is called. setIntroductionModel must come first, because updateView reads the model
 * with no null check. updateView can run more than once on the same view, so each branch resets
 * the strike-through, colour and visibility that the other branch sets.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewIntroPriceBinding;

import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

import timber.log.Timber;

/**
 * 価格表示
 */
public class IntroPriceView extends FrameLayout {
    private IntroductionModel mIntroductionModel;
    /**
     * Cached from the model in setIntroductionModel and used only for the delivery check in
     * updateView.
     */
    private Product mProduct;
    // 枠表示
    private CustomViewIntroPriceBinding mBinding;

    public IntroPriceView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public IntroPriceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IntroPriceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public static IntroPriceView newInstance(@NonNull Context context) {
        return new IntroPriceView(context);
    }

    private void initialize(@NonNull final Context context) {
        Timber.v("called.");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaches the inflated layout directly to this FrameLayout, so mBinding's views are
        // children of this view.
        mBinding = CustomViewIntroPriceBinding.inflate(layoutInflater, this, true);
    }

    public void setIntroductionModel(IntroductionModel models) {
        mIntroductionModel = models;
        // The model must be non-null here, since getProduct is called on it right away.
        mProduct = mIntroductionModel.getProduct();
    }

    public void updateView() {
        Timber.v("start");
        // Hides the whole view for magazines, when there is no original price, or when the product
        // is not in delivery, and skips all text updates.
        if (mIntroductionModel.isMagazine() ||
                mIntroductionModel.getOriginalPrice() == null ||
                !ProductsManager.getInstance().isInDeliveryContent(mProduct)) {
            // 非表示の場合
            setVisibility(View.GONE);
            return;
        }

        // Viewを表示する
        setVisibility(View.VISIBLE);

        String introPrice = mIntroductionModel.getCampaignPrice();
        String originalPrice = mIntroductionModel.getOriginalPrice();

        // An empty or null campaign price counts as no campaign, so the plain original price is
        // shown.
        boolean isIntroPriceExist = !StringUtility.isNullOrEmpty(introPrice);
        boolean isIntroPriceHigher = false;
        String taxIncIntroPrice = null;
        String taxIncOriginalPrice = null;
        // Example: original "500" and campaign "400" give isIntroPriceHigher false, so the
        // campaign branch runs. A campaign of "500" or "600" gives true, so the plain branch runs.
        try {
            Integer iOriginalPrice = Integer.parseInt(originalPrice);
            taxIncOriginalPrice = mIntroductionModel.getTaxIncludedOriginalPrice();
            if (isIntroPriceExist) {
                isIntroPriceHigher = Integer.valueOf(Integer.parseInt(introPrice)).intValue() >= iOriginalPrice.intValue();
                taxIncIntroPrice = mIntroductionModel.getTaxIncludedCampaignPrice();
            }
        } catch (NumberFormatException e) {
            isIntroPriceExist = false;
        }

        if (isIntroPriceExist && !isIntroPriceHigher) {
            Timber.v("Show campaign price.");
            mBinding.campaignGroup.setVisibility(VISIBLE);
            mBinding.campaignPriceText.setText(getResources().getString(R.string.text_magazine_introduction_price_yen, taxIncIntroPrice));
            // The strike flag is OR-ed in here and masked out at the else branch so that a
            // repeated update never leaves a stale strike-through.
            mBinding.originalPriceText.setPaintFlags(mBinding.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mBinding.originalPriceText.setTextColor(ResourceUtility.getColor(jp.ixrivo.app.R.color.middle_gray));
            mBinding.originalPriceText.setText(ResourceUtility.getString(R.string.text_magazine_introduction_price_yen, taxIncOriginalPrice));
            mBinding.originalPriceTaxText.setVisibility(GONE);
        } else {
            mBinding.campaignGroup.setVisibility(GONE);
            mBinding.originalPriceText.setPaintFlags(mBinding.originalPriceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mBinding.originalPriceText.setTextColor(ResourceUtility.getColor(R.color.black));
            Timber.v("Show original price.");
            // When the campaign price is not lower, the tax-included campaign price fetched
            // earlier is kept and shown without a strike. In every other case the tax-included
            // original price is shown.
            if (!isIntroPriceHigher) {
                taxIncIntroPrice = taxIncOriginalPrice;
            }

            if (taxIncIntroPrice != null) {
                mBinding.originalPriceText.setText(ResourceUtility.getString(R.string.text_magazine_introduction_price_yen, taxIncIntroPrice));
                mBinding.originalPriceTaxText.setVisibility(VISIBLE);
            } else {
                mBinding.originalPriceTaxText.setVisibility(GONE);
            }
        }
        Timber.v("end");
    }

}
