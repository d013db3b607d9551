/*
 * Builds an AlertDialog that shows itself again on the current top activity whenever something
 * other than the user dismisses it. show posts to the PausablePostHandler. When the post runs, a
 * builder is made for the top activity and handed to OnCreateListener, and the dialog is shown
 * only if onCreate returns true. Button and cancel listeners are wrapped so that mClosedByUser is
 * set before the caller's listener runs, and a dismiss listener feeds onDismissDialog. While the
 * dialog is shown, an app status listener dismisses it when the top activity changes; since the
 * user did not close it, a new show is then posted for the new top activity.
 */
package jp.ixrivo.app.common.window.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;

import timber.log.Timber;

/**
 * ユーザー操作以外で閉じられた場合に再表示されるダイアログを生成して表示を行うクラス
 */
public class StickyDialogBuilder extends CommonDialogBuilder {

    /**
     * ダイアログ生成を実装する処理と連携するリスナー
     */
    public interface OnCreateListener {
        /**
         * ダイアログの内容を設定する
         * @param builder 初期化済みのDialogBuilder
         * @param topActivity 表示先のアクティビティ
         * @return ダイアログを表示する場合はtrue
         */
        boolean onCreate(StickyDialogBuilder builder, FragmentActivity topActivity);
    }

    /**
     * ユーザー操作で閉じられたことを記録してから
     * {@link DialogInterface.OnClickListener}のデリゲートを呼び出すクラス
     */
    class OnClickListenerWrapper implements DialogInterface.OnClickListener{
        /**
         * May be null; the button then only records the user close and lets the dialog dismiss.
         */
        DialogInterface.OnClickListener mDelegate;

        //コンストラクタ
        OnClickListenerWrapper(DialogInterface.OnClickListener delegate){
            mDelegate    = delegate;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Set before the delegate runs, so the dismiss that follows the click counts as a user
            // close and no re-show is posted.
            mClosedByUser = true;
            if (mDelegate != null){
                mDelegate.onClick(dialog, which);
            }
        }
    }

    /** ユーザーにより閉じられたか（キャンセル、ボタン押下等により閉じられたか）のフラグ */
    private boolean mClosedByUser = false;

    /** ダイアログ生成リスナー */
    private final OnCreateListener mListener;

    /** 表示中のダイアログ */
    private AlertDialog mShowingDialog;

    /** アプリステータスリスナーのID */
    private int mAppStatusListenerId = -1;

    /**
     * コンストラクタ
     * @param activity 表示先のアクティビティ
     * @param tag タグ
     * @param listener ダイアログ生成リスナー
     */
    protected StickyDialogBuilder(FragmentActivity activity, String tag, OnCreateListener listener){
        super(activity, tag);   // CommonDialogBuilderのコンストラクタ呼出。
        // Kept so a re-show can call the same listener again. The listener then configures a
        // brand-new builder, because each show creates a new one.
        mListener = listener;
    }

    /**
     * ダイアログを表示します。
     * @param listener ダイアログ生成リスナー
     */
    public static void show(OnCreateListener listener){
        show(null, listener);
    }

