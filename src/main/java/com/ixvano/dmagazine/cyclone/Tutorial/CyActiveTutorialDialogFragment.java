/*
 * Shows one tutorial page as a non-cancelable dialog with no dimming: a title, an HTML explanation
 * with inline drawables, a page counter, and Next and optional Skip buttons whose taps go to
 * CyActiveTutorialFacade under the shared CY_SYNCHRO_GL lock. The window is placed at absolute
 * offsets taken from the facade. onCreateDialog builds the real dialog only when both the activity
 * and the controller exist; otherwise it returns a placeholder that dismisses itself shortly
 * after. The flags _isStart, _isShowDialog, _isRelease and _isDismissRequest let each lifecycle
 * step dismiss an instance that was never shown or was marked released. dismissDialog merges
 * repeated requests into one UI-thread dismiss. A global layout listener records the view size for
 * the controller's redraw, and back input is routed to TopActivity through a key listener below
 * Android 13 or an OnBackInvokedCallback from 13 on.
 */
package com.ixvano.dmagazine.cyclone.Tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.top.TopActivity;

import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.ContextUtility;

/**
 *  [内部用]チュートリアルのダイアログ
 */
public class CyActiveTutorialDialogFragment extends BaseDialogFragment
{
    /**  メンバ-コントローラ */
    private final CyApplicationViewController mControllerCanNull;

    /**  メンバ-タイトルのテキスト */
    private TextView mTitleTextView;

    /**  メンバ-説明のテキスト */
    private TextView mExplainTextView;

    /**  メンバ-ページNoのテキスト */
    private TextView mPageNoTextView;

    /**  メンバ-「次へ」ボタン */
    private MaterialButton mDismissButton;

    /**  メンバ-「スキップ」ボタン */
    private ImageButton mSkipButton;

    /**  メンバ-戻るボタンコールバック */
    private OnBackInvokedCallback mOnBackInvokedCallback;
    
    /**  メンバ-表示されているか */
    private boolean _isShowDialog;

    /**  メンバ-ダイアログ解放済み */
    private boolean _isRelease;

    /**  メンバ-ダイアログ解放リクエスト済み */
    private boolean _isDismissRequest;

    /**  メンバ-作成済み */
    private boolean _isStart;

    /**
     *  メンバ-画像を読み込む。
     */
    private Html.ImageGetter mImageGetter = new Html.ImageGetter()
    {
        // Resolves an img source name as a drawable resource in the app package and gives it
        // square bounds equal to the floored explanation text size, so a 42.6px text size gives a
        // 42x42 icon that sits inline with the text.
        @Override
        public Drawable getDrawable(String source)
        {
            int id = getResources().getIdentifier(source, "drawable",
                ContextUtility.getContext().getPackageName());
            Drawable d = getResources().getDrawable(id);
            int size = (int)Math.floor(mExplainTextView.getTextSize());
            d.setBounds(0, 0, size, size);
            return d;
        }
    };
    
    /**  メンバ-ビュー */
    private View _view;
    
    /**  メンバ-幅 */
    private float _width;
    
    /**  メンバ-高さ */
    private float _height;
    
