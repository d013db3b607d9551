/*
 * Trims stored MW-Insert content once more than 100 items are on disk, dropping the oldest first.
 * requestDelete runs on a new thread: it collects the .done files, sorts them by modification
 * time, and takes the excess from the front. For each chosen ID not in the exclusion set, it
 * removes the preference and database records, then moves the files
 * StorageUtility.getFilesWithPartialMatch returns for that ID into a tmp directory. That directory
 * is deleted in one call at the end. The LOCK object guards the exclusion set both when IDs are
 * added and during each per-item deletion.
 */
package jp.ixrivo.app.core.content.insert;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.StorageUtility;
import jp.ixrivo.app.core.content.content.ContentSharedPreferences;
import jp.ixrivo.app.core.content.download.DownloadManager;

import timber.log.Timber;

/**
 * Insert削除クラス
 */
public class InsertDelete {
    /** MW-Insert最大登録数 */
    private static final int MAX_NUM_OF_INSERT = 100;

    /** 削除用Insert保存先ディレクトリ名 */
    private static final String TO_BE_DELETED_DIRECTORY_NAME = "tmp";

    private InsertDelete() {
        // nothing
    }

    /** Insert削除時の除外リスト */
    private static HashSet<String> sExclusionSet;

    /** ロック用Object */
    private static final Object LOCK = new Object();

    /**
     * Insert削除時の除外リストを取得する
     *
     * @return 除外リスト
     */
    public static synchronized HashSet<String> getExclusionSet() {
        // Created lazily on first use; the method is synchronized on the class so two threads
        // cannot each create their own set.
        if (sExclusionSet == null) {
            sExclusionSet = new HashSet<>();
        }
        return sExclusionSet;
    }

    /**
     * 除外リストに引数の要素を追加する
     *
     * @param insertIds 追加したい対象リスト
     */
    public static void addAllExclusionSet(HashSet<String> insertIds) {
        // Taken under LOCK so IDs cannot be added while renameToBeDeletedDirectory is checking and
        // deleting an item.
        synchronized (LOCK) {
            getExclusionSet().addAll(insertIds);
        }
    }

