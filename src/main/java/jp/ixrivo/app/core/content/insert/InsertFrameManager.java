/*
 * Keeps insert frame records in memory, keyed by frame ID and EPUB type, and persists them to
 * MW-Insert/InsertFrameList.json under the app's files directory. load reads that file one JSON
 * object per line and merges each record into the map. save writes all map values back through
 * JsonUtility. setInsertFrame either overwrites an entry or only adds a missing one, and
 * removeFrameListItem drops a record together with its last-modified preference and its info
 * folder. Every instance method synchronizes on the single lazily created instance.
 */
package jp.ixrivo.app.core.content.insert;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.StorageUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.ContentSharedPreferences;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * 支援情報のJSON情報取得管理クラス
 * シングルトンクラスです。
 */
public class InsertFrameManager {

    private static final String FILE_NAME = "InsertFrameList.json";

    private static final String FILE_PATH = "/MW-Insert/";

    /**
     * Resolved once, when the class is initialized, so the application context must already be
     * available at that point.
     */
    private static final String FILE_FILES_PATH = ContextUtility.getContext().getFilesDir().getPath();

    private static InsertFrameManager sInstance;

    /**
     * InsertFrameのリスト(キー: makeFrameListKey()で組み立てたキー)
     */
    private LinkedHashMap<String, JsonInsertFrame> mInsertFrameList;

    /**
     * コンストラクタ
     */
    private InsertFrameManager() {
        mInsertFrameList = new LinkedHashMap<>();
    }

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static synchronized InsertFrameManager getInstance() {
        if (sInstance == null) {
            sInstance = new InsertFrameManager();
        }
        return sInstance;
    }

    /**
     * InsertFrameListの保存
     */
    public synchronized void save() {
        File file = new File(FILE_FILES_PATH + FILE_PATH);
        boolean res = false;
        if (!file.exists()) {
            // フォルダがない場合
            res = file.mkdir();
        }
        // When the folder already exists res stays false, but the exists check still lets the save
        // go ahead; a failed mkdir skips saving without any log.
        if (file.exists() || res) {
            // Only values are written; the keys are rebuilt from each frame's ID and EPUB type
            // when the file is loaded.
            LinkedList list = new LinkedList(mInsertFrameList.values());
            JsonUtility.saveJsonListToFile(new File(FILE_FILES_PATH + FILE_PATH + FILE_NAME), list);
        }
    }

    /**
     * InsertFrameListの取得
     *
     * @return true(取得成功)、false(取得失敗)
     */
    public synchronized boolean load() {
        String filePath = FILE_FILES_PATH + FILE_PATH + FILE_NAME;
        File file = new File(filePath);
        if (!file.exists()) {
            Timber.d("load(): File not found %s", file.getPath());
            return false;
        }

        BufferedReader br = null;

        // 読み込み成否
        boolean result = true;

        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            /**
             * 行単位で読み込み、InsertFrameListにセット
             */
            String line = "";
            // Entries are added to the current map rather than replacing it, so loading twice
            // keeps existing records and overwrites those with the same key.
            while ((line = br.readLine()) != null) {
                JsonInsertFrame frameData = JsonUtility.parseJson(line, JsonInsertFrame.class);
                if (frameData != null) {
                    // Gives the same key makeFrameListKey would build: ID "a1" with type "b"
                    // becomes "a1_b".
                    mInsertFrameList.put(frameData.getInsertFrameID() + "_" + frameData.getEpubType(), frameData);
                } else {
                    // A line that fails to parse stops the load and makes it return false, but
                    // records read from earlier lines stay in the map.
                    throw new IOException("InsertFrameList parse Error.");
                }
            }
        } catch (IOException e) {
            Timber.w(e, "load(): Failed to read %s", file.getPath());
            result = false;
        } finally {
            // Closes the reader after both success and failure.
            IOUtils.closeQuietly(br);
        }

        return result;
    }

    /**
     * InsertFrameListの取得
     *
     * @return InsertFrameList
     */
    public synchronized LinkedHashMap<String, JsonInsertFrame> getInsertFrameList() {
        return mInsertFrameList;
    }

    /**
     * InsertFrameListの指定のInsertFrameIdの要素の取得
     *
     * @param key makeFrameListKey()で組み立てたキー
     * @return InsertFrame
     */
    public synchronized JsonInsertFrame getInsertFrame(String key) {
        return mInsertFrameList.get(key);
    }

    /**
     * InsertFrameListの要素を設定
     *
     * @param jsonInsertFrame InsertFrame
     * @param isNewCreate     true(既存要素も上書き)、false(未登録の場合のみ追加)
     */
    public synchronized void setInsertFrame(JsonInsertFrame jsonInsertFrame, boolean isNewCreate) {
        if (jsonInsertFrame == null) {
            return;
        }
        String insertFrameidEpubType = makeFrameListKey(jsonInsertFrame.mInsertFrameID, jsonInsertFrame.mEpubType);
        // With isNewCreate false, an existing entry under the key is kept and the new frame is
        // ignored.
        if (isNewCreate) {
            mInsertFrameList.put(insertFrameidEpubType, jsonInsertFrame);
        } else {
            if (mInsertFrameList.get(insertFrameidEpubType) == null) {
                mInsertFrameList.put(insertFrameidEpubType, jsonInsertFrame);
            }
        }
    }

    /**
     * InsertFrameListのキーを生成
     *
     * @param insertFrameId InsertFrameId
     * @param epubType      Epubの種別
     * @return InsertFrameListのキー
     */
    public static String makeFrameListKey(final String insertFrameId, final String epubType) {
        return String.format("%s_%s", insertFrameId, epubType);
    }

    /**
     * InsertFrameListの指定のInsertFrameIdの要素を削除
     *
     * @param insertFrameListKey makeFrameListKey()で組み立てたキー
     */
    public synchronized void removeFrameListItem(final String insertFrameListKey) {
        if (TextUtils.isEmpty(insertFrameListKey)) {
            Timber.d("removeFrameListItem(): insertFrameListKey is empty.");
            return;
        }

        if (sInstance.mInsertFrameList != null) {
            // InsertFrameListキーのアイテムを削除
            sInstance.mInsertFrameList.remove(insertFrameListKey);
            Timber.d("removeFrameListItem(): remove FrameListItem Key:%s", insertFrameListKey);
        }

        // Only the first two parts are used, as frame ID and EPUB type; a key with no underscore
        // is removed from the map but touches no preferences or files.
        String[] splitString = insertFrameListKey.split("_");

        if (splitString.length >= 2) {
            String insertFrameid = splitString[0];

            // For key "a1_b" this removes the preference entry for ID a1 under the name
            // MWI-info-b.json.
            ContentSharedPreferences.deleteLastModifiedInfoFromKey(
                    insertFrameid, String.format("MWI-info-%s.json", splitString[1]));

            // insertFrameIdのinfo.jsonを保持するフォルダを削除
            String deleteDirpath = StorageUtility.getInternalStorageDir(
                    "MW-Insert", false) + "/"
                    + StringUtility.covertHexStringToObfuscatedPath(insertFrameid);
            File deleteDir = new File(deleteDirpath);
            if (FileUtility.delete(deleteDir)) {
                Timber.d("removeFrameListItem(): remove info.json folder Path:%s", deleteDirpath);
            }
        }
    }

}
