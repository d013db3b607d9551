/*
 * Supplies a RecyclerView with a mixed list of Item objects: headers, footers, magazine cells and
 * mook cells. getItemViewType maps each Item subclass to a view type, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder hands it the item. A tap on a row goes from the holder
 * to its bound Item and then to the listener given to that Item; cover, title, hide and
 * options-button taps in the cells go through their own handlers. Cover images are fetched through
 * ContentUtility with a callback, decoded, and posted to the main thread only if the holder still
 * shows the position it was bound for. mDataList is the caller's own list, shared through
 * getDataList and addDataList, and getItemCount, getItemViewType and onBindViewHolder read it
 * under the static LOCK. The first row attached to the window registers a one-shot global layout
 * listener that reports to the RecyclerListener.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderMagazineList1Binding;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment.ExtraButton;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.CommonButtonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

/**
 * 雑誌一覧画面用のRecyclerAdapter。
 *
 */
public class RecyclerAdapterMLF extends RecyclerView.Adapter<RecyclerAdapterMLF.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     * VIEWTYPE_HEADER is also the fallback for unknown items and for out-of-range positions, so
     * every code must stay distinct.
     */
    private static final int VIEWTYPE_HEADER = 1;
    private static final int VIEWTYPE_FOOTER = 2;
    private static final int VIEWTYPE_CELL_PARTICIPATION_MAGAZINE = 3;
    private static final int VIEWTYPE_HEADER_MAGAZINE = 4;
    private static final int VIEWTYPE_FOOTER_MAGAZINE = 5;
    private static final int VIEWTYPE_CELL_PARTICIPATION_MOOK = 6;
    /**
     * Static, so one lock is shared by every adapter instance. getItemCount, getItemViewType and
     * onBindViewHolder take it while they read mDataList.
     */
    private static final Object LOCK = new Object();

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * The same list object the caller passed in and getDataList returns, so changes made through
     * either side show up here. Neither addDataList nor sortList calls a notify method, so the
     * caller must refresh the view after using them.
     */
    private ArrayList<Item> mDataList;
    /**
     * Queried during binding through isViewHide(). The result decides whether magazine cells show
     * the hide toggle and which options-menu variant they open.
     */
    private MagazineListFragment mMagazineListFragment;
    private String packageName;
    private RecyclerListener mListener;
    private ServiceType mServiceType;

    /**
     * Keeps dataList by reference, so no copy is made. The fragment, context and listener are held
     * for as long as the adapter lives.
     */
    public RecyclerAdapterMLF(MagazineListFragment fragment, Context context, ArrayList<Item> dataList, RecyclerListener l) {
        this.mMagazineListFragment = fragment;
        this.packageName = context.getPackageName();
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mDataList = dataList;
        mListener = l;
        mServiceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
    }

    /**
     * Inserts the new items at the front, in their given order. For example, a list [A, B] given
     * [X, Y] becomes [X, Y, A, B], and every earlier position shifts by two.
     */
    public void addDataList(ArrayList<Item> aryItem) {
        mDataList.addAll(0, aryItem);
    }


    /**
     * Moves all ParticipationMagazineItems to the front, newest mLastSaveDate first, with null
     * dates after dated ones. Any two non-magazine items compare equal, and Collections.sort is
     * stable, so headers, footers and mook items keep their relative order behind the magazines.
     * For example, [Header, M(null), M(older), Mook, M(newer)] becomes [M(newer), M(older),
     * M(null), Header, Mook].
     */
    public void sortList() {
        Collections.sort(mDataList, (item, otherItem) -> {
            // A non-magazine item sorts after a magazine (returns 1) and ties with another
            // non-magazine item (returns 0).
            if (!(item instanceof ParticipationMagazineItem)) {
                return (otherItem instanceof ParticipationMagazineItem) ? 1 : 0;
            }
            if (!(otherItem instanceof ParticipationMagazineItem)) {
                return -1;
            }

            Date firstDate = ((ParticipationMagazineItem) item).mLastSaveDate;
            Date thenDate = ((ParticipationMagazineItem) otherItem).mLastSaveDate;

            // A null save date sorts after any real date and ties with another null.
            if (firstDate == null) {
                return (thenDate == null) ? 0 : 1;
            }
            if (thenDate == null) {
                return -1;
            }

            // The later date returns -1, which puts the most recently saved magazine first.
            if (firstDate.after(thenDate)) {
                return -1;
            } else if(firstDate.equals(thenDate)) {
                return 0;
            }
            return 1;
        });
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect what the adapter binds.
     */
    public ArrayList<Item> getDataList() {
        return mDataList;
    }

    /**
     * RecyclerView生成時の実行。
     *
     * @param parent RecyclerViewの親要素
     * @param viewType 表示タイプ
     * @return RecyclerView.ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Magazine and mook cells inflate the same binding layout. Only the holder class differs,
        // and with it the binding logic and the options menu.
        ViewHolder vh;
        switch (viewType) {
            case VIEWTYPE_CELL_PARTICIPATION_MAGAZINE:
                vh = new ParticipationMagazineViewHolder(RecyclerviewHolderMagazineList1Binding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEWTYPE_CELL_PARTICIPATION_MOOK:
                vh = new ParticipationMookViewHolder(RecyclerviewHolderMagazineList1Binding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEWTYPE_HEADER_MAGAZINE:
                vh = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_magazine_list_header, parent, false));
                break;
            case VIEWTYPE_FOOTER_MAGAZINE:
                vh = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_magazine_list_footer, parent, false));
                break;
            case VIEWTYPE_HEADER:
                vh = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
                break;
            case VIEWTYPE_FOOTER:
                vh = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
                break;
            // An unknown view type falls back to the plain header layout, matching the fallback in
            // getItemViewType.
            default:
                vh = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
                break;
        }
        // The click listener reads the position when the click happens rather than capturing it
        // now, because one holder is reused for many positions. A position that fails the check
        // against mDataList is ignored.
        final ViewHolder holder = vh;
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mDataList, position)) {
                onItemClick(holder, position);
            }
        });
        return holder;
    }

    /**
     * RecyclerView内容展開時の実行。
     *
     * 表示しようとしているRecyclerViewHolderが存在しない場合、処理しない。
     *
     * @param holder 表示しようとしているRecyclerViewHolder
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The position passed in is replaced with the holder's current binding position. Binding
        // is skipped when that position fails the check against mDataList.
        position = holder.getBindingAdapterPosition();
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            return;
        }
        // Each holder's setItemData casts the item to the subclass it expects. If the item no
        // longer matches the holder's view type, the ClassCastException is only logged and the row
        // keeps its previous content.
        synchronized (LOCK) {
            Item item = mDataList.get(position);
            try {
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    /**
     * グローバルレイアウトリスナー。
     *
     * RecyclerViewのレイアウトが終了した場合に呼び出され、自身を解除してリスナーにレイアウト終了を通知する。
     *
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Because mOnGlobalLayoutListenerAdded is never reset, this listener is registered once
        // per adapter. onGlobalLayoutFinished therefore fires at most once in the adapter's
        // lifetime, not once per layout pass.
        @Override
        public void onGlobalLayout() {
            Timber.d("onGlobalLayout()");
            // mRecyclerView is set in onAttachedToRecyclerView. Before that there is no observer
            // to detach from.
            if (mRecyclerView != null) {
                ViewTreeObserver observer = mRecyclerView.getViewTreeObserver();
                // A dead ViewTreeObserver cannot be changed, so in that case the listener is
                // neither removed nor reported.
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
                    if (mListener != null) {
                        mListener.onGlobalLayoutFinished();
                    }
                }
            }
        }
    };

    /**
     * Set to true once the layout listener is registered and never cleared, so registration
     * happens at most once.
     */
    private boolean mOnGlobalLayoutListenerAdded = false;
    /**
     * The RecyclerView this adapter was last attached to. It is used only to reach the
     * ViewTreeObserver.
     */
    private RecyclerView mRecyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Registering from the first row attached to the window, rather than from
     * onAttachedToRecyclerView, means the callback follows the first layout after a row exists.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        if (!mOnGlobalLayoutListenerAdded) {
            if (mRecyclerView != null) {
                ViewTreeObserver observer = mRecyclerView.getViewTreeObserver();
                // If the observer is not alive, the flag stays false, so the next attached row
                // tries again.
                if (observer.isAlive()) {
                    Timber.d("addOnGlobalLayoutListener()");
                    observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
                    mOnGlobalLayoutListenerAdded = true;
                }
            }
        }
    }

    /**
     * RecyclerViewに含まれるアイテム数の取得。
     *
     * @return アイテム計
     */
    @Override
    public int getItemCount() {
        // Takes LOCK so the count is read under the same lock as getItemViewType and
        // onBindViewHolder.
        synchronized (LOCK) {
            return mDataList.size();
        }
    }

    /**
     * ViewHolderに含まれるアイテムのView.layoutを取得する。
     *
     * onCreateViewHolderで指定されたViewタイプで使用される。
     *
     * @param position ViewHolderの位置
     * @return View.layoutの参照元
     */
    @Override
    public int getItemViewType(int position) {
        // An out-of-range position returns VIEWTYPE_HEADER instead of throwing. This check runs
        // before LOCK is taken.
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            Timber.w("not exist element of position");
            return VIEWTYPE_HEADER;
        }

        synchronized (LOCK) {
            Item item = mDataList.get(position);
            // HeaderMagazineItem and FooterMagazineItem are siblings of HeaderItem and FooterItem,
            // not subclasses, so each gets its own type. ParticipationMookItem does not extend
            // ParticipationMagazineItem either. Any other Item falls through to VIEWTYPE_HEADER.
            if (item instanceof HeaderItem) {
                return VIEWTYPE_HEADER;
            } else if (item instanceof HeaderMagazineItem) {
                return VIEWTYPE_HEADER_MAGAZINE;
            } else if (item instanceof FooterItem) {
                return VIEWTYPE_FOOTER;
            } else if (item instanceof FooterMagazineItem) {
                return VIEWTYPE_FOOTER_MAGAZINE;
            } else if (item instanceof ParticipationMagazineItem) {
                return VIEWTYPE_CELL_PARTICIPATION_MAGAZINE;
            } else if (item instanceof ParticipationMookItem) {
                return VIEWTYPE_CELL_PARTICIPATION_MOOK;
            }
            return VIEWTYPE_HEADER;
        }
    }

    /**
     * position is not used. The click is passed to the holder, which forwards it to its bound
     * Item.
     */
    public void onItemClick(ViewHolder holder, int position) {
        holder.onClicked(holder.itemView);
    }

    /**
     * すべてのViewHolderクラスのスーパークラス。
     *
     * 雑誌/ムック表示用のViewHolderもこのクラスを継承して実装する。
     *
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item most recently bound to this holder. It is null until setItemData runs, and
         * until then clicks do nothing.
         */
        protected Item _item;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void setItemData(Item item) {
            _item = item;
        }

        public void onClicked(View view) {
            if (_item != null) {
                _item.onClicked(view);
            }
        }

        /**
         * Returns a new two-element array holding the row's on-screen x and y, as filled by
         * View.getLocationOnScreen.
         */
        public int[] getPositionOnScreen() {
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            return location;
        }
    }

    /**
     * RecyclerAdapter生成元クラスのListener。
     *
     * RecyclerViewのレイアウトが終了後に呼び出される処理。
     *
     */
    public interface RecyclerListener extends OnRecyclerListener {
        /**
         * Invoked once, after the first completed global layout that follows a row being attached
         * to the window.
         */
        void onGlobalLayoutFinished();
    }

    /**
     * 雑誌表示用のItem。
     *
     */
    public static class ParticipationMagazineItem extends Item {
        /**
         * Favourite state, updated by onFavoriteClicked before the listener is told.
         */
        public boolean mIsChecked;
        /**
         * Hide state. Each bind in hide mode refreshes it from HideManager, and onClickHide flips
         * it only after HideManager accepts the change.
         */
        boolean mIsHideChecked;
        public Product mProduct;
        public String mTitle;
        private OnFavoriteItemClickListener mFavoriteItemClickListener;
        Date mLastSaveDate;
        CommonButtonUtility mCommonFavoriteButtonUtility;
        CommonButtonUtility mCommonHideButtonUtility;

        /**
         * Passes an empty name to Item, then overwrites mItemName with itemName. The same listener
         * serves as both the generic item listener and the magazine listener, so a tap elsewhere
         * on the row reaches its onItemClicked.
         */
        public ParticipationMagazineItem(String itemName, Product product, String title, Date lastSaveDate, boolean isChecked, boolean isHideChecked, OnFavoriteItemClickListener listener) {
            super("", listener);
            mItemName = itemName;
            mFavoriteItemClickListener = listener;
            mProduct = product;
            mTitle = title;
            mIsChecked = isChecked;
            mIsHideChecked = isHideChecked;
            mCommonFavoriteButtonUtility = new CommonButtonUtility();
            mCommonHideButtonUtility = new CommonButtonUtility();
            // May be null; sortList places such items after all dated magazines.
            mLastSaveDate = lastSaveDate;
        }

        public void onCoverClicked(View view) {
            if (mFavoriteItemClickListener != null) {
                mFavoriteItemClickListener.onClickedCover(this, view);
            }
        }

        public void onTitleClicked(View view) {
            if (mFavoriteItemClickListener != null) {
                mFavoriteItemClickListener.onClickedTitle(this, view);
            }
        }

        /**
         * Stores the new state before notifying, so the listener sees the item already updated.
         */
        public void onFavoriteClicked(View view, boolean isChecked) {
            mIsChecked = isChecked;
            if (mFavoriteItemClickListener != null) {
                mFavoriteItemClickListener.onCheckedChangedFavorite(this, view, isChecked);
            }
        }

        private void onHideClicked(View view, boolean isChecked) {
            mIsHideChecked = isChecked;
            if (mFavoriteItemClickListener != null) {
                mFavoriteItemClickListener.onCheckedChangedHide(this, view, isChecked);
            }
        }
    }

    /**
     * Like the magazine item, it passes its listener to Item, so a tap on the row itself reaches
     * onItemClicked. It has no save date and holds no favourite or hide state, so sortList keeps
     * it behind all magazines.
     */
    public static class ParticipationMookItem extends Item {
        public Product mProduct;
        public String mTitle;
        private OnFavoriteMookItemClickListener mFavoriteMookItemClickListener;

        public ParticipationMookItem(Product product, String itemName, String title, OnFavoriteMookItemClickListener listener) {
            super("",listener);
            mItemName = itemName;
            mProduct = product;
            mTitle = title;
            mFavoriteMookItemClickListener = listener;
        }

        public void onCoverClicked(View view) {
            if (mFavoriteMookItemClickListener != null) {
                mFavoriteMookItemClickListener.onClickedCover(this, view);
            }
        }

        public void onTitleClicked(View view) {
            if (mFavoriteMookItemClickListener != null) {
                mFavoriteMookItemClickListener.onClickedTitle(this, view);
            }
        }
    }

    /**
     * 雑誌表示用のViewHolder。
     *
     */
    class ParticipationMagazineViewHolder extends RecyclerAdapterMLF.ViewHolder {
        /**
         * Binding for the shared cell layout. It is set once in the constructor and is also used
         * by ParticipationMookViewHolder.
         */
        RecyclerviewHolderMagazineList1Binding mBinding;

        ParticipationMagazineViewHolder(RecyclerviewHolderMagazineList1Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        /**
         * _item is stored before setItemImpl runs, so the click handlers, which read _item, act on
         * the item just bound.
         */
        public void setItemData(Item item) {
            super.setItemData(item);
            setItemImpl(item);
        }

        protected void setItemImpl(Item item) {
            final ParticipationMagazineItem mgzItem = (ParticipationMagazineItem) item;
            // The loading image is set first, so a recycled row does not show the previous item's
            // cover while the new one loads.
            mBinding.magazineListCover.setImageBitmap(BitmapUtility.getLoadingImage());
            // Records the position this bind is for. The async callback compares it with the
            // holder's position at that time, so a cover that arrives after the holder was rebound
            // to another row is dropped.
            final int lastPosition = getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mDataList, lastPosition)) {
                return;
            }
            // This code does not fix which thread runs the callback. Decoding happens inside the
            // callback, and only setImageBitmap is posted to MainHandler.
            ContentUtility.getCoverImage(mgzItem.mProduct, new ContentUtility.CacheDataCallback() {
                @Override
                public void onGetData(byte[] content, boolean isSuccess) {
                    if (isSuccess) {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        if (!CollectionUtility.checkPosition(mDataList, ParticipationMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                            return;
                        }

                        // Uses the cover view's layout-param width and height as the target size
                        // when sampling the decoded bitmap.
                        final Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromByteArray(
                                content,
                                mBinding.magazineListCover.getLayoutParams().width,
                                mBinding.magazineListCover.getLayoutParams().height);
                        if(bitmap == null) {
                            Timber.d("setItemData() [%d]: Bitmap decode error.", lastPosition);
                            return;
                        }
                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }
                                // Checked again on the main thread, because the holder may have
                                // been rebound between decoding and this post running.
                                if (CollectionUtility.checkPosition(mDataList, ParticipationMagazineViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                                    mBinding.magazineListCover.setImageBitmap(bitmap);

                                }
                            }
                        });
                    } else {
                        Timber.d("thumbnail load error.");
                    }
                }
            });
            mBinding.magazineListTitle.setText(mgzItem.mTitle);
            // Outside hide mode the toggle is removed from layout. In hide mode its text and
            // checked state come from HideManager rather than the item's stored flag, so a change
            // made elsewhere shows on the next bind.
            if (!mMagazineListFragment.isViewHide()) {
                mBinding.magazineListHide.setVisibility(View.GONE);
            } else {
                mBinding.magazineListHide.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    mBinding.magazineListHide.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.custom_text_button_background));
                }
                // Hide state is keyed by the id MetadataManager derives from the product, not by
                // the product itself.
                String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mgzItem.mProduct);
                if (HideManager.hasData(seriesTagId)) {
                    mgzItem.mIsHideChecked = true;
                    mBinding.magazineListHide.setText(R.string.layout_recyclerview_holder_magazine_list1_hide_now);
                    mBinding.magazineListHide.setChecked(true);
                } else {
                    mgzItem.mIsHideChecked = false;
                    mBinding.magazineListHide.setText(R.string.layout_recyclerview_holder_magazine_list1_hide);
                    mBinding.magazineListHide.setChecked(false);
                }
            }
            // Cover and title taps pass through OnSingleClickListener to the item's listener. Taps
            // elsewhere on the row still use the listener set in onCreateViewHolder.
            mBinding.magazineListCover.setOnClickListener(new OnSingleClickListener(this::onClickMagazineCover));
            mBinding.magazineListTitle.setOnClickListener(new OnSingleClickListener(this::onClickMagazineRead));
            // A plain listener; onClickHide makes the button unclickable while it runs.
            mBinding.magazineListHide.setOnClickListener((view) -> {
                onClickHide(mBinding.magazineListHide);
            });
            // The menu depends on mode and account. Hide mode adds HIDE_HIDDEN_PAGE and never
            // offers FAVORITE; normal mode offers FAVORITE unless isBizAccount is true for the
            // MAIN account. PREVIEW appears only when neither isBizAccountOnDAccount nor the
            // dAccount subscription check is true, and, in normal mode, the MAIN account is not
            // isBizAccount. For example, normal mode, a MAIN account that is not isBizAccount and
            // a subscribed dAccount gives NOW_READ, FAVORITE, INTRODUCTION.
            mBinding.verticalEllipsis.setOnClickListener(new OnSingleClickListener(view -> {
                Timber.d("click ellipsis button.");
                final ServiceManager serviceManager = ServiceManager.getInstance();
                String dAccount = serviceManager.getServiceId(AccountType.SUB);
                ExtraButtonModalDialogFragment modal = null;
                if(mMagazineListFragment.isViewHide()) { // 非表示モード
                    if(serviceManager.isBizAccountOnDAccount() || serviceManager.isDAccountSubscriptionContract(dAccount)) {
                        modal = ExtraButtonModalDialogFragment.newInstance(mgzItem.mProduct,mgzItem.mTitle,
                                "20_000000",
                                ExtraButton.NOW_READ,
                                ExtraButton.INTRODUCTION,
                                ExtraButton.HIDE_HIDDEN_PAGE);
                    } else {
                        modal = ExtraButtonModalDialogFragment.newInstance(mgzItem.mProduct,mgzItem.mTitle,
                                "20_000000",
                                ExtraButton.NOW_READ,
                                ExtraButton.PREVIEW,
                                ExtraButton.INTRODUCTION,
                                ExtraButton.HIDE_HIDDEN_PAGE);
                    }
                } else { // 通常モード
                    if(serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.MAIN))) {
                        modal = ExtraButtonModalDialogFragment.newInstance(mgzItem.mProduct,mgzItem.mTitle,
                                "20_000000",
                                ExtraButton.NOW_READ,
                                ExtraButton.INTRODUCTION);
                    } else {
                        if(serviceManager.isBizAccountOnDAccount() || serviceManager.isDAccountSubscriptionContract(dAccount)) {
                            modal = ExtraButtonModalDialogFragment.newInstance(mgzItem.mProduct,mgzItem.mTitle,
                                    "20_000000",
                                    ExtraButton.NOW_READ,
                                    ExtraButton.FAVORITE,
                                    ExtraButton.INTRODUCTION);
                        } else {
                            modal = ExtraButtonModalDialogFragment.newInstance(mgzItem.mProduct, mgzItem.mTitle,
                                    "20_000000",
                                    ExtraButton.NOW_READ,
                                    ExtraButton.PREVIEW,
                                    ExtraButton.FAVORITE,
                                    ExtraButton.INTRODUCTION);
                        }
                    }
                }
                if(modal != null) {
                    // Shown on the fragment manager of the current top activity taken from
                    // ActivityLifecycleUtility, not on this fragment's child manager.
                    modal.show(ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getSupportFragmentManager());
                }
            }));
        }

        /**
         * The cast relies on getItemViewType having sent a ParticipationMagazineItem to this
         * holder type.
         */
        private void onClickMagazineCover(View v) {
            ((ParticipationMagazineItem) _item).onCoverClicked(v);
        }

        private void onClickMagazineRead(View v) {
            ((ParticipationMagazineItem) _item).onTitleClicked(v);
        }

        /**
         * Toggles the hide state in HideManager and updates the item and the button only when the
         * store reports success. The button is unclickable while this runs.
         */
        private void onClickHide(Button toggleButton) {
            toggleButton.setClickable(false);
            ParticipationMagazineItem mgzItem = (ParticipationMagazineItem) _item;
            String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mgzItem.mProduct);

            if (mgzItem.mIsHideChecked) {
                // Un-hiding counts as done if the id is already absent or deleteData returns true.
                // Otherwise the item and the button keep the hidden state.
                if (!HideManager.hasData(seriesTagId) || HideManager.deleteData(seriesTagId)) {
                    mgzItem.mIsHideChecked = false;
                    mBinding.magazineListHide.setText(R.string.layout_recyclerview_holder_magazine_list1_hide);
                    mBinding.magazineListHide.setChecked(false);
                }
            } else {
                // A series already in favourites cannot be hidden. The button is unchecked,
                // HideManager shows its duplicate dialog and mIsHideChecked stays false.
                if (FavoriteManager.hasData(seriesTagId)) {
                    // Tapping a checkable button flips its checked state before the click listener
                    // runs, so it is set back here.
                    mBinding.magazineListHide.setChecked(false);
                    HideManager.showDialogDuplicateFavorite();
                    Timber.d("Already added to favorites, seriesTagId = %s.", seriesTagId);
                } else {
                    // The item and the button record the hidden state only when addData returns
                    // true.
                    if (HideManager.addData(seriesTagId, mgzItem.mProduct)) {
                        mgzItem.mIsHideChecked = true;
                        mBinding.magazineListHide.setText(R.string.layout_recyclerview_holder_magazine_list1_hide_now);
                        mBinding.magazineListHide.setChecked(true);
                    }
                }
            }
            toggleButton.setClickable(true);
        }
    }

    /**
     * Reuses the magazine cell binding and setItemData and overrides only setItemImpl. The hide
     * toggle is always gone, and the menu offers mook actions.
     */
    class ParticipationMookViewHolder extends ParticipationMagazineViewHolder {

        ParticipationMookViewHolder(RecyclerviewHolderMagazineList1Binding binding) {
            super(binding);
        }

        protected void setItemImpl(Item item) {
            final ParticipationMookItem mookItem = (ParticipationMookItem) item;
            mBinding.magazineListCover.setImageBitmap(BitmapUtility.getLoadingImage());
            final int lastPosition = getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mDataList, lastPosition)) {
                return;
            }
            ContentUtility.getCoverImage(mookItem.mProduct, new ContentUtility.CacheDataCallback() {
                @Override
                public void onGetData(byte[] content, boolean isSuccess) {
                    if (isSuccess) {
                        if (!CollectionUtility.checkPosition(mDataList,ParticipationMookViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                            return;
                        }

                        // Decodes at full size, unlike the magazine cell, which samples to the
                        // view's layout size.
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                        if(bitmap == null) {
                            Timber.d("setItemData() [%d]: Bitmap decode error.", lastPosition);
                            return;
                        }
                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }
                                // Checked again on the main thread, because the holder may have
                                // been rebound since decoding.
                                if (CollectionUtility.checkPosition(mDataList, ParticipationMookViewHolder.this.getBindingAdapterPosition(), lastPosition)) {
                                    mBinding.magazineListCover.setImageBitmap(bitmap);

                                }
                            }
                        });
                    } else {
                        Timber.d("thumbnail load error.");
                    }
                }
            });
            mBinding.magazineListTitle.setText(mookItem.mTitle);
            // Mook cells never show the hide toggle, whatever isViewHide() returns.
            mBinding.magazineListHide.setVisibility(View.GONE);
            mBinding.magazineListCover.setOnClickListener(new OnSingleClickListener(this::onClickMookCover));
            mBinding.magazineListTitle.setOnClickListener(new OnSingleClickListener(this::onClickMookRead));
            // Mook menu: if isBizAccountOnDAccount or the dAccount subscription check is true,
            // INTEREST and DOWNLOAD but no PREVIEW. Otherwise, a MAIN account with isBizAccount
            // gets DOWNLOAD only; isNonCacheAccount gets PREVIEW and INTEREST without DOWNLOAD;
            // anyone else gets PREVIEW, INTEREST and DOWNLOAD. NOW_READ comes first and
            // INTRODUCTION last in every branch, and each branch assigns modal.
            mBinding.verticalEllipsis.setOnClickListener(new OnSingleClickListener((view) -> {
                Timber.d("click ellipsis button.");
                final ServiceManager serviceManager = ServiceManager.getInstance();
                ExtraButtonModalDialogFragment modal;
                String dAccount = serviceManager.getServiceId(AccountType.SUB);
                if(serviceManager.isBizAccountOnDAccount() || serviceManager.isDAccountSubscriptionContract(dAccount)) {
                    modal = ExtraButtonModalDialogFragment.newInstance(mookItem.mProduct,mookItem.mTitle,
                            "20_000000",
                            ExtraButton.NOW_READ,
                            ExtraButton.INTEREST,
                            ExtraButton.DOWNLOAD,
                            ExtraButton.INTRODUCTION);
                } else {
                    if(serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.MAIN))) {
                        modal = ExtraButtonModalDialogFragment.newInstance(mookItem.mProduct,mookItem.mTitle,
                                "20_000000",
                                ExtraButton.NOW_READ,
                                ExtraButton.DOWNLOAD,
                                ExtraButton.INTRODUCTION);
                    } else if(serviceManager.isNonCacheAccount()) {
                        modal = ExtraButtonModalDialogFragment.newInstance(mookItem.mProduct,mookItem.mTitle,
                                "20_000000",
                                ExtraButton.NOW_READ,
                                ExtraButton.PREVIEW,
                                ExtraButton.INTEREST,
                                ExtraButton.INTRODUCTION);
                    } else {
                        modal = ExtraButtonModalDialogFragment.newInstance(mookItem.mProduct,mookItem.mTitle,
                                "20_000000",
                                ExtraButton.NOW_READ,
                                ExtraButton.PREVIEW,
                                ExtraButton.INTEREST,
                                ExtraButton.DOWNLOAD,
                                ExtraButton.INTRODUCTION);
                    }
                }
                if(modal != null) {
                    modal.show(ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getSupportFragmentManager());
                }
            }));
        }

        /**
         * The cast relies on getItemViewType having sent a ParticipationMookItem to
         * VIEWTYPE_CELL_PARTICIPATION_MOOK.
         */
        private void onClickMookCover(View v) {
            ((ParticipationMookItem)_item).onCoverClicked(v);
        }

        private void onClickMookRead(View v) {
            ((ParticipationMookItem)_item).onTitleClicked(v);
        }
    }


    /**
     * RecyclerViewHolder用のItem基底クラス。
     *
     * 表示したい要素一つごとにサブクラスを作成する。
     *
     */
    public static class Item {
        /**
         * May be null, in which case onClicked does nothing.
         */
        protected OnItemClickListener mItemClickListener;
        /**
         * Text shown by the header and footer holders. Cell items overwrite the empty name they
         * pass to this constructor.
         */
        public String mItemName;
        public Item(String name, OnItemClickListener listener) {
            mItemName = name;
            mItemClickListener = listener;
        }
        public void onClicked(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClicked(view);
            }
        }
    }

    /**
     * すべてのItemのスーパークラスのListener。
     *
     */
    public interface OnItemClickListener {
        /**
         * Receives the row view. Every row tap set up in onCreateViewHolder ends here through
         * Item.onClicked.
         */
        void onItemClicked(View view);
    }

    /**
     * 雑誌表示用のOnItemClickListener。
     *
     */
    public interface OnFavoriteItemClickListener extends OnItemClickListener {
        /**
         * Cover and title taps call these methods instead of onItemClicked. Taps elsewhere on the
         * row still call onItemClicked on the same listener.
         */
        void onClickedCover(ParticipationMagazineItem item, View view);
        void onClickedTitle(ParticipationMagazineItem item, View view);
        void onCheckedChangedFavorite(ParticipationMagazineItem item, View view, boolean isChecked);
        void onCheckedChangedHide(ParticipationMagazineItem item, View view, boolean isChecked);
    }
    /**
     * Mook counterpart with only cover and title callbacks, since mook items hold no favourite or
     * hide state.
     */
    public interface OnFavoriteMookItemClickListener extends OnItemClickListener {
        void onClickedCover(ParticipationMookItem item, View view);
        void onClickedTitle(ParticipationMookItem item, View view);
    }

    /**
     * ヘッダ表示用のViewHolder。
     *
     */
    class HeaderViewHolder extends ViewHolder {
        private TextView _text;
        public HeaderViewHolder(View v) {
            super(v);
            // HeaderViewHolder is used for both list_item_header and
            // list_item_magazine_list_header, so both layouts must contain this id; otherwise
            // _text is null and setItemData throws.
            _text = (TextView) v.findViewById(R.id.list_item_header_text01);
        }
        public void setItemData(Item item) {
            super.setItemData(item);
            // Header rows show the item's mItemName.
            _text.setText(item.mItemName);
        }
    }

    /**
     * ヘッダ表示用Item。
     *
     */
    public static class HeaderItem extends Item {
        public HeaderItem(String itemName, OnItemClickListener listener) {
            super(itemName, listener);
        }
    }
    /**
     * Not a HeaderItem, so getItemViewType gives it VIEWTYPE_HEADER_MAGAZINE and the magazine
     * header layout, while binding it with the same HeaderViewHolder.
     */
    public static class HeaderMagazineItem extends Item {
        public HeaderMagazineItem(String itemName, OnItemClickListener listener) {
            super(itemName, listener);
        }
    }

    /**
     * フッタ表示用のViewHolder。
     *
     */
    class FooterViewHolder extends ViewHolder {
        private TextView _text;
        public FooterViewHolder(View v) {
            super(v);
            // FooterViewHolder serves both list_item_footer and list_item_magazine_list_footer, so
            // both layouts must contain this id.
            _text = (TextView) v.findViewById(R.id.list_item_footer_text01);
        }
        public void setItemData(Item item) {
            super.setItemData(item);
            // Footer rows show the item's mItemName.
            _text.setText(item.mItemName);
        }
    }

    /**
     * フッタ表示用のItem。
     *
     */
    public static class FooterItem extends Item {
        public FooterItem(String itemName, OnItemClickListener listener) {
            super(itemName, listener);
        }
    }
    /**
     * Not a FooterItem, so it maps to VIEWTYPE_FOOTER_MAGAZINE and the magazine footer layout,
     * still bound by FooterViewHolder.
     */
    public static class FooterMagazineItem extends Item {
        public FooterMagazineItem(String itemName, OnItemClickListener listener) {
            super(itemName, listener);
        }
    }
}
