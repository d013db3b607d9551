/*
 * A lazily created, process-wide singleton that keeps the settings used to present notifications:
 * a startup intent, icons, colors and a title. initialize first calls
 * MwFcmRegister.startSyncRegistrationId and then stores the values. The getters only return what
 * initialize stored, so before that call they yield null or 0.
 */
package jp.ixrivo.app.common.pushnotification;

import android.content.Intent;

public class PushNotificationManager {

    private static PushNotificationManager sInstance;

    private Intent notificationStartupIntent;

    private int icon;
    private int color;
    private String title;
    private int appIcon;
    private int backgroundColor;
    private int backgroundColorExpand;

    private PushNotificationManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public static synchronized PushNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushNotificationManager();
        }

        return sInstance;
    }

    /**
     * The backcolor argument becomes backgroundColor and secondarycolor becomes
     * backgroundColorExpand. Calling this again overwrites every stored value and starts another
     * sync.
     */
    public void initialize(Intent intent, int icon, int color, String title, int appIcon, int backcolor, int secondarycolor) {
        MwFcmRegister.startSyncRegistrationId();

        this.notificationStartupIntent = intent;
        this.icon = icon;
        this.color = color;
        this.title = title;
        this.appIcon = appIcon;
        this.backgroundColor = backcolor;
        this.backgroundColorExpand = secondarycolor;
    }

    public Intent getNotificationStartupIntent() {
        return notificationStartupIntent;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBackgroundColorExpand() {
        return backgroundColorExpand;
    }
}
