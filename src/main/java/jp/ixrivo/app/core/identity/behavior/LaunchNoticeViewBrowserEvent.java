/*
 * Carries the notice page Uri as a final event field, with a toString that prints it.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.net.Uri;

public class LaunchNoticeViewBrowserEvent {
    public final Uri noticeURL;

    public LaunchNoticeViewBrowserEvent(Uri noticeURL) {
        this.noticeURL = noticeURL;
    }

    @Override
    public String toString() {
        return "LaunchNoticeViewBrowserEvent{" +
                "noticeURL=" + noticeURL +
                '}';
    }
}
