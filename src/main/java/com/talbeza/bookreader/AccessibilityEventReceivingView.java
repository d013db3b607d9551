/*
 * Turns the parent BookPageView's current page numbers into an accessibility state description, so
 * services hear about page changes. The text is sent only when it differs from the last one sent.
 * On API level R and above, setStateDescription is used. Older levels set the content description
 * and send a window content change event instead.
 */
package com.talbeza.bookreader;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.Arrays;

/**
 * BookPageViewの表示中ページをユーザー補助サービスへ伝えるための大きさのないView.
 */
class AccessibilityEventReceivingView extends View {
    /**
     * The last text sent, compared on each call so repeats are skipped.
     */
    private String mLastStateDescription;

    AccessibilityEventReceivingView(Context context) {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * 表示中のページ番号が前回から変わっていれば、状態の説明を更新してイベントを送る.
     */
    void sendStateDescriptionChangedEventIfNeeded() {
        AccessibilityManager manager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Returning here leaves mLastStateDescription unchanged, so the first call after a service
        // turns on always sends.
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        ViewParent parent = getParent();
        // Does nothing unless the view is a direct child of BookPageView.
        if (!(parent instanceof BookPageView)) {
            return;
        }
        int[] pageNumbers = ((BookPageView) parent).getCurrentPageNumbers();
        if (pageNumbers == null) {
            return;
        }
        // Pages {12, 13} give "[12, 13]". Array content, not identity, decides whether anything
        // changed.
        String description = Arrays.toString(pageNumbers);
        if (description.equals(mLastStateDescription)) {
            return;
        }
        mLastStateDescription = description;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // setStateDescription sends the state-description change event itself.
            setStateDescription(description);
        } else {
            setContentDescription(description);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }
}
