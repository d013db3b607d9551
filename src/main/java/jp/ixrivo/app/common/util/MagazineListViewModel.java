/*
 * Shares one Boolean LiveData so observers learn whether scrolling is happening inside a caption,
 * with senders pushing values through sendScrollingInCaptionNotification.
 */
package jp.ixrivo.app.common.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * キャプション内のスクロール状態を通知するViewModel。
 */
public class MagazineListViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mScrollingInCaptionLiveData = new MutableLiveData<>();

    public LiveData<Boolean> getScrollingInCaptionLiveData() {
        return mScrollingInCaptionLiveData;
    }

    public void sendScrollingInCaptionNotification(Boolean isScrolling) {
        // LiveData.setValue must be called on the main thread.
        mScrollingInCaptionLiveData.setValue(isScrolling);
    }
}