    /** (縮小)コンストラクタ */
    public CyActiveTutorialDialogFragment()
    {
        // Android's fragment framework restores fragments through this public no-argument
        // constructor. Such a copy has no controller, so it starts released and queues a dismiss
        // on the UI thread, which keeps a restored copy from staying on screen.
        mControllerCanNull = null;
        _width = 0.0f;
        _height = 0.0f;
        _isStart = false;
        _isRelease = true;
        _isShowDialog = false;
        _isDismissRequest = false;
        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable()
        {
            public void run()
            {
                dismissDialog();
            }
        });
    }

    /**
     *  コンストラクタ
     *  @param controller コントローラ
     */
    private CyActiveTutorialDialogFragment(CyApplicationViewController controller)
    {
        // Reached only through newInstance. It keeps the controller and starts unreleased, so this
        // instance is allowed to show.
        mControllerCanNull = controller;
        _width = 0.0f;
        _height = 0.0f;
        _isStart = false;
        _isRelease = false;
        _isShowDialog = false;
        _isDismissRequest = false;
    }

    /**
     *  インスタンスを明示的に作成する。
     *  @param controller コントローラ
     *  @return 作成されたインスタンス
     */
    public static CyActiveTutorialDialogFragment newInstance(CyApplicationViewController controller)
    {
        return new CyActiveTutorialDialogFragment(controller);
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // setWindowParams does nothing until this flag is set, so external calls made before the
        // dialog starts have no effect.
        _isStart = true;
        setWindowParams();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // If onCreateDialog never ran or the instance is released, setShowsDialog(false) runs
        // before super so the fragment does not try to show a dialog, and then dismissal is
        // queued.
        if(!_isShowDialog || _isRelease)
        {
            setShowsDialog(false);
            super.onActivityCreated(savedInstanceState);
            dismissDialog();
        }
        else
        {
            super.onActivityCreated(savedInstanceState);
        }
    }
    
    /**
     *  表示の座標などを設定する。
     */
    public void setWindowParams()
    {
        if(_isStart)
        {
            Dialog dialog = getDialog();
            if(dialog != null)
            {
                Window window = dialog.getWindow();
                if(window != null)
                {
                    final WindowManager.LayoutParams param = window.getAttributes();
                    // FLAG_DIM_BEHIND is set but with a zero amount, so the content behind the
                    // dialog stays undimmed.
                    param.dimAmount = 0.0f;
                    param.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                    // 調整用
                    param.gravity = Gravity.NO_GRAVITY;
                    param.verticalMargin=0.0f;
                    param.horizontalMargin=0.0f;
                    param.x = (int)CyActiveTutorialFacade.getInstance().getAdjustX();
                    param.y = (int)CyActiveTutorialFacade.getInstance().getAdjustY();

                    window.setAttributes(param);
                }
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _view = inflater.inflate(R.layout.fragment_active_tutorial_dialog, container);
        if(_view != null)
        {
            final Dialog dialog = getDialog();
            if(dialog != null)
            {
                Window window = dialog.getWindow();
                // The feature must be requested before the dialog's content is set; it removes the
                // title bar.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            final View view = _view;       // final view
            ViewTreeObserver vto = view.getViewTreeObserver();
            final CyActiveTutorialDialogFragment thisObject = this;
            final CyApplicationViewController controller = mControllerCanNull;
            // With no controller, a new cancel check is cancelled at once, so the first layout
            // pass dismisses the dialog.
            final CyCancelCheck topCancelCheck;
            if(controller == null)
            {
                topCancelCheck = new CyCancelCheck();
                topCancelCheck.cancel();
            }
            else
            {
                topCancelCheck = controller.getTopCancelCheck();
            }
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Runs on every layout pass, under the same lock as the button handlers and
                    // dismissDialog.
                    synchronized(CyUIConfig.CY_SYNCHRO_GL)
                    {
                        if(topCancelCheck.isCancel() || _isRelease)
                        {
                            dismissDialog();
                            return;
                        }
                        if(!CyActiveTutorialFacade.getInstance().isControlledDialog(thisObject))
                        {
                            dismissDialog();
                        }
                        // If onCreateView ran again and replaced _view, this older listener stops
                        // here so it does not overwrite the size with a stale view's.
                        if(!view.equals(_view))
                        {
                            return;
                        }
                        // These become getWidth/getHeight; setNeedsDraw lets the controller redraw
                        // using the new size.
                        _width = (float)view.getWidth();
                        _height = (float)view.getHeight();
                        if(controller != null)
                        {
                            controller.setNeedsDraw();
                        }
                    }
                }
            });
            mTitleTextView = (TextView)view.findViewById(R.id.title);
            mExplainTextView = (TextView)view.findViewById(R.id.explain);
            mPageNoTextView = (TextView)view.findViewById(R.id.page_no);
            mDismissButton = (MaterialButton)view.findViewById(R.id.button_dismiss);
            mDismissButton.setOnClickListener(v -> touchUpNextButton());
            // The skip button is found by name at runtime. When no such id exists, the lookup
            // returns 0 and mSkipButton stays null.
            int superTestId = getResources().getIdentifier(
                "active_tutorial_skip", "id", "com.ixvano.dmagazine");
            if(superTestId != 0)
            {
                mSkipButton = (ImageButton)view.findViewById(superTestId);
                mSkipButton.setOnClickListener(v -> touchUpSkipButton());
            }
            // Called once the text views exist, so the facade can fill in the current page.
            CyActiveTutorialFacade.getInstance().updateDisplayedText();
        }
        // An instance released during creation hides its view and queues dismissal, but still
        // returns the view to the framework.
        if(_isRelease)
        {
            if(_view != null)
            {
                _view.setVisibility(View.GONE);
            }
            dismissDialog();
        }
        return _view;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
    {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    /**
     *  「次へ(OK)」押下
     */
    private void touchUpNextButton()
    {
        synchronized(CyUIConfig.CY_SYNCHRO_GL)
        {
            // The facade receives this fragment so it can tell which dialog advanced.
            CyActiveTutorialFacade.getInstance().onProgressNextTutorial(this);
        }
    }
    
    /**
     *  「チュートリアルをスキップ」押下
     *
     */
    private void touchUpSkipButton()
    {
        synchronized(CyUIConfig.CY_SYNCHRO_GL)
        {
            CyActiveTutorialFacade.getInstance().onSkipTutorial(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Records that a dialog was requested; onActivityCreated checks this flag.
        _isShowDialog = true;
        setCancelable(false);
        FragmentActivity activity = getActivity();
        // The real dialog needs both an activity and a controller; theme 0 selects the default
        // dialog theme.
        Dialog dialog = (activity != null) && (mControllerCanNull != null) 
            ? new Dialog(activity, 0)
            : null;
        if(dialog != null)
        {
            final CyCancelCheck topCancelCheck = mControllerCanNull.getTopCancelCheck();
            // Android 13 未満
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            {
                // Handles only ACTION_DOWN of KEYCODE_BACK. While the top is not cancelled, the
                // event is consumed, and TopActivity.onBackPressed runs only if
                // isBackPressedWithToast(true) returns true.
                dialog.setOnKeyListener((dialogInterface, i, event) ->
                {
                    if(event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if(i == KeyEvent.KEYCODE_BACK)
                        {
                            // 同期
                            synchronized(CyUIConfig.CY_SYNCHRO_GL)
                            {
                                if(!topCancelCheck.isCancel() && (mControllerCanNull != null))
                                {
                                    TopActivity topActivity = mControllerCanNull.getTopActivity();
                                    if(topActivity.isBackPressedWithToast(true))
                                    {
                                        topActivity.onBackPressed();
                                    }
                                    return true;
                                }
                                return false;
                            }
                        }
                    }
                    return false;
                });
            }
            // Android 13 以上
            else
            {
                // Reuses TopActivity's callback at overlay priority so back gestures on the dialog
                // reach the same handler. It is stored in a field so unregisterCallback can remove
                // it.
                mOnBackInvokedCallback = mControllerCanNull.getTopActivity().getBackInvokedCallback();
                if(mOnBackInvokedCallback != null)
                {
                    dialog.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_OVERLAY, mOnBackInvokedCallback);
                }
            }
        }
        else
        {
            // ダイアログ未作成の処理
            if(activity != null)
            {
                // A placeholder empty AlertDialog is returned so the framework has a dialog, then
                // dismissed after a short delay via the UI-thread runner.
                dialog = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .create();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismiss();
                            }
                        });
                    }
                }, 33);
            }
            else
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismiss();
                            }
                        });
                    }
                }, 33);
                // Without an activity, the base class's default dialog is returned and also
                // dismissed after the delay.
                dialog = super.onCreateDialog(savedInstanceState);
            }
        }
        return dialog;
    }
    
    @Override
    public void show(FragmentManager manager, String tag)
    {
        // A released instance still calls super.show so the transaction completes. It then clears
        // _isRelease and calls dismissDialog, which sets the flag back to true and queues the
        // dismiss.
        if(_isRelease)
        {
            super.show(manager, tag);
            _isRelease = false;
            dismissDialog();
        }
        else
        {
            super.show(manager, tag);
        }
    }
    
    /**
     *  タイトルテキストを設定する。
     *  @param titleText タイトルテキスト
     */
    public void setTitleText(String titleText)
    {
        // Null or empty text is ignored and keeps the previous title; the views are null until
        // onCreateView runs.
        if((mTitleTextView != null) && (!CyString.isNullOrEmpty(titleText)))
        {
            mTitleTextView.setText(titleText);
        }
    }
    
    /**
     *  説明テキストを設定する。
     *  @param explainText 説明テキスト
     */
    @SuppressWarnings("deprecation")
    public void setExplainText(String explainText)
    {
        if((mExplainTextView != null) && (!CyString.isNullOrEmpty(explainText)))
        {
            // The text is parsed as HTML, and img tags are resolved through mImageGetter.
            mExplainTextView.setText(Html.fromHtml(explainText, mImageGetter, null));
        }
    }
    
    /**
     *  ページテキストを設定する。
     *  @param pageNo ページ番号
     *  @param pageMax ページ最大数
     */
    public void setPageText(int pageNo, int pageMax)
    {
        if(mPageNoTextView == null)
        {
            return;
        }
        Context context = ContextUtility.getContext();
        mPageNoTextView.setText(context.getString(R.string.active_tutorial_page, 
            pageNo, pageMax));
        // On the last page the button shows the dismiss label: page 3 of 3 gives dismiss, while 2
        // of 3 gives next.
        int id = (pageNo == pageMax) ? R.string.active_tutorial_dismiss 
            : R.string.active_tutorial_next;
        mDismissButton.setText(id);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Also called from dismiss; the field is nulled after unregistering, so the second call
        // does nothing.
        unregisterCallback();
    }
    
    /**
     *  コールバックを解除する。
     */
    public void unregisterCallback()
    {
        // Only runs on Android 13 or later with a registered callback, and only while the dialog
        // still exists.
        if((mOnBackInvokedCallback != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU))
        {
            Dialog dialog = getDialog();
            if(dialog != null)
            {
                dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
                mOnBackInvokedCallback = null;
            }
        }
    }

    /**
     *  解放済みに設定する。
     */
    public void setIsRelease()
    {
        _isRelease = true;
    }
    
    @Override
    public void dismiss()
    {
        unregisterCallback();
        super.dismiss();
    }

    /**
     *  ダイアログを閉じる。
     */
    public void dismissDialog()
    {
        // Set before the lock so any later lifecycle step sees the release.
        _isRelease = true;
        synchronized(CyUIConfig.CY_SYNCHRO_GL)
        {
            if(!_isDismissRequest)
            {
                // Merges requests: while one dismiss is pending, further calls queue nothing. The
                // runnable clears the flag before dismissing, so a later call can queue again.
                _isDismissRequest = true;
                CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _isDismissRequest = false;
                        dismiss();
                    }
                });
            }
        }
    }
    
    /**
     *  幅を取得する。
     *  @return 幅
     */
    public float getWidth()
    {
        return _width;
    }
    
    /**
     *  高さを取得する。
     *  @return 高さ
     */
    public float getHeight()
    {
        return _height;
    }
}
