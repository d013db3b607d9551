/*
 * Wraps an Android EditText as an overlay text field that a caller opens inside a parent
 * ViewGroup, places in pixels, and closes again, reporting each stage through callbacks. open()
 * attaches the EditText and a global layout listener and asks for the soft keyboard. The listener
 * works out the keyboard height from the window's visible frame, fires the opened callback when a
 * keyboard appears and tears the session down through onClosed when it disappears. close() hides
 * the keyboard on the UI thread and reports the text at once; teardown follows from the listener,
 * or runs immediately in fullscreen input mode. A non-null mGlobalLayoutListener marks a live
 * session: mSynchronizedObject guards it and the callbacks, while CyUIConfig.CY_SYNCHRO_GL guards
 * the last recorded text.
 */
package com.ixvano.dmagazine.cyclone.os;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyEditableTextField;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

/**
 * Acts as its own TextWatcher, so open can register this object to receive afterTextChanged for
 * the EditText.
 */
public final class CyEditableTextFieldImplement implements CyEditableTextField, TextWatcher {

    /** Activity */
    private final Activity mActivity;

    /** テキストフィールド */
    private final EditText mText;

    /** テキストの色 */
    private CyColor mTextColor;

    /** プレースホルダーテキストの色 */
    private CyColor mPlaceHolderTextColor;

    /** テキストフィールド背景色 */
    private CyColor mBackgroundColor;

    /** 親のView */
    private ViewGroup mParentView;

    /** 同期用オブジェクト */
    private final Object mSynchronizedObject;

    /** 開かれた時の通知コールバック */
    private EditableTextFieldOpenedCallback mEditableTextFieldOpenedCallback;

    /** 閉じられた時の通知コールバック */
    private EditableTextFieldClosedCallback mEditableTextFieldClosedCallback;

    /** テキスト入力時の通知コールバック */
    private EditableTextFieldInputtingTextCallback mEditableTextFieldInputtingCallback;

    /** テキスト入力完了時の通知コールバック */
    private EditableTextFieldInputtedTextCallback mEditableTextFieldInputtedTextCallback;

    /** キーボードの高さ変更時の通知コールバック */
    private EditableTextFieldChangedKeyboardHeightCallback mEditableTextFieldChangedKeyboardHeightCallback;

    /** グローバルレイアウトリスナ */
    private GlobalLayoutListener mGlobalLayoutListener;

    /** テキストフィールドの位置とサイズ */
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    /** 一つ手前の入力しているテキスト */
    private String mPreviousInputtingText;

    /** キーボードの高さ */
    private float mKeyboardHeight;

