/*
 * Adapter for a list of related content cells, each backed by a RelatedContentItem that has its
 * own IntroductionModel. Binding first shows the item's cached title and delivery dates, then asks
 * ProductsManager to update the content code. Its callback refreshes the cover image, recomputes
 * the title and dates, stores them on the item, and posts the text updates through MainHandler.
 * Positions captured at bind time are checked against the holder's current position, so callbacks
 * arriving after the holder was reused do not touch its views. The vertical ellipsis button opens
 * a modal whose buttons depend on the account type.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderIntroRelatedContentCellBinding;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * RecyclerView用Adapter.
 */
public class RecyclerAdapterRCF extends RecyclerView.Adapter<RecyclerAdapterMIF.ViewHolder<? extends RecyclerAdapterMIF.Item>> {

    /**
     * Static, so it is shared by every instance; here it guards only the read in onBindViewHolder.
     */
    private static final Object LOCK = new Object();

    /**
     * Holds the caller's list reference directly, not a copy.
     */
    private List<RecyclerAdapterMIF.Item> mAllItemList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;

    /**
     * 関連コンテンツ選択イベントを受け取るためのリスナ.
     */
    public interface OnItemClickListener {
        /**
         * 対象のViewがタップされたことを通知.
         *
         * @param view タップされたView
         */
        void onItemClicked(View view);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public RecyclerAdapterRCF(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * 関連コンテンツItemリストをセットする(更新時).
     *
     * @param itemList もっと読むItemリスト
     */
    public void setRelatedItemList(List<RecyclerAdapterMIF.Item> itemList) {
        // The reference is replaced without a notify call.
        mAllItemList = itemList;
    }

    /**
     * 関連コンテンツ情報の更新.
     *
     * @param intrValue 更新対象のcontentId
     */
    public void notifyItemChanged(Product intrValue) {
        // A null product is logged and ignored.
        if (intrValue == null) {
            Timber.e("product is null.");
            return;
        }

        boolean isUpdate = false;
        // Overloads the int version from RecyclerView.Adapter: it finds the first
        // RelatedContentItem whose product equals the argument and refreshes only that position,
        // because of the break. Items of other classes are skipped.
        for (int i = 0; i < mAllItemList.size(); i++) {
            RecyclerAdapterMIF.Item item = mAllItemList.get(i);
            if (item instanceof RecyclerAdapterRCF.RelatedContentItem) {
                RelatedContentItem relatedContentItem = (RelatedContentItem) item;
                if (intrValue.equals(relatedContentItem.mProduct)) {
                    isUpdate = true;
                    if (CollectionUtility.checkPosition(mAllItemList, i)) {
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
        }

        // No match is only logged as a warning.
        if (!isUpdate) {
            Timber.w("There is no view to update. product=%s", intrValue);
        }
    }

    @Override
    public RecyclerAdapterMIF.ViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean forAttachToRoot = false;
        // A single view type, so every row uses the related-content cell.
        return new RelatedContentViewHolder(RecyclerviewHolderIntroRelatedContentCellBinding.inflate(mLayoutInflater, parent, forAttachToRoot));
    }

    @Override
    public void onBindViewHolder(RecyclerAdapterMIF.ViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);
        // Uses the holder's current adapter position; an invalid one leaves the holder unbound.
        final int lastPosition = holder.getBindingAdapterPosition();
        if (!CollectionUtility.checkPosition(mAllItemList, lastPosition)) {
            return;
        }

        synchronized (LOCK) {
            RecyclerAdapterMIF.Item item = mAllItemList.get(lastPosition);
            try {
                // An item of the wrong Item subclass throws ClassCastException from the generic
                // cast; it is logged instead of crashing.
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever CollectionUtility reports the list empty, otherwise its size.
        if (CollectionUtility.isEmpty(mAllItemList)) {
            return 0;
        } else {
            return mAllItemList.size();
        }
    }

    /**
     * 縦三点リーダ押下時の動作.
     *
     * @param product contentInfo
     * @param title   コンテンツタイトル
     */
    private void onClickEllipsis(final Product product, String title) {
        Timber.d("click ellipsis button.");

        String iciCode = "30_000020";

        // The checks run in order and the first match wins. The main business account gets read,
        // preview, download and introduction. The second check adds interest in place of preview.
        // The non-cache case gets read, preview, interest and introduction.
        ExtraButtonModalDialogFragment dialogFragment = null;
        ServiceManager serviceManager = ServiceManager.getInstance();
        String subAccountId = serviceManager.getServiceId(AccountType.SUB);
        if (ServiceManager.getInstance().isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            //ビジネスIDログインのみ
            dialogFragment = ExtraButtonModalDialogFragment.newInstance(product, title, iciCode,
                    ExtraButtonModalDialogFragment.ExtraButton.NOW_READ,
                    ExtraButtonModalDialogFragment.ExtraButton.PREVIEW,
                    ExtraButtonModalDialogFragment.ExtraButton.DOWNLOAD,
                    ExtraButtonModalDialogFragment.ExtraButton.INTRODUCTION);
        } else if (serviceManager.isBizAccountOnDAccount() || serviceManager.isDAccountSubscriptionContract(subAccountId)) {
            //ビジネスIDログイン&undfined/Dアカサブスク契約済み
            dialogFragment = ExtraButtonModalDialogFragment.newInstance(product, title, iciCode,
                    ExtraButtonModalDialogFragment.ExtraButton.NOW_READ,
                    ExtraButtonModalDialogFragment.ExtraButton.INTEREST,
                    ExtraButtonModalDialogFragment.ExtraButton.DOWNLOAD,
                    ExtraButtonModalDialogFragment.ExtraButton.INTRODUCTION);
        } else if (serviceManager.isNonCacheAccount()) {
            // 未ログイン, ドラマ(Dアカサブスクのみ), dアカウントログイン一般, キャリアDPID
            dialogFragment = ExtraButtonModalDialogFragment.newInstance(product, title, iciCode,
                    ExtraButtonModalDialogFragment.ExtraButton.NOW_READ,
                    ExtraButtonModalDialogFragment.ExtraButton.PREVIEW,
                    ExtraButtonModalDialogFragment.ExtraButton.INTEREST,
                    ExtraButtonModalDialogFragment.ExtraButton.INTRODUCTION);
        }

        // If no account check matches, no dialog is shown.
        if (dialogFragment != null) {
            dialogFragment.show(ActivityLifecycleUtility.getInstance()
                    .getCurrentTopActivity().getSupportFragmentManager());
        }
    }

    /**
     * 関連コンテンツのViewHolder.
     */
    class RelatedContentViewHolder extends RecyclerAdapterMIF.ViewHolder<RecyclerAdapterRCF.RelatedContentItem> {

        RecyclerviewHolderIntroRelatedContentCellBinding mBinding;

        /**
         * コンストラクタ.
         *
         * @param binding BindingClass
         */
        RelatedContentViewHolder(RecyclerviewHolderIntroRelatedContentCellBinding binding) {
            super(binding.getRoot());

            mBinding = binding;
        }

        @Override
        public void setItemData(RecyclerAdapterRCF.RelatedContentItem item) {
            super.setItemData(item);

            // Captured at bind time so the asynchronous callbacks below can tell whether this
            // holder still shows the same row. If it is already invalid, nothing is shown, though
            // super has already stored the item.
            final int lastPosition = getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mAllItemList, lastPosition)) {
                return;
            }

            // Cached values from an earlier callback are shown right away; null fields leave the
            // current text unchanged.
            if (item.mStartDelivery != null) {
                mBinding.deliveryStartText.setText(item.mStartDelivery);
            }

            if (item.mEndDelivery != null) {
                mBinding.deliveryEndText.setText(item.mEndDelivery);
            }

            if (item.mTitle != null) {
                mBinding.titleText.setText(item.mTitle);
            }

            // Runs on every bind. The item fields it fills let later binds show the latest values
            // without waiting.
            ProductsManager.getInstance().updateContentCode(item.mProduct, true, DownloadRequest.Priority.MIDDLE, false, () -> {
                Timber.v("getBindingAdapterPosition() = %d, lastPosition = %d." + " item.mProduct = %s.",
                        getBindingAdapterPosition(), lastPosition, item.mProduct);
                MainHandler.post(() -> {
                    // The model's status is refreshed even when the holder has moved on; only the
                    // cover image update depends on the position check.
                    item.mIntroductionModel.updateContentStatusInner();
                    if (!CollectionUtility.checkPosition(mAllItemList, getBindingAdapterPosition(), lastPosition)) {
                        return;
                    }
                    mBinding.coverImage.setIntroductionModel(item.mIntroductionModel, IntroCoverImageView.LayoutPart.BACK_NUMBER);
                    mBinding.coverImage.updateView();
                    // A cover tap goes to the item's base listener.
                    mBinding.coverImage.setOnClickListener(new OnSingleClickListener(view -> item.onClicked(view)));
                });

                if (!CollectionUtility.checkPosition(mAllItemList, getBindingAdapterPosition(), lastPosition)) {
                    return;
                }

                // The title is stored on the item, so the ellipsis handler, which reads
                // item.mTitle at tap time, gets the latest name.
                item.mTitle = ProductsManager.getInstance().getContentName(item.mProduct);

                String saleStartStr = ProductsManager.getSaleStartTime(item.mProduct);
                String saleStopStr = ProductsManager.getSaleStopTime(item.mProduct);
                Date saleStartDate = IntroductionModel.getStartDate(saleStartStr);
                // The delivery strings change only when the start time parses; the stop date is
                // looked up only in that case.
                if (saleStartDate != null) {
                    Date saleStopDate = IntroductionModel.getStopDate(saleStopStr);
                    item.mStartDelivery = ResourceUtility.getString(R.string.text_magazine_introduction_delivery_start, saleStartDate);
                    item.mEndDelivery = ResourceUtility.getString(R.string.text_magazine_introduction_delivery_end, saleStopDate);
                }

                // The UI update is posted through MainHandler and checks the position again,
                // because the holder may be reused before it runs.
                MainHandler.post(() -> {
                    if (mBinding == null) {
                        Timber.w("mBinding is null.");
                        return;
                    }

                    if (CollectionUtility.checkPosition(mAllItemList, getBindingAdapterPosition(), lastPosition)) {
                        if (item.mStartDelivery != null) {
                            mBinding.deliveryStartText.setText(item.mStartDelivery);
                        }

                        if (item.mEndDelivery != null) {
                            mBinding.deliveryEndText.setText(item.mEndDelivery);
                        }

                        if (item.mTitle != null) {
                            mBinding.titleText.setText(item.mTitle);
                        }
                    }
                });
            });

            // The ellipsis is made visible only when the main account is not a business account;
            // it is never hidden here.
            if (!ServiceManager.getInstance().isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
                //ビジネスIDログインのみ以外は縦三点リーダボタン表示
                mBinding.verticalEllipsis.setOnClickListener(new OnSingleClickListener(
                        view -> onClickEllipsis(item.mProduct, item.mTitle)));
                mBinding.verticalEllipsis.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 関連コンテンツのModel種別.
     */
    public static class RelatedContentItem extends RecyclerAdapterMIF.Item {
        private final Product mProduct;
        private String mTitle;
        private String mStartDelivery;
        private String mEndDelivery;

        /**
         * Each item builds its own IntroductionModel from the activity, product and layout type,
         * which binding uses for the status refresh and the cover image.
         */
        IntroductionModel mIntroductionModel;

        /**
         * コンストラクタ.
         *
         * @param product       contentId
         * @param title         コンテンツタイトル
         * @param startDelivery 配信開始日
         * @param endDelivery   配信終了日
         * @param context       コンテキスト
         * @param layoutType    レイアウト種別
         * @param listener      アイテムクリックイベントのリスナ
         */
        public RelatedContentItem(Product product, String title, String startDelivery, String endDelivery, FragmentActivity context,
                                  LayoutType layoutType, RecyclerAdapterMIF.OnItemClickListener listener) {
            super("", listener);
            // Final, because notifyItemChanged(Product) finds rows by comparing this product with
            // equals.
            mProduct = product;
            mTitle = title;
            mStartDelivery = startDelivery;
            mEndDelivery = endDelivery;
            mIntroductionModel = new IntroductionModel(context, product, layoutType);
        }
    }
}
