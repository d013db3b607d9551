/*
 * Shows one page of the viewer's step-by-step tutorial as a non-cancelable dialog and reports how
 * it was closed to a listener. newInstance packs the step data into an ActiveTutorialDialogInfo
 * stored in the arguments. The framework then calls onCreateDialog, which restores that info, then
 * onCreateView, which fills the title, the HTML explanation with inline drawables, the page
 * counter and the button label, and then onStart, which places the window. The main button on a
 * group's last step, or the skip button on any step, saves completion flags through
 * ActiveTutorialManager before dismissing. The listener is fetched in onCreateView, so
 * notifications are null-checked.
 */
package com.ixvano.dmagazine.activetutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.viewer.ViewerActivity;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseListenerDialogFragment;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.StringUtility;

import timber.log.Timber;

/**
 * アクティブチュートリアルダイアログのレイアウト処理クラス
 */
public class ActiveTutorialDialogFragment extends BaseListenerDialogFragment<ActiveTutorialDialogFragment.EventListener> {

    private TextView mTitleTextView;
    private TextView mExplainTextView;
    private TextView mPageNoTextView;
    private MaterialButton mDismissButton;
    private ImageButton mSkipButton;
    /**
     * Set from getListener() in onCreateView and null until then. onCancel or onSkip is always
     * sent before dismiss(), and onDismiss after it.
     */
    private EventListener mEventListener;

    private static final String ARG_DIALOG_INFO = "dialog_info";

    /**
     * Kept so that onDestroyView can unregister the exact instance it registered; assigned only on
     * API 33 and above.
     */
    private OnBackInvokedCallback mOnBackInvokedCallback;
    /**
     * Assigned directly by newInstance and reassigned from the arguments in onCreateDialog, so a
     * re-created fragment gets it only from the Bundle.
     */
    private ActiveTutorialDialogInfo mDialogInfo;

