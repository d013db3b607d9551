/*
 * Runs one EditText as a text-input field inside a caller-supplied parent view, tracks the soft
 * keyboard's height, and reports input, keyboard and lifecycle events through callbacks. open
 * attaches the field, registers a layout listener, shows the keyboard and starts a low-priority
 * background thread. close posts teardown to the UI thread, which detaches the field, fires the
 * closed callback and cancels that thread. The thread watches the activity's fragments so it can
 * re-show the keyboard after a BaseDialogFragment goes away, and it periodically posts
 * keyboard-height rechecks. mSynchronizedObject guards open and close state, while
 * CyUIConfig.CY_SYNCHRO_GL guards the entered text, the keyboard height and the dialog flag.
 */
package com.ixvano.dmagazine.cyclone.os;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyEditableTextField;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.top.TopActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.common.util.BaseDialogFragment;

/**
 * The class is its own TextWatcher: open registers it on the field and closeCommon removes it.
 */
final public class CyEditableTextFieldFromOperation implements CyEditableTextField, TextWatcher {
    /**
     * Set by open and nulled by closeCommon; keyboardCheckInLoop and the layout listener return
     * early while it is null.
     */
    private ViewGroup mParentView;
    //使用者輸入完成
    private EditableTextFieldInputtedTextCallback mEditableTextFieldInputtedTextCallback;
    //使用者輸入變動
    private EditableTextFieldInputtingTextCallback mEditableTextFieldInputtingCallback;
    //Close
    private EditableTextFieldClosedCallback mEditableTextFieldClosedCallback;
    /**
     * onOpened clears this after calling it once, so each open reports "opened" at most once.
     */
    private EditableTextFieldOpenedCallback mEditableTextFieldOpenedCallback;
    private EditableTextFieldChangedKeyboardHeightCallback mEditableTextFieldChangedKeyboardHeightCallback;
    /**
     * Last measured keyboard height in pixels. open resets it to -1 so the first measurement, even
     * 0, counts as a change and is reported.
     */
    private float mKeyboardHeight;

    private boolean mIsOpened = false;
    /**
     * Set by open and nulled by closeCommon. Its presence makes a second open return early and a
     * repeated close do nothing.
     */
    private GlobalLayoutListener mGlobalLayoutListener;

    /**
     * 缺省值
     * 正常鍵盤一倍高
     */
    private final int mDefaultKeyboardHeightDP = 100;

    /**
     * 軟鍵盤預估高
     */
    private final int mEstimatedKeyboardDP = mDefaultKeyboardHeightDP + 48;

    /**
     * Created once in the constructor and reused across opens; it is added to and removed from the
     * parent on each open and close.
     */
    private final EditText mText;

    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;
    /**
     * Reused as the output of getWindowVisibleDisplayFrame on every measurement instead of
     * allocating a new Rect.
     */
    private final Rect mVisibleDisplayRect = new Rect();

    private final Activity mActivity;

    private CyColor mTextColor;
    private CyColor mPlaceHolderTextColor;
    private CyColor mBackgroundColor;

    /**
     * Guards attach and detach state and the opened and closed callbacks, separately from
     * CyUIConfig.CY_SYNCHRO_GL.
     */
    private final Object mSynchronizedObject;

    /**
     * Token of the most recent polling thread; loopCancel cancels it, and runLoop replaces it with
     * a fresh one.
     */
    private CyCancelCheck mCancelCheck;
    private long mKeyboradHeightCheckTimeOffset; // 軟鍵盤高取得頻率
    private long mKeyboradHeightCheckTime; // 軟鍵盤高取得頻率 記錄
    /**
     * Written under CY_SYNCHRO_GL. It turns true once a BaseDialogFragment is seen, and the loop
     * re-shows the keyboard when a later tick finds the dialog gone.
     */
    private boolean mShouldReOpen; // 重新開啟軟鍵盤 flag

    /**
     * Last text already reported. afterTextChanged compares against it to skip duplicate
     * notifications, and getTextForInputted returns it.
     */
    private String mPreviousInputtingText;


