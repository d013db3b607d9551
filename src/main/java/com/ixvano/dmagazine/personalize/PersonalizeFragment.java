/*
 * Hosts a step-by-step personalize questionnaire with screens for gender, category, genre and
 * sub-genre, all shown in one RecyclerView. The next, back and skip actions, and the system back
 * press, ask PersonalizeViewController for a MoveType. decideTransition then saves and leaves,
 * returns to the top, or redraws the list from the controller's current screen. One adapter is
 * reused for each view and re-initialized on every screen, while the layout manager switches
 * between a single column and a wrapping flexbox. The LayoutType passed to newInstance chooses
 * between first setting (skip link, immediate save) and resetting (close button, confirmation
 * dialogs).
 */
package com.ixvano.dmagazine.personalize;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentPersonalizeBinding;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.CommonTextView;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;

import timber.log.Timber;

public class PersonalizeFragment extends BaseFragment implements RecyclerAdapterPersonalize.OnItemSelectedListener {

    /** レイアウトタイプ */
    public enum LayoutType {
        FIRST_SETTING,
        RESETTING
    }

    /**
     * This is the key under which newInstance stores the LayoutType and from which
     * getLayoutTypeFromBundle reads it back.
     */
    private static final String ARG_IS_ANSWERED = "is_answered";
    private FragmentPersonalizeBinding mBinding;

    /** アダプター */
    private RecyclerAdapterPersonalize mAdapter = null;

    /** パーソナライズ画面コントローラ */
    private PersonalizeViewController mPersonalizeViewController;

    /** レイアウトタイプ */
    private LayoutType mLayoutType = null;

    /**
     * The callback is kept in a field so that onDestroyView can remove it.
     */
    private OnBackPressedCallback mBackButtonCallback;

