/*
 * Turns SD card media broadcasts into mount and unmount notifications for StorageManager, sending
 * one unmount per volume even when both eject and unmounted arrive.
 */
package jp.ixrivo.app.common.util.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class SdCardMountReceiver extends BroadcastReceiver {

    // 取り外しを検知済みのストレージ (MEDIA_EJECT と MEDIA_UNMOUNTED の重複通知を防ぐ)
    private final Set<String> mRemovalDetectedSet = new HashSet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.i("SdCardMountReceiver: %s", intent);

        // Checked before the action is read, so while storage is unavailable no notification is
        // sent and the removal set stays unchanged.
        if (!StorageUtility.isStorageAvailable()) {
            // ストレージが利用できない場合はダイアログを表示する
            StorageManager.showStorageUnavailableDialog();
            return;
        }

        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // Clearing the entry lets the next eject or unmount of this volume be reported again.
            mRemovalDetectedSet.remove(intent.getDataString());
            Timber.d("SD card is mounted.");
            StorageManager.getInstance().notifySdCardMounted();
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            // Keyed by the intent's data string, so a second removal broadcast for the same volume
            // is ignored.
            if (mRemovalDetectedSet.contains(intent.getDataString())) {
                Timber.d("Detection when the SD card is removed has already been detected.");
                return;
            }
            mRemovalDetectedSet.add(intent.getDataString());
            Timber.d("SD card is ejecting or unmounted.");
            StorageManager.getInstance().notifySdCardUnmounted();
        }
    }
}