    /**
     * ダイアログを表示します。
     * 表示はPausablePostHandlerへのpostにより遅延され、その時点のトップアクティビティで
     * OnCreateListener#onCreateを呼び出し、trueが返された場合にダイアログを表示する。
     *
     * @param tag タグ
     * @param listener ダイアログ生成リスナー
     */
    public static void show(String tag, OnCreateListener listener){
        Timber.d("show(%s, %s)", tag, listener);
        // A null listener shows nothing and posts nothing.
        if (listener == null){
            return;
        }

        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {

                // 表示先を確認
                FragmentActivity topActivity = ActivityLifecycleUtility.getInstance()
                        .getCurrentTopActivity();

                //　ダイアログを生成して表示を行う
                StickyDialogBuilder    builder = new StickyDialogBuilder(topActivity, tag, listener);
                Timber.d("show(%s, %s): call onCreate(%s)", tag, listener, builder);
                // A false return discards the builder without showing or registering anything,
                // which also ends the re-show cycle.
                if (listener.onCreate(builder, topActivity)) {
                    builder.onShowDialog();
                }
            }
        });
    }

    /**
     * Each button setter wraps the listener, a null one included, so pressing any button marks the
     * close as made by the user.
     */
    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return super.setPositiveButton(textId, new OnClickListenerWrapper(listener));
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setPositiveButton(text, new OnClickListenerWrapper(listener));
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return super.setNegativeButton(textId, new OnClickListenerWrapper(listener));
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setNegativeButton(text, new OnClickListenerWrapper(listener));
    }

    @Override
    public AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return super.setNeutralButton(textId, new OnClickListenerWrapper(listener));
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setNeutralButton(text, new OnClickListenerWrapper(listener));
    }

    @Override
    public AlertDialog create() {
        // 設定済みのキャンセルリスナーをラップする
        final DialogInterface.OnCancelListener listener = mCancelListener;
        // The cancel listener configured before create() is captured and replaced by a wrapper
        // that marks a user close before calling it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mClosedByUser = true;
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });

        // 生成したダイアログに対して、Dismissリスナーを接続
        AlertDialog dialog = super.create();
        // Every dismiss, whether by the user or not, goes through onDismissDialog, which decides
        // whether to show the dialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissDialog();
            }
        });

        return dialog;
    }

    /**
     * ダイアログを表示する
     */
    private void onShowDialog(){
        Timber.d("%s#onShowDialog() called.", this);
        // Reset so that a flag left over from an earlier display cannot block a re-show.
        mClosedByUser = false;
        // Registered before showing, so a change of top activity during the display is caught.
        registerAppStatusListener();
        mShowingDialog = super.show();
    }

    /**
     * ダイアログの消去処理
     */
    private void onDismissDialog(){
        Timber.d("%s#onDismissDialog() called.", this);
        // Stops one dismiss from being handled twice. onChangeTopActivity both calls dismiss,
        // which fires the dismiss listener, and calls this method directly; only the first of the
        // two gets past this check.
        if (mShowingDialog == null){
            return;
        }
        mShowingDialog = null;
        unregisterAppStatusListener();

        // ダイアログが閉じられた時にユーザーの操作による場合以外の場合は、再度ダイアログの表示を試みる
        if (!mClosedByUser){
            Timber.d("%s#onDismissDialog(): Not closed by user. Re-show dialog", this);
            // Posts again through the static show with the same tag and listener. A new builder
            // then shows the dialog on whichever activity is on top when the post runs.
            show(mTag, mListener);
        }
    }

    /**
     * アプリの状態を検知するリスナーを登録する
     */
    private void registerAppStatusListener() {
        // Drops any earlier registration, so at most one listener per builder is active.
        unregisterAppStatusListener();

        mAppStatusListenerId = ActivityLifecycleUtility
                .getInstance().registerAppStatusListener(new ActivityLifecycleUtility.AppStatusAdapter() {
                    @Override
                    public void onChangeTopActivity(Activity oldResumed, Activity newResumed) {
                        Timber.d("%s#onChangeTopActivity(%s, %s): Unexpectedly changed top activity. Dismiss dialog.",
                                StickyDialogBuilder.this, oldResumed, newResumed);
                        // This dismiss is not a user close, so the onDismissDialog that follows
                        // shows the dialog again on the new top activity.
                        mShowingDialog.dismiss();
                        onDismissDialog();
                    }
                });
    }

    /**
     * アプリステータス検知リスナの登録を解除する
     */
    private void unregisterAppStatusListener(){
        // -1 means nothing is registered, so repeated calls do nothing.
        if (mAppStatusListenerId == -1){
            return;
        }
        ActivityLifecycleUtility.getInstance().unregisterAppStatusListener(mAppStatusListenerId);
        mAppStatusListenerId = -1;
    }
}
