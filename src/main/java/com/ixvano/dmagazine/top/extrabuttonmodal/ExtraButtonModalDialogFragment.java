/*
 * Shows a bottom-sheet modal that lists action buttons for one product, such as read, preview,
 * favorite, interest, download, introduction, share and hide, limited to the buttons the caller
 * passes in. newInstance packs the product as JSON, the title, the list id and the button list
 * into the arguments Bundle, registers the fragment for metadata notifications and applies the
 * bottom-sheet theme. onCreateView rebuilds that state from the Bundle, sizes the modal from the
 * real display size, builds the adapter items with their click actions, wires close and back
 * handling, and expands the sheet. Hide, favorite and interest metadata updates and download
 * inflate events refresh the adapter on the main thread. onDestroyView unregisters those
 * listeners, and static callers find the modal through its fixed tag.
 */
package com.ixvano.dmagazine.top.extrabuttonmodal;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.FragmentExtraButtonModalBinding;
import com.ixvano.dmagazine.dialog.SnsDialogFragment;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.FavoriteViewUtility;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.interest.Operation;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.content.StatusType;
import jp.ixrivo.app.core.content.download.ContentDownloadEventAdapter;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataNotificationEventHandler;
import jp.ixrivo.app.core.content.metadata.MetadataNotificationEventListener;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Receives metadata update notifications through onMetadataNotify while registered, which lasts
 * from newInstance until onDestroyView.
 */
public class ExtraButtonModalDialogFragment extends BottomSheetDialogFragment implements MetadataNotificationEventListener {

    /**
     * The modal is always shown under this tag, and closeDialog and the static getDialog look it
     * up by the same tag, so a copy shown under any other tag cannot be found or closed by them.
     */
    public static final String TAG_EXTRA_BUTTON_MODAL_DIALOG = "ExtraButtonModalDialog";
    /**
     * Typeface applied to the close button when header and footer sizes are recomputed.
     */
    public static final Typeface FONTNAME_DEFAULT = Typeface.SANS_SERIF;

    // 行の高さ
    public static final float MODAL_BUTTON_HEIGHT = 0.059F;
    // ボタン文字の大きさ
    public static final float MODAL_BUTTON_FONT_SIZE = 0.292F;
    /**
     * Modal width in design units against MODAL_SCALE, so width = longer screen side / 812 * 375;
     * for a 2400 px long side that is round(1108.37) = 1108 px.
     */
    private static final int MODAL_WIDTH_RATIO = 375;
    /**
     * Bundle keys; every value written in the argument constructor is read back by the matching
     * getXxxFromBundle helper in onCreateView.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_TITLE = "title";
    private static final String ARG_LIST_ID = "list_id";
    private static final String ARG_EXTRA_BUTTON = "extra_button";
    // 横幅の基準値。
    private static final float MODAL_SCALE = 812f;
    /**
     * Created in onCreateView and set to null in onDestroyView, so layout helpers may only run
     * while the view exists.
     */
    private FragmentExtraButtonModalBinding mBinding;
    /**
     * Null until onCreateView builds it; onMetadataNotify checks for null, while the click
     * callbacks and onResume use it directly.
     */
    private RecyclerAdapterEBV mAdapter = null;
    // Activityのwidth or height（大きい方）
    private int mDisplayMaxSize;
    // Activityのwidth or height（小さい方）
    private int mDisplayMinSize;
    // リストID
    private String mListId;
    // 作品
    private Product mProduct;
    // モーダル名
    private String mTitle;
    // 表示するボタンリスト
    private List<ExtraButton> mExtraButtonList;
    // onBackPressedの登録
    private OnBackInvokedCallback mOnBackInvokedCallback;
    // コンテンツダウンロードイベントハンドラ
    private ContentDownloadEventAdapter mListener;

    /**
     * Public no-argument constructor the fragment framework uses when it recreates the fragment;
     * all state then comes from the saved arguments.
     */
    public ExtraButtonModalDialogFragment() {
        super();
    }

