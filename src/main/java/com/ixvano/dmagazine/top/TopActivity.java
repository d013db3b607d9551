/*
 * Top-screen activity that owns the CyFrameLayout controlling the whole UI, forwards lifecycle
 * events to it, and implements "press back twice to exit" with a toast. On API 33+ an
 * OnBackInvokedCallback is registered; each refused back press unregisters it and posts a
 * re-registration after CY_BACKSELECT_MILLISECOND on the shared main handler, so a second press
 * inside that window is not routed here. Below API 33, onKeyDown runs the same check. A reload
 * requested through setReload is armed in onStop and carried out in onResume by restarting the
 * activity, with the scene index state parked in a static field for the next instance to read
 * once.
 */
package com.ixvano.dmagazine.top;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.ixvano.dmagazine.cyclone.CyFrameLayout;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;

import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.BaseFragmentActivity;

/**
 * トップ画面。<br>
 * 全体制御用のViewを保持し、戻る処理などを制御する。
 *
 */
public class TopActivity extends BaseFragmentActivity {
    // GW・UI系を含めた全体制御用のView
    private CyFrameLayout _frameLayout;

    /**
     * _needsSetReload marks a requested reload; onStop promotes it to _needsReload, which onResume
     * acts on.
     */
    private boolean _needsSetReload = false;
    private boolean _needsReload = false;
    public boolean _isActive;
    public boolean mIsPause;
    // 各種参照用
    private static Handler sMainHandler = null;
    /**
     * True while mBackInvokedCallback is registered with the dispatcher; below API 33 it is set at
     * creation and cleared on each accepted back press.
     */
    public boolean mIsSettedInvoked;   //  Android13以降の戻るのタイミングを、システムタイマーに準じる。

    // 受信処理
    private BroadcastReceiver _homeReceiver;

    private Toast _toast;   //  戻る処理用Toast表示
    private long mPressBackTime; //  最後に戻るを押した時刻(nanoTime)。未使用時は0を設定

    // 戻るの復帰用 CallBackクラス  (Android13以降のみ)
    private OnBackInvokedCallback mBackInvokedCallback;
    // 戻るの復帰用 CallBackキャンセル用チェッククラス （Android13以降のみ)
    private CyCancelCheck mRegisterBackICallBackCancelCheck;
    /**
     * Created lazily by getBackInvokedCallback and dropped in release; it stays null below API 33.
     */
    private OnBackInvokedCallback mBackInvokedCallbackForOther = null;  //  その他からのイベント取得用 遅延なし。

    /**
     * Used both as the double-press window and as the delay before the back callback is
     * re-registered.
     */
    private static long CY_BACKSELECT_MILLISECOND = 2500;   //  システムのタイマー設定値
     // 状態を保持しておく変数
    private static CySceneIndexState _keepSceneIndexState = null;

    /**
     * Read-once: returns the kept state and clears it, so a second call returns null until
     * setReload stores another state.
     */
    public static CySceneIndexState getAndResetKeepSceneIndexState() {
        CySceneIndexState ret = _keepSceneIndexState;
        setKeepSceneIndexState(null);
        return ret;
    }

    public static void setKeepSceneIndexState(CySceneIndexState aSceneIndexState) {
        _keepSceneIndexState = aSceneIndexState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static and created once, so every instance posts to the same main-looper handler.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }

        // On a fresh instance the fields are still unset, so most teardown steps are skipped here.
        release(); //  メンバ変数のクリアからスレッド停止まで

        // 戻る処理管理用 リセット
        mPressBackTime = 0;
        // One toast per creation, reused for every back press; release cancels it and drops the
        // reference.
        _toast = Toast.makeText(this, "\u3082\u3046\uff11\u5ea6\u62bc\u3059\u3068\u7d42\u4e86\u3057\u307e\u3059", Toast.LENGTH_SHORT);

        _isActive = true;
        mIsPause = false;
        mRegisterBackICallBackCancelCheck = null;
        _frameLayout = new CyFrameLayout(this);
        TopViewRelation.showMailMagazinePermissionAndTutorial(this, _frameLayout);

