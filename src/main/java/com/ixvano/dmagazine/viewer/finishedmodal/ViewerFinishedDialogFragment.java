/*
 * Shows a full-screen, non-cancelable dialog after the viewer finishes. It lists, in a vertical
 * RecyclerView, an optional follow-up product, then genre groups, then back-number groups. show()
 * first loads the modal data asynchronously and either reports that there is nothing to display or
 * stores the data and shows the dialog through the main handler. onCreateDialog builds the view
 * from that stored data and registers this fragment with the modal and tutorial event handlers;
 * onDestroyView undoes those registrations. List-item events arrive through onOpenContent and
 * onFavoriteClick, and successful opens are reported to the host's EventListener.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialDialogFragment;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialEventHandler;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialEventListener;
import com.ixvano.dmagazine.databinding.FragmentViewerFinishedBinding;
import com.ixvano.dmagazine.utils.FavoriteViewUtility;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.BaseListenerDialogFragment;
import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class ViewerFinishedDialogFragment extends BaseListenerDialogFragment<ViewerFinishedDialogFragment.EventListener>
        implements ViewerFinishedModalEventListener, ActiveTutorialEventListener {
    public static final String TAG_VIEWER_FINISHED_MODAL = "ViewerFinishedModal";

    /**
     * Each fragment instance owns its own manager; show() uses it to fetch the data for mProduct.
     */
    private final ViewerFinishedModalManager mViewerFinishedModalManager = new ViewerFinishedModalManager();

    /**
     * Cached from getListener() in onCreateDialog and cleared in onDestroyView, so every use
     * checks for null.
     */
    private EventListener mEventListener;

    /**
     * Host callbacks: onOpenContent fires only after a product was actually opened, and onDismiss
     * fires after the dialog is dismissed.
     */
    public interface EventListener {
        void onOpenContent();
        void onDismiss();
    }

    /**
     * createFlag is false when nothing was shown, and true once super.show has been issued on the
     * main handler.
     */
    public interface OnStartShowCallback {
        void onStartShow(boolean createFlag);
    }

    /**
     * A clone of the constructor argument; the no-argument constructor leaves it null.
     */
    private Product mProduct;

    /**
     * Set only in show() when there is something to display and not saved in a Bundle, so it is
     * null for a recreated fragment; onCreateDialog then uses the suggestion title and an empty
     * list.
     */
    private ViewerFinishedModalData mModalData;

    @NonNull
    public static ViewerFinishedDialogFragment newInstance(Product product) {
        return new ViewerFinishedDialogFragment(product);
    }

    public ViewerFinishedDialogFragment(Product product) {
        mProduct = product.clone();
    }

    /**
     * Needed so the framework can re-instantiate the fragment; mProduct and mModalData stay unset
     * in that case.
     */
    public ViewerFinishedDialogFragment() {

    }

    /**
     * Valid only from onCreateDialog until onDestroyView; onConfigurationChanged dereferences it
     * without a check.
     */
    private FragmentViewerFinishedBinding mBinding;

    /**
     * The dialog is skipped only when all three are missing: no viewer content, no genre groups
     * and no back-number groups; a single back-number group is enough to show it. The data is
     * stored before the post so that onCreateDialog can read it.
     */
    public void show(@NonNull FragmentManager manager, String tag, OnStartShowCallback callback) {
        mViewerFinishedModalManager.getModalData(mProduct, modalData -> {
            if (!modalData.mModalViewerContent.mIsContentViewVisible &&
                    CollectionUtility.isEmpty(modalData.mGenreContents) &&
                    CollectionUtility.isEmpty(modalData.mBackNumberContents)) {
                Timber.d("non display contents.");
                callback.onStartShow(false);
                return;
            }

            mModalData = modalData;
            MainHandler.post(() -> {
                //メインスレッドで表示してから Callback を呼ぶ
                super.show(manager, tag);
                callback.onStartShow(true);
            });
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Timber.d("onCreate(): Called.");
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog has no parent container, so the layout is inflated through the activity's
        // inflater without one.
        mBinding = FragmentViewerFinishedBinding.inflate((requireActivity()).getLayoutInflater());
        View view = mBinding.getRoot();

        if (mModalData != null && mModalData.mModalViewerContent.mIsContentViewVisible) {
            mBinding.viewTitle.setText(R.string.viewer_finished_modal_new_title);
        } else {
            mBinding.viewTitle.setText(R.string.viewer_finished_modal_suggest_title);
        }

        // Item order is the viewer item (if visible), then genres, then back numbers; for example,
        // a visible viewer item with 2 genre groups and 1 back-number group gives 4 items.
        final List<RecyclerAdapterMain.Item> itemList = createRecyclerItem();
        if (!CollectionUtility.isEmpty(itemList)) {
            // A missing mModalData counts as having no thumbnail, so the list still gets the
            // capped height.
            if (mModalData == null || !mModalData.mModalViewerContent.mIsContentViewVisible) {
                // サムネイルがない場合はリストの高さを定義しておく
                ViewGroup.LayoutParams params = mBinding.recyclerViewMain.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.viewer_finished_modal_non_thumbnail_max_height);
                mBinding.recyclerViewMain.setLayoutParams(params);
            }

            LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mBinding.recyclerViewMain.setLayoutManager(layoutManager);
            //レイアウトサイズ固定
            mBinding.recyclerViewMain.setHasFixedSize(true);
            // Keeps up to four off-screen item views so they can be reattached without rebinding.
            mBinding.recyclerViewMain.setItemViewCacheSize(4);

            RecyclerAdapterMain adapterMain = new RecyclerAdapterMain(getActivity(), itemList);
            mBinding.recyclerViewMain.setAdapter(adapterMain);
        }

        Dialog dialog = new Dialog(getActivity(), R.style.PopupDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // DialogFragment applies its own cancelable flag to the dialog it shows, so the
        // setCancelable(false) call further down is what keeps back presses and outside taps from
        // closing the modal.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //全画面表示にする
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This covers a tutorial that is already open when the dialog appears;
        // onShowActiveTutorial covers tutorials that open later.
        dialog.setOnShowListener(dialogInterface -> {
            Timber.d("start");
            //チュートリアルが表示されていれば閉じる
            closeActiveTutorial();
        });

        //キャンセル不可
        setCancelable(false);

        mBinding.close.setOnClickListener(v -> onClickClose());

        // Both registrations are paired with the unregistrations in onDestroyView, so a recreated
        // dialog registers again only after the old view has been torn down.
        ViewerFinishedModalEventHandler.getInstance().registerListener(this);
        ActiveTutorialEventHandler.getInstance().registerListener(this);
        AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.VIEWER_FINISHED_MODAL, getActivity());

        mEventListener = getListener();
        return dialog;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.d("ViewerFinished onConfigurationChanged");

        //Dailogのレイアウト調整
        int marginTop = getResources().getDimensionPixelSize(R.dimen.viewer_finished_modal_top_margin);
        // The cast assumes the container's parent gives it margin layout params.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mBinding.containerView.getLayoutParams();
        marginLayoutParams.setMargins(
                marginLayoutParams.leftMargin,
                marginTop,
                marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin);
        mBinding.containerView.setLayoutParams(marginLayoutParams);
        Timber.d("ViewerFinishedModal dimens marginStart:%d", marginTop);

        //レイアウト後に一度だけ、子の Fragment に対しイベントを送る
        mBinding.containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewerFinishedModalViewEventHandler.getInstance().notifyParentConfigurationChanged();
                // Removing the listener inside its own callback makes the notification fire
                // exactly once, after the new margin has been laid out, instead of on every later
                // layout pass.
                mBinding.containerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mEventListener != null) {
            mEventListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView(): Called.");

        super.onDestroyView();
        mBinding = null;
        mEventListener = null;
        ViewerFinishedModalEventHandler.getInstance().unregisterListener(this);
        // Clears every view-event listener, including any registered by the child views, not only
        // this fragment.
        ViewerFinishedModalViewEventHandler.getInstance().unregisterAllListener();
        ActiveTutorialEventHandler.getInstance().unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOpenContent(Product product, ViewerManager.OpenContentCallback callback) {
        FragmentActivity activity = getActivity();

        if (activity instanceof ViewerActivity && ((ViewerActivity) activity).isStartingFragmentShown()) {
            Timber.d("ViewerActivity loading...");
            callback.onFinished(false);
            return;
        }

        ViewerManager.openContent(product, "30_000020",
                activity, false, new ViewerManager.OpenContentCallback() {
                    @Override
                    public void onFinished(boolean isOpened) {
                        if (isOpened && mEventListener != null) {
                            mEventListener.onOpenContent();
                        }

                        callback.onFinished(isOpened);
                    }

                    @Override
                    public void onLoginView() {
                        // A login prompt is passed through to the caller without notifying the
                        // host.
                        callback.onLoginView();
                    }
                });
    }

    @Override
    public void onFavoriteClick(Product product, boolean isDelete, BooleanCallback callback) {
        FavoriteViewUtility.clickFavorite(getActivity(), product, isDelete, callback);
    }

    /**
     * Cancelation is disabled, so this button is the only way the user can close the modal.
     */
    private void onClickClose() {
        dismiss();
    }

    private List<RecyclerAdapterMain.Item> createRecyclerItem() {
        // Returns an immutable empty list when there is no data; onCreateDialog then skips setting
        // up the RecyclerView entirely.
        if (mModalData == null) return Collections.emptyList();

        List<RecyclerAdapterMain.Item> list = new ArrayList<>();
        if (mModalData.mModalViewerContent.mIsContentViewVisible) {
            list.add(new RecyclerAdapterMain.ViewerContentItem(mModalData.mModalViewerContent.mViewerProduct));
        }
        for (ViewerFinishedModalData.ModalGenreContents modalGenreContents : mModalData.mGenreContents) {
            list.add(new RecyclerAdapterMain.GenreContentsItem(modalGenreContents));
        }
        for (ViewerFinishedModalData.ModalBackNumberContents modalBackNumberContents : mModalData.mBackNumberContents) {
            list.add(new RecyclerAdapterMain.BackNumberContentsItem(modalBackNumberContents));
        }

        return list;
    }

    @Override
    public void onShowActiveTutorial() {
        Timber.d("start");
        closeActiveTutorial();
    }

    private void closeActiveTutorial() {
        Timber.d("start");
        final FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so there is nothing to look up.
        if(activity == null) return;

        final Fragment isActiveTutorial = activity.getSupportFragmentManager().findFragmentByTag("ActiveTutorialDialogFragment");
        // The instanceof check also rejects a null result when no fragment has that tag.
        if (isActiveTutorial instanceof ActiveTutorialDialogFragment) {
            Timber.d("ActiveTutorialDialogFragment cancel.");
            ((ActiveTutorialDialogFragment) isActiveTutorial).onCancelDialog();
        }
    }
}
