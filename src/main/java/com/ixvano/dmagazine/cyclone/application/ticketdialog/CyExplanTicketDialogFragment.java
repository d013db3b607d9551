/*
 * Shows a non-cancelable AlertDialog built from an inflated binding layout, then adjusts its child
 * views' text sizes, widths and horizontal translations once they have measured sizes.
 * onCreateDialog resets the sizing state and attaches a global-layout listener. After that,
 * runLoop is meant to be called repeatedly, and each call runs every adjustment pass under the
 * shared CyUIConfig.CY_SYNCHRO_GL lock. The listener and runLoop both record the root width and
 * may narrow the window through fixWindowWidthIfNeeds. runLoop returns true while more adjustment
 * is wanted, and false when the dialog is open but its presenter, dialog or root view is missing.
 * dismiss and onFinal clear the presenter and dialog, so later listener callbacks return early.
 */
package com.ixvano.dmagazine.cyclone.application.ticketdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.databinding.CyFragmentExplanTicketDialogBinding;

import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.DeviceUtility;

public class CyExplanTicketDialogFragment extends BaseDialogFragment {
    /**
     * Source of the activity and the sizing context. It is set to null by the close buttons,
     * dismiss and onFinal, and the layout listener and runLoop stop early once it is null.
     */
    private CyViewPresenter mPresenter;
    private View mBaseView;
    /**
     * Its measured width is the reference width for the icon captions and the top title.
     */
    private View mWidthCheckView;
    /**
     * Set only after onCreateDialog builds the full layout, and cleared by dismiss and onFinal.
     * While it is false, runLoop returns true at once without doing anything.
     */
    private boolean mIsOpen;
    /**
     * Latest measured root width, refreshed by the layout listener and by runLoop. Zero means not
     * yet measured, which makes every quarter placement fail.
     */
    private int mBaseWidth;

    private static final String CY_EXPLAN_TICKET_DIALOG_TAG = "CY_EXPLAN_TICKET_DIALOG_TAG"; //$NON-NLS$
    /**
     * Frame text size seen on the previous underline pass, used to notice a size change that
     * requires placing the underline again.
     */
    private float mBeforeFrameTextSize;
    private boolean mNeedsTextUnderLineInit;
    /**
     * Forces the six quarter-positioned views to be translated again even when they are within
     * tolerance. It is cleared only after all six are placed.
     */
    private boolean mNeedsTextPosition;
    /**
     * True while the frame text or its underline still needs work; runLoop keeps reporting pending
     * work while it is set.
     */
    private boolean mNeedsTextUnderLine;
    /**
     * Set in onDestroyView and exposed through isUnbindFromCode.
     */
    private boolean mIsUnbindFromCode;
    private CyFragmentExplanTicketDialogBinding mBinding;

    /**
     * Frame and icon geometry from the last fixFrameTitle pass; any change recomputes the frame
     * title's width and position.
     */
    private float mFrameCenter;
    private float mFrameWidth;
    private float mIconX;
    private float mIconWidth;
    /**
     * Target x and width for the in-frame title, computed by fixFrameTitle.
     */
    private float mFrameTitleSetX;
    private float mFrameTitleSetWidth;
    /**
     * Start of a 1.5-second settle window during which runLoop keeps returning true.
     */
    private long mTimeForFirstLayout;
    /**
     * Once 2 seconds have passed since this time and mNeedsFixFromRotate is set, runLoop retries
     * the window-width check.
     */
    private long mTimeFixFromRotate;
    private boolean mNeedsFixFromRotate;
    private AlertDialog mAlertDialog;
    /**
     * True after the window width was narrowed, so that onConfigurationChanged knows to restore
     * WRAP_CONTENT.
     */
    private boolean mIsChangedAlertWidth;
    /**
     * One sizing helper per text group, each with its own recalculation flags, so that one group
     * can be recalculated without disturbing the others.
     */
    private CyDialogFixItemForText mFrameText1Fix;
    private CyDialogFixItemForText mFrameText2Fix;
    private CyDialogFixItemForText mIconTextFix1;
    private CyDialogFixItemForText mIconTextFix2;
    private CyDialogFixItemForText mTitleFix;
    private CyDialogFixItemForText mFrameTitleFix;

