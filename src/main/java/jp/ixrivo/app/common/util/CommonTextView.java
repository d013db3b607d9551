/*
 * Text view that turns off fallback line spacing on Android P and later. When ellipsize is set
 * without a line limit, it derives maxLines from its laid-out height, so the ellipsis appears on
 * the last visible line.
 */
package jp.ixrivo.app.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import timber.log.Timber;

public class CommonTextView extends AppCompatTextView {

    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Timber.v("start (%s)", ResourceUtility.getResourceEntryName(getId()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false);
        }

        TextUtils.TruncateAt ellipsize = getEllipsize();
        final int maxLines = getMaxLines();
        // ellipsize 指定かつ maxLines 未指定の場合、レイアウト後の高さに収まる行数を maxLines に設定する
        if ((ellipsize != null) && ((maxLines < 0) || (maxLines == Integer.MAX_VALUE))) {
            Timber.d("ellipsize = %s, maxLines = %d", ellipsize, maxLines);

            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver != null) {
                // The listener stays registered, so the line count is recomputed after every
                // layout, for example when the view is resized.
                viewTreeObserver.addOnGlobalLayoutListener(() -> {
                    Timber.v("start (%s)", ResourceUtility.getResourceEntryName(getId()));

                    final int height = getHeight();
                    final int lineHeight = getLineHeight();
                    final int paddingTop = getPaddingTop();
                    final int paddingBottom = getPaddingBottom();
                    // Integer division drops a partial line: height 200, padding 10 and 10, and
                    // line height 45 give 180 / 45 = 4 lines.
                    final int newMaxLines = ((height - paddingTop - paddingBottom) / lineHeight);
                    Timber.d("call setMaxLines(%d -> %d)", getMaxLines(), newMaxLines);

                    if (getMaxLines() != newMaxLines) {
                        setMaxLines(newMaxLines);
                        if (getText() != null) {
                            // Setting the same text again lays the text out under the new limit so
                            // the ellipsis is redrawn. Skipped when the limit is unchanged, so it
                            // does not repeat on every layout pass.
                            setText(getText());
                            Timber.d("updated ellipsize.");
                        }
                    }
                });
            }
        }
    }
}