    /**
     * 編集可能なテキストフィールドクラスのコンストラクタ
     * @param activity Activity
     * @param maxCharacters 最大文字数
     */
    public CyEditableTextFieldImplement(final Activity activity, final int maxCharacters) {
        super();

        mActivity = activity;
        // Runs before any color setter can be called, so the EditText starts with the fallback
        // colors: black text on a transparent background.
        mText = createEdit(activity, maxCharacters);
        mSynchronizedObject = new Object();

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
                     final EditableTextFieldInputtedTextCallback inputtedCallback,
                     final EditableTextFieldChangedKeyboardHeightCallback changedKeyboardHeightCallback) {

        // A null parent makes open a no-op, and no callback is ever fired.
        if (parentView == null) {
            return;
        }

        synchronized (mSynchronizedObject) {
            // A listener that is still registered means a session is opening or open, so a second
            // open is ignored and the first session's callbacks stay in place.
            if (mGlobalLayoutListener != null) {
                // 何もしない
                return;
            }

            // A measured height is always 0 or at least the threshold, never -1, so the first
            // layout pass always reports a height change.
            mKeyboardHeight = -1;
            mGlobalLayoutListener = new GlobalLayoutListener();

            // 親Viewにグローバルレイアウトリスナーを登録
            mParentView = parentView;
            // Registered before the view is added, so the layout caused by adding it is already
            // observed.
            mParentView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
            // 親ViewにEditTextを追加
            mParentView.addView(mText);

            // コールバックを設定
            mEditableTextFieldOpenedCallback = openedCallback;
            mEditableTextFieldClosedCallback = closedCallback;
            mEditableTextFieldInputtingCallback = inputtingCallback;
            mEditableTextFieldInputtedTextCallback = inputtedCallback;
            mEditableTextFieldChangedKeyboardHeightCallback = changedKeyboardHeightCallback;

            // 状態を保持するデータをクリア
            mPreviousInputtingText = "";
        }

        // イベントリスナーを設定
        mText.addTextChangedListener(this);
        // Replaces the listener installed in createEdit, so while open any editor action records
        // the text and reports it as inputted instead of closing the field.
        mText.setOnEditorActionListener((v, actionId, event) -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                // Written under the same lock that afterTextChanged uses, so getTextForInputted
                // sees one consistent value.
                mPreviousInputtingText = getText();
            }
            final EditableTextFieldInputtedTextCallback callback = mEditableTextFieldInputtedTextCallback;
            if (callback != null) {
                callback.onInputtedText(getText());
            }

            return true;
        });

        // テキストをクリアして表示
        mText.setText("");
        // Needed because every close path leaves the EditText INVISIBLE.
        mText.setVisibility(View.VISIBLE);

        // フォーカスをあてる
        mText.requestFocus();

        // 各種プロパティーを設定
        mText.setTextColor(getTextColor());

        // キーボードが表示される
        final InputMethodManager inputMethodManager
                = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input method service the keyboard is not requested, and the session stays in the
        // opening state until a keyboard shows.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(mText, 0);
        }
    }

    @Override
    public void close() {
        // UIスレッドで閉じる処理を実行
        CyThreadManager.getInstance().addUIThread(true, new Runnable() {
            @Override
            public void run() {
                synchronized (mSynchronizedObject) {
                    // Nothing to close if open was never called or teardown already ran.
                    if (mGlobalLayoutListener == null
                            || mParentView == null) {
                        // 何もしない
                        return;
                    }

                    // In fullscreen input mode teardown happens inside this call; otherwise it
                    // waits until the layout listener sees the keyboard gone.
                    closeSoftInput(mActivity, mParentView);

                    // Reports the current text and clears the closed callback, so the later
                    // onClosed run finds it null and the text is not reported twice.
                    invokeClosedCallback(getText());
                }
            }
        });
    }

    @Override
    public boolean isOpened() {
        // Read once so the null check and the flag read use the same listener even if teardown
        // clears the field.
        final GlobalLayoutListener listener = mGlobalLayoutListener;
        return listener != null && listener.mIsOpened;
    }

    @Override
    public boolean isOpening() {
        final GlobalLayoutListener listener = mGlobalLayoutListener;
        // Opening means the listener is registered but no keyboard has been detected yet; after
        // teardown both this and isOpened return false.
        return listener != null && !listener.mIsOpened;
    }

    @Override
    public void setLayout(final int x, final int y, final int width, final int height, final Typeface typeface, final float textSize) {
        // The size is taken in raw pixels, not scaled sp.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mText.setTypeface(typeface);

        mLeft = x;
        mTop = y;
        mWidth = width;
        mHeight = height;

        // The position is expressed as left and top margins on FrameLayout params sized width by
        // height.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        mText.setLayoutParams(layoutParams);

        mText.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setWidthIfNeeds(final int width) {
        // Skips relayout when the width is unchanged; the rebuilt params reuse height and margins
        // saved by setLayout, which are 0 if it was never called.
        if (mWidth != width) {
            mWidth = width;

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, mHeight);
            layoutParams.leftMargin = mLeft;
            layoutParams.topMargin = mTop;
            mText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setTextColor(final CyColor color) {
        mTextColor = color;
        if (mText != null) {
            mText.setTextColor(getTextColor());
        }
    }

    @Override
    public void setPlaceHolderTextColor(final CyColor color) {
        mPlaceHolderTextColor = color;
        if (mText != null) {
            mText.setHintTextColor(getPlaceHolderTextColor());
        }
    }

    @Override
    public void setBackgroundColor(final CyColor color) {
        mBackgroundColor = color;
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
        // Returns the text last recorded by afterTextChanged or an editor action: "" right after
        // open, and null before the first open.
        return mPreviousInputtingText;
    }

    @Override
    public void setText(final String text) {
        mText.setText(text);
    }

    @Override
    public void setPlaceHolderText(final String text) {
        mText.setHint(text);
    }

    @Override
    public void setTextSelection(final int index) {
        // EditText throws IndexOutOfBoundsException when index lies outside the current text
        // length.
        mText.setSelection(index);
    }

    @Override
    public float getKeyboardHeight() {
        // -1 from open until the first layout pass, 0 while no keyboard is detected, otherwise the
        // height in pixels.
        return mKeyboardHeight;
    }

    /** 開いていることをコールバックする. */
    private void onOpened() {
        mText.setVisibility(View.VISIBLE);

        synchronized (mSynchronizedObject) {
            if (mEditableTextFieldOpenedCallback != null) {
                // The opened callback fires once per session and is cleared right after.
                mEditableTextFieldOpenedCallback.onOpened();
                mEditableTextFieldOpenedCallback = null;
            }
        }
    }

    /** 閉じていることをコールバックする. */
    private void onClosed() {
        synchronized (mSynchronizedObject) {
            // A null listener means closeCommon already ran, so a repeated close is ignored.
            if (mGlobalLayoutListener == null) {
                // 何もしない
                return;
            }

            // 共通的な閉じる動作
            closeCommon();

            // If close() already reported the text, the callback is null here and nothing is sent
            // again.
            invokeClosedCallback(getText());
            mEditableTextFieldOpenedCallback = null;
        }
    }

    /**
     * キーボードの高さが変化したことをコールバックする.
     * @param height キーボードの高さ
     */
    private void onChangedKeyboardHeight(final float height) {
        // Read into a local so a concurrent teardown that nulls the field cannot cause a call on
        // null.
        final EditableTextFieldChangedKeyboardHeightCallback callback = mEditableTextFieldChangedKeyboardHeightCallback;
        if (callback == null) {
            return;
        }

        callback.onChangedKeyboardHeight(height);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    /**
     * テキストが変化際のコールバック
     * @param s 変化したテキストシーケンス
     * @param start s への変更の開始インデックス
     * @param before 前のテキスト範囲が置き換えられていたことを示す、s 内にある古いテキストの文字数
     * @param count after テキスト範囲内の新しいテキストの文字数
     */
    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    /**
     * テキストが変化後コールバック
     * @param s このコールバックで変化したテキスト
     */
    @Override
    public void afterTextChanged(final Editable s) {
        final String text = s.toString();
        // Only real changes are reported; for example open presets "" before calling setText(""),
        // so that call fires no inputting callback.
        if (CyString.equalsString(text, mPreviousInputtingText)) {
            return;
        }

        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            mPreviousInputtingText = text;
        }

        // テキスト入力時のコールバック処理
        final EditableTextFieldInputtingTextCallback callback = mEditableTextFieldInputtingCallback;
        if (callback != null) {
            callback.onInputtingText(text);
        }
    }

    /** キーボードが開かれたか閉じられたかの判定処理 */
    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /** キーボードの高さのデフォルト値(dp) */
        private final int mDefaultKeyboardHeightDP = 100;

        /** キーボードの高さの見積もり(dp) */
        private final int mEstimatedKeyboardDP = mDefaultKeyboardHeightDP + 48;

        /** VisibleDisplayFrame */
        private final Rect mVisibleDisplayRect = new Rect();

        /** 既に開いていたか */
        private boolean mIsOpened = false;

        @Override
        public void onGlobalLayout() {
            // The parent becomes null after teardown, so late layout passes do nothing.
            final ViewGroup parentView = mParentView;
            if (parentView == null) {
                return;
            }

            final float keyboardHeight = getKeyboardHeight(parentView);

            // getKeyboardHeight returns 0 for any gap below the threshold, so a positive value
            // means a keyboard is showing.
            final boolean isShown = keyboardHeight > 0;

            // 高さ変化のチェック
            if (mKeyboardHeight != keyboardHeight) {
                // The height callback fires outside the lock and before the open or close decision
                // below.
                mKeyboardHeight = keyboardHeight;

                // 高さ変化時のコールバック処理
                onChangedKeyboardHeight(mKeyboardHeight);
            }

            synchronized (mSynchronizedObject) {
                // Only a change between shown and hidden acts; repeated layouts in the same state
                // return here.
                if (isShown == mIsOpened) {
                    return;
                }

                mIsOpened = isShown;
                if (mIsOpened) {
                    onOpened();
                }
                else {
                    mKeyboardHeight = 0;

                    // onClosed removes this listener and nulls mGlobalLayoutListener, so this
                    // session receives no more layout events.
                    onClosed();
                }
            }
        }

        /**
         * キーボードの高さを取得する.
         * @param parentView 利用したいViewの親Viewを設定
         * @return キーボードの高さ
         */
        private float getKeyboardHeight(final ViewGroup parentView) {
            final Resources resources = parentView.getResources();
            // 148 dp converted to pixels; at density 2.0 the threshold is 296 px.
            final int estimatedKeyboardHeightPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mEstimatedKeyboardDP, resources.getDisplayMetrics());
            parentView.getWindowVisibleDisplayFrame(mVisibleDisplayRect);
            float keyboardHeight;
            final InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isFullscreenMode()) {
                // In fullscreen input mode the whole visible frame height counts as the keyboard
                // height.
                keyboardHeight = mVisibleDisplayRect.height();
            }
            else {
                // ViewのHeightと画面の表示領域Heightの差分がキーボードの高さ
                keyboardHeight = parentView.getHeight() - mVisibleDisplayRect.height();
            }

            // Example with a 1920 px parent: a visible height of 1200 gives 720, which passes at
            // 296 px; a visible height of 1800 gives 120, which returns 0 so smaller gaps are not
            // taken for a keyboard.
            return keyboardHeight >= estimatedKeyboardHeightPx ? keyboardHeight : 0;
        }
    }

    /**
     * テキストを入力するEditTextクラスを設定する
     * @param context コンテキスト
     * @param maxCharacters 最大文字数
     * @return 設定済みのEditText
     */
    private EditText createEdit(final Context context, final int maxCharacters) {
        // Create Edit.
        final EditText editText = new EditText(context);

        // EditTextのイベントリスナを設定
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // DONE or NEXT hides the field and starts close(); this listener only acts until open
            // replaces it.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                // Edit Close.
                editText.setVisibility(View.INVISIBLE);

                // Edit Close Call Back.
                close();
            }

            // イベントは消費しない
            return false;
        });

        // 入力タイプ
        editText.setInputType(InputType.TYPE_CLASS_TEXT);

        // Set EditText Appearance.
        editText.setTextColor(getTextColor());
        // Both colors come from fields still null at construction, so these are the fallback
        // values.
        editText.setBackgroundColor(getBackgroundColor());

        // Apply maxCharacters.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharacters) });

        // The returned EditText has a length filter capping input at maxCharacters characters.
        return editText;
    }

    /** 共通的な閉じる動作 */
    private void closeCommon()
    {
        // 非表示に
        mText.setVisibility(View.INVISIBLE);

        // コールバックを消去
        mEditableTextFieldInputtingCallback = null;

        // リスナー消去
        mText.removeTextChangedListener(this);
        // Also removes the listener installed by open, so editor actions do nothing until the next
        // open.
        mText.setOnEditorActionListener(null);
        mEditableTextFieldChangedKeyboardHeightCallback = null;

        // Viewからも除去
        mParentView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        // Clearing the listener ends the session: isOpened and isOpening return false and open can
        // run again.
        mGlobalLayoutListener = null;
        mParentView.removeView(mText);
        // Cleared after removal so onGlobalLayout and close() see no parent and stop early.
        mParentView = null;
    }

    /**
     * ソフトキーボード消去確定.
     * @param activity Activity
     * @param parentView EditTextのあるViewの親
     */
    private void closeSoftInput(final Activity activity, final ViewGroup parentView) {
        // キーボード非表示
        final InputMethodManager inputMethodManager
                = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS asks the system to hide the keyboard unless it was shown explicitly by
        // the user.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(parentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Called while close() still holds mSynchronizedObject; Java monitors are reentrant, so
        // onClosed can lock it again.
        if (inputMethodManager != null && inputMethodManager.isFullscreenMode()) {
            // フルスクリーンモードの場合はここで閉じる処理を行う
            onClosed();
        }
    }

    /**
     * 閉じられていることをコールバックで通知する.
     * @param text 入力したテキスト
     */
    private void invokeClosedCallback(final String text) {
        final EditableTextFieldClosedCallback callback = mEditableTextFieldClosedCallback;
        if (callback == null) {
            return;
        }

        // Cleared before the call so a repeated or re-entrant invocation finds null and reports
        // the text only once.
        mEditableTextFieldClosedCallback = null;

        callback.onClose(text);
    }

    /**
     * テキスト色を取得する.
     * @return テキスト色
     */
    private int getTextColor() {
        // Black is used until setTextColor supplies a color; the placeholder color below uses the
        // same fallback.
        return mTextColor == null ? Color.BLACK : mTextColor.getColorInt();
    }

    /**
     * プレースホルダテキスト色を取得する.
     * @return プレースホルダテキスト
     */
    private int getPlaceHolderTextColor() {
        return mPlaceHolderTextColor == null ? Color.BLACK : mPlaceHolderTextColor.getColorInt();
    }

    /**
     * 背景色を取得する.
     * @return 背景色
     */
    private int getBackgroundColor() {
        // The background falls back to transparent rather than black.
        return mBackgroundColor == null ? Color.TRANSPARENT : mBackgroundColor.getColorInt();
    }
}