    /**
     * This constructor is the one that sets the presenter and creates the sizing helpers that the
     * layout passes use.
     */
    public CyExplanTicketDialogFragment(CyViewPresenter presenter) {
        mPresenter = presenter;
        mIsOpen = false;
        mIsUnbindFromCode = false;
        mFrameText1Fix = new CyDialogFixItemForText();
        mFrameText2Fix = new CyDialogFixItemForText();
        mIconTextFix1 = new CyDialogFixItemForText();
        mIconTextFix2 = new CyDialogFixItemForText();
        mTitleFix = new CyDialogFixItemForText();
        mFrameTitleFix = new CyDialogFixItemForText();
        mNeedsFixFromRotate = false;
        mAlertDialog = null;
        mIsChangedAlertWidth = false;
    }

    /**
     * Leaves the presenter and the helpers unset and asks for a dismiss on the UI thread, so an
     * instance built without a presenter closes itself.
     */
    public CyExplanTicketDialogFragment() {
        mIsOpen = false;
        CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable(){
            /** {@inheritDoc} */
            @Override
            public void run() {
                CyExplanTicketDialogFragment.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 正しく生成してもすぐに判定してdismissする.
        FragmentActivity activity = ((mPresenter == null) ? null : mPresenter.getActivity());
        // With no activity from the presenter, an empty non-cancelable dialog is still returned,
        // because onCreateDialog must produce a Dialog. A dismiss is then posted 33 ms later on
        // the UI thread.
        if(activity == null) {
            AlertDialog ret = new AlertDialog.Builder(getActivity()).setCancelable(false).create();
            ret.setCanceledOnTouchOutside(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable(){
                        /** {@inheritDoc} */
                        @Override
                        public void run() {
                            CyExplanTicketDialogFragment.this.dismiss();
                        }
                    });
                }
            }, 33);
            return ret;
        }
        // Inflates with the presenter's activity inflater. The binding root becomes the dialog
        // content, and the width-check view is kept for the later measurements.
        mBinding = CyFragmentExplanTicketDialogBinding.inflate(activity.getLayoutInflater());
        mBaseView = mBinding.getRoot();
        mWidthCheckView = mBinding.cyExplanticketWidthcheckback;
        // Both close buttons ask the presenter to close and drop it under the shared lock before
        // dismissing, so a second tap or a pending layout callback finds no presenter.
        mBinding.cyExplanticketClose.setOnClickListener(view -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                if(mPresenter != null) {
                    mPresenter.closeOtherViewDialog();
                    mPresenter = null;
                }
            }
            dismiss();
        });

        mBinding.cyExplanticketCloseWhite.setOnClickListener(view -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                if(mPresenter != null) {
                    mPresenter.closeOtherViewDialog();
                    mPresenter = null;
                }
            }
            dismiss();
        });

        // Resets all sizing state for the new layout. Both timestamps start now, so runLoop
        // reports pending work for at least 1.5 seconds and retries the window width after 2
        // seconds.
        mIsOpen = true;
        mNeedsTextPosition = true;
        mNeedsTextUnderLine = true;
        mNeedsTextUnderLineInit = true;
        mBaseWidth = 0;
        mBeforeFrameTextSize = 0.0f;
        mFrameCenter = 0.0f;
        mFrameWidth = 0.0f;
        mIconX = 0.0f;
        mIconWidth = 0.0f;
        mFrameTitleSetX = 0.0f;
        mFrameTitleSetWidth = 0.0f;
        mTimeForFirstLayout = System.nanoTime();
        mTimeFixFromRotate = System.nanoTime();
        mNeedsFixFromRotate = true;
        Dialog d = getDialog();
        if (d != null) {
            d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        AlertDialog ret = new AlertDialog.Builder(getActivity())
                .setView(mBaseView)
                .setCancelable(false)
                .create();
        ret.setCanceledOnTouchOutside(false);
        // Both the dialog and the fragment are made non-cancelable, so the back key and outside
        // touches do not close it.
        setCancelable(false);
        mAlertDialog = ret;
        // The listener is attached before the dialog is shown, so the first layout pass already
        // records the root width.
        registerFixDialogSize(mBaseView);
        return ret;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    /**
     * ダイアログのサイズにあわせて調整
     * @param dialogBase ダイアログの要素
     */
    protected void registerFixDialogSize(final View dialogBase) {
        // The listener runs on every global layout pass of the view's tree. Each pass records the
        // root width and, if the window had to be narrowed, restarts the 2-second retry timer used
        // by runLoop.
        if(dialogBase == null) {
            return;
        }
        ViewTreeObserver vto = dialogBase.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            /** {@inheritDoc} */
            @Override
            public void onGlobalLayout() {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    if(mPresenter == null) {
                        return;
                    }
                    if(mAlertDialog == null) {
                        return;
                    }
                    View base = mBaseView;
                    if(base == null) {
                        return;
                    }
                    mBaseWidth = base.getWidth();
                    if(fixWindowWidthIfNeeds()) {
                        mTimeFixFromRotate = System.nanoTime();
                        mNeedsFixFromRotate = true;
                    }
                }
            }
        });
    }

    /**
     * Compares the root width with the display width from DeviceUtility. If the root is wider, the
     * window width becomes the display width minus a dimension resource, the change is recorded
     * for onConfigurationChanged and the 1.5-second settle window restarts. Example: root 700,
     * display 640, resource 20 gives a window width of 620. It returns false when nothing changed
     * or there is no dialog or window.
     */
    public boolean fixWindowWidthIfNeeds() {
        // 画面が長方形（640x480など）だと横幅で端末幅よりAlertDialogが長くなる場合がある.
        final AlertDialog alert = mAlertDialog;
        if(alert != null) {
            final Window window = alert.getWindow();
            if(window != null) {
                Point dsize = DeviceUtility.getDisplaySize();
                if (mBaseWidth > dsize.x) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // 余白をダイアログ横幅から引去り、その量をダイアログ外に透過部分を入れる.
                    params.width = dsize.x - getResources().getDimensionPixelSize(R.dimen.cy_free_plan_width_fix_size);
                    window.setAttributes(params);
                    mIsChangedAlertWidth = true;
                    mTimeForFirstLayout = System.nanoTime();
                    return true;
                }
            }
        }
        return false;
    }

    public void onResumeTopActivity() {
        // Restarting this timestamp makes runLoop report pending work for another 1.5 seconds
        // after the top activity resumes.
        mTimeForFirstLayout = System.nanoTime();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A window narrowed earlier is set back to WRAP_CONTENT, so it can be measured again in
        // the new configuration; runLoop repeats the width check 2 seconds later.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if(mIsChangedAlertWidth && mAlertDialog != null) {
                Window window = mAlertDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    // centerに配置されるので、全体広めでよい.
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);
                    mIsChangedAlertWidth = false;
                    mTimeForFirstLayout = System.nanoTime();
                }
            }
        }

        mTimeFixFromRotate = System.nanoTime();
        mNeedsFixFromRotate = true;
    }

    /**
     * 画面サイズ／タイトルなどそのダイアログに依存しない項目の（再）構築.
     */
    public void onRefreshScreen() {
        // Marks the text groups for recalculation and the positions for reapplying;
        // mFrameText2Fix's flags are left unchanged. Zeroing mIconWidth makes the next
        // fixFrameTitle pass see changed geometry and rebuild the title layout.
        if(mPresenter == null) {
            return;
        }
        mNeedsTextPosition = true;
        mNeedsTextUnderLine = true;
        mTitleFix.mNeedsCalc = true;
        mFrameTitleFix.mNeedsCalc = true;
        mFrameText1Fix.mNeedsCalc = true;
        mIconTextFix1.mNeedsCalc = true;
        mIconTextFix2.mNeedsCalc = true;

        mTitleFix.mSizeResetFromRefreshScreen = true;
        mFrameTitleFix.mSizeResetFromRefreshScreen = true;
        mFrameText1Fix.mSizeResetFromRefreshScreen = true;

        mIconWidth = 0.0f;
    }

    /**
     * Runs, in order: the delayed window-width check, icon caption sizing, quarter positioning,
     * frame text and underline, top title, then frame title. Caption sizing comes before
     * positioning because a size change sets mNeedsTextPosition, which forces the positions to be
     * applied again in the same call.
     */
    public boolean runLoop() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if(!mIsOpen) {
                return true;
            }
            if(mPresenter == null) {
                return false;
            }
            if(mAlertDialog == null) {
                return false;
            }
            View base = mBaseView;
            if(base == null) {
                return false;
            }

            mBaseWidth = base.getWidth();

            if(mAlertDialog != null && mNeedsFixFromRotate) {
                // The width retry waits until 2 seconds after the last rotation or width change,
                // then runs once and clears its flag.
                if(System.nanoTime() - mTimeFixFromRotate >= TimeUnit.SECONDS.toNanos(1) * 2.0f) {
                    fixWindowWidthIfNeeds();
                    mNeedsFixFromRotate = false;
                }
            }

            fixIconText1Width();
            fixIconText2Width();

            // The non-short-circuit &= places all six views even when an earlier one is not yet
            // measured; the force flag is cleared only when every placement succeeded.
            boolean isComplete = true;
            isComplete &= setQuarterLeft(mBinding.cyExplanticketLeftimage);
            isComplete &= setQuarterLeft(mBinding.cyExplanticketLeftimageText1);
            isComplete &= setQuarterLeft(mBinding.cyExplanticketLeftimageText2);

            isComplete &= setQuarterRight(mBinding.cyExplanticketRightimage);
            isComplete &= setQuarterRight(mBinding.cyExplanticketRightimageText1);
            isComplete &= setQuarterRight(mBinding.cyExplanticketRightimageText2);

            if(isComplete) {
                mNeedsTextPosition = false;
            }

            boolean underlineRet = addFrameTextUnderLine();
            if(underlineRet) {
                mNeedsTextUnderLine = false;
            }

            // The top title is fitted to the width-check view and colored on every call, and its
            // calculation flag is then cleared.
            TextView view = mBinding.cyExplanticketTitle1;
            if(view != null) {
                mTitleFix.fixSizeWhenBeforeCalc(view, mPresenter);
                mTitleFix.fixOverTextViewMatchSize(view, mWidthCheckView.getWidth(), mPresenter);
                mTitleFix.setNeedsColorIfNeeds(view, (byte)0, (byte)0x91, (byte)0x5d);
                mTitleFix.mNeedsCalc = false;
            }

            fixFrameTitle();

            // 調整がまだ必要な場合はtrue.
            boolean ret = false;
            // Pending work is reported while the underline or the frame title is unfinished.
            if(mNeedsTextUnderLine) {
                ret = true;
            }

            if(mFrameTitleFix.mNeedsCalc) {
                ret = true;
            }

            // おそい端末の場合動的に横幅が変化する場合があるので、一定時間保留.
            long time = System.nanoTime();
            float timeSec = TimeUnit.SECONDS.toNanos(1) * 1.5f;
            // mTimeForFirstLayout is restarted by window-width changes, configuration changes and
            // onResumeTopActivity, and each restart extends this window.
            if(time - mTimeForFirstLayout < timeSec ) {
                ret = true;
            }

            return ret;
        }

    }

    /**
     * すでに登録されたアイコン下の説明文のサイズを変更
     */
    private void fixIconText1Width() {
        // Gets from the helper the text size at which a fixed sample string fits the width-check
        // view. It applies that size to both the left and the right caption so the two stay
        // identical. The size is applied when the helper reports a pending calculation or when it
        // differs from the left caption's current size, and applying it forces repositioning.
        TextView leftTextView = mBinding.cyExplanticketLeftimageText1;
        TextView rightTextView = mBinding.cyExplanticketRightimageText1;
        View widthCheck = mWidthCheckView;
        if(widthCheck == null || leftTextView == null || rightTextView == null) {
            return;
        }
        int checkWidth = widthCheck.getWidth();
        if(checkWidth <= 0) {
            return;
        }
        boolean calc = mIconTextFix1.fixSizeWhenBeforeCalc(leftTextView, mPresenter);
        float newSize = mIconTextFix1.getMachTextSizeForWidth(leftTextView,
                "\u96d1\u8a8c\u8a18\u4e8b\u30921\u8a8c3\u5206\u9593 \u30b5\u30af\u8aad\u307f\u30c1\u30b1\u30c3\u30c8\u306f",
                mWidthCheckView.getWidth(), mPresenter);
        if(newSize != leftTextView.getTextSize()) {
            calc = true;
        }

        if(calc) {
            // The size from getMachTextSizeForWidth is passed through convertTextSizeGetToSet
            // before it is set.
            float setSize = mIconTextFix1.convertTextSizeGetToSet(newSize, mPresenter);
            mIconTextFix1.setTextSize(leftTextView, setSize);
            mIconTextFix1.setTextSize(rightTextView, setSize);
            mNeedsTextPosition = true;

        }
    }

    /**
     * すでに登録されたアイコン下の説明文のサイズを変更(2段目テキスト)
     */
    private void fixIconText2Width() {
        // Same procedure as fixIconText1Width, for the second caption line, with its own helper
        // and sample string.
        TextView leftTextView = mBinding.cyExplanticketLeftimageText2;
        TextView rightTextView = mBinding.cyExplanticketRightimageText2;
        View widthCheck = mWidthCheckView;
        if(widthCheck == null || leftTextView == null || rightTextView == null) {
            return;
        }
        int checkWidth = widthCheck.getWidth();
        if(checkWidth <= 0) {
            return;
        }
        boolean calc = mIconTextFix2.fixSizeWhenBeforeCalc(leftTextView, mPresenter);
        float newSize = mIconTextFix2.getMachTextSizeForWidth(leftTextView,
                "\u81ea\u7531\u306b\u30b5\u30af\u8aad\u307f\uff01 \u6bce\u9031\u6708\u66dc1\u679a\u914d\u5e03",
                mWidthCheckView.getWidth(), mPresenter);
        if(newSize != leftTextView.getTextSize()) {
            calc = true;
        }

        if(calc) {
            float setSize = mIconTextFix2.convertTextSizeGetToSet(newSize, mPresenter);
            mIconTextFix2.setTextSize(leftTextView, setSize);
            mIconTextFix2.setTextSize(rightTextView, setSize);
            mNeedsTextPosition = true;
        }
    }

    /**
     * 1/4の位置にViewを設定
     */
    private boolean setQuarterLeft(View v) {
        // Centers the view on the quarter point of the root width by translating it from its
        // laid-out left. Example: base 800 and view 100 give a target of 200 − 50 = 150; with
        // getLeft 20 the translation becomes 130. It returns false until the root and the view
        // have widths.
        float paddingLeftOfWindow = 0.0f;
        if(mBaseWidth <= 0) {
            return false;
        }
        if(v == null) {
            return false;
        }

        float vWidth = v.getWidth();
        if(vWidth <= 0.0f) {
            return false;
        }

        float setX = (((mBaseWidth) * 1.0f) / 4.0f) - vWidth * 0.5f;
        setX += paddingLeftOfWindow;

        // setXは毎回変化する可能性があるので、画面リサイズ時はそれを考慮する.
        if(mNeedsTextPosition
                || isDiffNumber(setX, (float)v.getLeft(), v.getTranslationX())) {
            // Translation is rewritten only when forced, or when left plus translation is more
            // than 4 px from the target, which avoids relayout on every call.
            v.setTranslationX(setX - v.getLeft());
            v.requestLayout();
        }

        return true;
    }

    /**
     * 3/4の位置にViewを設定
     */
    private boolean setQuarterRight(View v) {
        // Same as setQuarterLeft, at the three-quarter point. Example: base 800 and view 100 give
        // 600 − 50 = 550.
        float paddingLeftOfWindow = 0.0f;
        if(mBaseWidth <= 0) {
            return false;
        }
        if(v == null) {
            return false;
        }

        float vWidth = v.getWidth();
        if(vWidth <= 0.0f) {
            return false;
        }

        float setX = (((mBaseWidth) * 1.0f) / 4.0f) * 3 - vWidth * 0.5f;
        setX += paddingLeftOfWindow;
        // setXは毎回変化する可能性があるので、画面リサイズ時はそれを考慮する.
        if(mNeedsTextPosition
                || isDiffNumber(setX, (float)v.getLeft(), v.getTranslationX())) {
            v.setTranslationX(setX - v.getLeft());
            v.requestLayout();
        }

        return true;
    }

    /**
     * フレーム内テキストのサイズと下線を調整
     */
    private boolean addFrameTextUnderLine() {
        // Sizes both frame texts to the width left by the icon's overlap, then centers the first
        // text in the frame and puts the underline under its middle part. It returns true only
        // after the text and underline are placed.
        TextView text = mBinding.cyExplanticketInframeText1;
        View icon = mBinding.cyExplanticketFirsticon;
        View frame = mBinding.cyExplanticketFrame;
        View underLine = mBinding.cyExplanticketTextUnderline;
        if(text == null || icon == null || frame == null || underLine == null) {
            return false;
        }

        float frameWidth = frame.getWidth();
        float iconWidth = icon.getWidth();
        if(frameWidth <= 0.0f || iconWidth <= 0.0f) {
            return false;
        }

        // The available width is the frame width minus how far the frame's left edge lies right of
        // the icon's x. Example: frame width 500 at left 100 with icon x 60 gives 500 − 40 = 460.
        float frameLeftFix = frameWidth - (((float)frame.getLeft()) - icon.getX());

        // フレーム内テキスト2のサイズを調整.
        {
            TextView textOfFrame2 = mBinding.cyExplanticketInframeText2;
            if (textOfFrame2 != null) {
                mFrameText2Fix.setRefreshIfWidthChange(frameLeftFix);
                mFrameText2Fix.fixSizeWhenBeforeCalc(textOfFrame2, mPresenter);
                mFrameText2Fix.fixOverTextViewMatchSize(textOfFrame2, frameLeftFix, mPresenter);
            }
        }
        // サイズ調整が不十分な場合は下線は処理終了.
        mFrameText1Fix.setRefreshIfWidthChange(frameLeftFix);
        // Stops while the helper still reports a pending size calculation; a later runLoop call
        // retries.
        if(mFrameText1Fix.fixSizeWhenBeforeCalc(text, mPresenter)) {
            return false;
        }

        float textSize = text.getTextSize();

        // 下線の前・下線部分・下線の後の各テキスト幅.
        float before = mFrameText1Fix.getTextWidthWithGetTextSize(textSize,
                "\u521d\u56de\u6642\u306f");
        float limit = mFrameText1Fix.getTextWidthWithGetTextSize(textSize,
                "\u5229\u7528\u671f\u9650\u306a\u3057");
        float after = mFrameText1Fix.getTextWidthWithGetTextSize(textSize,
                "\u306e\u30c1\u30b1\u30c3\u30c8\u3092");

        // 現在の文字サイズより1小さいサイズ.
        float chekWidth = mFrameText1Fix.convertTextSizeGetToSet(textSize, mPresenter) - 1.0f;
        float totalWidth = before + limit + after;

        // 文字が一段に表示できない場合、サイズを変更.
        if(frameLeftFix < totalWidth && chekWidth > 1.0f) {
            mFrameText1Fix.setTextSize(text, chekWidth);
            mNeedsTextUnderLine = true;
            return false;
        }

        // The first placed pass sets the colors and remembers the size; later passes force the
        // placement when the size changed since then.
        if(mNeedsTextUnderLineInit) {
            text.setTextColor(Color.rgb(0, 0, 0));
            underLine.setBackgroundColor(Color.rgb(0xff, 0xde, 0x3b));
            mBeforeFrameTextSize = text.getTextSize();
            mNeedsTextUnderLineInit = false;
        } else {
            if(mBeforeFrameTextSize != text.getTextSize()) {
                mNeedsTextUnderLine = true;
                mBeforeFrameTextSize = text.getTextSize();
            }
        }

        // Example: frame left 100, width 500 and total text width 300 give textLeft 100 + 250 −
        // 150 = 200; a leading part of width 60 puts the underline at x 260.
        float textLeft = ((float)frame.getLeft()) + frameWidth * 0.5f - totalWidth * 0.5f;

        boolean textSetX = false;
        if(mNeedsTextUnderLine
                || isDiffNumber(textLeft,
                (float)text.getLeft(), text.getTranslationX())) {

            text.setTranslationX((int) (textLeft - text.getLeft()));
            text.requestLayout();
            textSetX = true;
        }

        float textUnderLineX = textLeft + before;
        // The underline is updated when forced, when the text moved, when it is more than 4 px
        // off, or when its width differs from the middle part's width.
        int updateMask =
                (mNeedsTextUnderLine
                        || textSetX
                        || isDiffNumber(textUnderLineX,
                        (float)underLine.getLeft(), underLine.getTranslationX())
                        || underLine.getLayoutParams().width != ((int)limit)) ? 1 : 0;
        if(updateMask != 0) {
            underLine.getLayoutParams().width = (int) limit;
            underLine.setTranslationX((int) (textUnderLineX - underLine.getLeft()));
            underLine.requestLayout();
        }

        // Setting mNeedsTextUnderLine above only forces the updates in this pass, because runLoop
        // clears it after a true return.
        return true;
    }

    /**
     * アイコンと共通のフレーム内タイトルに対し、サイズを調整.
     */
    public void fixFrameTitle() {
        // Fits the in-frame title beside the icon. It first tries a width centered in the frame
        // that keeps clear of the icon overlap on both sides. If the text would then need a
        // smaller size, it switches to a wider, left-aligned placement just right of the icon.
        View icon = mBinding.cyExplanticketFirsticon;
        View frame = mBinding.cyExplanticketFrame;
        TextView text = mBinding.cyExplanticketInframeTitle;
        if(frame == null || icon == null || text == null) {
            return;
        }
        float frameWidth = frame.getWidth();
        float iconWidth = icon.getWidth();
        int checkWidth = text.getWidth();
        if(frameWidth <= 0.0f || iconWidth <= 0.0f || checkWidth <= 0) {
            return;
        }

        mFrameTitleFix.fixSizeWhenBeforeCalc(text, mPresenter);
        boolean updateMask = false;
        {
            float frameLeft = (float)frame.getLeft();
            float frameCenter = frameLeft + frameWidth * 0.5f;
            float iconX = icon.getX();
            // Centered layout: width = frame width − 2 × icon overlap − 4. Example: frame 500 at
            // left 100 with icon x 60 and width 80 gives overlap 40, width 416, center 350 and x
            // 142.
            if(mFrameWidth != frameWidth
                    || mIconX != iconX
                    || mIconWidth != iconWidth
                    || mFrameCenter != frameCenter) {
                // 変数代入 前回値
                mFrameWidth = frameWidth;
                mIconX = iconX;
                mIconWidth = iconWidth;
                mFrameCenter = frameCenter;
                mFrameTitleFix.isDefaultCenterX = true;

                mFrameTitleFix.mNeedsCalc = true;

                mFrameTitleSetWidth = (int) (mFrameWidth - (iconWidth - (frameLeft - iconX)) * 2.0f - 4.0f);
                text.getLayoutParams().width = (int)mFrameTitleSetWidth;

                mFrameTitleSetX = mFrameCenter - mFrameTitleSetWidth * 0.5f;
                updateMask = true;

            }

            // A new target width makes the helper prepare its sizing again.
            if(mFrameTitleFix.setRefreshIfWidthChange(mFrameTitleSetWidth)) {
                mFrameTitleFix.fixSizeWhenBeforeCalc(text, mPresenter);
            }

            // calcで変更したらcalcが必要.
            if(mFrameTitleFix.isDefaultCenterX) {
                // A fitted size below the current size means the centered width is too narrow. The
                // fallback width is frame width − icon width − 2, so with the same numbers it is
                // 418 at x 144. isDefaultCenterX stays false until the geometry changes again.
                float chkSize = mFrameTitleFix.getMachTextSizeForWidth(
                        text, mFrameTitleSetWidth, mPresenter);
                if(chkSize < text.getTextSize()) {
                    mFrameTitleFix.isDefaultCenterX = false;
                    mFrameTitleFix.mNeedsSetX = true;
                    float offsetLeft = frameLeft - iconX;
                    float offsetRight = mIconWidth - offsetLeft;
                    mFrameTitleSetWidth = (int) (mFrameWidth - offsetRight - offsetLeft - 2.0f);
                    text.getLayoutParams().width = (int)mFrameTitleSetWidth;

                    mFrameTitleSetX = iconX + iconWidth + 4;

                    if(mFrameTitleFix.setRefreshIfWidthChange(mFrameTitleSetWidth)) {
                        mFrameTitleFix.fixSizeWhenBeforeCalc(text, mPresenter);
                    }

                    updateMask = true;
                }
            }

            // The target width is written back whenever the layout params drift from it.
            if(text.getLayoutParams().width != (int)mFrameTitleSetWidth) {
                text.getLayoutParams().width = (int)mFrameTitleSetWidth;
            }
            if(isDiffNumber(mFrameTitleSetX, (float)text.getLeft(), text.getTranslationX())) {
                mFrameTitleFix.mNeedsSetX = true;
            }
            // Translation is applied only once the measured width is within 4 px of the target, so
            // placement uses the new layout width. Until then mNeedsSetX stays set and the final
            // sizing waits.
            if(mFrameTitleFix.mNeedsSetX) {
                if(!isDiffNumber(mFrameTitleSetWidth,
                        (float)text.getWidth(), 0.0f)) {
                    mFrameTitleFix.mNeedsCalc = true;
                    mFrameTitleFix.mNeedsSetX = false;
                    text.setTranslationX((int) (mFrameTitleSetX - text.getLeft()));
                    updateMask = true;
                }

            }

            // TranslationXが画面リサイズする可能性があるので適時計算必須.
            if(!mFrameTitleFix.mNeedsSetX) {
                if(mFrameTitleFix.isDefaultCenterX) {
                    mFrameTitleFix.setNeedsColorIfNeeds(text, (byte)0, (byte)0x91, (byte)0x5d);
                    mFrameTitleFix.mNeedsCalc = false;
                } else {
                    updateMask |= mFrameTitleFix.fixOverTextViewMatchSize(text, mFrameTitleSetWidth, mPresenter);
                    mFrameTitleFix.setNeedsColorIfNeeds(text, (byte) 0, (byte) 0x91, (byte) 0x5d);
                    mFrameTitleFix.mNeedsCalc = false;
                }
            }
        }

        // gravity: 一段で収まる場合は中央寄せ、収まらない場合は左寄せ.
        int gravityUpdate = 0;
        // Gravity follows the chosen layout mode and is set only when it differs, which avoids
        // needless relayout.
        if(mFrameTitleFix.isDefaultCenterX) {
            gravityUpdate = Gravity.CENTER;
        } else {
            gravityUpdate = Gravity.LEFT;
        }
        if(text.getGravity() != gravityUpdate) {
            text.setGravity(gravityUpdate);
        }

        if(updateMask) {
            text.requestLayout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding and views; after this, runLoop returns false and the layout
        // listener returns at once.
        mIsUnbindFromCode = true;
        mBinding = null;
        mBaseView = null;
        mWidthCheckView = null;
    }

    public void show() {
        // Shown on the current top activity under a fixed tag, with state loss allowed.
        this.showAllowingStateLoss(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                CY_EXPLAN_TICKET_DIALOG_TAG);
    }

    /**
     * @return プログラム上でバインドを解除した場合のみtrue
     */
    public boolean isUnbindFromCode() {
        return mIsUnbindFromCode;
    }

    @Override
    public void dismiss() {
        mIsOpen = false;
        // Clearing the presenter and dialog under the shared lock makes any runLoop call or layout
        // callback that takes the lock afterwards return early.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            mPresenter = null;
            mAlertDialog = null;
        }
        super.dismiss();
    }

    /**
     * 最終処理
     */
    public void onFinal() {
        // Clears the references and asks for a dismiss on the UI thread only when the dialog is
        // still open, so calling it again after dismiss asks for nothing.
        mPresenter = null;
        mAlertDialog = null;
        if(mIsOpen) {
            mIsOpen = false;
            CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable(){
                /** {@inheritDoc} */
                @Override
                public void run() {
                    CyExplanTicketDialogFragment.this.dismiss();
                }
            });
        }
    }

    /**
     * True when f1 differs from f2 + f3 by more than 4 in either direction; callers pass the
     * target, the laid-out left and the translation. Example: 150 against 20 + 128 gives 2, so
     * false; against 20 + 140 it gives 10, so true; a difference of exactly 4 gives false.
     */
    private boolean isDiffNumber(float f1, float f2, float f3) {
        if(f1 > (f2 + f3)) {
            if((f1 - (f2 + f3)) > 4) {
                return true;
            }
        } else {
            if(((f2 + f3) - f1) > 4) {
                return true;
            }
        }
        return false;
    }
}
