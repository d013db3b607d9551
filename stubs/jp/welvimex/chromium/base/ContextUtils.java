/*
 * Stand-in for the Chromium-based loader that ships with the native Mars reflow engine, which
 * cannot be had: keeps the application context and reports the process name, as the engine's
 * start-up (Mars.init) asks for them.
 */
package jp.welvimex.chromium.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class ContextUtils {
    private static Context sApplicationContext;

    private ContextUtils() {
    }

    public static void initApplicationContext(Context context) {
        // The application context is kept, never the activity that started the engine.
        sApplicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static String getProcessName() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = sApplicationContext == null ? null
                : (ActivityManager) sApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