    /**
     * MW-Insert削除リクエストメソッド
     */
    public static void requestDelete() {
        // The file work runs off the caller's thread; the method returns at once and reports no
        // result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isMwInsertDirectoryExist()) {
                    return;
                }
                ArrayList<File> listOfDoneFile = InsertUtility.getListOfDoneFile();
                // Nothing is deleted at 100 or fewer .done files; with 103, for example, the three
                // oldest are chosen.
                if (isDoneFileMoreThanSpecifiedValue(listOfDoneFile)) {
                    deleteInsertFiles(getFilesToBeDeleted(listOfDoneFile));
                }
            }
        }).start();
    }

    /**
     * MW-Insertディレクトリが存在しているかどうかを調べるメソッド
     *
     * @return 存在していればtrue, そうでなければfalse
     */
    private static boolean isMwInsertDirectoryExist() {
        boolean isExist = InsertUtility.isMwInsertDirectoryExist();
        Timber.d("isMwInsertDirectoryExist(): MW-Insert directory is exist? -> " + isExist);
        return isExist;
    }

    /**
     * Doneファイルが指定設定値より大きいかどうかを調べるメソッド
     * Doneファイルなので、Insertファイル数と同義になる
     *
     * @param fileList コンテントにあるすべてのDoneファイルリスト
     * @return 指定設定値より大きければtrue, そうでなければfalse
     */
    private static boolean isDoneFileMoreThanSpecifiedValue(ArrayList<File> fileList) {
        boolean isNeedDelete = fileList.size() > MAX_NUM_OF_INSERT;
        Timber.d("isDoneFileMoreThanSpecifiedValue(): need delete? -> " + isNeedDelete);
        return isNeedDelete;
    }

    /**
     * 削除対象ファイルを取得する
     *
     * @param fileList 対象リスト
     * @return 削除対象ファイルリスト
     */
    private static ArrayList<File> getFilesToBeDeleted(ArrayList<File> fileList) {
        return createDoneFilesToBeDeleted(sortByAsc(fileList));
    }

    /**
     * リストを時間昇順でソートする
     *
     * @param fileList ソートしたいインサートファイルリスト
     * @return ソート後のリスト
     */
    private static ArrayList<File> sortByAsc(ArrayList<File> fileList) {
        // Sorts in place, oldest modification time first; equal times fall back to comparing
        // insert IDs, so the order does not depend on the order the files were listed in.
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File o1, File o2) {
                if (o1.lastModified() == o2.lastModified()) {
                    return getInsertContentId(o1).compareTo(getInsertContentId(o2));
                }
                // Returns only the sign of the difference instead of casting the long gap to int,
                // which could overflow.
                return o1.lastModified() - o2.lastModified() > 0 ? 1 : -1;
            }
        });
        return fileList;
    }

    /**
     * Insertコンテンツのidを取得
     *
     * @param file 対象ファイル
     * @return Insert id
     */
    private static String getInsertContentId(File file) {
        return InsertUtility.getIdByDoneFile(file);
    }

    /**
     * 削除対象のdoneファイルリストを作成する
     *
     * @param fileList ソートされたインサートファイルリスト
     * @return 削除対象doneファイルリスト
     */
    private static ArrayList<File> createDoneFilesToBeDeleted(ArrayList<File> fileList) {
        ArrayList<File> list = new ArrayList<>();
        list.addAll(fileList);
        ArrayList<File> delList = new ArrayList<>();
        // Works on a copy so the input list is untouched; removing from the front of the ascending
        // list collects the oldest files until exactly MAX_NUM_OF_INSERT remain.
        while (list.size() > MAX_NUM_OF_INSERT) {
            delList.add(list.remove(0));
        }
        return delList;
    }

    /**
     * インサートファイルの削除をリクエストするメソッド
     *
     * @param delList 削除するリスト
     */
    private static void deleteInsertFiles(ArrayList<File> delList) {
        File toBeDeletedDir = new File(StorageUtility.getInternalStorageDir(TO_BE_DELETED_DIRECTORY_NAME, false));
        // If tmp is missing and cannot be created, nothing is moved or deleted.
        if (!toBeDeletedDir.exists() && !toBeDeletedDir.mkdir()) {
            Timber.d("deleteInsertFiles(): failed to create directory");
            return;
        }
        // Files are first moved into tmp, then everything there is deleted by a single
        // FileUtility.delete call.
        renameToBeDeletedDirectory(delList, toBeDeletedDir);
        Timber.d("deleteInsertFiles(): : success to delete insert files? -> " + FileUtility.delete(toBeDeletedDir));
    }

    /**
     * 削除対象のdoneファイルリストを元に指定ディレクリに移動する
     *
     * @param delList            移動対象Insertリスト
     * @param toBeDeletedDirectory 移動先ディレクトリ
     */
    private static void renameToBeDeletedDirectory(ArrayList<File> delList, File toBeDeletedDirectory) {
        for (File doneFile : delList) {
            // The lock is held per item, so an ID added to the exclusion set between items is
            // still honoured for the items that follow.
            synchronized (LOCK) {
                String id = getInsertContentId(doneFile);
                // Excluded IDs keep their files and records, so more than 100 items can remain
                // after the run.
                if (getExclusionSet().contains(id)) {
                    continue;
                }
                //Insertの削除に伴い、SharedPreferenceで保持していた更新日情報や
                //Databaseに保存しているダウンロード情報を削除する。
                deleteFromPreference(id);
                deleteFromDatabase(id);
                renameFiles(doneFile, toBeDeletedDirectory);
            }
        }
    }

    /**
     * SharedPreferenceから更新日情報レコードを削除する
     *
     * @param id コンテントID
     */
    private static void deleteFromPreference(String id) {
        // An empty ID, which getIdByDoneFile returns when no path segment has 64 characters, is
        // skipped.
        if (!TextUtils.isEmpty(id)) {
            ContentSharedPreferences.deleteLastModifiedInfo(id);
        }
    }

    /**
     * データベースのダウンロード情報を削除する
     *
     * @param id コンテントID
     */
    private static void deleteFromDatabase(String id) {
        if (!TextUtils.isEmpty(id)) {
            DownloadManager.removeDownloadInfoWithContentId(id);
        }
    }

    /**
     * doneファイルのIDに部分一致するファイルを指定のフォルダに移す
     *
     * @param doneFile 対象doneファイル
     * @param tbd      移す先のディレクトリ
     */
    private static void renameFiles(File doneFile, File tbd) {
        for (File file : StorageUtility.getFilesWithPartialMatch(getInsertContentId(doneFile))) {
            // A failed move is only logged; that file stays where it is and is not removed with
            // tmp.
            if (!file.renameTo(new File(tbd.getPath(), file.getName()))) {
                Timber.d("renameToBeDeletedDirectory(): failed to rename " + doneFile.getPath());
            }
        }
    }
}
