/*
 * Shows extra-button items as RecyclerView rows. The items are copied in when the adapter is
 * built, and each row is a DetailContentViewHolder. Binding a row sizes it from the real display
 * size and sets its label, icon and click listener. It then shows the row as on or off from the
 * favorite, hide or interest state of the product, or from the stored download status for the
 * download button. notifyDownloadStatusChanged changes the stored status of download items under
 * the shared LOCK. It asks only rows whose status actually changed to rebind, and the next bind
 * shows the new layout.
 */
package com.ixvano.dmagazine.top.extrabuttonmodal;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderExtraButtonBinding;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.core.content.content.ContentStatus.DownloadStatus;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;

import timber.log.Timber;

/**
 * 拡張ボタンリストのアダプタクラス.
 */
public class RecyclerAdapterEBV extends RecyclerView.Adapter<RecyclerAdapterEBV.BaseViewHolder<? extends RecyclerAdapterEBV.Item>> {
    /**
     * リストアイテムの基底クラス.<br>
     * リスト項目として一覧に表示させるクラスはこのクラスを継承しておく.
     */
    static class Item {
    }

    /**
     * ボタンのリストアイテムクラス.
     */
    static class ExtraButtonItem extends Item {
        /**
         * ボタン種別
         */
        ExtraButtonModalDialogFragment.ExtraButton mButtonItem;
        /**
         * メニュー項目のテキストID
         */
        int mButtonName;
        /**
         * メニュー項目のアイコン
         */
        Drawable mButtonIcon;

        /**
         * リスト項目クリック時のリスナ
         */
        OnExtraButtonClickListener mOnExtraButtonClickListener;

        /**
         * ダウンロードのステータス
         */
        private DownloadStatus mDownloadStatus;

        /**
         * Product the button acts on. Each bind converts it to a series tag id to check favorite
         * and hide state, and passes it unchanged to InterestManager.
         */
        private final Product mProduct;

        /**
         * ボタンのリストアイテムクラスのコンストラクタ.
         * @param item ボタンの種類
         * @param name ボタンのテキストID
         * @param icon ボタンのアイコン
         * @param product 対象Product
         * @param listener 項目クリック時のリスナ
         */
        ExtraButtonItem(ExtraButtonModalDialogFragment.ExtraButton item, int name, Drawable icon, Product product, OnExtraButtonClickListener listener) {
            mButtonItem = item;
            mButtonName = name;
            mButtonIcon = icon;
            mProduct = product;
            mOnExtraButtonClickListener = listener;
        }

        /**
         * ボタンのリストアイテムクラスのコンストラクタ.
         * @param item ボタンの種類
         * @param name ボタンのテキストID
         * @param icon ボタンのアイコン
         * @param product 対象Product
         * @param downloadStatus ダウンロードのステータス
         * @param listener 項目クリック時のリスナ
         */
        ExtraButtonItem(ExtraButtonModalDialogFragment.ExtraButton item, int name, Drawable icon, Product product, DownloadStatus downloadStatus, OnExtraButtonClickListener listener) {
            // Fills the shared fields first. With the shorter constructor mDownloadStatus stays
            // null, and setLayoutDownload treats null like any status other than DOWNLOADED or
            // DOWNLOADING: white background, item's own text and icon.
            this(item, name, icon, product, listener);
            mDownloadStatus = downloadStatus;
        }
    }

    /**
     * リスト項目クリック時のリスナ
     */
    public interface OnExtraButtonClickListener {
        /**
         * Gets the clicked row view; setItemData wraps this callback in an OnSingleClickListener.
         */
        void onClick(View view);
    }

    /**
     * ボタンリスト項目用のViewHolder.
     */
    static class DetailContentViewHolder extends BaseViewHolder<ExtraButtonItem> {
        /**
         * Binding of the inflated row layout; every view this holder changes is reached through
         * it.
         */
        RecyclerviewHolderExtraButtonBinding mBinding;

