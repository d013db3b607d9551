/*
 * Shows and removes a blocking progress dialog fragment on the activity that is on top when the
 * work actually runs. startLoadingIndicator and stopLoadingIndicator both post their work through
 * the PausablePostHandler, so the fragment manager is looked up when the post runs, not when the
 * method is called. The manager holds at most one fragment reference and one tag. Start adds a
 * fragment only while no reference is held, and stop removes the fragment by that tag and clears
 * the reference. The background color is read only when the fragment is created, so it must be set
 * before start to have any effect.
 */
package jp.ixrivo.app.common.window.dialog;

import android.app.Activity;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;

import timber.log.Timber;

/**
 * プログレスダイアログを制御するクラス。
 * 当プロジェクトでプログレスダイアログを扱う場合の共通な処理を追記するためのクラス。
 * 本クラスの処理は、TopActivityが変化した状況についても考慮して実装されている。
 */
public class ProgressDialogManager {

    /**
     * Non-null from the moment start adds a fragment until stop clears it. This reference, not the
     * fragment manager, decides whether start adds another fragment.
     */
    private CommonProgressDialogFragment mProgressFragment;

    /**
     * タグ
     */
    private String mTag = null;

    /**
     * 背景色
     */
    private int mColor = -1;

    /**
     * マスク用の背景色
     */
    public static final String MASK_GRAY_COLOR_CODE = "#99000000";

    /**
     * コンストラクタ
     * @param tag タグ
     * @param colorCode 背景色
     */
    public ProgressDialogManager(String tag, String colorCode) {
        // タグ
        if (tag != null) {
            // A caller-supplied tag is used as is, so two managers given the same tag will find
            // and remove each other's fragments in closeProgressDialog.
            mTag = tag;
        } else {
            String uuid = UUID.randomUUID().toString();
            // Without a tag, the simple class name plus a random UUID makes the tag unique to this
            // instance, so removal by tag touches only this manager's fragment.
            mTag = getClass().getSimpleName() + uuid;
        }
        // ColorCode
        if (colorCode != null) {
            // A code that fails to parse leaves the color at -1; see setBackgroundColor(String).
            setBackgroundColor(colorCode);
        }
    }

    /**
     * コンストラクタ
     */
    public ProgressDialogManager() {
        this(null, null);
    }

    /**
     * コンストラクタ
     * @param colorCode 背景色
     */
    public ProgressDialogManager(String colorCode) {
        this(null, colorCode);
    }

    /**
     * トップアクティビティからフラグメントマネージャを取得する。
     * フラグメントマネージャが取得できなかった場合は、nullを返す。
     * 
     * @return FragmentManager フラグメントマネージャ
     */
    public FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (activity == null) {
            return null;
        }

        return activity.getSupportFragmentManager();
    }

    /**
     * ロード中アイコンを生成してフラグメントを追加する。
     */
    public void startLoadingIndicator() {
        
        Timber.d("start.");

        // PausablePostHandler経由で実行する。
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {

            // フラグメントマネージャ
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With no top activity the request is dropped and not retried, so another start call
            // is needed to show the indicator.
            if (fragmentManager == null) {
                // フラグメントマネージャ取得不可
                return;
            }

            // フラグメント未作成の場合のみ生成と追加を行う
            if (mProgressFragment == null) {

                if (mColor == -1) {
                    mProgressFragment = CommonProgressDialogFragment.newInstance();

                } else {
                    mProgressFragment = CommonProgressDialogFragment.newInstance(mColor);
                }

                // commitNow makes the fragment findable by tag at once, so a stop posted right
                // after it can remove it. AllowingStateLoss lets the add run even after the
                // activity has saved its state.
                fragmentManager.beginTransaction().add(
                        mProgressFragment,
                        mTag
                ).commitNowAllowingStateLoss();

            }
        });
    }
    
    /**
     * ロード中アイコンを削除する。
     */
    public void stopLoadingIndicator(){

        Timber.d("start.");
        
        // PausablePostHandler経由で実行する。
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(()->{

            // Nothing was added, or it was already removed, so there is nothing to close.
            if (mProgressFragment == null) {
                return;
            }

            // 終了処理
            FragmentManager fragmentManager = getSupportFragmentManager();
            // With no top activity the reference is kept and nothing is removed, so a later stop
            // call tries the removal again.
            if (fragmentManager != null) {
                // A fragment that is still attached is removed through its own parent manager. A
                // detached one is looked up by tag in the top activity's manager instead.
                try {
                    // タグからダイアログのフラグメントを取得して閉じる
                    // The dialog is closed in the activity it was added to, which may no longer be
                    // the top one.
                    closeProgressDialog(mProgressFragment.isAdded()
                            ? mProgressFragment.getParentFragmentManager() : fragmentManager);
                    // Cleared only after a successful removal, so the next start creates a fresh
                    // fragment.
                    mProgressFragment = null;

                } catch (Exception ex) {       // fragment remove error時に落ちる対処
                    Timber.e(ex, "fragment remove error.");

                    // Cleared even on failure, so the next start adds a new fragment whatever
                    // became of the old one.
                    mProgressFragment = null;

                    // タグがない場合は終了
                    if (mTag == null) {
                        Timber.d("mTag is null.");
                        return;
                    }
                    Timber.d("mTag = %s. Check for progress dialog from all activities and delete it.", mTag);

                    // Fallback: every activity in the stack is searched for a fragment with this
                    // tag, and any match is removed. A failure in one activity is logged and the
                    // loop moves on to the next.
                    for (Activity activity : ActivityLifecycleUtility.getInstance().getActivityStack()) {
                        try {
                            if(activity instanceof FragmentActivity) {
                                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                closeProgressDialog(fragmentActivity.getSupportFragmentManager());
                            }
                        } catch (Exception e1) {       // fragment remove error時に落ちる対処
                            Timber.e(e1, "stopLoadingIndicator activity remove error.");
                        }
                    }
                }
            }

        });

    }

    /**
     * @param fragmentManager FragmentManager
     * プログレスダイアログを閉じる
     */
    private void closeProgressDialog(FragmentManager fragmentManager) {
        // Lookup is by tag, not by the held reference, so any fragment carrying this tag in that
        // manager is removed. When none is found, the null is only logged.
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(mTag);
        Timber.d("fragmentByTag is %s.", fragmentByTag);
        if (fragmentByTag != null) {
            fragmentManager.beginTransaction().remove(fragmentByTag).commitNowAllowingStateLoss();
        }
    }

    /**
     * ダイアログの背景色を設定する。
     * @param color 背景色
     */
    public void setBackgroundColor(int color){
        // Applies only to a fragment created by a later start; a dialog already shown keeps its
        // color.
        mColor = color;
    }

    /**
     * ダイアログの背景色を設定する。
     * @param colorCode 背景色
     */
    public void setBackgroundColor(String colorCode) {
        try {
            // Accepts the forms Color.parseColor understands, such as "#RRGGBB" or "#AARRGGBB"
            // like MASK_GRAY_COLOR_CODE.
            mColor = Color.parseColor(colorCode);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Parse failed!");
            // An unparseable code resets the value to -1, dropping any color set earlier, so the
            // default background is used.
            mColor = -1;
        }
    }

}
