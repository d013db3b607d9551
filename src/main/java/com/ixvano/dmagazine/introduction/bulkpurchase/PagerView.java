/*
 * Shows the page buttons for the bulk purchase list: first and last page, the current page and its
 * neighbours, "…" markers for gaps, and "<" / ">" arrows. updateView hides every child of the
 * pager container and then shows only the slots needed for the given page. Clicking any shown page
 * or arrow makes all buttons unclickable and asks the model to load that page, then the model
 * notifies its listener. setBulkPurchaseModel must be called before any click, or the click
 * handler has no model to use.
 */
package com.ixvano.dmagazine.introduction.bulkpurchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewBulkPurchasePagerBinding;

import jp.ixrivo.app.common.util.ResourceUtility;

import timber.log.Timber;

public class PagerView extends FrameLayout {

    private CustomViewBulkPurchasePagerBinding mBinding;
    private BulkPurchaseModel mBulkPurchaseModel;

    public PagerView(Context context) {
        super(context);
        initialize(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public static PagerView newInstance(final Context context) {
        return new PagerView(context);
    }

    private void initialize(final Context context) {
        Timber.v("called.");
        // Inflates the layout and attaches it to this view, so the binding's child views live
        // inside this FrameLayout.
        mBinding = CustomViewBulkPurchasePagerBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setBulkPurchaseModel(BulkPurchaseModel bulkPurchaseModel) {
        mBulkPurchaseModel = bulkPurchaseModel;
    }

    /**
     * ページャーを更新する
     *
     * @param currentPage 現在ページ
     * @param totalPage   全ページ数
     */
    public void updateView(final Integer currentPage, final Integer totalPage) {
        // Null values, such as before the model has loaded a page, leave the pager as it is.
        if (currentPage == null || totalPage == null) {
            Timber.d("currentPage or totalPage is null.");
            return;
        }
        // 最初と最後は省略しないので1とtotalPageは「…」の表示対象外
        int pagerPrev = currentPage - 1; // 「＜」押下時のページ
        // Every child is hidden next, so each branch below shows only the slots it needs.
        int pagerNext = currentPage + 1; // 「＞」押下時のページ

        // --- ページ表示 ---
        setVisibilityAllView(View.GONE);
        // 現在ページが1なら「＜」ボタン非表示
        if (currentPage <= 1) {
            // First page example: with 5 pages this shows "1 2 … 5 >", with 3 pages "1 2 3 >", and
            // with 1 page only "1".
            setPageTextAndStyle(mBinding.pagerText1, currentPage, true); // 1
            if (pagerNext <= totalPage) { // 2以上の場合
                setPageTextAndStyle(mBinding.pagerText2, pagerNext, false); // 2

                setPagerPrevNext(mBinding.pagerTextNext, pagerNext); // 「＞」

                if (pagerNext < totalPage) { // 3以上の場合
                    // 次ページが最終ページに隣接しているか
                    if (totalPage - pagerNext >= 2) {
                        mBinding.pagerEllipsisEnd.setVisibility(View.VISIBLE); // totalPageを表示し、一つ前に「…」を表示
                        setPageTextAndStyle(mBinding.pagerText5, totalPage, false); // totalPage
                    } else {
                        setPageTextAndStyle(mBinding.pagerText3, totalPage, false); // 3
                    }
                }

            }
        } else if (currentPage >= totalPage) { // 最終ページの場合
            // Last page example: page 5 of 5 shows "< 1 … 4 5", with the "…" shown because 4 - 1
            // >= 2; page 3 of 3 shows "< 1 2 3".
            setPageTextAndStyle(mBinding.pagerText1, 1, false);
            setPageTextAndStyle(mBinding.pagerText5, currentPage, true);

            setPagerPrevNext(mBinding.pagerTextPrev, pagerPrev); // 「＜」

            if (pagerPrev > 1) { // 「…」、または直接[総ページ数-1値]がつく
                if (pagerPrev - 1 >= 2) {
                    setPageTextAndStyle(mBinding.pagerText2, pagerPrev, false);
                    mBinding.pagerEllipsisFront.setVisibility(View.VISIBLE); // 「…」表示
                } else {
                    setPageTextAndStyle(mBinding.pagerText2, pagerPrev, false);
                }
            }
        } else {
            // Middle example: page 4 of 8 shows "< 1 … 3 4 5 … 8 >"; page 2 of 3 shows "< 1 2 3 >"
            // because neither neighbour slot is needed.
            setPageTextAndStyle(mBinding.pagerText1, 1, false); // 1
            setPageTextAndStyle(mBinding.pagerText5, totalPage, false); // totalPage
            setPageTextAndStyle(mBinding.pagerText3, currentPage, true); // currentPage

            setPagerPrevNext(mBinding.pagerTextPrev, pagerPrev); // 「＜」
            setPagerPrevNext(mBinding.pagerTextNext, pagerNext); // 「＞」

            // A previous page of 1 is not shown again, since slot 1 already holds page 1.
            if (pagerPrev > 1) { // 1の隣接は その先に「…」を設置
                if (pagerPrev - 1 >= 2) {
                    setPageTextAndStyle(mBinding.pagerText2, pagerPrev, false);
                    mBinding.pagerEllipsisFront.setVisibility(View.VISIBLE); // 「…」表示
                } else {
                    setPageTextAndStyle(mBinding.pagerText2, pagerPrev, false);
                }
            }
            if (pagerNext < totalPage) {
                if (totalPage - pagerNext >= 2) {
                    setPageTextAndStyle(mBinding.pagerText4, pagerNext, false);
                    mBinding.pagerEllipsisEnd.setVisibility(View.VISIBLE); // 「…」表示
                } else {
                    setPageTextAndStyle(mBinding.pagerText4, pagerNext, false);
                }
            }
        }
    }

    /**
     * pager_containerのすべてのViewを指定visibilityに
     *
     * @param visibility View.VISIBLE, View.GONE, View.INVISIBLE
     */
    private void setVisibilityAllView(final int visibility) {
        // Children that are not TextViews fail the cast and are logged, so they keep their current
        // state.
        RelativeLayout pagerRoot = findViewById(R.id.pager_container);
        for (int i = 0; i < pagerRoot.getChildCount(); i++) {
            try {
                TextView view = (TextView) pagerRoot.getChildAt(i);
                view.setVisibility(visibility);
            } catch (ClassCastException e) {
                Timber.e(e, "view cast exception.");
            }
        }
    }

    /**
     * pagerTextを設定
     */
    private void setPageTextAndStyle(final TextView pagerText, final int page, boolean isCurrentPage) {
        pagerText.setVisibility(View.VISIBLE);
        pagerText.setText(String.valueOf(page));
        // The current page is drawn in the selected colour with no listener; the other pages get a
        // listener that loads them.
        if (isCurrentPage) {
            pagerText.setTextColor(ResourceUtility.getColorStateList(R.color.black)); // 選択中色
            pagerText.setClickable(false); // クリック不可
            pagerText.setOnClickListener(null);
        } else {
            pagerText.setTextColor(ResourceUtility.getColorStateList(jp.ixrivo.app.R.color.dmaga_green)); // 非選択中色
            pagerText.setClickable(true); // クリック可能
            pagerText.setOnClickListener(onPageTextClick(page));
        }
    }

    /**
     * pagerNext, pagerPrev を設定
     */
    private void setPagerPrevNext(final TextView pagerText, final int page) {
        pagerText.setVisibility(View.VISIBLE);
        pagerText.setClickable(true); // クリック可能
        pagerText.setOnClickListener(onPageTextClick(page));
    }

    /**
     * pagerTextにクリックリスナーを設定
     */
    private OnClickListener onPageTextClick(final int page) {
        // All buttons are disabled first so repeated taps cannot queue several page loads. They
        // become clickable again only when updateView redraws the pager.
        return v -> {
            setClickableOffAllView();
            // The result callback runs on the model's executor thread and only forwards the update
            // notice to the model's listener.
            mBulkPurchaseModel.updatePage(page, result -> mBulkPurchaseModel.notifyDataUpdated());
        };
    }

    /**
     * pager_containerのすべてのViewを非操作に
     */
    private void setClickableOffAllView() {
        RelativeLayout pagerRoot = findViewById(R.id.pager_container);
        for (int i = 0; i < pagerRoot.getChildCount(); i++) {
            try {
                TextView view = (TextView) pagerRoot.getChildAt(i);
                view.setClickable(false); // クリック不可
                view.setOnClickListener(null);
            } catch (ClassCastException e) {
                Timber.e(e, "view cast exception.");
            }
        }
    }
}
