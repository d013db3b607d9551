/*
 * Shows a list of a series' contents so the user can tick several of them and add them all to the
 * cart in one step. The fragment builds a RecyclerView backed by RecyclerAdapterBPF and
 * BulkPurchaseModel. It then loads the series name, the series list and the first page through a
 * chain of callbacks. The model reports back through onDataUpdated, onSelectedContentUpdated and
 * onDeliveryChecked. View updates are mostly posted to the main thread and skipped once
 * onDestroyView has cleared the binding. The back-press callback, the cart dialog listener and the
 * network listener are registered in onCreateView and removed in onDestroyView.
 */
package com.ixvano.dmagazine.introduction.bulkpurchase;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentBulkPurchaseSelectionBinding;
import com.ixvano.dmagazine.dialog.LocalCartDialogEventHandler;
import com.ixvano.dmagazine.dialog.LocalCartDialogEventListener;
import com.ixvano.dmagazine.introduction.LayoutType;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadService;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;

import timber.log.Timber;

/**
 * 一括購入画面クラス
 */
public class BulkPurchaseFragment extends BaseFragment
        implements RecyclerAdapterBPF.OnRecyclerBPFListener, LocalCartDialogEventListener, DownloadService.NetworkListener {
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_LAYOUT_TYPE = "layout_type";
    /**
     * Key under which this fragment registers with DownloadService; unregistering uses the same
     * key, so both calls must keep using this constant.
     */
    private static final String NETWORK_LISTENER_NAME = "BulkPurchase";

    private RecyclerView mRecyclerView = null;
    private RecyclerAdapterBPF mAdapter = null;
    private FragmentBulkPurchaseSelectionBinding mBinding;

    private LayoutType mLayoutType = null;
    private BulkPurchaseModel mBulkPurchaseModel;
    private LinearLayoutManager mLayoutManager;
    private OnBackPressedCallback mBackButtonCallback;
    /**
     * Blocks a second add-to-cart request while one is running. It is set on click and cleared on
     * the main thread inside the model's completion callback.
     */
    private AtomicBoolean mAddCartProcessing = new AtomicBoolean(false);

    /**
     * 本インスタンス生成
     *
     * @param product 対象プロダクト
     * @param layoutType レイアウト種別
     */
    public static BulkPurchaseFragment newInstance(final Product product, final LayoutType layoutType) {
        final BulkPurchaseFragment fragment = new BulkPurchaseFragment();
        Bundle args = new Bundle();

        // Only the product id, content type, segment number and temporary-owned flag are copied
        // into a new Product before it is serialized to JSON. onCreateView therefore restores a
        // Product that carries just these values.
        Product fixProduct = new Product(product.getProductId(), product.getContentType(), product.getSegmentNo());
        fixProduct.setIsTemporaryOwned(product.isTemporaryOwned());
        args.putString(ARG_PRODUCT, fixProduct.toJson());
        args.putSerializable(ARG_LAYOUT_TYPE, layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.PURCHASE_SELECT_SCREEN, getActivity());

        Product product = Product.fromJson(getArguments().getString(ARG_PRODUCT));
        {
            // The typed getSerializable overload exists only from API 33 on, so older versions use
            // the untyped call and a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android13(Tiramisu)以降
                mLayoutType = getArguments().getSerializable(ARG_LAYOUT_TYPE, LayoutType.class);
            } else {
                mLayoutType = (LayoutType) getArguments().getSerializable(ARG_LAYOUT_TYPE);
            }
        }

        // In TOP layout the activity's action bar is hidden here and shown again in onDestroyView.
        if (mLayoutType == LayoutType.TOP) {
            hideActionBar();
        }
        mBinding = FragmentBulkPurchaseSelectionBinding.inflate(inflater, container, false);
        View rootView = mBinding.getRoot();
        {
            // The listener also fires when updateSelectAllCheckBox changes the state in code, so a
            // programmatic setChecked(true) on an unchecked box runs the select-all loop as well.
            mBinding.checkboxAllSelected.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onSelectAllCheckedChanged(isChecked));
            mBinding.selectedAddCartButton.setOnClickListener(v -> onSelectedAddCartClick());
            mBinding.cartViewButton.setOnClickListener(v -> onCartViewClick());
            mBinding.backButton.setOnClickListener(v -> onBackButtonClick());
        }
        {
            mRecyclerView = rootView.findViewById(R.id.recycler_view_bulk_purchase);
            mLayoutManager = new PreLoadLinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity());
            mRecyclerView.addItemDecoration(itemDecoration);
            mRecyclerView.setItemViewCacheSize(4);
        }

        // The model gets this fragment as its listener and must exist before the adapter, which
        // reads its items from the model.
        mBulkPurchaseModel = new BulkPurchaseModel(getActivity(), product, mLayoutType, this);

        mAdapter = new RecyclerAdapterBPF(getActivity(), mBulkPurchaseModel);
        mRecyclerView.setAdapter(mAdapter);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // A system back press takes the same path as the on-screen back button. The callback is
        // attached to the current top activity's dispatcher and is enabled from the start.
        mBackButtonCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackButtonClick();
            }
        };
        ActivityLifecycleUtility.getInstance()
                .getCurrentTopActivity()
                .getOnBackPressedDispatcher()
                .addCallback(mBackButtonCallback);

        LocalCartDialogEventHandler.getInstance().registerListener(this, null);

        DownloadService.registerNetworkListener(NETWORK_LISTENER_NAME, this);

        // Loading always starts at page 1.
        updateAllItemAsync(1);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Timber.v("start.");
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so that all rows are laid out again under the new configuration.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The callback exists only if onCreateView has run, hence the null check.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }
        super.onDestroyView();
        MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.CART);
        if (mLayoutType == LayoutType.TOP) {
            showActionBar();
        }
        LocalCartDialogEventHandler.getInstance().unregisterListener(this);
        DownloadService.unregisterNetworkListener(NETWORK_LISTENER_NAME);
        // The posted tasks check this null binding so they stop touching views after teardown.
        mBinding = null;
    }

    // ---- 本クラスイベントリスナー ----

    @Override
    public void onDataUpdated() {
        // Adapter items are replaced first so that the count and button state that follow read the
        // new list. The selected count is updated now and again after the delivery check finishes.
        // Because checking the select-all box fires its listener, every eligible item on the new
        // page is also selected.
        updateAdapter();
        updateSelectedContentNumOnChecked();
        updateSelectedContentNum();
        updateSelectAllCheckBox(true);
        updateSelectedAddCartButton();
        updateCartViewBadge();
    }

    @Override
    public void onRecyclerClicked(View v, int position) {
        // 未対応
    }

    @Override
    public void onSelectedContentUpdated() {
        updateSelectedContentNum();
        updateSelectedAddCartButton();
    }

    @Override
    public void onDeliveryChecked(Product product, boolean checked, boolean result) {
        // Delivery results are passed on to the adapter, one product per call.
        mAdapter.updateItemDelivery(product, checked, result);
    }

    @Override
    public void onCartDialogClosed() {
        updateCartViewBadge();
    }

    @Override
    public void checkNetworkStatus() {
        Timber.d("offline -> online");
        // Runs after the network goes from offline to online; the full refresh is posted through
        // the recycler view.
        MainHandler.postToView(mRecyclerView, () -> {
            mAdapter.notifyDataSetChanged();
        });
    }

    // ---- 本クラス固有関数 ----

    private void onSelectAllCheckedChanged(boolean isChecked) {
        setSelectAllCheckBoxText(isChecked);
        List<RecyclerAdapterBPF.Item> displayItemList = mAdapter.getDisplayItemList();
        // The loop index is also used as the adapter position when looking up view holders.
        for (int i = 0; i < displayItemList.size(); i++) {
            RecyclerAdapterBPF.Item item = displayItemList.get(i);
            if (item instanceof RecyclerAdapterBPF.SeriesContentItem) {
                RecyclerAdapterBPF.SeriesContentItem seriesContentItem =
                        (RecyclerAdapterBPF.SeriesContentItem) item;
                // An item changes only when its check differs from the target and it is not owned,
                // is in delivery and has product info. For example, an owned item stays unchecked
                // after "select all".
                if (seriesContentItem.mIsCheck != isChecked
                        && seriesContentItem.mIsOwned == false
                        && seriesContentItem.mIsInDelivery
                        && seriesContentItem.mExistsProductInfo) {
                    seriesContentItem.mIsCheck = isChecked;
                    // 表示中のViewに対する変更操作
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof RecyclerAdapterBPF.SeriesContentViewHolder) {
                        RecyclerAdapterBPF.SeriesContentViewHolder contentViewHolder =
                                (RecyclerAdapterBPF.SeriesContentViewHolder) viewHolder;
                        contentViewHolder.setCheckBoxChecked(isChecked);
                    } else {
                        // 表示外の時は変更後表示時に変更後状態で表示される
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
        // The count and button state are refreshed once after the loop, not per item.
        updateSelectedContentNum();
        updateSelectedAddCartButton();
    }

    private void onSelectedAddCartClick() {
        // A tap during processing is ignored. The button is also disabled below, so this check
        // covers taps that were already queued.
        if (mAddCartProcessing.get()) {
            Timber.d("add cart processing.");
            return;
        }
        mAddCartProcessing.set(true);
        mBinding.selectedAddCartButton.setEnabled(false);

        // The indicator is started before the request and stopped in its completion callback.
        ProgressDialogManager progressDialogManager = new ProgressDialogManager();
        progressDialogManager.startLoadingIndicator();
        List<RecyclerAdapterBPF.SeriesContentItem> selectItems = mAdapter.getSelectedSeriesItemList();
        // The adapter's selected items are read at tap time and passed to the model, which calls
        // back when done.
        mBulkPurchaseModel.addCartSelectedItemList(selectItems, () -> {
            Timber.d("add cart finish");
            progressDialogManager.stopLoadingIndicator();
            updateCartViewBadge();
            // The flag is cleared before the binding check, so a torn-down view does not leave the
            // flag set.
            MainHandler.post(() -> {
                mAddCartProcessing.set(false);
                if (mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }
                mBinding.selectedAddCartButton.setEnabled(true);
            });
        });
    }

    private void onCartViewClick() {
        CartManager.showCart(getActivity());
    }

    /**
     * Pops the activity's fragment back stack; nothing happens while the fragment is detached.
     */
    private void onBackButtonClick() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Steps run in order: series name, then series list, then the requested page. If the list
     * update fails, the chain stops and the background overlay stays visible. The results of the
     * name and page steps are not checked.
     */
    private void updateAllItemAsync(int pageNum) {
        if (mBulkPurchaseModel == null) return;

        mBulkPurchaseModel.updateSeriesName((result) -> {
            updateSeriesName();
            mBulkPurchaseModel.updateSeriesList((result2) -> {
                if (result2 == false) { // アップデート失敗
                    return;
                }
                mBulkPurchaseModel.updatePage(pageNum, (result3) -> {
                    mBulkPurchaseModel.notifyDataUpdated();
                    MainHandler.post(() -> {
                        if (mBinding == null) {
                            Timber.w("mBinding is null.");
                            return;
                        }
                        // The background overlay is hidden only after the page step completes.
                        mBinding.bulkPurchaseBackground.setVisibility(View.GONE);
                    });
                });
            });
        });
    }

    /**
     * A null series name is shown as empty text.
     */
    private void updateSeriesName() {
        MainHandler.post(() -> {
            if (mBinding == null) {
                return;
            }
            String seriesName = mBulkPurchaseModel.getSeriesName();
            if (seriesName == null) {
                mBinding.seriesName.setText("");
            } else {
                mBinding.seriesName.setText(seriesName);
            }
        });
    }

    private void updateAdapter() {
        // Header, pager and page items are replaced together. The rebind and the scroll to the
        // first row are posted through the recycler view, so each page load starts at the top.
        mAdapter.setHeaderItem(mBulkPurchaseModel.createHeaderItem());
        mAdapter.setPagerItem(mBulkPurchaseModel.createPagerItem());
        mAdapter.setSeriesItemList(mBulkPurchaseModel.createPageSeriesContentItemList());
        MainHandler.postToView(mRecyclerView, () -> {
            Timber.v("called");
            mAdapter.notifyDataSetChanged();
            scrollToTop();
        });
    }

    private void updateSelectedContentNum() {
        MainHandler.post(() -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            // The count is read from the adapter when the task runs, not when it was posted.
            mBinding.selectedContentNumText.setText(ResourceUtility.getString(R.string.bulk_purchase_selected_content_num,
                    mAdapter.getIsCheckedCount()));
        });
    }

    private void updateSelectAllCheckBox(boolean isChecked) {
        MainHandler.post(() -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            mBinding.checkboxAllSelected.setChecked(isChecked);
            setSelectAllCheckBoxText(isChecked);
        });
    }

    private void updateSelectedAddCartButton() {
        MainHandler.post(() -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            // One or more checked items enable the button with a green background; zero disables
            // it with a gray background.
            if (mAdapter.getIsCheckedCount() > 0) {
                mBinding.selectedAddCartButton.setEnabled(true);
                mBinding.selectedAddCartButton.setBackgroundColor(ContextUtility.getColor(jp.ixrivo.app.R.color.dmaga_green));
            } else {
                mBinding.selectedAddCartButton.setEnabled(false);
                mBinding.selectedAddCartButton.setBackgroundColor(ContextUtility.getColor(jp.ixrivo.app.R.color.middle_gray));
            }
        });
    }

    private void updateCartViewBadge() {
        // A null response leaves the badge unchanged. Otherwise a count of 3 shows the badge and a
        // count of 0 hides it.
        CartManager.getCartDataCount(response -> {
            if (response == null) {
                return;
            }
            Timber.d("CartManager.getCartDataCount response:%s", response.data);
            MainHandler.post(() -> {
                if (mBinding == null) {
                    Timber.w("mBinding is null.");
                    return;
                }
                if (response.data > 0) {
                    mBinding.cartViewBadge.setVisibility(View.VISIBLE);
                } else {
                    mBinding.cartViewBadge.setVisibility(View.GONE);
                }
            });
        });
    }

    private void updateSelectedContentNumOnChecked() {
        // Re-reads the selected count after the model's asynchronous delivery check, because that
        // check can change which items are counted.
        mBulkPurchaseModel.checkInDeliveryAsync(() -> {
            Timber.d("check delivery finish.");
            updateSelectedContentNum();
        });
    }

    /**
     * A checked box shows the release label and an unchecked box shows the select-all label. There
     * is no null check here, so it may only run while the binding exists.
     */
    private void setSelectAllCheckBoxText(boolean isChecked) {
        if (isChecked) {
            mBinding.checkboxAllSelected.setText(
                    ResourceUtility.getString(R.string.bulk_purchase_selected_all_release));
        } else {
            mBinding.checkboxAllSelected.setText(
                    ResourceUtility.getString(R.string.bulk_purchase_selected_all));
        }
    }

    private void scrollToTop() {
        Timber.v("called.");
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        } else {
            Timber.v("mLayoutManager is null.");
        }
    }

    /**
     * Nothing happens if the fragment is detached or the activity has no support action bar.
     */
    private void hideActionBar() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    private void showActionBar() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
}
