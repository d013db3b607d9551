/*
 * Shows a message as a short toast; the private constructor leaves the static call as the only way
 * in.
 */
package jp.ixrivo.app.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * メッセージトーストを表示する。
 *
 */
public class CommonToast
{
    /**
     * インスタンスを作成することを許可しない。
     */
    private CommonToast()
    {

    }

    /**
     * メッセージトーストを表示する。
     *
     * @param activity 呼び出し元アクティビティ
     * @param message メッセージ
     */
    public static void showToast(@NonNull final FragmentActivity activity, String message)
    {
        // Posting to the main looper lets callers on any thread use this, and the toast appears
        // only after this method has already returned.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }
}
