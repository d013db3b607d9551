/*
 * Composes the cover image, price view, extra buttons, a notice text and a title into one block
 * for a single IntroductionModel. setIntroductionModel stores the model and passes it to the three
 * child views; updateView then refreshes the texts and each child from that stored model, so it
 * must come second. The bottom-sheet layout type narrows the cover area and the extra buttons to
 * their viewer dimensions.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewIntroContentDetailBinding;

import timber.log.Timber;

/**
 * コンテンツ情報表示クラス.
 */
public class IntroContentDetailView extends FrameLayout {

    /**
     * Inflated in initialize by every constructor and attached to this FrameLayout.
     */
    CustomViewIntroContentDetailBinding mBinding;

    /**
     * Null until setIntroductionModel; the text updates handle null, but updateLayout reads it
     * directly.
     */
    private IntroductionModel mIntroductionModel;

    /**
     * イベントリスナ.
     */
    public interface Listener extends IntroDescriptionView.Listener {
    }

    /**
     * インスタンス生成.
     *
     * @param context コンテキスト
     * @return 生成したインスタンス
     */
    public static IntroContentDetailView newInstance(final Context context) {
        return new IntroContentDetailView(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public IntroContentDetailView(final Context context) {
        super(context);
        initialize(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public IntroContentDetailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyleAttr スタイル
     */
    public IntroContentDetailView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * 初期化処理.
     *
     * @param context コンテキスト
     */
    private void initialize(final Context context) {
        Timber.v("called.");

        // Attaching to this makes the inflated layout the FrameLayout's only content.
        mBinding = CustomViewIntroContentDetailBinding.inflate(LayoutInflater.from(context), this, true);
        // The view fills its parent's width and takes the height of its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * プロダクト情報設定.
     * IntroductionModel設定呼び出し
     *
     * @param introductionModel プロダクト情報
     */
    public void setIntroductionModel(final IntroductionModel introductionModel,
                                     final IntroCoverImageView.LayoutPart layoutPart) {
        Timber.v("start (%s)", introductionModel);

        // Stored before the model is passed on, so later updateView calls read the same model as
        // the children.
        mIntroductionModel = introductionModel;

        // Only the cover image receives the layout part; the price and button views take the model
        // alone.
        mBinding.introCoverImageView.setIntroductionModel(introductionModel, layoutPart);
        mBinding.introPriceView.setIntroductionModel(introductionModel);
        mBinding.introExtraButtonsView.setIntroductionModel(introductionModel);

        Timber.v("end");
    }

    /**
     * 画面描写更新.
     *
     * @param isUpdate: 再読み込み(全体活性非活性をされる場合はtrue)
     */
    public void updateView(boolean isUpdate) {
        Timber.d("start isUpdate=%s", isUpdate);

        // Texts are refreshed first, then the cover image, then the bottom-sheet widths (always
        // computed for the MAIN part here), then the price and the buttons.
        updateTopText();
        updateTitleText();
        mBinding.introCoverImageView.updateView();
        updateLayout(IntroCoverImageView.LayoutPart.MAIN);
        mBinding.introPriceView.updateView();
        // isUpdate reaches only the extra buttons view.
        mBinding.introExtraButtonsView.updateView(isUpdate);

        Timber.d("end");
    }

    private void updateLayout(IntroCoverImageView.LayoutPart layoutPart) {
        // Widths change only for MAIN in the bottom-sheet layout; otherwise the inflated layout
        // params are left unchanged.
        if (layoutPart == IntroCoverImageView.LayoutPart.MAIN) {
            if (mIntroductionModel.getLayoutType() == LayoutType.VIEWER_BOTTOM_SHEET) {

                ViewGroup.LayoutParams layoutParams = mBinding.introCoverImageLayout.getLayoutParams();
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.introduction_viewer_cover_width);
                mBinding.introCoverImageLayout.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams layoutParams2 = mBinding.introExtraButtonsView.getLayoutParams();
                layoutParams2.width = getResources().getDimensionPixelSize(R.dimen.introduction_viewer_extra_button_width);
                mBinding.introExtraButtonsView.setLayoutParams(layoutParams2);
            }
        }
    }

    private void updateTopText() {
        Timber.v("start.");

        // Checked in order: no model hides the text, a hidden product shows its message even if it
        // is also restricted, a restricted item picks the magazine or book message, and anything
        // else hides the text.
        if (mIntroductionModel == null) {
            Timber.w("mIntroductionModel is null.");

            mBinding.topText.setText("");
            mBinding.topText.setVisibility(View.GONE);
        } else if (mIntroductionModel.isHiddenProduct()) {
            Timber.w("HiddenProduct.");

            mBinding.topText.setText(R.string.hidden_product_message);
            mBinding.topText.setVisibility(View.VISIBLE);
        } else if (mIntroductionModel.isRestricted()) {
            Timber.w("Restricted.");

            if (mIntroductionModel.isMagazine()) {
                mBinding.topText.setText(R.string.rating_ng_detail_magazine_message);
            } else {
                mBinding.topText.setText(R.string.rating_ng_detail_book_message);
            }
            mBinding.topText.setVisibility(View.VISIBLE);
        } else {
            mBinding.topText.setText("");
            mBinding.topText.setVisibility(View.GONE);
        }
    }

    private void updateTitleText() {
        Timber.v("start.");

        // The title is hidden only when no model is set; otherwise the content name is shown as it
        // is, even if it is empty.
        if (mIntroductionModel == null) {
            Timber.w("mIntroductionModel is null.");

            mBinding.titleText.setText("");
            mBinding.titleText.setVisibility(View.GONE);
        } else {
            mBinding.titleText.setText(mIntroductionModel.getContentName());
            mBinding.titleText.setVisibility(VISIBLE);
        }
    }
}
