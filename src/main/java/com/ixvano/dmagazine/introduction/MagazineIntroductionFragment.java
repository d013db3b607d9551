/*
 * Shows a product's introduction screen: a vertical list driven by RecyclerAdapterMIF over an
 * IntroductionModel, and a tab pager whose first page is a content detail fragment and whose
 * second page, when there is one, is the related content fragment. onCreateView decodes the
 * product from its JSON argument, fills the model synchronously and then branches on the layout
 * type. TOP builds an action bar with a logo and a favorite toggle. Every other type registers a
 * back-press callback that reports closing to the host listener. An asynchronous model refresh
 * then updates the adapter and posts the tab setup to the main thread. The host must implement
 * OnFragmentInteractionListener, and the cached tab fragments are cleared together with the
 * binding in onDestroyView.
 */
package com.ixvano.dmagazine.introduction;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentMagazineIntroductionBinding;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.utils.TabLayoutExtension;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class MagazineIntroductionFragment extends BaseFragment {
    /**
     * Argument keys: the product travels as a JSON string and the layout type as a Serializable.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_LAYOUT_TYPE = "layout_type";

    /**
     * Tab titles are resolved from string resources once, when the class is first initialised, not
     * per instance.
     */
    private static final String[] TAB_TITLES = new String[] {
            ContextUtility.getContext().getString(R.string.layout_magazine_list_tab_of_content),
            ContextUtility.getContext().getString(R.string.layout_magazine_list_back_number)};

    /**
     * In viewer layouts the first tab reads as an overview; the second title is the one selected
     * when the bottom sheet opens.
     */
    private static final String[] TAB_TITLES_VIEWER = new String[] {
            ContextUtility.getContext().getString(R.string.layout_magazine_overview),
            ContextUtility.getContext().getString(R.string.layout_magazine_list_back_number)};

    /**
     * Mook content gets one title, so its pager has a single page and never shows the related
     * content fragment.
     */
    private static final String[] MOOK_TAB_TITLES = new String[] {
            ContextUtility.getContext().getString(R.string.layout_magazine_list_tab_of_content)};

    private static final String[] MOOK_TAB_TITLES_VIEWER = new String[] {
            ContextUtility.getContext().getString(R.string.layout_magazine_overview)};

    private RecyclerAdapterMIF mAdapter = null;

    private FragmentMagazineIntroductionBinding mBinding;
    private IntroductionModel mIntroductionModel;

    /**
     * Both tab page fragments are created lazily by their getters and reset to null in
     * onDestroyView.
     */
    private IntroRelatedContentFragment mIntroRelatedContentFragment = null;
    private IntroContentDetailFragment mIntroContentDetailFragment = null;
    private com.ixvano.dmagazine.introduction.MagazineIntroductionFragment.OnFragmentInteractionListener mListener;

    private Product mProduct;
    private LayoutType mLayoutType = null;
    /**
     * Set from the model's info list in updateAdapter; it is read only when the related fragment
     * is first created.
     */
    private List<MagazineRelatedInfo> mRelatedInfoList;
    /**
     * Only assigned in the TOP layout by initActionbar, which is why onResume checks it before
     * refreshing the favorite.
     */
    private View mCustomView;
    private ToggleButton mFavoriteButton;
    private LinearLayoutManager mLayoutManager;
    private OnBackPressedCallback mBackButtonCallback;

    /**
     * Only the id, content type, segment number, temporary-owned flag and forcePreview are copied
     * into the argument product, so other state of the passed product does not reach the fragment.
     */
    public static MagazineIntroductionFragment newInstance(Product product, LayoutType layoutType, boolean forcePreview) {
        Timber.d("(%s, %s)", product, layoutType);
        MagazineIntroductionFragment fragment = new MagazineIntroductionFragment();
        Bundle args = new Bundle();
        Product intentProduct = new Product(product.getProductId(), product.getContentType(), product.getSegmentNo());
        intentProduct.setIsTemporaryOwned(product.isTemporaryOwned());
        intentProduct.setForcePreview(forcePreview);
        args.putString(ARG_PRODUCT, intentProduct.toJson());
        args.putSerializable(ARG_LAYOUT_TYPE, layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start");
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance.
        String json = getArguments().getString(ARG_PRODUCT);
        mProduct = Product.fromJson(json);
        // ContentCodeを取得。
        ProductsManager.getInstance().updateContentCodeSync(mProduct, DownloadRequest.Priority.URGENT);
        // The typed getSerializable overload only exists from API 33; older devices use the
        // deprecated form with a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mLayoutType = getArguments().getSerializable(ARG_LAYOUT_TYPE, LayoutType.class);
        } else {
            mLayoutType = (LayoutType) getArguments().getSerializable(ARG_LAYOUT_TYPE);
        }

        mBinding = FragmentMagazineIntroductionBinding.inflate(inflater, container, false);
        View view = mBinding.getRoot();

        mBinding.backButton.setOnClickListener(view1 -> clickBackButton());

        mLayoutManager = new PreLoadLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.recyclerViewMagazineIntroduction01.setLayoutManager(mLayoutManager);
        // The list size does not depend on its content, and up to four off-screen item views are
        // kept cached.
        mBinding.recyclerViewMagazineIntroduction01.setHasFixedSize(true);
        mBinding.recyclerViewMagazineIntroduction01.setItemViewCacheSize(4);

        mIntroductionModel = new IntroductionModel(getActivity(), mProduct, mLayoutType);
        // The model is filled here before the adapter that reads it is built;
        // updateIntroductionItem at the end of this method refreshes it again asynchronously.
        mIntroductionModel.updateAllSync();

        // 画面表示の分岐
        if (mLayoutType == LayoutType.TOP) {
            // 書誌画面
            AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_ITEM_DETAIL, getActivity());
            // The visit is recorded with a fresh Product built from the id, type and segment
            // number only.
            VisitingManager.addInfo(new Product(mProduct.getProductId(), mProduct.getContentType(), mProduct.getSegmentNo()));
            // アクションバー
            initActionbar(mProduct);
        } else {
            // 戻るボタンを押した時の処理
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            // The callback is enabled from creation and added to the current top activity's
            // dispatcher, not necessarily getActivity(); onDestroyView removes it so it cannot
            // outlive this view.
            mBackButtonCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    clickBackButton();
                }
            };
            ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getOnBackPressedDispatcher().addCallback(mBackButtonCallback);
        }

        mAdapter = new RecyclerAdapterMIF(getActivity(), mIntroductionModel);

        // onItemClicked is left empty, while collapsing the detail text (isReadMore false) scrolls
        // the list back to the top.
        RecyclerAdapterMIF.ContentDetailItem contentDetailItem = new RecyclerAdapterMIF.ContentDetailItem(
                new RecyclerAdapterMIF.OnIntroductionItemClickListener() {
                    @Override
                    public void onItemClicked(View view) {

                    }

                    @Override
                    public void onDetailReadClick(View view, boolean isReadMore) {
                        Timber.v("called. (%s)", isReadMore);
                        if (!isReadMore) {
                            scrollToTop();
                        }
                    }
                });
        mAdapter.setContentDetailItem(contentDetailItem);
        mBinding.recyclerViewMagazineIntroduction01.setAdapter(mAdapter);

        // Tab setup waits for the async refresh, so mook detection uses the refreshed metadata; it
        // is posted to the main handler because the callback thread is not guaranteed.
        updateIntroductionItem(result -> MainHandler.post(() -> setupTabLayout(MetadataManager.isMookContent(mProduct))));
        Timber.v("end");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mAdapter is created in onCreateView, so this relies on the view having been created. The
        // favorite is re-read on every resume so a change made elsewhere shows.
        mAdapter.updateContentDetail();
        if (mProduct != null) {
            if (mCustomView != null && mLayoutType == LayoutType.TOP) {
                // 書籍お気に入り表示
                updateFavorite(mProduct, mCustomView);
            }
        }
    }

    /**
     * アクションバーの初期化.
     */
    private void initActionbar(Product product) {
        // The cast throws if the host is not an AppCompatActivity; only a null activity is
        // handled.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity == null) {
            Timber.e("activity is null.");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(appCompatActivity);
        // Inflated without a parent; the action bar attaches it in setCustomView below.
        mCustomView = inflater.inflate(R.layout.actionbar_introduction, null);
        // コンテンツロゴの設定
        updateIntroductionLogo(product, mCustomView);
        // 書籍お気に入り表示
        updateFavorite(product, mCustomView);
        // アクションバーの戻るボタン
        initBackBtn(appCompatActivity);
        // custom view
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0); // 影を消す
            // After setCustomView the custom view's parent is cast to Toolbar to zero its content
            // insets and padding, so an action bar not backed by a Toolbar would throw on the next
            // lines.
            actionBar.setCustomView(mCustomView);
            ((Toolbar) mCustomView.getParent()).setContentInsetsAbsolute(0, 0);
            ((Toolbar) mCustomView.getParent()).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Unlike the in-layout back button, which reports to the listener, the action bar's back
     * button finishes the whole activity.
     */
    private void initBackBtn(Activity activity) {
        ImageButton imageButton = mCustomView.findViewById(R.id.back_button);
        if (imageButton != null) {
            imageButton.setOnClickListener(view -> activity.finish());
        }
    }

    /**
     * タブの構成.
     */
    private void setupTabLayout(boolean isMookBook) {
        // Guards against the posted call arriving after onDestroyView has cleared the binding.
        if (mBinding == null) {
            Timber.e("mBinding is null.");
            return;
        }

        Timber.d("call setupTabLayout.");
        String[] tabTitles = getTabTitles(isMookBook);
        // Set the adapter
        mBinding.pager.setAdapter(new TabCollectionAdapter(getActivity(), tabTitles.length));
        mBinding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens on the back-number page without animation; for mook content ViewPager2 clamps
        // index 1 to its only page.
        if (mLayoutType == LayoutType.VIEWER_BOTTOM_SHEET) {
            mBinding.pager.setCurrentItem(1, false);
        }

        mBinding.tabLayout.addOnTabSelectedListener(TabLayoutExtension.getTypefaceSelectedListener(mBinding.tabLayout));

        //TabLayout mediator
        new TabLayoutMediator(mBinding.tabLayout, mBinding.pager, (tab, position) ->
            tab.setText(tabTitles[position])
        ).attach();
    }

    /**
     * For example, mook content in VIEWER_BOTTOM_SHEET yields just the overview title, and
     * non-mook content in TOP yields table of contents plus back number.
     */
    private String[] getTabTitles(boolean isMookBook) {
        if (isMookBook) {
            if (mLayoutType == LayoutType.VIEWER_BOTTOM_SHEET) {
                return MOOK_TAB_TITLES_VIEWER;
            }
            return MOOK_TAB_TITLES;
        }
        if (mLayoutType == LayoutType.VIEWER_BOTTOM_SHEET) {
            return TAB_TITLES_VIEWER;
        }
        return TAB_TITLES;
    }

    /**
     * Does nothing, and never calls back, when the model is not set yet; otherwise the model's
     * result is passed to callback after the adapter has been updated.
     */
    public void updateIntroductionItem(BooleanCallback callback) {
        if (mIntroductionModel != null) {
            mIntroductionModel.updateAllAsync(result -> {
                updateAdapter(mIntroductionModel);
                if (callback != null) {
                    callback.onFinished(result);
                }
            });
        }
    }

    /**
     * Keeps a reference to the info list's own related list. notifyDataSetChanged is posted to the
     * RecyclerView so it runs on the UI thread; it is skipped when there is no list or the view is
     * gone.
     */
    private void updateAdapter(IntroductionModel introductionModel) {
        Timber.v("start");
        MagazineIntroductionInfoList infoList = introductionModel.getIntroductionList();
        if (infoList == null || mBinding == null) {
            return;
        }
        this.mRelatedInfoList = infoList.getRelatedInfoList();
        MainHandler.postToView(mBinding.recyclerViewMagazineIntroduction01, () -> {
            Timber.v("called");
            mAdapter.notifyDataSetChanged();
        });
        Timber.v("end");
    }

    /**
     * コンテンツを開く.
     *
     * @param product コンテンツ情報
     */
    private void openContent(final Product product) {
        IntroductionModel.openContent(getActivity(), product);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other context fails fast here with
        // ClassCastException.
        if (context instanceof com.ixvano.dmagazine.introduction.MagazineIntroductionFragment.OnFragmentInteractionListener) {
            mListener = (com.ixvano.dmagazine.introduction.MagazineIntroductionFragment.OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // The back callback is removed before the view goes away. Clearing the binding and cached
        // tab fragments makes a recreated view build new pages, and the download listener
        // registered under that key is dropped.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }
        super.onDestroyView();
        mBinding = null;
        mIntroContentDetailFragment = null;
        mIntroRelatedContentFragment = null;
        ContentDownloadEventHandler.getInstance().unregisterListener("introCoverImageDownloadListener");
    }

    private void clickBackButton() {
        if (mListener != null) {
            mListener.onIntroductionClosed();
        }
    }

    /**
     * 再描画.
     */
    public void redraw() {
        Timber.v("called.");
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }

        // Posted to the list view so the detail refresh runs on the UI thread; without a binding
        // nothing is redrawn.
        MainHandler.postToView(mBinding.recyclerViewMagazineIntroduction01, () -> {
            mAdapter.updateContentDetail();
        });
    }

    private void selectHolderItem(int pagerPosition, int itemPosition) {
        if (mListener != null) {
            mListener.onHolderItemSelected(pagerPosition, itemPosition);
        }
    }

    /**
     * エラーダイアログ表示
     *
     * @param message 表示メッセージ
     */
    private void showErrorDialog(String message) {
        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        CommonDialogBuilder.instance(getActivity())
                .setMessage(message)
                .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, i) -> getActivity().finish())
                .setCancelable(false)
                .show();
    }

    public void scrollToTop() {
        Timber.v("called.");
        // The layout manager only exists after onCreateView, so earlier calls are just logged.
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        } else {
            Timber.v("mLayoutManager is null.");
        }
    }

    public LayoutType getLayoutType() {
        return mLayoutType;
    }

    /**
     * お気に入りの登録・解除.
     */
    public void addOrDeleteFavorite(ToggleButton button) {
        // The button is flipped at once and made unclickable until the model reports back; a true
        // result flips it again, restoring the previous state, while false keeps the new one.
        button.toggle();
        button.setClickable(false);
        mIntroductionModel.addOrDeleteFavorite(result -> MainHandler.post(() -> {
            button.setClickable(true);
            if (result) {
                button.toggle();
            }
        }));
    }

    /**
     * 書籍お気に入り表示.
     */
    private void updateFavorite(Product product, View view) {
        // The instanceof check rejects both a missing view and one of another type.
        if (!(view.findViewById(R.id.magazine_list_favorite) instanceof ToggleButton)) {
            Timber.e("magazine_list_favorite is not ToggleButton.");
            return;
        }
        mFavoriteButton = (ToggleButton) view.findViewById(R.id.magazine_list_favorite);
        if (mFavoriteButton == null) {
            Timber.e("favoriteButton is null.");
            return;
        }
        // ムックとビジネスアカウントではお気に入りを表示しない
        if (!MetadataManager.isMookContent(product) && !ServiceManager.getInstance()
                .isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            mFavoriteButton.setVisibility(View.VISIBLE);
            mFavoriteButton.setOnClickListener(new OnSingleClickListener(v -> addOrDeleteFavorite((ToggleButton) v)));
            updateFavoriteStatus();
        } else {
            mFavoriteButton.setVisibility(View.GONE);
        }
    }

    private void updateFavoriteStatus() {
        // The checked state comes from FavoriteManager by series tag id and is left untouched when
        // the id is empty.
        if (mProduct != null) {
            String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);
            if (mFavoriteButton != null && !TextUtils.isEmpty(seriesTagId)) {
                mFavoriteButton.setChecked(FavoriteManager.hasData(seriesTagId));
            }
        }
    }

    /**
     * コンテンツロゴの設定.
     */
    private void updateIntroductionLogo(Product product, View view) {
        // The bitmap callback may not be on the UI thread, so the logo is shown through a post to
        // its view; on error the logo keeps its layout state.
        ContentUtility.getLogoImageBitMap(product, DownloadRequest.Priority.IMMEDIATE, (bitmap, error) -> {
            if (bitmap != null && error == null) {
                if (!(view.findViewById(R.id.top_logo) instanceof ImageView)) {
                    Timber.e("top_logo is not ImageView.");
                    return;
                }
                ImageView topLogo = (ImageView) view.findViewById(R.id.top_logo);
                if (topLogo == null) {
                    Timber.d("topLogo is null");
                    return;
                }
                MainHandler.postToView(topLogo, () -> {
                    topLogo.setVisibility(View.VISIBLE);
                    topLogo.setImageBitmap(bitmap);
                });
            } else {
                Timber.d("thumbnail load error.");
            }
        });
    }

    /**
     * Created on first request and then reused for later pager requests until the view is destroyed.
     */
    private IntroContentDetailFragment getIntroContentDetailFragment() {
        if (mIntroContentDetailFragment == null) {
            mIntroContentDetailFragment = IntroContentDetailFragment.newInstance(mIntroductionModel);
        }
        return mIntroContentDetailFragment;
    }

    /**
     * Created once per view from mRelatedInfoList as it stands on the first call, with null becoming an
     * empty list. The list passed is the info list's own object, so later in-place updates to it
     * are shared.
     */
    private IntroRelatedContentFragment getIntroRelatedContentFragment() {
        if (mIntroRelatedContentFragment == null) {
            List<MagazineRelatedInfo> relatedInfoList = mRelatedInfoList;
            mIntroRelatedContentFragment = new IntroRelatedContentFragment(
                    relatedInfoList == null ? new ArrayList<>() : relatedInfoList, mLayoutType);
        }
        return mIntroRelatedContentFragment;
    }

    /**
     * Implemented by the host activity; onIntroductionClosed is sent from both the in-layout back
     * button and the system back press in non-TOP layouts.
     */
    public interface OnFragmentInteractionListener {
        void onIntroductionClosed();
        void onHolderItemSelected(int pagerPosition, int itemPosition);
    }

    /**
     * Built on the activity, so FragmentStateAdapter uses the activity's fragment manager and
     * lifecycle. Position 0 gets the detail fragment and any other position the related fragment,
     * both taken from the caches above.
     */
    private class TabCollectionAdapter extends FragmentStateAdapter {
        private int mTabPagesCount;
        public TabCollectionAdapter(FragmentActivity fragmentActivity, int tabPagesCount) {
            super(fragmentActivity);
            mTabPagesCount = tabPagesCount;
        }

        @Override
        public int getItemCount() {
            return mTabPagesCount;
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return getIntroContentDetailFragment();
            } else {
                return getIntroRelatedContentFragment();
            }
        }
    }
}
