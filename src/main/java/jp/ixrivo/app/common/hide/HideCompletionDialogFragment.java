/*
 * Shows a non-cancelable completion dialog after a limited tag is registered. Its layout depends
 * on a HideDialogType passed in the fragment arguments. onCreateDialog reads the type back,
 * inflates the layout, takes the listener, wires the close button and applies initSetting. Closing
 * with the checkbox ticked hands a new HideDialogStatus to HideManager. Each dismissal is then
 * reported to the EventListener when one was found.
 */
package jp.ixrivo.app.common.hide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.hide.HideManager.HideDialogType;
import jp.ixrivo.app.common.util.BaseListenerDialogFragment;

import timber.log.Timber;

/**
 * 限定タグ 登録時における、登録完了通知ダイアログ
 */
public class HideCompletionDialogFragment extends BaseListenerDialogFragment<HideCompletionDialogFragment.EventListener> {

    /**
     * ダイアログ表示タイプ
     */
    private HideDialogType mHideDialogType;

    /**
     * Key under which the display type is stored in the arguments Bundle; the private constructor
     * writes it and getHideDialogTypeFromBundle reads it.
     */
    private static final String ARG_HIDE_DIALOG = "hide_dialog";
    private TextView mText1View;
    private CheckBox mCheckBox;

    /**
     * リスナ
     */
    private EventListener mEventListener;

    /**
     * コンストラクタ
     */
    public HideCompletionDialogFragment() {
        // Required empty public constructor
    }

    /**
     * 引数付きコンストラクタ
     * @param hideDialogType ダイアログ表示タイプ
     */
    private HideCompletionDialogFragment(HideDialogType hideDialogType) {
        // The type goes into the arguments rather than a field because the arguments Bundle is
        // kept when the system recreates the fragment through the public no-argument constructor.
        Bundle args = new Bundle();
        args.putSerializable(ARG_HIDE_DIALOG, hideDialogType);
        setArguments(args);
    }

    /**
     * インスタンスの生成
     * @return HideCompletionDialogFragment
     */
    public static HideCompletionDialogFragment newInstance() {
        return new HideCompletionDialogFragment();
    }

    /**
     * インスタンスの生成(表示タイプ指定)
     * @return HideCompletionDialogFragment
     */
    public static HideCompletionDialogFragment newInstance(HideDialogType hideDialogType) {
        return new HideCompletionDialogFragment(hideDialogType);
    }

    /**
     * 引数指定のHideDialogTypeを返却します。
     * @param bundle argument
     * @return HideDialogType
     */
    private HideDialogType getHideDialogTypeFromBundle(Bundle bundle) {
        HideDialogType hideDialogType = null;
        try {
            // On API 33 and above the typed getSerializable overload is used; older releases only
            // have the untyped one, whose result needs a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hideDialogType = bundle.getSerializable(ARG_HIDE_DIALOG, HideDialogType.class);
            } else {
                hideDialogType = (HideDialogType) bundle.getSerializable(ARG_HIDE_DIALOG);
            }
        } catch (Exception e) {
            // Any failure is logged and yields null, including the null Bundle left by the
            // no-argument newInstance. The dialog then keeps the explanatory text visible.
            Timber.e(e, "");
        }
        return hideDialogType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 引数からダイアログ表示タイプをBundleから復元
        Bundle args = getArguments();
        mHideDialogType = getHideDialogTypeFromBundle(args);

        // ダイアログのコンテンツとなるビューを構築
        final View contentView = View.inflate(getContext(), R.layout.fragment_hide_completion_dialog, null);
        mText1View = (TextView) contentView.findViewById(R.id.hide_completion_dialog_text_about_viewer);
        mCheckBox = (CheckBox) contentView.findViewById(R.id.hide_completion_dialog_checkbox);
        // Kept in a field so onDismiss can still report after the dialog closes; when it is null
        // no callback is made.
        mEventListener = getListener();

        //閉じるボタン
        final View closeButton = contentView.findViewById(R.id.hide_completion_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new HideDialogStatus reaches HideManager only when the box is ticked; an
                // unticked close just dismisses.
                if(mCheckBox.isChecked())
                    HideManager.setDialogStatus(new HideDialogStatus());
                dismiss();
            }
        });
        //キャンセルを無効にする
        setCancelable(false);
        //初期表示設定
        initSetting();

        //ダイアログ生成
        return new AlertDialog.Builder(getActivity())
                .setView(contentView).create();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mEventListener != null) {
            mEventListener.onDismiss();
        }
    }

    /**
     * 初期表示設定を設定します。
     */
    private void initSetting() {
        //HIDE_TOP_DIALOGの場合は説明文を非表示にする
        if (mHideDialogType == HideDialogType.HIDE_TOP_DIALOG){
            // GONE also drops the text from layout, so the dialog shrinks instead of leaving a
            // blank gap.
            mText1View.setVisibility(View.GONE);
        }
    }

    public interface EventListener {
        /**
         * ダイアログが閉じられました。
         */
        void onDismiss();
    }
}
