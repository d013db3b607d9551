/*
 * Stand-in for the Chromium-based loader that ships with the native Mars reflow engine, which
 * cannot be had: keeps the suffix of the engine's private data directory that Mars.init sets,
 * for the native library to read.
 */
package jp.welvimex.chromium.base;

public class PathUtils {
    private static String sDataDirectorySuffix;

    private PathUtils() {
    }

    public static void setPrivateDataDirectorySuffix(String suffix) {
        sDataDirectorySuffix = suffix;
    }
}