        DetailContentViewHolder(@NonNull RecyclerviewHolderExtraButtonBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(ExtraButtonItem item) {
            // The base implementation is empty, so this call changes nothing.
            super.setItemData(item);
            Timber.d("start setItemData.");
            // On a null item the row keeps whatever texts, colors and listener an earlier bind
            // left on it.
            if (mBinding == null || item == null) {
                Timber.w("mBinding or item is null.");
                return;
            }
            // Runs on every bind, so a recycled row is resized for the display that is current at
            // that time.
            setModalButtonSize();
            // Sets the item's own text first. The FAVORITE, hide and INTEREST branches below
            // replace it with an on or off string, and DOWNLOAD replaces it only when the status
            // is DOWNLOADED.
            mBinding.buttonName.setText(item.mButtonName);
            mBinding.buttonName.setTypeface(ExtraButtonModalDialogFragment.FONTNAME_DEFAULT);
            // Sets the item's icon. setLayoutDownload replaces it for DOWNLOADED and DOWNLOADING.
            mBinding.modalMenuIcon.setBackgroundDrawable(item.mButtonIcon);
            mBinding.layoutTop.setEnabled(true);
            if (item.mOnExtraButtonClickListener != null) {
                // The lambda reads item when the click happens, so it calls the listener of the
                // item bound here.
                mBinding.layoutTop.setOnClickListener(new OnSingleClickListener(v -> item.mOnExtraButtonClickListener.onClick(v)));
            }

            // Computed for every button type, although only the FAVORITE and hide branches use it.
            String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(item.mProduct);
            // Favorite state is looked up by series tag id. For example, if
            // FavoriteManager.hasData is true, the row shows the extra_button_favorite text in the
            // on colors.
            if (item.mButtonItem == ExtraButtonModalDialogFragment.ExtraButton.FAVORITE) {
                if (FavoriteManager.hasData(seriesTagId)) {
                    mBinding.buttonName.setText(R.string.extra_button_favorite);
                    setLayoutOn();
                } else {
                    mBinding.buttonName.setText(R.string.extra_button_favorite_off);
                    setLayoutOff();
                }
            } else if ((item.mButtonItem == ExtraButtonModalDialogFragment.ExtraButton.HIDE_INTRODUCTION_PAGE) ||
                    (item.mButtonItem == ExtraButtonModalDialogFragment.ExtraButton.HIDE_HIDDEN_PAGE)){
                // HIDE_INTRODUCTION_PAGE and HIDE_HIDDEN_PAGE share this branch and both read the
                // hide state of the same series tag id.
                if (HideManager.hasData(seriesTagId)) {
                    mBinding.buttonName.setText(R.string.extra_button_hide);
                    setLayoutOn();
                } else {
                    mBinding.buttonName.setText(R.string.extra_button_hide_off);
                    setLayoutOff();
                }
            } else if (item.mButtonItem == ExtraButtonModalDialogFragment.ExtraButton.DOWNLOAD) {
                // Uses the status stored in the item, which notifyDownloadStatusChanged may have
                // replaced since the item was built.
                setLayoutDownload(item.mDownloadStatus);
            } else if (item.mButtonItem == ExtraButtonModalDialogFragment.ExtraButton.INTEREST) {
                // Unlike favorite and hide, interest is looked up by the product itself rather
                // than by its series tag id.
                if (InterestManager.hasData(item.mProduct)) {
                    mBinding.buttonName.setText(R.string.extra_button_interest);
                    setLayoutOn();
                } else {
                    mBinding.buttonName.setText(R.string.extra_button_interest_off);
                    setLayoutOff();
                }
            } else {
                // Any other button type always appears off.
                setLayoutOff();
            }
        }

        // ボタンサイズを画面サイズに合わせて調整
        private void setModalButtonSize() {
            // Height is 5.9% of the longer display side, and text size is 29.2% of that height.
            // For example, on a 1080x2400 display: length 2400, buttonHeight 141.6, row height 142
            // px, text size about 41.35 px.
            ViewGroup.LayoutParams layoutParams = mBinding.layoutTop.getLayoutParams();
            // 画面サイズを取得
            Point size = DeviceUtility.getRealDisplaySize(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
            // Taking the longer side gives the same size in portrait and landscape.
            float length = Math.max(size.x, size.y);
            float buttonHeight = length * 0.059F;
            layoutParams.height = Math.round(buttonHeight);
            mBinding.layoutTop.setLayoutParams(layoutParams);

            float textSize = buttonHeight * 0.292F;
            // COMPLEX_UNIT_PX uses the value as raw pixels, with no further density or font-scale
            // scaling.
            mBinding.buttonName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            Timber.d("ButtonHeight=%s, TextSize=%s", buttonHeight, textSize);

        }

        // ON状態にする
        private void setLayoutOn() {
            // The on state shows the on text color, a checked icon and a light green background.
            mBinding.buttonName.setTextColor(ResourceUtility.getColor(jp.ixrivo.app.R.color.button_text_on));
            mBinding.modalMenuIcon.setChecked(true);
            mBinding.layoutTop.setBackgroundColor(ResourceUtility.getColor(R.color.modal_button_light_green));
        }

        // OFF状態にする
        private void setLayoutOff() {
            // The off state shows the off text color, an unchecked icon and a white background.
            mBinding.buttonName.setTextColor(ResourceUtility.getColor(jp.ixrivo.app.R.color.button_text_off));
            mBinding.modalMenuIcon.setChecked(false);
            mBinding.layoutTop.setBackgroundColor(ResourceUtility.getColor(R.color.modal_button_white));
        }

        // ダウンロード状況に応じたダウンロードボタンを設定します。
        private void setLayoutDownload(DownloadStatus downloadStatus) {
            Timber.d("set download button layout.");
            // Every download status starts from the off text color and an unchecked icon; only the
            // icon and background differ below.
            mBinding.buttonName.setTextColor(ResourceUtility.getColor(jp.ixrivo.app.R.color.button_text_off));
            mBinding.modalMenuIcon.setChecked(false);

            // DOWNLOADED is the only status that replaces the label text, and it also swaps the
            // icon.
            if (downloadStatus == DownloadStatus.DOWNLOADED) {
                Timber.d("download finish.");
                mBinding.buttonName.setText(R.string.extra_button_download_off);
                mBinding.modalMenuIcon.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.ic_downloaded));
                mBinding.layoutTop.setBackgroundColor(ResourceUtility.getColor(R.color.modal_button_download));
            } else if (downloadStatus == DownloadStatus.DOWNLOADING) {
                Timber.d("downloading.");
                // DOWNLOADING swaps the icon but keeps the item's own label.
                mBinding.modalMenuIcon.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.ic_download_process_r));
                mBinding.layoutTop.setBackgroundColor(ResourceUtility.getColor(R.color.modal_button_download));
            } else {
                // Any other status, including null, keeps the item's own label and icon on a white
                // background.
                mBinding.layoutTop.setBackgroundColor(ResourceUtility.getColor(R.color.modal_button_white));
            }

        }
    }

    /**
     * ViewHolderの基底クラス.
     * @param <U> BaseViewHolderが内包するリストアイテム用のクラス型
     */
    static class BaseViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        /**
         * Base holder; setItemData does nothing unless a subclass overrides it.
         */
        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * RecyclerView.Adapterからデータを設定します。
         * @param item BaseViewHolderが内包するリストアイテム
         */
        public void setItemData(U item) {}
    }

    /**
     * 内包するリストアイテムへのアクセス用ロックオブジェクトです。
     */
    private static final Object LOCK = new Object();

    /**
     * リストアイテムリスト.
     */
    private final List<Item> mItemList = new ArrayList<>();
    /**
     * ViewHolder生成用のLayoutInflater.
     */
    private final LayoutInflater mLayoutInflater;


    /**
     * アダプタクラスのコンストラクタ.
     * @param context コンテキスト
     * @param list リストアイテム
     */
    public RecyclerAdapterEBV(Context context, @NonNull List<Item> list) { 
        // Copies the entries into the adapter's own list, so later adds or removes on the caller's
        // list do not change the rows.
        mItemList.addAll(list); 
        mLayoutInflater = LayoutInflater.from(context); 
    }

    @NonNull
    @Override
    public BaseViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { 
        Timber.d("start.");
        // viewType is ignored: every row is a DetailContentViewHolder inflated without attaching
        // it to parent.
        return new DetailContentViewHolder(RecyclerviewHolderExtraButtonBinding.inflate(mLayoutInflater, parent, false)); 
    }

    /**
     * holder is a raw type, so setItemData(item) compiles for any Item, and the subclass's cast
     * happens at run time.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);
        // Uses the holder's current binding position instead of the position argument. It must
        // pass CollectionUtility.checkPosition before indexing the list.
        int bindingPosition = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mItemList, bindingPosition)) {
            // LOCK is static, so it is shared by all adapter instances. Reading an item here
            // cannot interleave with notifyDownloadStatusChanged changing a status.
            synchronized (LOCK) {
                Item item = mItemList.get(bindingPosition);
                try {
                    // If the item is an Item that is not an ExtraButtonItem,
                    // DetailContentViewHolder's setItemData throws ClassCastException. The
                    // exception is logged and the row is left unchanged.
                    holder.setItemData(item);
                } catch (ClassCastException e) {
                    Timber.e("Failed to cast %s", item);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size without LOCK. The list is only filled in the constructor, so its size
        // does not change afterwards.
        return mItemList.size();
    }

    /**
     * 対象のボタンのダウンロード状況に応じてボタン表示を変更します。
     * @param downloadStatus ダウンロード状況
     */
    public void notifyDownloadStatusChanged(DownloadStatus downloadStatus){
        synchronized (LOCK) {
            // position counts every entry, including ones that are not buttons, so it matches the
            // adapter position.
            int position = 0;
            for (Item item : mItemList) {
                if (item instanceof ExtraButtonItem) {
                    ExtraButtonItem extraButtonItem = (ExtraButtonItem) item;
                    if (extraButtonItem.mButtonItem == ExtraButtonModalDialogFragment.ExtraButton.DOWNLOAD) {
                        // Rebinds only on a real change. For example, DOWNLOADING to DOWNLOADING
                        // does nothing, while null to DOWNLOADED rebinds. Every DOWNLOAD item in
                        // the list receives the same status.
                        if (extraButtonItem.mDownloadStatus != downloadStatus) {
                            // ダウンロードのステータスが更新された時のみ更新します。
                            extraButtonItem.mDownloadStatus = downloadStatus;
                            // Marks only this row for rebinding; onBindViewHolder then reads the
                            // updated mDownloadStatus.
                            notifyItemChanged(position);
                        }
                    }
                }
                position++;
            }
        }
    }
}
