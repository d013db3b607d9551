/*
 * Wraps a click listener so that a click is passed on only when the CommonButtonUtility instance
 * reports that clicks are enabled, and is dropped otherwise. A dropped click on a ToggleButton is
 * toggled back, so the button keeps the checked state it had before the blocked press.
 */
package jp.ixrivo.app.common.util;

import android.view.View;
import android.widget.ToggleButton;

import timber.log.Timber;

/***
 * 連打をキャンセル出来るOnClickListener<br>
 * 元のOnClickListener#onClick()の呼び出し前に、連打かどうかを<br>
 * 判別し、連打と判別された時は、元のOnClickListener#onClick()を<br>
 * 呼び出さない。<br>
 * <br>
 * 連打をキャンセルしたい箇所に適用するだけ。<br>
 * @see {@link CommonButtonUtility CommonButtonUtility}
 */
@SuppressWarnings("unused")
public class OnSingleClickListener implements View.OnClickListener {

    /**
     * Created once per wrapper and consulted on every click.
     */
    private final CommonButtonUtility mClick = new CommonButtonUtility();
    private final View.OnClickListener mOnClickListener;

    /**
     * コンストラクタ
     * @param listener 処理に渡したいlistener
     */
    public OnSingleClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        Timber.v("OnSingleClickListener onClick");
        if (mClick.isEnableClick()) {
            Timber.v("OnSingleClickListener enable");
            // クリック可能なら、渡されたリスナーを呼び出す
            mOnClickListener.onClick(v);
        } else {
            Timber.v("OnSingleClickListener disabled");
            // ToggleButtonに対する連打処理をキャンセルするために元のボタンに戻す
            if (v instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) v;
                Timber.v("OnSingleClickListener undo toggle");
                // By the time onClick runs, the ToggleButton has already flipped its checked
                // state, so toggling again restores it.
                toggleButton.toggle();
            }
        }
    }
}
