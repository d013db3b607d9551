/*
 * Stand-in for the Chromium-based loader that ships with the native Mars reflow engine, which
 * cannot be had: starts the engine's content layer once, after LibraryLoader has loaded it. The
 * start itself happens in the native library (Mars.nativeInit), so nothing more runs here.
 */
package jp.welvimex.chromium.content.app;

public class ContentMain {
    private static boolean sStarted;

    private ContentMain() {
    }

    /**
     * @param startServiceManagerOnly true to start only the service manager
     * @return 0 on the first start, 1 when already started
     */
    public static synchronized int start(boolean startServiceManagerOnly) {
        if (sStarted) {
            return 1;
        }
        sStarted = true;
        return 0;
    }
}
