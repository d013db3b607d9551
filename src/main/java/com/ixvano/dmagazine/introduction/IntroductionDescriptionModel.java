/*
 * Holds the data for an introduction description: product, layout type, description text, file
 * size and validity dates. The product and both dates are cloned when stored and again when
 * returned, so later changes to them on either side do not reach the stored values.
 */
package com.ixvano.dmagazine.introduction;

import java.util.Date;

import jp.ixrivo.app.core.content.content.Product;

/**
 * 作品詳細画面に対するモデルクラス
 */
public class IntroductionDescriptionModel {

    private final Product mProduct;
    private final LayoutType mLayoutType;
    private final String mDescription;

    private final float mFileSize;

    private final Date mStartDate;
    private final Date mStopDate;

    /**
     * コンストラクタ
     *
     * @param product     プロダクト
     * @param layoutType  レイアウトタイプ
     * @param description 説明文
     * @param fileSize    ファイルサイズ
     * @param startDate   有効開始日
     * @param stopDate    有効終了日
     */
    public IntroductionDescriptionModel(final Product product,
                                        final LayoutType layoutType,
                                        final String description,
                                        final float fileSize,
                                        final Date startDate,
                                        final Date stopDate) {
        // product must be non-null, since it is cloned directly. The two dates may be null and are
        // then stored as null.
        this.mProduct = product.clone();
        this.mLayoutType = layoutType;
        mDescription = description;
        mFileSize = fileSize;
        mStartDate = startDate == null ? null : (Date) startDate.clone();
        mStopDate = stopDate == null ? null : (Date) stopDate.clone();
    }

    /**
     * Returns a fresh clone on each call, so callers cannot alter the stored product.
     */
    public Product getProduct() { return mProduct.clone(); }

    public LayoutType getLayoutType() { return mLayoutType; }

    public String getDescription() { return mDescription; }

    public float getFileSize() { return mFileSize; }

    public Date getStartDate() { return mStartDate == null ? null : (Date) mStartDate.clone(); }

    public Date getStopDate() { return mStopDate == null ? null : (Date) mStopDate.clone(); }

}
