package jp.ixrivo.app.common.util.storage;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * A device with an SD card slot, for tests (Robolectric's device has one storage volume): while a
 * card is in, the app's files dirs (Context.getExternalFilesDirs) list the card's after the
 * primary one, as Android does, and Environment reports paths on the card as removable and
 * mounted; once it is out, the card's entry is null and its state unmounted. Used through
 * {@code @Config(shadows = {SdCardDevice.Context.class, SdCardDevice.Env.class})}.
 */
public final class SdCardDevice {

    private static File sCard;
    private static boolean sInserted;

    private SdCardDevice() {
    }

    /** Puts a card in; returns its root. */
    public static File insert() {
        if (sCard == null || !sCard.exists()) {
            sCard = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        }
        sInserted = true;
        return sCard;
    }

    /** Takes the card out (the platform's MEDIA_UNMOUNTED broadcast is the test's to send). */
    public static void remove() {
        sInserted = false;
    }

    private static boolean onCard(File file) {
        return sCard != null && file != null && file.toPath().toAbsolutePath().startsWith(sCard.toPath());
    }

    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Context extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            if (sCard == null) {
                return new File[]{primary};
            }
            File dir = new File(sCard, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
            if (type != null) {
                dir = new File(dir, type);
            }
            if (sInserted) {
                dir.mkdirs();
            }
            return new File[]{primary, sInserted ? dir : null};
        }
    }

    @Implements(Environment.class)
    public static class Env extends ShadowEnvironment {
        @Implementation
        protected static boolean isExternalStorageRemovable(File path) {
            return onCard(path) || ShadowEnvironment.isExternalStorageRemovable(path);
        }

        @Implementation
        protected static String getExternalStorageState(File path) {
            if (onCard(path)) {
                return sInserted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED;
            }
            return ShadowEnvironment.getExternalStorageState(path);
        }
    }
}
