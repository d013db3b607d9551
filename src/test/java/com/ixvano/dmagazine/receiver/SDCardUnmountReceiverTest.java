/*
 * Opens the top menu screen and marks external storage unmounted. It checks that the package
 * manager resolves the MEDIA_UNMOUNTED intent to SDCardUnmountReceiver, then calls its onReceive
 * directly. Two AlertDialogs follow, storage_is_unusable and then force_finish, and each is
 * confirmed with its positive button. The test ends by asserting that the top screen is finishing.
 * message reads a dialog's text.
 */
package com.ixvano.dmagazine.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import jp.ixrivo.app.R;

/**
 * The external storage goes away while the app runs: the platform's MEDIA_UNMOUNTED broadcast
 * reaches the receiver the manifest declares, which tells the user and then ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SDCardUnmountReceiverTest {

    @Test
    public void unmountedStorageShowsDialogThenFinishesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        TopMenuActivity screen = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(context, TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT)).setup().get();

        // The storage state is set before the broadcast, so that state, as the app can read it,
        // agrees with what the broadcast says.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/emulated/0"));
        // the manifest's receiver is the one the platform delivers this broadcast to
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(unmounted, 0);
        assertTrue(receivers.stream().anyMatch(r -> r.activityInfo.name.equals(SDCardUnmountReceiver.class.getName())));
        // Resolving receivers does not deliver the broadcast, so onReceive is called directly with
        // the same intent.
        new SDCardUnmountReceiver().onReceive(context, unmounted);
        shadowOf(Looper.getMainLooper()).idle();

        // Takes the dialog shown most recently; the cast fails if the receiver showed some other
        // kind of Dialog.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(message(first).contains(context.getString(R.string.storage_is_unusable)));
        // The positive button leads to the second dialog, which is shown only after the looper
        // runs.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(second).contains(context.getString(R.string.force_finish)));
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the second dialog finishes the running top screen, even though the receiver
        // was given only the application context.
        assertTrue(screen.isFinishing());
    }

    /**
     * AlertDialog puts its message in the android.R.id.message TextView; without that view this
     * throws a NullPointerException, which fails the test.
     */
    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text.getText().toString();
    }
}