    /**
     * Html形式で画像のテキストが渡された場合に、変換するためのクラス
     */
    private Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Timber.v("called.");
            // Looks up the img tag's source name as a drawable resource in this app's package.
            int resId =
                    getResources().getIdentifier(source, "drawable",
                            ContextUtility.getContext().getPackageName());
            Drawable d = ResourcesCompat.getDrawable(getResources(), resId, null);
            // Sizes the icon as a square matching the explanation text size in pixels so it sits
            // in line with the text: a 42.7 px text size floors to 42, giving bounds of 42x42.
            int textSize = (int)Math.floor(mExplainTextView.getTextSize());
            if ( d != null ) {
                d.setBounds(0, 0, textSize, textSize);
            }
            return d;
        }
    };

    /**
     * インスタンス生成時のパラメーターを受け取る。
     * @param type スクリーン種類
     * @param page ページ番号
     * @param totalPage ページ数
     * @param detailKey 解説キー
     * @param position ダイアログ内で表示するY軸の位置
     * @return ActiveTutorialDialogInstance
     */
    public static ActiveTutorialDialogFragment newInstance(
            ActiveTutorialType type, int page, int totalPage, ActiveTutorialDetailKey detailKey, DialogPosition position) {

        // Passes adjustY 0.0f, which positionDialogToDefault reads only when position is CUSTOM.
        return newInstance(type, page, totalPage, detailKey, position, 0.0f);
    }

    /**
     * インスタンス生成時のパラメーターを受け取る。
     * @param type スクリーン種類
     * @param page ページ番号
     * @param totalPage ページ数
     * @param detailKey 解説キー
     * @param position ダイアログ内で表示するY軸の位置
     * @param adjustY CUSTOM指定時のY軸の位置
     * @return ActiveTutorialDialogInstance
     */
    public static ActiveTutorialDialogFragment newInstance(
            ActiveTutorialType type, int page, int totalPage, ActiveTutorialDetailKey detailKey, DialogPosition position, float adjustY) {
        Timber.v("called. type=%s, page=%d, totalPage=%d, detailKey=%s, position=%s, adjustY=%f", type, page, totalPage, detailKey, position, adjustY);
        ActiveTutorialDialogFragment fragment = new ActiveTutorialDialogFragment();

        Bundle args = new Bundle();
        // The info is kept on the instance for immediate use, since show() logs it, and is also
        // serialized into the arguments so a re-created fragment can restore it in onCreateDialog.
        fragment.mDialogInfo = new ActiveTutorialDialogInfo(type, page, totalPage, detailKey, position, adjustY);

        args.putSerializable(ARG_DIALOG_INFO, fragment.mDialogInfo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, and all state then
     * comes from the arguments.
     */
    public ActiveTutorialDialogFragment() {}

    @Override
    public void onStart() {
        Timber.v("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 together with FLAG_DIM_BEHIND leaves the screen behind the dialog
        // undarkened.
        params.dimAmount = 0;
        params.flags |= (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);

        // Runs on every start, so the placement follows the current orientation and device.
        adjustDialogPosition();
    }

    private void adjustDialogPosition() {
        FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        // On a tablet in landscape, the viewer type is pinned to the top with no margin; every
        // other case is vertically centred with the enum's offset.
        if (DeviceUtility.isTabletAndLandScape(activity) && this.mDialogInfo.getType() == ActiveTutorialType.VIEWER) {
            positionDialogToTop();
        } else {
            positionDialogToDefault();
        }
    }

    private void positionDialogToDefault() {
        // CUSTOM uses the stored adjustY, while other positions use their constant: UP gives -0.2,
        // CENTER 0 and DOWN 0.2.
        float adjustValue = this.mDialogInfo.getDialogPosition() == DialogPosition.CUSTOM ? this.mDialogInfo.getCustomAdjustY() : this.mDialogInfo.getDialogPosition().mAdjustYPos;
        setPositionDialog(adjustValue, Gravity.CENTER_VERTICAL);
    }

    private void positionDialogToTop() {
        setPositionDialog(0, Gravity.TOP);
    }

    /**
     * verticalMargin is a fraction of the container height, so with CENTER_VERTICAL -0.2 moves the
     * dialog up by 20% of the height. Each level is null-checked because onConfigurationChanged
     * can call this without a live dialog.
     */
    private void setPositionDialog(float adjustValue, int gravityDialog) {
        Dialog dialog = getDialog();

        if ( dialog != null ) {
            Window window = dialog.getWindow();

            if ( window != null ) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();

                if ( layoutParams != null ) {
                    layoutParams.gravity = gravityDialog;
                    layoutParams.verticalMargin = adjustValue;
                    window.setAttributes(layoutParams);
                }
            }
        }
    }

    /**
     * 外部にダイアログがキャンセルされたことを通知
     */
    public void onCancelDialog() {
        // Closes without saving any completion status. The listener gets onCancel while the dialog
        // is still showing, then onDismiss after dismiss().
        Timber.d("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        if ( mEventListener != null ) {
            mEventListener.onCancel();
        }
        dismiss();

        if ( mEventListener != null ) {
            mEventListener.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.v("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        // Inflates the layout and binds the views that setDialogText writes to.
        View rootView = inflater.inflate(R.layout.fragment_active_tutorial_dialog, container);

        mTitleTextView = rootView.findViewById(R.id.title);
        mExplainTextView = rootView.findViewById(R.id.explain);
        mPageNoTextView = rootView.findViewById(R.id.page_no);

        mDismissButton = rootView.findViewById(R.id.button_dismiss);
        mDismissButton.setOnClickListener(v -> {
            dismissDialog();
        });

        mSkipButton = rootView.findViewById(R.id.active_tutorial_skip);
        mSkipButton.setOnClickListener(v -> {
            onSkipDialog();
        });

        // setDialogText must run after the views above are bound, because it writes into them
        // without checking the page counter or button for null.
        mEventListener = getListener();
        setDialogText();
        // Each created view logs one analytics screen for its step.
        sendFaScreenLog();
        return rootView;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        Timber.v("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        super.show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The assignment of mDialogInfo is an argument expression, so it runs even when verbose
        // logging is off. It must stay first, because onCreateView and onStart, which follow, read
        // mDialogInfo.
        Timber.v("called. mType=%s, mDetailKey=%s",
                (mDialogInfo = this.getDialogInfoFromBundle(getArguments())).getType(),
                mDialogInfo.getDetailKey());

        // Not cancelable, so outside taps and the default back handling do not close the dialog;
        // back presses are handled below instead.
        setCancelable(false);
        Dialog dialog = null;

        FragmentActivity context = getActivity();

        if (context != null) {
            // A theme id of 0 makes the Dialog use the context's default dialog theme.
            dialog = new Dialog(context , 0);
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }

        // Each time the window is shown, the event goes to every listener registered with
        // ActiveTutorialEventHandler.
        dialog.setOnShowListener(dialog_ -> {ActiveTutorialEventHandler.getInstance().notifyShowActiveTutorial();});

        Window window = dialog.getWindow();
        if ( window != null) {
            // The feature must be requested before content is attached, which DialogFragment does
            // after this method returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // On API 33 and above, back is caught at overlay priority and finishes the top activity.
        // Older versions catch KEYCODE_BACK instead and call the top activity's onBackPressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mOnBackInvokedCallback = () -> {
                ActivityLifecycleUtility.getInstance().getCurrentTopActivity().finish();
            };
            dialog.getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(
                            OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                            mOnBackInvokedCallback
                    );
        } else {
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                // Only ACTION_UP is handled, so one press triggers once; ACTION_DOWN and all other
                // keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Timber.d("Active tutorial canceled.");
                    ActivityLifecycleUtility.getInstance().getCurrentTopActivity().onBackPressed();
                    return true;
                }
                return false;
            });
        }
        return dialog;
    }

    @NonNull
    private ActiveTutorialDialogInfo getDialogInfoFromBundle(@Nullable Bundle bundle) {
        ActiveTutorialDialogInfo result;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result = bundle.getSerializable(ARG_DIALOG_INFO, ActiveTutorialDialogInfo.class);
            } else {
                result = (ActiveTutorialDialogInfo) bundle.getSerializable(ARG_DIALOG_INFO);
            }
        } catch (Exception ex) {
            Timber.e(ex, "ActiveTutorialDialogInfo init error.");
            result = new ActiveTutorialDialogInfo();
        }

        return result;
    }

    /**
     * 表示するスクリーンの解説文言の設定
     */
    private void setDialogText() {
        Timber.d("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        // Without a type and key, no text is set at all, including the page counter and button
        // label.
        if (mDialogInfo.getType() != null && mDialogInfo.getDetailKey() != null) {
            String title = "";
            String explain = "";
            Context context = ContextUtility.getContext();

            // Only VIEWER has texts; other types leave both strings empty. Some steps share a
            // title: R00_3 and R03_2 use the R00 step 2 title, and R01_3 and R04_1 use the R01
            // step 2 title.
            switch (mDialogInfo.getType()) {
                case VIEWER:
                    switch (mDialogInfo.getDetailKey()) {
                        case R00_1:
                            title = context.getString(R.string.active_tutorial_r00_step1_title);
                            explain = context.getString(R.string.active_tutorial_r00_step1_explain);
                            break;
                        case R00_2:
                            title = context.getString(R.string.active_tutorial_r00_step2_title);
                            explain = context.getString(R.string.active_tutorial_r00_step2_explain1);
                            break;
                        case R00_3:
                            title = context.getString(R.string.active_tutorial_r00_step2_title);
                            explain = context.getString(R.string.active_tutorial_r00_step2_explain2);
                            break;
                        case R01_1:
                            title = context.getString(R.string.active_tutorial_r01_step1_title);
                            explain = context.getString(R.string.active_tutorial_r01_step1_explain);
                            break;
                        case R01_2:
                            title = context.getString(R.string.active_tutorial_r01_step2_title);
                            explain = context.getString(R.string.active_tutorial_r01_step2_explain1);
                            break;
                        case R01_3:
                            title = context.getString(R.string.active_tutorial_r01_step2_title);
                            explain = context.getString(R.string.active_tutorial_r01_step2_explain2);
                            break;
                        case R01_4:
                            title = context.getString(R.string.active_tutorial_r01_step3_title);
                            explain = context.getString(R.string.active_tutorial_r01_step3_explain);
                            break;
                        case R02_1:
                            title = context.getString(R.string.active_tutorial_r02_step1_title);
                            explain = context.getString(R.string.active_tutorial_r02_step1_explain);
                            break;
                        case R02_2:
                            title = context.getString(R.string.active_tutorial_r02_step2_title);
                            explain = context.getString(R.string.active_tutorial_r02_step2_explain);
                            break;
                        case R03_1:
                            title = context.getString(R.string.active_tutorial_r03_step1_title);
                            explain = context.getString(R.string.active_tutorial_r03_step1_explain);
                            break;
                        case R03_2:
                            title = context.getString(R.string.active_tutorial_r00_step2_title);
                            explain = context.getString(R.string.active_tutorial_r03_step2_explain);
                            break;
                        case R04_1:
                            title = context.getString(R.string.active_tutorial_r01_step2_title);
                            explain = context.getString(R.string.active_tutorial_r04_step1_explain1);
                            break;
                        case R05_1:
                            title = context.getString(R.string.active_tutorial_r05_step1_title);
                            explain = context.getString(R.string.active_tutorial_r05_step1_explain);
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Empty strings skip setText, which keeps whatever the layout defines.
            if (mTitleTextView != null && !StringUtility.isNullOrEmpty(title)) {
                mTitleTextView.setText(title);
            }

            if (mExplainTextView != null && !StringUtility.isNullOrEmpty(explain)) {
                // Explanation strings are HTML whose img tags are resolved by mImageGetter; null
                // means no custom tag handler. API 24 and above take the legacy mode flag, and
                // older versions use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mExplainTextView.setText(Html.fromHtml(explain, Html.FROM_HTML_MODE_LEGACY, mImageGetter, null));
                } else {
                    mExplainTextView.setText(Html.fromHtml(explain, mImageGetter, null));
                }
            }

            // Fills the two arguments of the page format with page and total, for example 2 and 3
            // for the second of three pages.
            mPageNoTextView.setText(context.getString(R.string.active_tutorial_page, mDialogInfo.getPage(), mDialogInfo.getTotalPage()));

            // Only when page equals totalPage does the button read as dismiss rather than next; 3
            // of 3 shows dismiss and 2 of 3 shows next.
            if (mDialogInfo.getPage() == mDialogInfo.getTotalPage()) {
                mDismissButton.setText(R.string.active_tutorial_dismiss);
            } else {
                mDismissButton.setText(R.string.active_tutorial_next);
            }
        }
    }

    private void dismissDialog() {
        Timber.d("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        // Only a group's final step marks the group done: R00_3, R01_4, R02_2, R03_2, R04_1 and
        // R05_1 map to R00 through R05. Earlier steps such as R01_2 save nothing and just close.
        ActiveTutorialKey key = null;
        if (mDialogInfo.getDetailKey() == ActiveTutorialDetailKey.R00_3) {
            key = ActiveTutorialKey.R00;
        } else if (mDialogInfo.getDetailKey() == ActiveTutorialDetailKey.R01_4) {
            key = ActiveTutorialKey.R01;
        } else if (mDialogInfo.getDetailKey() == ActiveTutorialDetailKey.R02_2) {
            key = ActiveTutorialKey.R02;
        } else if (mDialogInfo.getDetailKey() == ActiveTutorialDetailKey.R03_2) {
            key = ActiveTutorialKey.R03;
        } else if (mDialogInfo.getDetailKey() == ActiveTutorialDetailKey.R04_1) {
            key = ActiveTutorialKey.R04;
        } else if (mDialogInfo.getDetailKey() == ActiveTutorialDetailKey.R05_1) {
            key = ActiveTutorialKey.R05;
        }

        if (key != null) {
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), key, true);
        }
        // This path sends only onDismiss, and only after the dialog is dismissed.
        dismiss();

        if ( mEventListener != null ) {
            mEventListener.onDismiss();
        }
    }

    private void onSkipDialog() {
        Timber.d("called. mType=%s, mDetailKey=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey());
        // The group is the first three characters of the step value, so R01-3 gives R01. The
        // detail key must be non-null here.
        String key = mDialogInfo.getDetailKey().getValue().substring(0, 3);

        if(key.equals(ActiveTutorialKey.R00.getValue())) {
            // Skipping R00 also marks the next viewer group as done: R02 when the top
            // ViewerActivity reports isReflow(), otherwise R01. If the top activity is not a
            // ViewerActivity, only R00 is saved.
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R00, true);

            FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            if (activity instanceof ViewerActivity) {
                if (((ViewerActivity) activity).isReflow()) {
                    ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R02, true);
                } else {
                    ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R01, true);
                }
            }
        } else if(key.equals(ActiveTutorialKey.R01.getValue())) {
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R01, true);
        } else if(key.equals(ActiveTutorialKey.R02.getValue())) {
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R02, true);
        } else if(key.equals(ActiveTutorialKey.R03.getValue())) {
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R03, true);
            // Skipping R03 also marks R04 as done.
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R04, true);
        } else if(key.equals(ActiveTutorialKey.R04.getValue())) {
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R04, true);
        } else if(key.equals(ActiveTutorialKey.R05.getValue())) {
            ActiveTutorialManager.saveActiveTutorialStatus(mDialogInfo.getType(), ActiveTutorialKey.R05, true);
        }
        // onSkip fires before dismiss() and onDismiss after it, the same order as onCancelDialog.
        if ( mEventListener != null ) {
            mEventListener.onSkip();
        }

        dismiss();

        if ( mEventListener != null ) {
            mEventListener.onDismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        // A phone turned to landscape closes the tutorial through the cancel path; any other
        // change only places the dialog again for the new orientation.
        if (DeviceUtility.isPhoneAndLandScape(activity)) {
            onCancelDialog();
        } else {
            adjustDialogPosition();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same callback instance registered in onCreateDialog while the dialog
        // still exists. On older versions the field stays null and this block is skipped.
        if (mOnBackInvokedCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dialog dialog = getDialog();
            if ( dialog != null ) {
                dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
            }
        }
        super.onDestroyView();
    }

    private void sendFaScreenLog() {
        AnalyticsScreenName screenName = null;
        // Each VIEWER step maps to its own analytics screen. Other types, or a step with no
        // mapping, leave screenName null, and nothing is sent.
        if (mDialogInfo.getType() == ActiveTutorialType.VIEWER) {
            switch (mDialogInfo.getDetailKey()) {
                case R00_1:
                    screenName = AnalyticsScreenName.R00_AT11;
                    break;
                case R00_2:
                    screenName = AnalyticsScreenName.R00_AT21;
                    break;
                case R00_3:
                    screenName = AnalyticsScreenName.R00_AT22;
                    break;
                case R01_1:
                    screenName = AnalyticsScreenName.R01_AT11;
                    break;
                case R01_2:
                    screenName = AnalyticsScreenName.R01_AT21;
                    break;
                case R01_3:
                    screenName = AnalyticsScreenName.R01_AT22;
                    break;
                case R01_4:
                    screenName = AnalyticsScreenName.R01_AT31;
                    break;
                case R02_1:
                    screenName = AnalyticsScreenName.R02_AT11;
                    break;
                case R02_2:
                    screenName = AnalyticsScreenName.R02_AT21;
                    break;
                case R03_1:
                    screenName = AnalyticsScreenName.R03_AT11;
                    break;
                case R03_2:
                    screenName = AnalyticsScreenName.R03_AT21;
                    break;
                case R04_1:
                    screenName = AnalyticsScreenName.R04_AT11;
                    break;
                case R05_1:
                    screenName = AnalyticsScreenName.R05_AT11;
                    break;
            }
        }

        Timber.d("mType=%s, mDetailKey=%s, screenName=%s", mDialogInfo.getType(), mDialogInfo.getDetailKey(), screenName);

        if (screenName != null) {
            AnalyticsManager.getInstance().sendScreen(screenName, getActivity());
        }
    }

    /**
     * アクティブチュートリアルダイアログの操作の通知を受けるインターフェース定義
     */
    public interface EventListener {
        void onCancel();
        void onSkip();
        void onDismiss();
    }

    /**
     * ダイアログを表示する位置の定数列挙体
     */
    public enum DialogPosition {
        UP(-0.2F),
        CENTER(0),
        DOWN(0.2F),
        CUSTOM(0.0f);

        private float mAdjustYPos;
        DialogPosition(float adjustYPos) {
            mAdjustYPos = adjustYPos;
        }
        /**
         * Returns DOWN for R00_1 and R03_1, UP for a key whose value starts with "D", and CENTER
         * otherwise, including for a null key.
         */
        public static DialogPosition getDialogPositionWithDetailKey(ActiveTutorialDetailKey detailKey) {
            DialogPosition result = DialogPosition.CENTER;
            if (detailKey == ActiveTutorialDetailKey.R00_1 || detailKey == ActiveTutorialDetailKey.R03_1) {
                result = DialogPosition.DOWN;
            } else if (detailKey != null && detailKey.getValue().startsWith("D")) {
                result = DialogPosition.UP;
            } else {
                Timber.d("detailKey=%s return %s", detailKey, result);
            }
            return result;
        }
    }
}
