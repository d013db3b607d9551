/*
 * Static helpers for clippings. They resolve the clipping root folder, create missing parent
 * folders before handing file work to ClippingManager, and check clipping ID length.
 */
package jp.ixrivo.app.common.clipping;

import java.io.File;
import java.io.IOException;

import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.content.content.Product;

/**
 * クリッピングに関する補助クラス
 */
public class ClippingUtility {
    // クリッピングのベースフォルダ名
    private static final String CLIP_BASE_FOLDER = "CLIP";

    //ページ総数の値
    public static final String PAGE_SUM_ONE = "1";
    public static final String PAGE_SUM_TWO = "2";

    /**
     * クリッピングマネージャの作業用ディレクトリを取得する
     * @return クリッピングディレクトリのパス
     */
    public static String getClippingRootDirectory() {
        // Stays null when no external files directory can be obtained, so callers get null rather
        // than a path.
        String result = null;

        MwFile directory = StorageUtility.getExternalFilesDir(CLIP_BASE_FOLDER);
        if(directory != null) {
            result = directory.getAbsolutePath();
        }

        return result;
    }

    /**
     * ClippingManager.combineImages の簡易版
     * 出力先のディレクトリを作成してから画像を結合する
     */
    public static void combineImages(File leftImg, File rightImg, File resultImg) throws IOException{
        // Creates any missing parent folders first; the result of mkdirs is ignored, so an
        // existing folder is fine.
        resultImg.getParentFile().mkdirs();

        ClippingManager.combineImages(new Product(), leftImg.getPath(), rightImg.getPath(), resultImg.getPath());
    }

    /**
     * ClippingManager.copyTransfer の簡易版
     * コピー先のディレクトリを作成してからファイルをコピーする
     */
    public static void copyTransfer(File source, File dest) throws IOException {
        dest.getParentFile().mkdirs();

        ClippingManager.copyTransfer(source.getPath(), dest.getPath());
    }

    /**
     * ClippingManager.addClippingInfo の簡易版
     * ログ情報生成処理をONにしない
     */
    public static boolean addClippingInfoNoLogGenerate(ClippingInfo clippingInfo) {
        // Returns ClippingManager's result unchanged.
        return ClippingManager.addClippingInfo(clippingInfo, false);
    }

    /**
     * クリッピングIDが妥当かどうかをIDの桁数から判定する。
     * @param clippingId クリッピングの判定対象ID
     * @return 判定結果（true: 妥当, false: 不正）
     */
    public static boolean isClippingId(String clippingId) {
        // Only length is checked: "12345678" passes, while "1234567" and null fail, and the
        // characters themselves are not examined.
        return ((clippingId != null) && (clippingId.length() == 8));
    }
}
