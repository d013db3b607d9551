/*
 * Loads and starts the native library once per process, then registers bundled font files with the
 * native side. init guards the setup with a static flag that is set only after every step
 * succeeds, so a failed load can be retried by a later call. Font registration scans a folder
 * under the app's files directory for font files. Files ending in .enc are passed to the native
 * side with the xor flag set.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

import jp.welvimex.android.mars.core.util.MarsLog;
import jp.welvimex.chromium.base.ContextUtils;
import jp.welvimex.chromium.base.PathUtils;
import jp.welvimex.chromium.base.library_loader.LibraryLoader;
import jp.welvimex.chromium.base.library_loader.ProcessInitException;
import jp.welvimex.chromium.content.app.ContentMain;

/**
 * ライブラリを初期化するクラスです。
 */
public class Mars {
  public static final String DATA_DIRECTORY_SUFFIX = "mars";

  public static final String FONT_DIR = "fonts";

  private static boolean sInitialized;

  /**
   * プロセス内初回の呼び出し時にはライブラリの初期化を行います。
   */
  static void init(Context context) {
    // Throws NullPointerException on a null context before anything is initialized.
    context.getClass();

    if (!sInitialized) {
      ContextUtils.initApplicationContext(context);

      ContextUtils.getProcessName();

      // データディレクトリのsuffixをライブラリ用のものに変更します。
      PathUtils.setPrivateDataDirectorySuffix(DATA_DIRECTORY_SUFFIX);

      try {
        LibraryLoader.getInstance().ensureInitialized(1);
      } catch (ProcessInitException e) {
        MarsLog.e(e);
        // Wraps the checked load failure as an unchecked exception, which leaves sInitialized
        // false.
        throw new RuntimeException(e);
      }
      ContentMain.start(false);
      // Runs after ContentMain.start, and the flag is set only once this call returns.
      nativeInit();
      MarsLog.i("nativeInit() done");
      sInitialized = true;
    }
  }

  /**
   * 別プロセスを開始した時に実行されるメソッドです。
   */
  private static void onRendererProcessStartup() {
    MarsLog.i("onRendererProcessStartup()");
    String fontDir = ContextUtils.getApplicationContext().getFilesDir()
        .getAbsolutePath()
        + "/" + FONT_DIR;
    registerCustomFonts(fontDir);
  }

  /**
   * フォントディレクトリ以下の全ての TTF 及び OTF フォントを登録します。
   * 
   * @param dir コンテンツに埋め込むフォントを格納しているディレクトリ。
   */
  private static void registerCustomFonts(String dir) {
    File fontDir = new File(dir);
    File[] fontFiles = fontDir.listFiles(new FilenameFilter() {
      // Case-insensitive: for example, font.OTF.enc and a.ttc match, while a.woff does not.
      private final Pattern mPattern = Pattern.compile(
          "^.*\\.(tt[fc]|otf)(\\.enc)?$", Pattern.CASE_INSENSITIVE);

      @Override
      public boolean accept(File dir, String name) {
        return mPattern.matcher(name).matches();
      }
    });
    // listFiles returns null for a missing or unreadable directory. The typeface provider is
    // installed only when at least one font was registered.
    if (fontFiles != null && 0 < fontFiles.length) {
      for (File fontFile : fontFiles) {
        MarsLog.i("nativeRegisterCustomFont %s", fontFile.getAbsolutePath());
        // *ちょっと適当だが.encが付くものを暗号化されたものとする。
        boolean xor =
            fontFile.getName().toLowerCase().endsWith(".enc");
        nativeRegisterCustomFont(fontFile.getAbsolutePath(), xor);
      }
      nativeSetExternalTypefaceProvider();
    }
  }

  private static native void nativeInit();

  private static native void nativeRegisterCustomFont(String fontFilePath,
      boolean xor);

  private static native void nativeSetExternalTypefaceProvider();

}