    /**
     * Serializes everything into the arguments so it survives recreation. The product is stored as
     * JSON, so product must be non-null. The varargs are copied into an ArrayList because
     * putSerializable needs a Serializable list. No buttons gives an empty list, which shows a
     * modal with no rows.
     */
    public ExtraButtonModalDialogFragment(Product product, String title, String listId, ExtraButton... extraButtons) {
        super();
        List<ExtraButton> list = new ArrayList<>(Arrays.asList(extraButtons));
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PRODUCT, product.toJson());
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_LIST_ID, listId);
        bundle.putSerializable(ARG_EXTRA_BUTTON, (ArrayList)list);
        setArguments(bundle);
    }

    /**
     * Returns null when no product info is known for the product, so callers must check the result
     * before calling show.
     */
    public static ExtraButtonModalDialogFragment newInstance(Product product, String title, String listId, ExtraButton... extraButtons) {
        if (ProductsManager.getInstance().getProductInfo(product) == null) {
            return null;
        }
        ExtraButtonModalDialogFragment fragment = new ExtraButtonModalDialogFragment(product, title, listId, extraButtons);
        MetadataNotificationEventHandler.getInstance().registerListener(fragment);
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CommonBottomSheetDialogTheme);
        return fragment;
    }

    /**
     * Rebuilds the product from the JSON string written by the argument constructor.
     */
    private Product getProductFromBundle(Bundle bundle) {
        String json = bundle.getString(ARG_PRODUCT);
        return Product.fromJson(json);
    }

    private String getTitleFromBundle(Bundle bundle) {
        return bundle.getString(ARG_TITLE);
    }

    private String getListIdFromBundle(Bundle bundle) {
        return bundle.getString(ARG_LIST_ID);
    }

    /**
     * Uses the type-checked getSerializable on API 33 and later and the deprecated form below
     * that. Any exception is logged and replaced by an empty list, so the modal opens with no
     * buttons instead of crashing.
     */
    @SuppressWarnings("unchecked")
    private List<ExtraButton> getExtraButtonFromBundle(Bundle bundle) {
        List<ExtraButton> list;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                list = (ArrayList<ExtraButton>)bundle.getSerializable(ARG_EXTRA_BUTTON, ArrayList.class);
            } else {
                list = (ArrayList<ExtraButton>)bundle.getSerializable(ARG_EXTRA_BUTTON);
            }
        } catch (Exception e) {
            Timber.e(e, "");
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Convenience overload that always uses TAG_EXTRA_BUTTON_MODAL_DIALOG.
     */
    public void show(FragmentManager manager) {
        // ModalはTag名"ExtraButtonModalDialog"で表示する
        show(manager, TAG_EXTRA_BUTTON_MODAL_DIALOG);
    }

    /**
     * Refreshes only for HIDE, FAVORITE or INTEREST keys. For example, [FAVORITE] redraws the
     * toggles, while a list without any of the three does nothing. The refresh is posted to the
     * main thread because the adapter must be touched on the UI thread.
     */
    @Override
    public void onMetadataNotify(List<MetadataWrapper.UpdateCompKey> updateCompKeyList) {
        Timber.d("updateCompKeyList=%s", updateCompKeyList);
        if ((updateCompKeyList.contains(MetadataWrapper.UpdateCompKey.HIDE)
                || updateCompKeyList.contains(MetadataWrapper.UpdateCompKey.FAVORITE)
                || updateCompKeyList.contains(MetadataWrapper.UpdateCompKey.INTEREST))
                && mAdapter != null) {
            MainHandler.post(() -> mAdapter.notifyDataSetChanged());
        }
    }

    /**
     * Posts the real show to the main thread, so the fragment is not yet added when this returns;
     * an immediate closeDialog or tag lookup right after show may find nothing.
     */
    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // メインスレッドで表示する
        MainHandler.post(() -> {
            super.show(manager, tag);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate(): Called.");
        super.onCreate(savedInstanceState);
    }

    /**
     * Recomputes display size and layout on every resume and redraws all rows, so status changed
     * while the modal was in the background shows up. It relies on onCreateView having already set
     * mAdapter.
     */
    @Override
    public void onResume() {
        Timber.d("FRAGMENT_RESUME (fragment=%s)", this);
        super.onResume();
        updateModalLayout();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads all state from the arguments on every view creation, including after recreation. The
     * inflater parameter is not used; the layout is inflated through the activity's inflater.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater ignore, ViewGroup container, Bundle savedInstanceState) {
        // ブンドル情報の取得
        Bundle bundle = getArguments();
        mProduct = getProductFromBundle(bundle);
        mTitle = getTitleFromBundle(bundle);
        mListId = getListIdFromBundle(bundle);
        mExtraButtonList = getExtraButtonFromBundle(bundle);

        // レイアウト初期
        mBinding = FragmentExtraButtonModalBinding.inflate(requireActivity().getLayoutInflater());
        // 端末に合わせた横幅、下部のボタンの幅、高さ、位置等を設定。
        updateModalLayout();
        // RecyclerViewの初期
        LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
        // One vertical column of rows; with fixed size set, item changes do not trigger a
        // re-measure of the RecyclerView itself.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.recyclerViewMain.setLayoutManager(layoutManager);
        mBinding.recyclerViewMain.setHasFixedSize(true);
        // Keeps up to four off-screen row views cached before they are recycled.
        mBinding.recyclerViewMain.setItemViewCacheSize(4);
        // アダプターに区切り線を追加
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity());
        mBinding.recyclerViewMain.addItemDecoration(itemDecoration);
        // リストアイテム作成
        ArrayList<RecyclerAdapterEBV.Item> items = getItemList(mExtraButtonList);
        // Rows are built once here; later state changes only call notifyDataSetChanged or
        // notifyDownloadStatusChanged on this adapter.
        mAdapter = new RecyclerAdapterEBV(getActivity(), items);
        mBinding.recyclerViewMain.setAdapter(mAdapter);

        // トップと枠の間に線を表示する。（タイトルあり）
        if (TextUtils.isEmpty(mTitle)) {
            // タイトル部非表示
            mBinding.viewTitle.setVisibility(View.GONE);
            // The divider is hidden together with the title, so an empty or null title leaves no
            // header line; updateModalHeaderAndFooter repeats the same check.
            mBinding.horizontalLine.setVisibility(View.GONE);
        } else {
            // タイトル表示
            mBinding.viewTitle.setText(mTitle);
        }

        // Animationを利用したスライドインの設定
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        // Slide-in plays on the container each time the view is created.
        mBinding.containerView.startAnimation(animation);

        // The close button, the back key and a background tap all go through onClickClose.
        mBinding.close.setOnClickListener(v -> onClickClose());
        // 背景（透明部）のタッチ時に閉じる。
        mBinding.layout_2.setOnClickListener(v -> onClickClose());

        // モーダルの余白からモーダルの下の画面をタッチするのを防ぐ。
        mBinding.containerView.setOnClickListener(v -> {});
        
        // Looks the dialog up through the activity's fragment manager by tag, not through this
        // fragment's own getDialog, so it is null if this fragment is not registered under the
        // tag.
        Dialog dialog = getDialog(getActivity());
        if (dialog != null) {
            // On API 33 and later, back is handled by an OnBackInvokedCallback at overlay
            // priority. It is kept in a field so onDestroyView can unregister the same instance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mOnBackInvokedCallback = this::onClickClose;
                dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, mOnBackInvokedCallback);
            } else {
                // Before API 33, only the ACTION_UP of KEYCODE_BACK is consumed, so close runs
                // once per press. Every other key or action returns false and keeps the dialog's
                // default handling.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    Timber.d("keyCode=%s, event=%s", keyCode, event);
                    if ((event.getAction() == KeyEvent.ACTION_UP)) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onClickClose();
                            return true;
                        }
                    }
                    return false;
                });
            }
        }

        // Opens the sheet fully expanded before the view is returned.
        updateStateExpanded();
        return mBinding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.d("onConfigurationChanged(%s)", newConfig);
        // Modalの幅を修正する。
        updateModalWidthLayout();
    }

    @Override
    public void onDestroyView() {
        // Binding is released after super; the download listener, back callback and metadata
        // listener are then unregistered.
        Timber.d("onDestroyView(): Called.");
        super.onDestroyView();
        mBinding = null;

        // Only the latest listener set by updateListener is held in mListener, and that is the one
        // unregistered here.
        if (mListener != null) {
            ContentDownloadEventHandler.getInstance().unregisterListener(mListener);
        }

        // Uses this fragment's own dialog to unregister the callback that onCreateView registered.
        if (mOnBackInvokedCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
                }
            }
        }

        // Matches the registration made in newInstance.
        MetadataNotificationEventHandler.getInstance().unregisterListener(this);
    }

    /**
     * 画面表示時の際にtablet・phoneの判別でmodalの横幅を適切選択する。
     */
    private void updateModalLayout() {
        // 画面サイズの更新
        updateDisplaySize();
        // Modalの幅を修正する。
        updateModalWidthLayout();
        // Modal内の高さを設定
        updateModalHeaderAndFooter();
    }

    /**
     * Uses the real display size and splits it into the longer and shorter side, so the values do
     * not depend on orientation; 1080x2400 gives max 2400 and min 1080.
     */
    private void updateDisplaySize() {
        Point realDisplaySize = DeviceUtility.getRealDisplaySize(getActivity());
        mDisplayMaxSize = Math.max(realDisplaySize.x, realDisplaySize.y);
        mDisplayMinSize = Math.min(realDisplaySize.x, realDisplaySize.y);
    }

    /**
     * 画面表示時の際にtablet・phoneの判別でmodalの横幅を適切選択する。
     * ※本メソッドでMarginは変更しない。
     */
    private void updateModalWidthLayout() {
        // Changes only the container width and leaves its margins alone.
        ViewGroup.LayoutParams containerLayout = mBinding.containerView.getLayoutParams();
        // 横幅
        int width = Math.round(mDisplayMaxSize / MODAL_SCALE * MODAL_WIDTH_RATIO);
        // Tablets always use the scaled width.
        if (DeviceUtility.isTabletSmallScreenWidth()) {
            Timber.d("Device is Tablet.");
            containerLayout.width = width;
        } else {
            // Phone
            if (DeviceUtility.isPhoneAndLandScape(getActivity())) {
                Timber.d("Device is Phone and LandScape.");
                // A phone in landscape uses the larger of the scaled width and the short side;
                // 1108 against 1080 gives 1108.
                containerLayout.width = Math.max(width, mDisplayMinSize);
            } else {
                Timber.d("Device is Phone and Portrait.");
                // A phone in portrait spans the full short side, for example 1080 px.
                containerLayout.width = mDisplayMinSize;
            }
        }
        mBinding.containerView.setLayoutParams(containerLayout);
        Timber.d("Modal width=%s", containerLayout.width);
    }

    /**
     * Modalヘッダー・フッターサイズを設定。
     */
    private void updateModalHeaderAndFooter() {
        // 行の高さ
        float rowHeight = mDisplayMaxSize * MODAL_BUTTON_HEIGHT;
        // Row height is 5.9% of the longer side; 2400 px gives 141.6, rounded to 142 px for the
        // header and footer. The font is 29.2% of the unrounded value: 141.6 * 0.292 ≈ 41.35 px.
        int headerFooterHeight = Math.round(rowHeight);
        // 文字大きさ
        float buttonFontSize = rowHeight * MODAL_BUTTON_FONT_SIZE;

        ViewGroup.LayoutParams layoutParams;
        // ボタンのテキストのサイズをセット
        // 閉じるボタン
        layoutParams = mBinding.close.getLayoutParams();
        layoutParams.height = headerFooterHeight;
        // Pixel units, because the size is derived from pixel display dimensions rather than dp.
        mBinding.close.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
        mBinding.close.setTypeface(FONTNAME_DEFAULT);

        // タイトル
        if (TextUtils.isEmpty(mTitle)) {
            // タイトル部非表示
            mBinding.viewTitle.setVisibility(View.GONE);
            // Without a title the header keeps its layout height and is only hidden.
            mBinding.horizontalLine.setVisibility(View.GONE);
        } else {
            // ヘッダーー高さ
            ViewGroup.LayoutParams constLL = mBinding.layoutViewHead.getLayoutParams();
            // The header height is set only when a title is shown.
            constLL.height = headerFooterHeight;
            mBinding.viewTitle.setText(mTitle);
            mBinding.viewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonFontSize);
        }
    }

    /**
     * 閉じるボタンのクリック
     */
    public void onClickClose() {
        // Posted to the main thread so it can be called from download and viewer callbacks. It
        // hides the sheet and then dismisses it. Nothing happens when the dialog is null or is not
        // a BottomSheetDialog.
        MainHandler.post(() -> {
            Dialog dialog = getDialog();
            if (dialog instanceof BottomSheetDialog) {
                BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog)dialog).getBehavior();
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                dialog.dismiss();
            }
        });
    }

    /**
     * Skip-collapsed makes a downward drag go straight to hidden instead of stopping at a
     * collapsed height. Like onClickClose, this is a no-op without a BottomSheetDialog.
     */
    private void updateStateExpanded() {
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetBehavior<FrameLayout> behavior = ((BottomSheetDialog)dialog).getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }

    /**
     * Lets other screens dismiss the modal by tag; it does nothing if the activity is null or no
     * modal is shown.
     */
    public static void closeDialog(FragmentActivity activity) {
        Dialog dialog = getDialog(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns null for a null activity, for no fragment under the tag, or for a fragment under the
     * tag that is not this class.
     */
    @Nullable
    private static Dialog getDialog(FragmentActivity activity) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_EXTRA_BUTTON_MODAL_DIALOG);
            if (fragment instanceof ExtraButtonModalDialogFragment) {
                return ((DialogFragment)fragment).getDialog();
            }
        }
        return null;
    }

    /**
     * Row order is fixed by the sequence of checks below, not by the caller's order: passing SNS,
     * NOW_READ lists NOW_READ first. A duplicate button type still yields one row, because each
     * type is tested once with contains.
     */
    private ArrayList<RecyclerAdapterEBV.Item> getItemList(List<ExtraButton> buttonTypeList) {
        ArrayList<RecyclerAdapterEBV.Item> itemList = new ArrayList<>();
        // シリーズタグID（お気に入り・非表示で使用）
        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);

        // 今すぐ読む
        if (buttonTypeList.contains(ExtraButton.NOW_READ)) {
            // Opens the viewer; only on success does it close the modal and finish the top-menu
            // activities it was opened over.
            RecyclerAdapterEBV.ExtraButtonItem nowReadItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.NOW_READ,
                    R.string.extra_button_now_read,
                    ResourceUtility.getDrawable(R.drawable.ic_read_now),
                    mProduct, view -> {
                ViewerManager.openContent(mProduct, mListId, getActivity(), success -> {
                    if (success) {
                        // Modal を閉じる
                        onClickClose();
                        // TopActivity, IntroductionActivity ～ など ModalのもとのActivityのfinish
                        TopMenuActivity.finishAllTopMenuActivity();
                    }
                });
            });
            itemList.add(nowReadItem);
        }

        // プレビュー
        if (buttonTypeList.contains(ExtraButton.PREVIEW)) {
            // Same flow as now-read, except that true is passed as the extra openContent argument.
            RecyclerAdapterEBV.ExtraButtonItem previewItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.PREVIEW,
                    R.string.extra_button_preview,
                    ResourceUtility.getDrawable(R.drawable.ic_read_now),
                    mProduct, view -> {
                ViewerManager.openContent(mProduct, mListId, getActivity(), true, success -> {
                    if (success) {
                        // Modal を閉じる
                        onClickClose();
                        // TopActivity, IntroductionActivity ～ など ModalのもとのActivityのfinish
                        TopMenuActivity.finishAllTopMenuActivity();
                    }
                });
            });
            itemList.add(previewItem);
        }

        // お気に入り
        if (buttonTypeList.contains(ExtraButton.FAVORITE)) {
            // Add or remove is decided at click time from FavoriteManager's current state, so each
            // tap toggles. The adapter is redrawn whatever the success value.
            RecyclerAdapterEBV.ExtraButtonItem favoriteItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.FAVORITE,
                    R.string.extra_button_favorite,
                    ResourceUtility.getDrawable(R.drawable.custom_togglebutton_favorite),
                    mProduct,
                    view -> {
                boolean doAdd = !FavoriteManager.hasData(seriesTagId);
                FavoriteViewUtility.clickFavorite(getActivity(), mProduct, doAdd, success -> mAdapter.notifyDataSetChanged());
            });
            itemList.add(favoriteItem);
        }

        // 興味のチェック
        if (buttonTypeList.contains(ExtraButton.INTEREST)) {
            // A user who is not logged in goes through the plan-switch dialog first, and
            // updateInterest runs from its callback; a logged-in user toggles directly.
            RecyclerAdapterEBV.ExtraButtonItem interestItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.INTEREST,
                    R.string.extra_button_interest,
                    ResourceUtility.getDrawable(R.drawable.custom_togglebutton_interest),
                    mProduct,
                    view -> {
                if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                    CustomConfig.showDialogWithPlanSwitch(getActivity(), "interest", null, () -> updateInterest(mProduct));
                } else {
                    updateInterest(mProduct);
                }
            });
            itemList.add(interestItem);
        }

        // ダウンロード
        if (buttonTypeList.contains(ExtraButton.DOWNLOAD)) {
            // ダウンロード処理のリスナーを更新。
            // 処理中のダウンロード状態の更新（画面にダウンロード状況を動的に反映）のため（リスナーを更新場所は要注意）
            updateListener();
            // updateListener runs before the row is built, so inflate events for this product
            // update it. The initial state comes from getDownloadStatus and may be null.
            RecyclerAdapterEBV.ExtraButtonItem downloadItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.DOWNLOAD,
                    R.string.extra_button_download,
                    ResourceUtility.getDrawable(R.drawable.ic_download),
                    mProduct, getDownloadStatus(mProduct), this::downloadContent);
            itemList.add(downloadItem);
        }

        // 紹介
        if (buttonTypeList.contains(ExtraButton.INTRODUCTION)) {
            // On a PRODUCT_ID_ERROR result the error dialog is shown with the code the code
            // passes; other results do nothing here.
            RecyclerAdapterEBV.ExtraButtonItem introductionItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.INTRODUCTION,
                    R.string.extra_button_introduction,
                    ResourceUtility.getDrawable(R.drawable.ic_introduction),
                    mProduct, view -> {
                TopViewRelation.openMagazineIntroduction(mProduct, this.getActivity(), result -> {
                    if (result == TopViewRelation.FailedOpenIntroductionCallBack.Result.PRODUCT_ID_ERROR) {
                        Timber.d("Unable to move to introduction.");
                        TopMenuActivity.showIntroductionErrorDialog(getActivity(), "4");
                    }
                });
            });
            itemList.add(introductionItem);
        }

        // SNS
        if (buttonTypeList.contains(ExtraButton.SNS)) {
            // The clicked row view is passed to the share handler.
            RecyclerAdapterEBV.ExtraButtonItem snsItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.SNS,
                    R.string.extra_button_share,
                    ResourceUtility.getDrawable(R.drawable.ic_share),
                    mProduct, view -> {
                SnsDialogFragment.onClickSns(mProduct, view);
            });
            itemList.add(snsItem);
        }

        // 非表示　（雑誌に対して、トップ画面の時）
        if (buttonTypeList.contains(ExtraButton.HIDE_INTRODUCTION_PAGE)) {
            // The two hide rows differ only in the HideDialogType chosen inside updateHide.
            RecyclerAdapterEBV.ExtraButtonItem hideIntroductionPageItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.HIDE_INTRODUCTION_PAGE,
                    R.string.extra_button_hide,
                    ResourceUtility.getDrawable(R.drawable.custom_togglebutton_hide),
                    mProduct, view -> {
                updateHide(seriesTagId, ExtraButton.HIDE_INTRODUCTION_PAGE);
            });
            itemList.add(hideIntroductionPageItem);
        }

        // 非表示　（雑誌に対して、シリーズ一覧画面の時）
        if (buttonTypeList.contains(ExtraButton.HIDE_HIDDEN_PAGE)) {
            RecyclerAdapterEBV.ExtraButtonItem hideHiddenPageItem = new RecyclerAdapterEBV.ExtraButtonItem(ExtraButton.HIDE_HIDDEN_PAGE,
                    R.string.extra_button_hide,
                    ResourceUtility.getDrawable(R.drawable.custom_togglebutton_hide),
                    mProduct, view -> {
                updateHide(seriesTagId, ExtraButton.HIDE_HIDDEN_PAGE);
            });
            itemList.add(hideHiddenPageItem);
        }

        // The list is empty when none of the known types were passed.
        return itemList;
    }

    /**
     * Starts a download only when the product has no download info in the database; otherwise the
     * tap does nothing.
     */
    private void downloadContent(View button) {
        Timber.d("start content download.");
        // ダウンロード情報が未登録の場合（新規ダウンロード）
        if (!DownloadUtility.hasDownloadInfosDb(mProduct)) {
            // ダウンロードボタン押下禁止
            button.setEnabled(false);
            // The request is a one-entry list keyed by id and segment_no.
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> productMap = new HashMap<>();
            productMap.put("id", mProduct.getProductId());
            productMap.put("segment_no", mProduct.getSegmentNo());
            list.add(productMap);
            // Listeners are notified only on result 0. Other results do not re-enable the button.
            ContentManager.downloadContentsDataWithList(list, false, result -> {
                if (result == 0) {
                    ExtraButtonModalNotificationEventHandler.getInstance().notifyClickButton(mProduct, ExtraButton.DOWNLOAD);
                }
            });
            // ダウンロード状況をダウンロード中に変更。（非同期のため、ここでダウンロード状態を変更）
            mAdapter.notifyDownloadStatusChanged(ContentStatus.DownloadStatus.DOWNLOADING);
        }
    }

    // ダウンロード処理のリスナーを更新。
    // 処理中のダウンロード状態の更新（画面にダウンロード状況を動的に反映）のため（リスナーを更新場所は要注意）
    private void updateListener() {
        // Replaces mListener on each call. It reacts only to inflate-finished events whose product
        // equals mProduct and whose path is non-null, then re-reads the status on the main thread.
        mListener = new ContentDownloadEventAdapter() {
            @Override
            public void onInflateFinished(DownloadRequest request) {
                if (request == null) {
                    Timber.w("request is null.");
                    return;
                }
                Timber.d("request = %s", request);
                Product product = request.getProduct();
                String path = request.getPath();
                if (product == null || path == null || !product.equals(mProduct)) {
                    Timber.w("product or path invalid.");
                    return;
                }
                // UIスレッドに投げる
                MainHandler.post(() -> mAdapter.notifyDownloadStatusChanged(getDownloadStatus(mProduct)));
            }
        };
        // Registered here and unregistered in onDestroyView.
        ContentDownloadEventHandler.getInstance().registerListener(mListener);
    }

    /**
     * DOWNLOADED wins over DOWNLOADING: the set {DOWNLOADING, DOWNLOADED} gives DOWNLOADED. An
     * empty set, or one holding neither value, gives null.
     */
    private ContentStatus.DownloadStatus getDownloadStatus(Product product) {
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
        StatusType statusType = new StatusType();
        // Only the download part of the status is requested.
        statusType.mDownloadStatus = true;
        ContentStatus contentStatus = TopViewRelation.getContentStatus(product, productInfo, statusType, false);
        EnumSet<ContentStatus.DownloadStatus> downloadStatusSet = contentStatus.getDownloadStatus();
        if (CollectionUtility.isEmpty(downloadStatusSet)) {
            Timber.d("downloadStatus is null or empty.");
            return null;
        }
        if (downloadStatusSet.contains(ContentStatus.DownloadStatus.DOWNLOADED)) {
            Timber.d("download finish.");
            return ContentStatus.DownloadStatus.DOWNLOADED;
        }

        if (downloadStatusSet.contains(ContentStatus.DownloadStatus.DOWNLOADING)) {
            Timber.d("downloading.");
            return ContentStatus.DownloadStatus.DOWNLOADING;
        }
        return null;
    }

    // region ◆ 独自メソッド

    /**
     * 興味情報更新処理
     *
     * @param product プロダクト
     */
    private void updateInterest(Product product) {

        // Deletes the interest if the product already has one and adds it otherwise, so each call
        // toggles.
        Timber.d("interest status set changed.");

        String id = product.getProductId();
        String segmentNo = product.getSegmentNo();
        String type = JsonQualifiedInfoIds.Type.PRODUCT_ID.toString();

        // One entry keyed by id, segment_no and a PRODUCT_ID type.
        List<Map<String, Object>> interestList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("segment_no", segmentNo);
        params.put("type", type);
        interestList.add(params);

        InterestManager.updateInterestWithList(interestList, InterestManager.hasData(product) ? Operation.INTEREST_DELETE : Operation.INTEREST_ADD,
                getActivity(),
                (result, methodList) -> {
                    // The redraw is posted to the main thread whatever the result.
                    MainHandler.post(() -> mAdapter.notifyDataSetChanged());
                });
    }

    /**
     * A user who is not logged in may get the plan-switch dialog; if it is shown, the method
     * returns and the dialog's callback only adds the hide entry. Otherwise the hide state
     * toggles, listeners are told about the button, and the rows are redrawn.
     */
    private void updateHide(String seriesTagId, ExtraButton type) {
        Timber.d("update hide status.");
        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
            FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            // The callback computes the series tag id again instead of using the parameter.
            boolean showDialog = CustomConfig.showDialogWithPlanSwitch(topActivity, "hide", null, () -> {
                String showSeriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);
                HideManager.addData(showSeriesTagId, mProduct, false);
            });
            if (showDialog) {
                Timber.d("Dialog is shown.");
                return;
            }
        }

        // Both branches toggle with the same expression and differ only in the dialog type passed.
        if (type == ExtraButton.HIDE_INTRODUCTION_PAGE) {
            HideManager.updateDbForUI(!HideManager.hasData(seriesTagId), mProduct, HideManager.HideDialogType.HIDE_TOP_DIALOG);
        } else {
            HideManager.updateDbForUI(!HideManager.hasData(seriesTagId), mProduct, HideManager.HideDialogType.HIDE_MAGAZINE_LIST);
        }
        ExtraButtonModalNotificationEventHandler.getInstance().notifyClickButton(mProduct, type);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Button kinds a caller can request; getItemList lists them in this same declared order.
     */
    public enum ExtraButton {
        NOW_READ,
        PREVIEW,
        FAVORITE,
        INTEREST,
        DOWNLOAD,
        INTRODUCTION,
        SNS,
        HIDE_INTRODUCTION_PAGE,
        HIDE_HIDDEN_PAGE
    }
}
