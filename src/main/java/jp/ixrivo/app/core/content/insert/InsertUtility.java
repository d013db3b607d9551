/*
 * Static helpers for locating MW-Insert data: path formats and regular expressions for insert
 * files, the per-content insert directory, the data root taken from ContentManager, and lookups of
 * the MW-Insert folder and its .done files. getIdByDoneFile recovers a content ID from a .done
 * file path, which InsertDelete relies on when sorting and deleting.
 */
package jp.ixrivo.app.core.content.insert;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.StorageUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.ContentManager;

public class InsertUtility {

    /** インサートデータのディレクリ名のパターン */
    public static final String INSERT_DATA_DIR_FORMAT = "item/%s/";

    /**
     * Matches paths ending in item/standard, an optional dot, one lowercase letter, four digits
     * and opf, such as item/standard.a1234.opf.
     */
    public static final Pattern OPF_FILE_PATTERN = Pattern
            .compile("item\\/standard\\.?[a-z][0-9]{4}.opf$");

    /** インサートファイルの保存先のパターン (files/MW-Insert/...)   */
    public static final Pattern INSERT_FILE_DIR_PATTERN = Pattern.compile(".*\\/files\\/MW-Insert\\/.*");

    /** フィルタ年齢範囲の文字列パターン(例：xx-yy) */
    public static final Pattern FILTER_AGE_RANGE_PATTERN = Pattern.compile("[0-9]{1,3}-[0-9]{1,3}|unknown|all");

    /**
     * isInsertPath uses find with this pattern, so a match may start anywhere in the path, not
     * only at its beginning; only the $ anchor ties it to the path's end.
     */
    public static final Pattern INSERT_DATA_FILE_FORMAT = Pattern
            .compile("item\\/[0-9a-z_]*\\/icid-[0-9]{2}-([0-9a-z^\\-_]*)[\\-.0-9a-z]*$");

    /** MW-Insertダウンロードファイルのパターン */
    public static final Pattern INSERT_DOWNLOAD_FILE_PATTERN = Pattern.compile("^.*(MWI-data-([0-9a-z])\\.tar\\.gz|MWI-info-([0-9a-z])\\.json)$");

    private static final int DIGITS_INSERT_CONTENT_ID = 64;

    private InsertUtility() {
    }

    /**
     * インサート用ディレクトリを取得する
     *
     * @param contentId id
     * @return インサート用ディレクトリのパス
     */
    public static String getInsertDir(final String contentId) {
        String insertDir = StringUtility.covertHexStringToObfuscatedPath(contentId);
        return String.format("%s/RS4A", insertDir);
    }

    /**
     * インサート用データの格納先ディレクトリ名を取得する<br>
     * 格納先が取得できない場合、空文字が返却される
     *
     * @return インサート用データの格納先ディレクトリ名(存在しない場合、空文字が返却)
     */
    public static String getInsertDataPathDir() {

        String insertDataPath = ContentManager.getInsertDataPath();
        // A null or empty data path gives an empty string rather than item//.
        String insertDataRootDir = !StringUtility.isNullOrEmpty(insertDataPath) ?
                String.format("item/%s/", insertDataPath) : "";

        return insertDataRootDir;
    }

    /**
     * インサートパスかどうか
     *
     * @param path パス
     * @return インサートパスならtrue
     */
    public static boolean isInsertPath(String path) {
        return INSERT_DATA_FILE_FORMAT.matcher(path).find();
    }

    /**
     * MW-Insertフォルダが存在しているかどうかを調べる
     *
     * @return 存在していればtrue, していなればfalse
     */
    public static boolean isMwInsertDirectoryExist() {
        return StorageUtility.isFileOrFolderExist("MW-Insert");
    }

    /**
     * doneファイルをすべて取得するメソッド
     *
     * @return すべてのdoneファイル
     */
    public static ArrayList<File> getListOfDoneFile() {
        return StorageUtility.getFilesByFileExtension(".done");
    }

    /**
     * インサートコンテントIDを取得
     * @param file DONEファイル
     * @return ID
     */
    public static String getIdByDoneFile(File file){
        // Splits on / and returns the first segment exactly 64 characters long; if none is, the
        // result is an empty string, which InsertDelete's preference and database steps skip.
        String[] stringArray = file.getPath().split("/");
        for (String s : stringArray){
            if (s.length() == DIGITS_INSERT_CONTENT_ID){
                return s;
            }
        }
        return "";
    }
}
