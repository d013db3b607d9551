/*
 * Shows a dialog after a series has been favorited, with switches for new-issue notifications and
 * auto-download, plus a button to the push settings when notifications are off. The constructors
 * and newInstance pack the series tag, the product as JSON, the title and the flags into the
 * fragment arguments. onCreateDialog reads these back into fields, inflates the layout and calls
 * initSetting, which either hides each switch or sets its state and attaches this fragment as its
 * listener. A switch change passes through onCheckedChanged to FavoriteManager, and turning
 * auto-download on also registers a record with FavoriteDownloadManager. onResume shows or hides
 * the settings button, and onDismiss notifies the listener.
 */
package jp.ixrivo.app.common.favorite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.util.BaseListenerDialogFragment;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class FavoriteCompletionDialogFragment extends BaseListenerDialogFragment<FavoriteCompletionDialogFragment.EventListener> implements CompoundButton.OnCheckedChangeListener {
    
    /**
     * These are the argument keys; getters use them with their own defaults when a key is absent.
     */
    private final static String ARG_SERIES_TAG_ID = "series_tag_id";
    private final static String ARG_PRODUCT = "Product";
    private final static String ARG_TITLE = "title";
    private final static String ARG_IS_NEW_NOTIFICATION = "is_new_notification";
    private final static String ARG_IS_AUTO_DOWNLOAD = "is_auto_download";
    private final static String ARG_SHOW_AUTO_DOWNLOAD = "show_auto_download";
    private final static String ARG_SHOW_NEW_NOTIFICATION = "show_new_notification";
    
    public FavoriteCompletionDialogFragment() {
    }
    
    /**
     * This constructor stores only the tag and product, so the getters fall back to their
     * defaults: notifications on, auto-download off and the auto-download row shown.
     */
    public FavoriteCompletionDialogFragment(String seriesTagId, Product product) {
        Bundle args = new Bundle();
        args.putString(ARG_SERIES_TAG_ID, seriesTagId);
        // The product is stored as JSON; it is skipped when null, so getProductFromBundle then
        // returns null.
        if (product != null)
            args.putString(ARG_PRODUCT, product.toJson());
        setArguments(args);
    }
    
    public FavoriteCompletionDialogFragment(String seriesTagId, Product product, String title,
                                            boolean isNewNotification, boolean isAutoDownload, boolean showAutoDownload) {
        Bundle args = new Bundle();
        args.putString(ARG_SERIES_TAG_ID, seriesTagId);
        if (product != null)
            args.putString(ARG_PRODUCT, product.toJson());
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_IS_NEW_NOTIFICATION, isNewNotification);
        args.putBoolean(ARG_IS_AUTO_DOWNLOAD, isAutoDownload);
        args.putBoolean(ARG_SHOW_AUTO_DOWNLOAD, showAutoDownload);
        setArguments(args);
    }
    
    /**
     * This click action is static and shared by every dialog instance. It must be set through
     * setClickOpenPushSettingListener before the settings button is pressed, because the click
     * calls it directly.
     */
    private static View.OnClickListener sOnClickOpenPushSettingListener;
    
    /**
     * 通知設定画面への遷移ボタンが押されたときのリスナを設定する
     *
     * @param action ボタン押下時のアクション
     */
    public static void setClickOpenPushSettingListener(View.OnClickListener action) {
        sOnClickOpenPushSettingListener = action;
    }
    
    public static FavoriteCompletionDialogFragment newInstance(String seriesTagId, Product product) {
        FavoriteCompletionDialogFragment fragment =
                new FavoriteCompletionDialogFragment(seriesTagId, product);
        return fragment;
    }
    
    /**
     * The int flags map to true only when they equal 1, so 0 or 2 both become false.
     */
    public static FavoriteCompletionDialogFragment newInstance(String seriesTagId, Product product,
                                                               String title,
                                                               int isNewNotification, int isAutoDownload, boolean showAutoDownload) {
        return new FavoriteCompletionDialogFragment(seriesTagId, product, title,
                        isNewNotification == 1, isAutoDownload == 1, showAutoDownload);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    String   mSeriesTagId;
    Product  mProduct;
    /**
     * These fields are filled from the arguments in onCreateDialog; their initial values matter
     * only before that point.
     */
    String   mTitleStr        = null;
    /**
     * Only setShowNewNotification changes this field, and it also stores it in the arguments. This
     * and the other flags below are overwritten from the arguments in onCreateDialog.
     */
    boolean  mShowNewNotification = true;
    /**
     * Even when this is true, getShowAutoDownload also requires a magazine app and a non-free
     * plan.
     */
    boolean  mShowAutoDownload    = true;
    boolean  mIsNewNotification   = true;
    boolean  mIsAutoDownload      = false;
    Switch   mNewNotificationSwitch;
    Switch   mAutoDownloadSwitch;
    TextView mTitleTextView;
    
    // 通知許可がない場合に表示される通知設定画面への遷移ボタンのレイアウト
    LinearLayout     mPushNotificationLayout;
    MaterialButton   mPushNotificationButton;
    
    // 通知用Layout
    LinearLayout mNewNotification;
    // 自動DL用Layout
    LinearLayout mAutoDownload;
    
    private EventListener mEventListener;
    
    /**
     * セットされたパラメータからtagIdを取得する
     *
     * @param args パラメータ
     * @return tagId
     */
    private String getSeriesTagIdFromBundle(Bundle args) {
        return args.getString(ARG_SERIES_TAG_ID);
    }
    
    
    /**
     * セットされたパラメータからProductを取得する
     *
     * @param args パラメータ
     * @return Product
     */
    private Product getProductFromBundle(Bundle args) {
        String json = args.getString(ARG_PRODUCT, null);
        if (json == null) {
            return null;
        } else {
            return Product.fromJson(json);
        }
    }
    
    /**
     * セットされたパラメータからタイトルを取得する
     *
     * @param args パラメータ
     * @return タイトル 存在しなければnull
     */
    private String getTitleFromBundle(Bundle args) {
        return args.getString(ARG_TITLE);
    }
    
    /**
     * セットされたパラメータから新刊通知の有効/無効フラグを取得する
     *
     * @param args パラメータ
     * @return true:有効 false:無効
     */
    private boolean getIsNewNotificationFromBundle(Bundle args) {
        return args.getBoolean(ARG_IS_NEW_NOTIFICATION, true);
    }
    
    /**
     * セットされたパラメータから自動DLの有効/無効フラグを取得する
     *
     * @param args パラメータ
     * @return true:有効 false:無効
     */
    private boolean getIsAutoDownloadFromBundle(Bundle args) {
        return args.getBoolean(ARG_IS_AUTO_DOWNLOAD, false);
    }
    
    /**
     * セットされたパラメータから自動DLを表示するかフラグを取得する
     *
     * @param args パラメータ
     * @return true:表示 false:非表示
     */
    private boolean getShowAutoDownloadFromBundle(Bundle args) {
        return args.getBoolean(ARG_SHOW_AUTO_DOWNLOAD, true);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are required here; an instance built with the no-argument constructor must
        // have arguments set before the dialog is created.
        Bundle args = getArguments();
        mSeriesTagId = getSeriesTagIdFromBundle(args);
        mProduct = getProductFromBundle(args);
        mTitleStr = getTitleFromBundle(args);
        mIsNewNotification = getIsNewNotificationFromBundle(args);
        mIsAutoDownload = getIsAutoDownloadFromBundle(args);
        mShowAutoDownload = getShowAutoDownloadFromBundle(args);
        // This is the one flag whose fallback is the current field value, so a
        // setShowNewNotification call made before arguments existed still takes effect.
        mShowNewNotification = args.getBoolean(ARG_SHOW_NEW_NOTIFICATION, mShowNewNotification);
        
        View content = View.inflate(getContext(), R.layout.fragment_favorite_completion_dialog, null);
        mNewNotificationSwitch = content.findViewById(R.id.favorite_completion_dialog_new_notification_switch);
        mAutoDownloadSwitch = content.findViewById(R.id.favorite_completion_dialog_auto_download_switch);
        
        mTitleTextView = (TextView) content.findViewById(R.id.favorite_completion_dialog_title);
        mNewNotification = (LinearLayout) content.findViewById(R.id.favorite_completion_dialog_new_notification);
        mAutoDownload = (LinearLayout) content.findViewById(R.id.favorite_completion_dialog_auto_download);
        
        // 通知設定への遷移ボタン
        mPushNotificationLayout = (LinearLayout) content.findViewById(R.id.push_notification_setting);
        mPushNotificationButton = (MaterialButton) content.findViewById(R.id.push_notification_setting_button);
        // The action is looked up at click time, so the listener installed most recently is the
        // one used.
        mPushNotificationButton.setOnClickListener(new OnSingleClickListener(v -> {
            sOnClickOpenPushSettingListener.onClick(v);
        }));

        // 閉じるボタン
        content.findViewById(R.id.favorite_completion_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // リスナの取得
        mEventListener = getListener();
        
        // Back presses and outside taps do not close the dialog; only the close button calls
        // dismiss, which triggers onDismiss.
        setCancelable(false);
        
        // This must run after the views are looked up and the fields are read from the arguments,
        // because it uses both.
        initSetting();
        
        // 設定用ダイアログ作成
        return new AlertDialog.Builder(getActivity())
                .setView(content)
                .create();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // プッシュ通知設定の判定
        if (PushNotification.getInstance().checkUserNotificationSetting()) {
            if (mPushNotificationLayout.getVisibility() == View.VISIBLE) {
                mPushNotificationLayout.setVisibility(View.GONE);
            }
        } else {
            if (mPushNotificationLayout.getVisibility() == View.GONE) {
                mPushNotificationLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // 終了リスナ
        if (mEventListener != null) {
            mEventListener.onDismiss();
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The call is routed by view id; each switch only reaches this method if initSetting
        // attached the listener, that is, when its row is shown.
        int id = buttonView.getId();
        if (id == mNewNotificationSwitch.getId()) {
            onCheckedNewNotificationSwitch(isChecked);
        } else if (id == mAutoDownloadSwitch.getId()) {
            onCheckedAutoDownloadSwitch(isChecked);
        }
    }
    
    /**
     * 設定画面の初期設定
     */
    private void initSetting() {
        // A null or empty title keeps the text defined in the layout.
        if (!StringUtility.isNullOrEmpty(mTitleStr)) {
            mTitleTextView.setText(mTitleStr);
        }
        if (!mShowNewNotification) {
            mNewNotification.setVisibility(View.GONE);
        } else {
            // The initial state is set before the listener is attached, so restoring the saved
            // state does not write a setting back through FavoriteManager.
            mNewNotificationSwitch.setChecked(mIsNewNotification);
            mNewNotificationSwitch.setOnCheckedChangeListener(this);
        }
        
        // The getter is used instead of the raw field so the service-type and plan checks also
        // decide visibility.
        if (!getShowAutoDownload()) {
            mAutoDownload.setVisibility(View.GONE);
        } else {
            mAutoDownloadSwitch.setChecked(mIsAutoDownload);
            mAutoDownloadSwitch.setOnCheckedChangeListener(this);
        }
    }
    
    /**
     * 新刊通知のトグルスイッチが押されたときの処理
     *
     * @param isChecked スイッチの選択状態
     */
    private void onCheckedNewNotificationSwitch(boolean isChecked) {
        Timber.d("onCheckedNewNotificationSwitch(%s), seriesTagId=%s", isChecked, mSeriesTagId);
        // The switch state is stored as 1 for on and 0 for off.
        FavoriteManager.setNotificationSetting(mSeriesTagId, isChecked ? 1 : 0);
    }
    
    /**
     * 自動DLのトグルスイッチが押されたときの処理
     *
     * @param isChecked スイッチの選択状態
     */
    private void onCheckedAutoDownloadSwitch(boolean isChecked) {
        Timber.d("onCheckedAutoDownloadSwitch(%s), seriesTagId=%s", isChecked, mSeriesTagId);
        // Turning the switch off only stores 0; existing download records are left in place.
        FavoriteManager.setAutoDownloadSetting(mSeriesTagId, isChecked ? 1 : 0);
        if (isChecked) {
            // The stored product is preferred. Without one, the series tag is resolved to a
            // product through ProductsManager before a record is added.
            if (mProduct != null) {
                FavoriteDownloadManager.addData(mProduct);
            } else {
                FavoriteDownloadManager.addData(mSeriesTagId);
            }
        }
    }
    
    /**
     * ダイアログの完了リスナ
     */
    public interface EventListener {
        
        /**
         * ダイアログが閉じられたとき
         */
        void onDismiss();
    }
    
    /**
     * {@link #mShowNewNotification} のセッターメソッド
     */
    public void setShowNewNotification(boolean showNewNotification) {
        // The value is also written into the arguments so onCreateDialog reads it back; if there
        // are no arguments yet, only the field changes, and it then serves as the fallback there.
        mShowNewNotification = showNewNotification;
        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean(ARG_SHOW_NEW_NOTIFICATION, showNewNotification);
        }
    }
    
    /**
     * 現在のユーザーに自動DLの項目を表示するかどうかを返す
     *
     * @return true:表示する false:非表示
     */
    public boolean getShowAutoDownload() {
        // All three conditions must hold; for example, a free-plan account never sees the row,
        // even if mShowAutoDownload is true.
        return mShowAutoDownload
                && ServiceManager.getInstance().isAppTypeMagazine()
                && !ServiceManager.getInstance().isFreePlanAccount();
    }
}