    /**
     * Runs on every layout pass of the parent's view tree while open. It calls back only when the
     * measured height differs from the stored one.
     */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            if (mParentView == null) {
                return;
            }
            float keyboardHeight = getKeyboardHeight(mParentView);
            if(mKeyboardHeight != keyboardHeight) {
                mKeyboardHeight = keyboardHeight;
                onChangedKeyboardHeight(mKeyboardHeight);
            }
        }
    }

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     * @param maxLength 最大文字数
     */
    public CyEditableTextFieldFromOperation(final Activity activity, final int maxLength) {
        mActivity = activity;
        mText = createEdit(activity, maxLength);
        mSynchronizedObject = new Object();
        mIsOpened = false;
        mCancelCheck = null;
        // The height-check interval is half of CyUIConfig.CY_ONESECOND_TIME, compared against
        // System.nanoTime() differences in the loop.
        mKeyboradHeightCheckTimeOffset = (long) ((float) CyUIConfig.CY_ONESECOND_TIME * 0.5f);
        // Back-dating by one interval makes the loop's first tick already due for a
        // keyboard-height check.
        mKeyboradHeightCheckTime = System.nanoTime() - mKeyboradHeightCheckTimeOffset;
        mLeft = 0;
        mTop = 0;
        mWidth = 0;
        mHeight = 0;
    }

    @Override
    public void open(final ViewGroup parentView,
                     final EditableTextFieldOpenedCallback openedCallback,
                     final EditableTextFieldClosedCallback closedCallback,
                     final EditableTextFieldInputtingTextCallback inputtingCallback,
                     final EditableTextFieldInputtedTextCallback inputtedTextCallback,
                     final EditableTextFieldChangedKeyboardHeightCallback changedKeyboardHeightCallback) {

        // A null parent makes open a no-op: nothing is attached, no callbacks are stored and no
        // thread starts.
        if (parentView == null) {
            return;
        }

        synchronized (mSynchronizedObject) {
            // Already open. Return without replacing the callbacks or starting a second thread.
            if (mGlobalLayoutListener != null) {
                return;
            }

            // -1 can never be a measured height (measurements are 0 or at least the threshold), so
            // the first layout pass always triggers onChangedKeyboardHeight.
            mKeyboardHeight = -1.0f;
            mGlobalLayoutListener = new GlobalLayoutListener();
            mParentView = parentView;
            mParentView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
            mParentView.addView(mText);

            mEditableTextFieldOpenedCallback = openedCallback;
            mEditableTextFieldClosedCallback = closedCallback;
            mEditableTextFieldInputtingCallback = inputtingCallback;
            mEditableTextFieldInputtedTextCallback = inputtedTextCallback;
            mEditableTextFieldChangedKeyboardHeightCallback = changedKeyboardHeightCallback;

            // Reset before the watcher is attached so that the setText("") below matches it and
            // produces no inputting callback.
            mPreviousInputtingText = "";
            mKeyboradHeightCheckTime = System.nanoTime() - mKeyboradHeightCheckTimeOffset;
        }

        // Registered after the state reset above. setText("") then reaches afterTextChanged with
        // "" equal to the stored "" and returns early.
        mText.addTextChangedListener(this);
        // An EditText holds one editor-action listener, so this replaces the one set in createEdit
        // while open. It records the text, reports it as inputted, and returns true to consume the
        // action.
        mText.setOnEditorActionListener((v, actionId, event) -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                mPreviousInputtingText = getText();
            }
            if (mEditableTextFieldInputtedTextCallback != null ) {
                mEditableTextFieldInputtedTextCallback.onInputtedText(getText());
            }
            return true;
        });

        mText.setText("");
        mText.setVisibility(EditText.VISIBLE);
        // Focus is requested before showSoftInput, since the input method attaches to the focused
        // view.
        mText.requestFocus();
        mText.setTextColor(getTextColor());
        final InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(mText, 0);
        }

        // Set before onOpened and runLoop; the loop's first check exits at once if this is false.
        mIsOpened = true;

        onOpened();

        // Cancels any earlier polling thread's token before starting the new one.
        runLoop();
    }

    @Override
    public void close() {

        // Teardown is posted to the UI thread because it removes views and listeners. Calling
        // close from the thread loop or another thread is therefore allowed.
        CyThreadManager.getInstance().addUIThread(true, new Runnable() {
            @Override
            public void run() {
                synchronized (mSynchronizedObject) {
                    // Already closed or never opened: nothing to tear down, so repeated close
                    // calls are harmless.
                    if (mGlobalLayoutListener == null || mParentView == null) {
                        return;
                    }

                    mIsOpened = false;
                    // closeSoftInput leads to onClosed, which detaches everything and fires the
                    // closed callback. The call on the next line then finds the callback already
                    // cleared and does nothing.
                    closeSoftInput(mActivity, mParentView);

                    invokeClosedCallback(getText());
                }
            }
        });
    }

    @Override
    public boolean isOpening(){ return false;}

    @Override
    public boolean isOpened() {
        // Both must hold. mIsOpened alone can be stale, since close clears it while the listener
        // reference is cleared in closeCommon.
        return mGlobalLayoutListener != null && mIsOpened;
    }

    @Override
    public void setLayout(final int left, final int top, final int width, final int height, final Typeface font, final float fontSize) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;

        // Size is taken in raw pixels, matching the pixel left, top, width and height passed in.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mText.setTypeface(font);

        // FrameLayout.LayoutParams with margins place the field at (left, top) inside the parent.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        params.leftMargin = left;
        params.topMargin = top;
        {
            mText.setLayoutParams(params);
        }

        mText.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     *  横幅を設定する
     *  @param width     幅
     */
    @Override
    public void setWidthIfNeeds(final int width) {
        // Only a changed width rebuilds the layout params. The stored left, top and height are
        // reused, so setLayout must have run first for them to be meaningful.
        if (mWidth != width) {
            mWidth = width;

            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);

            params.leftMargin = mLeft;
            params.topMargin = mTop;
            {
                mText.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getWidth() {
        return mWidth;
    }


    @Override
    public void setTextColor(final CyColor c) {
        mTextColor = c;
        if (mText != null) {
            mText.setTextColor(getTextColor());
        }
    }

    @Override
    public void setPlaceHolderTextColor(final CyColor c) {
        mPlaceHolderTextColor = c;
        if (mText != null) {
            mText.setHintTextColor(getPlaceHolderTextColor());
        }
    }

    @Override
    public void setBackgroundColor(final CyColor c) {
        mBackgroundColor = c;
        if (mText != null) {
            mText.setBackgroundColor(getBackgroundColor());
        }
    }

    @Override
    public String getText() {
        return mText.getText().toString();
    }


    @Override
    public String getTextForInputted() {
        // Returns the last text recorded by afterTextChanged or the editor action, not necessarily
        // what the field shows right now.
        return mPreviousInputtingText;
    }

    @Override
    public void setText(final String text) {
        mText.setText(text);
    }

    /**
     * プレースホルートを設定します。
     *
     * @param text 表示するテキスト
     */
    @Override
    public void setPlaceHolderText(String text) {
        mText.setHint(text);
    }

    //カーソルを設定する
    @Override
    public void setTextSelection(int position) {
        mText.setSelection(position);
    }

    private float getKeyboardHeight(final ViewGroup parentView) {
        // The threshold is mEstimatedKeyboardDP (148dp) in pixels; for example, at density 3.0 it
        // is 444px.
        final int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mEstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
        float height;
        parentView.getWindowVisibleDisplayFrame(mVisibleDisplayRect);
        final InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With a fullscreen input method the visible frame height itself is used as the keyboard
        // height.
        if (inputMethodManager != null && inputMethodManager.isFullscreenMode()) {
            height = mVisibleDisplayRect.height();
        } else {
            // Otherwise the keyboard height is the part of the parent hidden below the visible
            // frame. Example: parent 2000px, visible 1200px gives 800px.
            height = parentView.getHeight() - mVisibleDisplayRect.height();
        }

        // Smaller gaps count as no keyboard. Example: parent 2000px, visible 1900px gives 100px,
        // below 444px, so the result is 0.
        height = (height >= minHeight) ? height : 0;
        return height;
    }

    /**
     * キーボードの高さを取得する
     *
     * @return キーボードの高さ
     */
    @Override
    public float getKeyboardHeight() {
        return mKeyboardHeight;
    }

    /**
     * 開いた時イベント
     */
    private void onOpened() {
        // Makes the field visible again, since a previous close or the DONE/NEXT action left it
        // INVISIBLE.
        mText.setVisibility(EditText.VISIBLE);

        synchronized (mSynchronizedObject) {
            if (mEditableTextFieldOpenedCallback != null) {
                // Cleared right after the call, so a later onOpened within the same open does not
                // call it again.
                mEditableTextFieldOpenedCallback.onOpened();
                mEditableTextFieldOpenedCallback = null;
            }
        }
    }

    /**
     * 閉じた時イベント
     */
    private void onClosed() {
        synchronized (mSynchronizedObject) {
            // Listener already cleared means the teardown ran before; return to keep it
            // idempotent.
            if (mGlobalLayoutListener == null) {
                return;
            }

            // Detaching happens before the closed callback, so the callback sees the field already
            // removed. getText still works because mText itself is kept.
            closeCommon();
            invokeClosedCallback(getText());
            loopCancel();
            mEditableTextFieldOpenedCallback = null;
        }
    }

    private final void onChangedKeyboardHeight(final float keyboardHeight) {
        // Stores and reports under the same lock the polling thread holds, so the loop never sees
        // a half-updated height.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            mKeyboardHeight = keyboardHeight;
            if(mEditableTextFieldChangedKeyboardHeightCallback == null) {
                return;
            }
            mEditableTextFieldChangedKeyboardHeightCallback.onChangedKeyboardHeight(keyboardHeight);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String text = s.toString();
        // Identical text, such as a setText with the current value, is dropped without a callback.
        if (CyString.equalsString(text, mPreviousInputtingText)) {
            return;
        }
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            mPreviousInputtingText = text;
        }

        if (mEditableTextFieldInputtingCallback != null) {
            mEditableTextFieldInputtingCallback.onInputtingText(text);
        }
    }

    private EditText createEdit(final Context context, final int maxLength) {
        final EditText edit = new EditText(context);
        // Initial editor action: DONE or NEXT hides the field and closes. Returning false leaves
        // the action to default handling.
        edit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {
                edit.setVisibility(EditText.INVISIBLE);
                close();
            }

            return false;
        });

        edit.setInputType(InputType.TYPE_CLASS_TEXT);

        // Called from the constructor before any setter, so the color fields are still null here:
        // text is black and the background is transparent.
        edit.setTextColor(getTextColor());
        edit.setBackgroundColor(getBackgroundColor());
        final InputFilter maxLengthFilter = new InputFilter.LengthFilter(maxLength);
        // Input beyond maxLength characters is truncated by the filter as it is entered or set.
        edit.setFilters(new InputFilter[]{maxLengthFilter});
        return edit;
    }


    /**
     * Must run while mParentView is non-null; it undoes every attachment made by open, then nulls
     * the parent and listener.
     */
    private void closeCommon() {
        mText.setVisibility(EditText.INVISIBLE);
        mEditableTextFieldInputtingCallback = null;
        mText.removeTextChangedListener(this);
        mText.setOnEditorActionListener(null);
        mEditableTextFieldChangedKeyboardHeightCallback = null;
        // The same listener instance registered in open is needed to unregister it, so it is
        // removed before being nulled.
        mParentView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        mGlobalLayoutListener = null;
        mParentView.removeView(mText);
        mParentView = null;

        loopCancel();
    }

    /**
     * Only delegates to onClosed; teardown does not depend on either argument.
     */
    private void closeSoftInput(Activity activity, ViewGroup parentView) {
        // 引数は使わず、閉じた時の処理のみ行う
        onClosed();
    }


    /**
     * 閉じたコールバックを呼ぶ
     * @param inputText 終了時のテキスト
     */
    private void invokeClosedCallback(final String inputText) {

        if (mEditableTextFieldClosedCallback == null) {
            return;
        }

        // Cleared before invoking, so a close triggered from inside the callback, or a second
        // caller, cannot fire it again.
        final EditableTextFieldClosedCallback closedCallback
                = mEditableTextFieldClosedCallback;
        mEditableTextFieldClosedCallback = null;

        closedCallback.onClose(inputText);
    }

    /**
     * Null color falls back to black.
     */
    private int getTextColor() {
        return mTextColor == null
                ? Color.BLACK
                : mTextColor.getColorInt();
    }

    /**
     * Null color falls back to black, like the text color.
     */
    private int getPlaceHolderTextColor() {
        return mPlaceHolderTextColor == null
                ? Color.BLACK
                : mPlaceHolderTextColor.getColorInt();
    }

    /**
     * Null color falls back to transparent.
     */
    private int getBackgroundColor() {

        return mBackgroundColor == null
                ? Color.TRANSPARENT
                : mBackgroundColor.getColorInt();
    }


    /**
     * Cancels only the current token; an already stopped thread is unaffected.
     */
    private void loopCancel() {
        if (mCancelCheck != null) {
            mCancelCheck.cancel();
        }
    }

    private void runLoop() {

        loopCancel();
        // The thread checks this local token, not the field, so a later runLoop swapping
        // mCancelCheck stops only the old thread once cancel is called.
        final CyCancelCheck cancelCheck = mCancelCheck = new CyCancelCheck();

        // Tick period: one thirtieth of CyUIConfig.CY_ONESECOND_TIME, i.e. about 30 iterations per
        // second.
        final long kHz = CyUIConfig.CY_ONESECOND_TIME / 30;

        final Thread thread;

        // The activity must be a TopActivity; its _isActive flag and fragment manager drive the
        // loop.
        final TopActivity activity = (TopActivity) mActivity;
        thread = new Thread(new Runnable() {
            @Override
            @SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
            public void run() {

                long t;
                boolean isUpdateKeyboardHeight;

                t = System.nanoTime();
                final long onesecond = CyUIConfig.CY_ONESECOND_TIME / 10;

                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                for (; ; ) {

                    synchronized ( CyUIConfig.CY_SYNCHRO_GL ) {

                        // The loop ends on cancellation, an inactive activity, or a closed field,
                        // whichever is seen first.
                        if (cancelCheck.isCancel()) {
                            break;
                        }

                        if (!activity._isActive) {
                            break;
                        }

                        if (!mIsOpened) {
                            break;
                        }

                        // 軟鍵盤の高さを取得する間隔
                        if (mKeyboradHeightCheckTime + mKeyboradHeightCheckTimeOffset < System.nanoTime()) {
                            // 軟鍵盤の高さ取得 記録更新します
                            mKeyboradHeightCheckTime = System.nanoTime();
                            isUpdateKeyboardHeight = true;
                        } else {
                            isUpdateKeyboardHeight = false;
                        }

                        List<Fragment> list = null;
                        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        if (fragmentManager != null) {
                            list = fragmentManager.getFragments();
                            if (list != null) {
                                // An empty fragment list is treated the same as no list.
                                if (0 >= list.size()) {
                                    list = null;
                                }
                            }
                        }
                        if (list == null) {
                            // No fragments and no pending re-open: only the due height check is
                            // posted.
                            if (!mShouldReOpen) {
                                // ダイアログ表示中ではない
                                final boolean f = isUpdateKeyboardHeight;
                                CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                                    @Override
                                    public void run() {

                                        if (cancelCheck.isCancel()) {
                                            return;
                                        }

                                        if (f) {
                                            keyboardCheckInLoop();
                                        }
                                    }
                                });
                            } else {
                                // ダイアログが閉じられた
                                mShouldReOpen = false;
                                final boolean f = isUpdateKeyboardHeight;
                                // Fragments went from present to none while the flag was set, so
                                // the keyboard is re-shown once and the flag is cleared.
                                CyThreadManager.getInstance().addUIThread(true, new Runnable() {
                                    @Override
                                    public void run() {

                                        if (cancelCheck.isCancel()) {
                                            return;
                                        }

                                        // mIsOpenedが解除だと処理しない
                                        if (!mIsOpened) {
                                            return;
                                        }
                                        final InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        if (inputManager != null) {
                                            inputManager.showSoftInput(mText, 0);
                                        }
                                        // 軟鍵盤の高さを更新するかのフラグがある場合
                                        if (f) {
                                            keyboardCheckInLoop();
                                        }
                                    }
                                });
                            }
                        } else {
                            // ダイアログ表示中か確認する
                            final List<Fragment> finalList = list;
                            final boolean f = isUpdateKeyboardHeight;
                            // With fragments present the scan runs on the UI thread, where the
                            // fragment list is read.
                            CyThreadManager.getInstance().addUIThread(false, new Runnable() {
                                @Override
                                public void run() {

                                    if (cancelCheck.isCancel()) {
                                        return;
                                    }

                                    // The field counts as under a dialog if any fragment in the
                                    // list is a BaseDialogFragment.
                                    boolean isCurrentHasDialog = false;
                                    final int num = finalList.size();
                                    for (int i = 0; i < num; ++i) {
                                        final Fragment fragment = finalList.get(i);
                                        if (fragment != null) {
                                            if (fragment instanceof BaseDialogFragment) {
                                                isCurrentHasDialog = true;
                                            }
                                        }
                                    }

                                    // 再表示だとフラグを更新する
                                    boolean isChanged;
                                    // The flag changes only on a transition, so the keyboard is
                                    // re-shown once when a dialog disappears, not on every tick.
                                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                        isChanged = mShouldReOpen != isCurrentHasDialog;
                                        if (isChanged) {
                                            mShouldReOpen = isCurrentHasDialog;
                                        }
                                    }
                                    if (isChanged) {

                                        // Dialog just went away while other fragments remain:
                                        // re-show the keyboard if the field is still open.
                                        if (!isCurrentHasDialog) {

                                            // ソフトキーボードを表示させる前に、synchronizedで排他制御を行う
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if (!mIsOpened) {
                                                    return;
                                                }

                                                final InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                if (inputManager != null) {
                                                    inputManager.showSoftInput(mText, 0);
                                                }
                                            }
                                        }
                                    }

                                    // 軟鍵盤の高さを更新するかのフラグがある場合
                                    if (f) {
                                        keyboardCheckInLoop();
                                    }
                                }
                            });
                        }
                    }

                    // 定時関数を呼び出す間隔
                    while (true) {
                        // Skips whole missed periods instead of running them in a burst. Example:
                        // 2.5 periods behind, t advances twice, leaving it 0.5 period behind.
                        if (System.nanoTime() - t > kHz) {
                            t += kHz;
                        } else {
                            break;
                        }
                    }

                    // Continuing the example, next is 0.5 period ahead, and the sleep below waits
                    // exactly that long.
                    final long next = t + kHz;
                    if (System.nanoTime() - t <= kHz) {
                        try {
                            // A non-positive duration returns at once; an interrupt is printed and
                            // the loop continues.
                            TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The next tick's time base is the scheduled time, not the actual wake-up
                    // time, so drift does not accumulate.
                    t = next;
                }
            }
        });

        thread.start();
    }

    // 定時関数(スレッド)ループ内で呼ぶ
    private void keyboardCheckInLoop() {
        // The parent becomes null after closeCommon, so a check posted before close but run after
        // it does nothing.
        if(mParentView == null) {
            return;
        }
        // Same measurement and change test as the layout listener, so a height reaches the
        // callback once no matter which path finds it.
        float keyboardHeight = getKeyboardHeight(mParentView);
        if(mKeyboardHeight != keyboardHeight) {
            mKeyboardHeight = keyboardHeight;
            onChangedKeyboardHeight(mKeyboardHeight);
        }
    }


}
