/*
 * Groups the old app's content format names with the path of the app's data directory. The
 * directory constant is computed once, when the class is first initialized, by asking
 * ContextUtility for the current context, so a context must be available by then.
 */
package migration.common;

import java.io.File;

import jp.ixrivo.app.common.util.ContextUtility;

/**
 * 旧アプリのデータ移行で共通に使う定義.
 */
public class DMSLIM {

    /**
     * コンテンツの形式 (旧アプリのデータベースに保存されている形式名).
     */
    public enum ContentFormat {
        /**
         * The constant names match stored format names, so valueOf on a stored name finds its
         * constant; renaming one breaks that lookup.
         */
        aozora,
        ibunko,
        jpg,
        wallpaper,
        sound,
        video,
        epub,
        epub_fixedlayout,
        xmdf,
        epub_secured,
        epub_omf,
        pdf,
        epub_text_fixedlayout,
        epub3
    }

    /** アプリケーションのデータディレクトリ (末尾に区切り文字が付く) */
    public static final String APPLICATION_DATA_DIR = getApplicationDataDir();

    private DMSLIM() {
    }

    /**
     * アプリケーションのデータディレクトリを取得する.
     * 旧アプリのファイル (databases 等) はこの下にある。
     *
     * @return データディレクトリのパス (末尾に区切り文字が付く)
     */
    public static String getApplicationDataDir() {
        // The trailing separator lets callers append a name directly, as in the returned path
        // followed by "databases".
        return ContextUtility.getContext().getApplicationInfo().dataDir + File.separatorChar;
    }
}