        // Home / Screen Off 受信処理
        _homeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Homeを押した際中断したタイミングでの前処理を行う。
                if (_frameLayout != null) {
                    _frameLayout.updateWhenHomeReceiver();
                }
            }
        };

        //  Android13以降の戻るのタイミングを、システムタイマーに準じる。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mBackInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    isBackPressedWithToast(true);
                }
            };
            // Registered at default priority; isBackPressedWithToast and endWaitBackIfNeeds later
            // unregister and re-register this same object.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackInvokedCallback);
        }
        // Set outside the version check, so the flag starts true on every API level.
        mIsSettedInvoked = true;

        // ブロードキャストフィルタ登録
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Paired with the unregisterReceiver call in release, which onDestroy runs.
        this.registerReceiver(_homeReceiver, filter);
    }

    /**
     * Only records the request; nothing reloads until onStop arms it and the following onResume
     * runs reload.
     */
    public void setReload(CySceneIndexState aSceneIndexState) {
        setKeepSceneIndexState(aSceneIndexState);
        _needsSetReload = true;
    }

    public void cancelReload() {
        setKeepSceneIndexState(null);
        _needsSetReload = false;
    }

    /**
     * Restarts this activity with its own intent, suppressing transitions before both finish and
     * startActivity, and adds the "cy_recreate" extra for the new instance.
     */
    public void reload() {
        Intent intent = getIntent();
        this.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("cy_recreate", true);
        this.finish();

        this.overridePendingTransition(0, 0);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (_frameLayout != null) {
            _frameLayout.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy and unregisters the receiver and back callback
        // registered in onCreate.
        release();
    }

    /**
     * 終了・破棄処理
     * ・スレッド停止処理
     * ・変数クリア処理
     * ・他
     */
    private void release() {
        // 全体制御用のView破棄
        if (_frameLayout != null) {
            _frameLayout.removeAllViews();
            _frameLayout.terminate();
            _frameLayout = null;
        }

        // ブロードキャストの解除を行う
        if (_homeReceiver != null) {
            this.unregisterReceiver(_homeReceiver);
            _homeReceiver = null;
        }

        // 戻る処理用Toastの取り消し
        if (_toast != null) {
            // The toast is cancelled only if a back press has shown it, i.e. the press time is
            // non-zero.
            if (mPressBackTime != 0L) {
                _toast.cancel();
            }
        }

        //  戻る処理 Android13以降の処理(システムタイマー完了後のイベント設定＆タイマーストップ)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //  System コールバックの設定している場合
            if (mBackInvokedCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackInvokedCallback);
                mBackInvokedCallback = null;
            }
            mBackInvokedCallbackForOther = null;
            //  System タイマーの再設定タイマーを停止
            if (mRegisterBackICallBackCancelCheck != null) {
                // Stops a pending delayed re-registration so it cannot touch the dispatcher after
                // teardown.
                mRegisterBackICallBackCancelCheck.cancel();
            }
        }

        _toast = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        _isActive = false;

        if (_frameLayout != null) {
            // 全体制御用のViewの終了処理
            _frameLayout.stopActivity();
        }

        // A reload requested and followed by onResume without stopping is dropped there via
        // cancelReload instead.
        if (_needsSetReload) {
            _needsReload = true;
            _needsSetReload = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        _isActive = true;

        if (_frameLayout != null && !_frameLayout.isRelease()) {
            _frameLayout.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPause = true;
        if (_frameLayout != null && !_frameLayout.isRelease()) {
            _frameLayout.onPause();
        }
    }

    @Override
    protected void onResume() {
         super.onResume();
        _isActive = true;
        mIsPause = false;
        if (_frameLayout != null) {
            // Reload replaces the frame layout's onResume, because the activity finishes and
            // restarts.
            if (_needsReload) {
                _needsReload = false;
                reload();
            } else {
                if (_needsSetReload) {
                    cancelReload();
                }
                _frameLayout.onResume();
            }
        }

        // Runs on every resume, after the reload decision.
        endWaitBackIfNeeds();   //  他のActivity遷移後の戻るイベントの再設定(Android13以降)
    }

    public CyFrameLayout getFrameLayout() {
        return _frameLayout;
    }

    @Override
    public boolean onKeyDown(final int aKeyCode, final KeyEvent aEvent) {
        // When the check refuses the press, super is skipped, so Activity's default back handling
        // does not run for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && aKeyCode == KeyEvent.KEYCODE_BACK) {
            if (!isBackPressedWithToast(true)) {
                return false;
            }
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }

    /**
     * 他画面用のBack処理CallBack を返す。Android13以降のみ
     * @return 他画面用のBack処理CallBack
     */
    public OnBackInvokedCallback getBackInvokedCallback() {
        // Below API 33 this returns the field as is, which is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (mBackInvokedCallbackForOther == null) {
                mBackInvokedCallbackForOther = new OnBackInvokedCallback() {
                    @Override
                    public void onBackInvoked() {
                        // Unlike the main callback, this one finishes the activity itself once the
                        // press is accepted.
                        if (isBackPressedWithToast(true)) {
                            finish(); // 終了させる
                        }
                    }
                };
            }
        }
        return mBackInvokedCallbackForOther;
    }

    /**
     * back-key 押下イベント発生時の表示用Toastを含むイベント処理
     * @param aIsToastShow Toastを利用するか否か
     * @return 完了して終了してよいか。falseは押下中・Trueは終了可能
     */
    public boolean isBackPressedWithToast(final boolean aIsToastShow) {
        // The frame layout can veto first; a false from it returns before any toast or timer work.
        if (_frameLayout != null) {
            if (!_frameLayout.isBackPressedWithToast(aIsToastShow)) {
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mBackInvokedCallback != null) {
            if (mIsSettedInvoked) {
                // Unregistering means the next system back within the window is not delivered to
                // mBackInvokedCallback.
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mBackInvokedCallback);
                mIsSettedInvoked = false;
            }
            // Cancels any earlier pending re-registration so only the latest press's timer counts.
            if (mRegisterBackICallBackCancelCheck != null) {
                mRegisterBackICallBackCancelCheck.cancel();
            }
            // 設定し直し
            final CyCancelCheck cancelCheck = new CyCancelCheck();
            mRegisterBackICallBackCancelCheck = cancelCheck;
            sMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-registers only if the callback still exists, nothing registered it
                    // meanwhile, and this timer's own check was not cancelled.
                    if (mBackInvokedCallback != null && !mIsSettedInvoked && !cancelCheck.isCancel()) {
                        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackInvokedCallback);
                        mIsSettedInvoked = true;
                    }
                }
            }, CY_BACKSELECT_MILLISECOND);
        } else {
            mIsSettedInvoked = false;
        }
        if (_toast != null) {
            // Example: the first press (time 0) shows the toast and returns false; a second press
            // 1 s later is inside the 2500 ms window and returns true; a press 3 s after the first
            // shows the toast again.
            if (mPressBackTime == 0L || System.nanoTime() - mPressBackTime >= TimeUnit.MILLISECONDS.toNanos(CY_BACKSELECT_MILLISECOND)) {
                _toast.show();
                mPressBackTime = System.nanoTime();
                if (_frameLayout != null) {
                    _frameLayout.onShowToast();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * ActivityがPause⇒ResumeしたときにBack処理強制完了(本画面）
     */
    public void endWaitBackIfNeeds() {
        // Work is posted only while the callback is unregistered, i.e. a back press is waiting on
        // its re-registration timer.
        if (_frameLayout != null) {
            //  システムタイマーの完了をまっているばあいのみ
            if (!mIsSettedInvoked) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Copied into a local because release can clear the field before this
                        // runnable runs.
                        final CyFrameLayout frameLayout = _frameLayout;
                        //   戻るイベントが可能かリトライしてから、処理を進める
                        if (frameLayout != null && !mIsSettedInvoked) {
                            // GLスレッドが処理しているかもしれないので.
                            long nanoTime = System.nanoTime();
                            // Inside the window, the frame layout is asked again without a toast
                            // under the GL lock; if it now accepts, the pending timer is left to
                            // finish the wait.
                            if (nanoTime - mPressBackTime < TimeUnit.MILLISECONDS.toNanos(CY_BACKSELECT_MILLISECOND)) {
                                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                    if (frameLayout.isBackPressedWithToast(false)) {
                                        return;
                                    }
                                }
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mBackInvokedCallback != null) {
                                if (mRegisterBackICallBackCancelCheck != null) {
                                    mRegisterBackICallBackCancelCheck.cancel();
                                    mRegisterBackICallBackCancelCheck = null;
                                } // 強制的に設定
                                // Registers immediately and cancels the pending timer, ending the
                                // wait early.
                                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, mBackInvokedCallback);
                            } // Toastを消す
                            mIsSettedInvoked = true;
                            // Resetting the time makes the next back press show the toast again.
                            mPressBackTime = 0;
                            if (_toast != null) {
                                _toast.cancel();
                            }
                        }
                    }
                });
            }
        }
    }
}