    public static PersonalizeFragment newInstance(LayoutType layoutType) {
        PersonalizeFragment fragment = new PersonalizeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_IS_ANSWERED, layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to FIRST_SETTING when reading fails. For example, null arguments make
     * getSerializable throw, and the caught exception keeps the default. Android 13 (TIRAMISU) and
     * later use the typed overload, and older versions cast the result.
     */
    private LayoutType getLayoutTypeFromBundle(Bundle args) {
        LayoutType layoutType = LayoutType.FIRST_SETTING;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                layoutType = args.getSerializable(ARG_IS_ANSWERED, LayoutType.class);
            } else {
                layoutType = (LayoutType)args.getSerializable(ARG_IS_ANSWERED);
            }
        } catch (Exception e) {
            Timber.e("LayoutType error.", e);
        }
        return layoutType;
    }

    public PersonalizeFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start %s#onCreateView", this);

        // 引数のレイアウトタイプを取得
        mLayoutType = getLayoutTypeFromBundle(getArguments());

        // レイアウトタイプを設定してViewControllerを生成
        mPersonalizeViewController = new PersonalizeViewController(mLayoutType);

        // The binding must exist before goNextScreen runs, because moveScreen returns without
        // drawing anything while mBinding is null.
        mBinding = FragmentPersonalizeBinding.inflate(inflater, container, false);
        ConstraintLayout root = mBinding.getRoot();

        // The fresh controller's first move is taken right away, so the opening screen is drawn
        // through the same decideTransition path that the next button uses.
        goNextScreen();

        // OnClickListenerをセット
        mBinding.nextButton.setOnClickListener(new OnSingleClickListener(onNextButtonClick()));
        // Only the next button is wrapped in OnSingleClickListener; the on-screen back button
        // reacts to every click.
        mBinding.backScreenButton.setOnClickListener(onBackButtonClick());

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The close button belongs to the activity's layout. It is only wired up and made
            // visible in RESETTING mode.
            if (mLayoutType == LayoutType.RESETTING) {
                ImageButton closeButton = activity.findViewById(R.id.close_button);
                if (closeButton != null) {
                    closeButton.setOnClickListener(new OnSingleClickListener(onCloseButtonClick()));
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            // This enabled callback consumes every system back press. On the GENDER screen it does
            // nothing, so back is swallowed there instead of leaving. On other screens it steps
            // back the same way as the on-screen back button.
            mBackButtonCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // 性別画面以外の場合
                    if (mPersonalizeViewController.getCurrentScreenItem().mScreenType
                        != PersonalizeViewController.ScreenType.GENDER) {
                        goBackScreen();
                    }
                }
            };
            // The callback is bound to the view lifecycle owner, so each new view registers its
            // own callback.
            activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mBackButtonCallback);
        }

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        Timber.d("%s#onDestroyView called.", this);
        super.onDestroyView();
        // Clearing the adapter makes moveScreen build a new one for the next view. The mBinding
        // null checks in moveScreen and onItemSelectedChanged stop UI work after this point.
        mBinding = null;
        mAdapter = null;

        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Gives each instance an identity-based name for the log lines, for example
     * "PersonalizeFragment@1b2c3d".
     */
    @NonNull
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * The adapter calls this when the selection changes. The next button stays enabled only while
     * the adapter reports selected items.
     */
    @Override
    public void onItemSelectedChanged() {
        if (mBinding == null) {
            return;
        }

        // 次へボタン選択可否
        mBinding.nextButton.setEnabled(mAdapter.isSelectedItems());
    }

    private View.OnClickListener onNextButtonClick() {
        return v -> {
            goNextScreen();
        };
    }

    private View.OnClickListener onBackButtonClick() {
        return v -> {
            goBackScreen();
        };
    }

    private View.OnClickListener onCloseButtonClick() {
        return v -> {
            close();
        };
    }

    private View.OnClickListener onSkipClick() {
        return v -> {
            goSkip();
        };
    }

    /**
     * Asks for confirmation before leaving in RESETTING mode. Yes returns through backActivity
     * without saving, and no keeps the user on the current screen.
     */
    private void close() {
        CommonDialogBuilder
            .instance(getActivity())
            .setMessage(R.string.personalize_resetting_close)
            .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, (dialog, which) -> {
                backActivity();
            })
            .setNegativeButton(jp.ixrivo.app.R.string.btn_no, null)
            .setCancelable(false)
            .show();
    }

    private void goNextScreen() {
        // 画面遷移先判定
        PersonalizeViewController.MoveType moveType = mPersonalizeViewController.next();
        decideTransition(moveType, false);
    }

    private void goBackScreen() {
        // 画面遷移先判定
        PersonalizeViewController.MoveType moveType = mPersonalizeViewController.back();
        decideTransition(moveType, false);
    }

    /**
     * Only skip passes true. That flag reaches savePersonalize when the move ends in COMPLETED.
     */
    private void goSkip() {
        // 画面遷移先判定
        PersonalizeViewController.MoveType moveType = mPersonalizeViewController.skip();
        decideTransition(moveType, true);
    }

    /**
     * 画面遷移を判定します。
     * @param moveType 画面の移動種別
     * @param isSkip スキップボタン処理実行フラグ
     */
    private void decideTransition(PersonalizeViewController.MoveType moveType, boolean isSkip) {
        // 終了する場合
        if (moveType == PersonalizeViewController.MoveType.COMPLETED) {
            // On completion in first-setting mode, the update flag is checked, the answers are
            // saved and the fragment goes back through the activity at once. In resetting mode it
            // first asks. Yes saves, checks the flag and finishes the activity; no saves nothing
            // and leaves the fragment as it is.
            if (mLayoutType != LayoutType.RESETTING) {
                MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.PERSONALIZE);
                mPersonalizeViewController.savePersonalize(isSkip);
                backActivity();
            } else {
                CommonDialogBuilder
                    .instance(getActivity())
                    .setMessage(R.string.personalize_resetting_confirm)
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, (dialog, which) -> {
                        mPersonalizeViewController.savePersonalize(isSkip);
                        MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.PERSONALIZE);
                        closeActivity();
                    })
                    .setNegativeButton(jp.ixrivo.app.R.string.btn_no, null)
                    .setCancelable(false)
                    .show();
            }
        } else if (moveType == PersonalizeViewController.MoveType.BACK_TOP) {
            // BACK_TOP leaves through backActivity without saving anything.
            backActivity();
        } else {
            // 画面を移動する
            moveScreen(moveType);
        }
    }

    /**
     * 画面を移動します。
     * @param moveType 画面の移動種別
     */
    private void moveScreen(PersonalizeViewController.MoveType moveType) {
        if (mBinding == null) {
            return;
        }

        // 現在の画面情報を取得
        PersonalizeViewController.ScreenItem screenItem = mPersonalizeViewController.getCurrentScreenItem();
        if (screenItem == null) {
            return;
        }

        // アダプターをセットする
        if (mAdapter == null) {
            // アダプター設定前に、RecyclerViewに設定を行う
            mBinding.recyclerViewSelect.setHasFixedSize(true);
            mBinding.recyclerViewSelect.setItemViewCacheSize(4);
            // The adapter is created once per view with the first drawn screen's items. Later
            // screens reuse it and only hand their items to initialize.
            mAdapter = new RecyclerAdapterPersonalize(getActivity(), screenItem.mPersonalizeItems, this);
        }

        // スキップボタンの表示：有効化
        PersonalizeViewController.ScreenType screenType = screenItem.mScreenType;
        // The skip link is offered only on the GENRE screen, and setupSkipView further limits it
        // to first setting.
        setupSkipView(screenType == PersonalizeViewController.ScreenType.GENRE);

        // GENDER and CATEGORY use a single column, while GENRE and SUB_GENRE use wrapping rows.
        // The back button is disabled only on GENDER, which matches the back callback ignoring
        // presses there.
        switch (screenType) {
            case GENDER:
                setLinearLayoutScreen(screenItem.mPersonalizeItems);
                AnalyticsManager.getInstance()
                                .sendScreen(AnalyticsScreenName.PERSONALIZE_GENDER_SELECTION, getActivity());
                // 「戻る」ボタンを非活性
                mBinding.backScreenButton.setEnabled(false);

                break;
            case CATEGORY:
                setLinearLayoutScreen(screenItem.mPersonalizeItems);
                AnalyticsManager.getInstance()
                                .sendScreen(AnalyticsScreenName.PERSONALIZE_CLASSIFICATION_SELECTION, getActivity());
                // 「戻る」ボタンを活性
                mBinding.backScreenButton.setEnabled(true);

                break;
            case GENRE:
                setFlexboxLayoutScreen(screenItem.mPersonalizeItems);
                AnalyticsManager.getInstance()
                                .sendScreen(AnalyticsScreenName.PERSONALIZE_GENRE_SELECTION, getActivity());

                // 「戻る」ボタンを活性
                mBinding.backScreenButton.setEnabled(true);

                break;
            case SUB_GENRE:
                setFlexboxLayoutScreen(screenItem.mPersonalizeItems);
                AnalyticsManager.getInstance()
                                .sendScreen(AnalyticsScreenName.PERSONALIZE_CHILD_GENRE_SELECTION, getActivity());
                // 「戻る」ボタンを活性
                mBinding.backScreenButton.setEnabled(true);

                break;
        }

        // 次へボタンの制御
        mBinding.nextButton.setEnabled(mAdapter.isSelectedItems());
    }

    // 縦一列
    private void setLinearLayoutScreen(List<RecyclerAdapterPersonalize.Item> items) {
        // A new layout manager is created on every screen because consecutive screens can switch
        // between linear and flexbox layout.
        LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mBinding.recyclerViewSelect.setLayoutManager(layoutManager);

        // コンテンツを生成
        mAdapter.initialize(items);

        // アダプターをセット
        mBinding.recyclerViewSelect.setAdapter(mAdapter);
    }

    // 縦横複数列
    private void setFlexboxLayoutScreen(List<RecyclerAdapterPersonalize.Item> items) {
        // Items flow left to right, wrap onto new rows, start at the row's start and stretch to
        // the row's height.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        mBinding.recyclerViewSelect.setLayoutManager(layoutManager);

        // コンテンツを生成
        mAdapter.initialize(items);

        // アダプターを設定
        mBinding.recyclerViewSelect.setAdapter(mAdapter);
    }

    /**
     * スキップボタン表示設定です
     * @param isEnabled スキップボタンの有効フラグ
     */
    private void setupSkipView(boolean isEnabled) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // In RESETTING mode the skip view is left untouched, so only first setting ever shows or
        // hides it.
        if (mLayoutType != LayoutType.FIRST_SETTING) {
            // 初回設定画面以外の場合
            return;
        }

        CommonTextView skipView = activity.findViewById(R.id.text_skip);
        if (skipView == null) {
            return;
        }
        // INVISIBLE keeps the link's space in the layout. The click listener is attached again
        // each time the link is shown.
        if (!isEnabled) {
            // 非表示
            skipView.setVisibility(View.INVISIBLE);
            skipView.setEnabled(false);
        } else {
            // 表示
            skipView.setVisibility(View.VISIBLE);
            skipView.setEnabled(true);
            skipView.setOnClickListener(onSkipClick());
        }
    }

    /**
     * Both helpers act only when the host is TopMenuActivity and do nothing otherwise.
     * backActivity goes through the activity's back handling, while closeActivity finishes the
     * activity.
     */
    private void backActivity() {
        Activity activity = getActivity();
        if (activity instanceof TopMenuActivity) {
            ((TopMenuActivity)activity).backPressed();
        }
    }

    private void closeActivity() {
        Activity activity = getActivity();
        if (activity instanceof TopMenuActivity) {
            ((TopMenuActivity)activity).finishActivity();
        }
    }
}
