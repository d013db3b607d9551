/*
 * Reads and writes LoganSquare-mapped objects as JSON from app assets, plain files, shared
 * preferences and strings. Asset and file loading both go through readJsonList, which looks at the
 * first line to choose between one JSON array and one object per line. parseJson and serializeJson
 * handle single objects for the other paths. Most methods catch their errors: they log through
 * Timber and return null, an empty list or false. parseJsonList and parseJsonMap throw IOException
 * instead, and lines or strings that fail to parse are also recorded through
 * LogGenerate.addErrorLog under ErrorNo.NO_1206.
 */
package jp.ixrivo.app.common.util;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;

import org.apache.commons.compress.utils.Charsets;
import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * JSONファイル、文字列取扱用ユーティリティクラス
 */
public class JsonUtility {

    // Don't new me
    private JsonUtility() {
    }

    /**
     * アセットから指定ファイルを読み込む。<br>
     * JSONとして解析に失敗した場合、そのエラーは隠ぺいされるため、短絡的にnullチェックのみで判断しないこと。
     * @param filename 読み込み対象となるJsonファイル名
     * @param clazz ファイルから読み込んだJsonデータをパースするクラス種別
     * @param <T> ファイルから読み込んだJsonデータをパースするクラスの種別
     * @return 読み込み・パースしたJsonデータ。エラー発生時、必ずアセットにファイルが存在する場合でもnullが返る場合がある。
     */
    public static <T> T loadJsonFromAssets(final String filename, final Class<T> clazz) {
        // Null arguments give the same null result as a failed read or parse, so null alone does
        // not tell the caller which one happened.
        if (filename == null || clazz == null) {
            Timber.w("loadJsonFromAssets(%s, %s): Parameter error.", filename, clazz);
            return null;
        }
        Timber.d("start loadJsonFromAssets(%s, %s)", filename, clazz.getSimpleName());
        InputStream is = null;
        try {
            is = ContextUtility.getContext().getAssets().open(filename);
            // The whole stream becomes one object; an IOException from either open or parse lands
            // in the catch below.
            T jsonObj = LoganSquare.parse(is, clazz);
            Timber.d("end loadJsonFromAssets()");
            return jsonObj;
        } catch (final IOException e) {
            Timber.e(e, "loadJsonFromAssets(): Read & parse [%s] error!", filename);
            return null;
        } finally {
            // Runs on success and on failure, so the asset stream is closed on every path that
            // gets here.
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * アセットから指定ファイルを読み込む。<br>
     * 本メソッドでは、1レコード1行で記述されたJSONファイル(準JSON形式)の読み込みに対応する。
     * @param filename 読み込み対象となるJsonファイル名
     * @param clazz ファイルから読み込んだJsonデータのパースするクラス種別
     * @param <T> ファイルから読み込んだJsonデータのパースするクラスの種別
     * @return 読み込み・パースしたJsonデータのリスト。エラー発生時、必ずアセットにファイルが存在する場合でもリスト自体はemptyで返る場合がある。
     */
    public static <T> List<T> loadJsonListFromAssets(final String filename, final Class<T> clazz) {
        if (filename == null || clazz == null) {
            Timber.w("loadJsonListFromAssets(%s, %s): Parameter error.", filename, clazz);
            return new ArrayList<>();
        }
        Timber.d("start loadJsonListFromAssets(%s, %s)", filename, clazz.getSimpleName());
        List<T> list;
        InputStream is = null;
        try {
            is = ContextUtility.getContext().getAssets().open(filename);
            // readJsonList catches its own exceptions and never throws, so the catch below in
            // practice covers only the asset open failing.
            list = readJsonList(is, clazz);
        } catch (final IOException e) {
            Timber.e(e, "loadJsonListFromAssets(): Read & parse [%s] error!", filename);
            return new ArrayList<>();
        } finally {
            IOUtils.closeQuietly(is);
        }
        Timber.d("end loadJsonListFromAssets()");
        return list;
    }

    /**
     * 引数で指定されたファイルを読み込み、文字列をJavaオブジェクトに変換して返す。<br>
     * 読み込み・変換時の例外は{@link #readJsonList(InputStream, Class) 内部でロギングにより吸収}される。
     *
     * @param jsonFile 読み込み対象のファイル
     * @param clazz 変換先のクラス種別
     * @param <T> 変換先のクラス種別
     * @return 読み込んだファイルをJava Objectに変換したリスト。JSONとして不正なフォーマットであった場合、空のリストが返る。
     */
    public static <T> List<T> readJsonListFile(final File jsonFile, final Class<T> clazz) {
        Timber.d("start readJsonListFile(%s)", jsonFile);
        // A null file gives an empty list, the same result as an unreadable or malformed file.
        if (jsonFile == null) {
            Timber.d("end readJsonListFile(): jsonFile is null.");
            return new ArrayList<>();
        }
        List<T> list;
        FileInputStream fis = null;
        try {
            // A missing or unreadable file throws FileNotFoundException, an IOException, and so
            // also ends in an empty list.
            fis = new FileInputStream(jsonFile);
            list = readJsonList(fis, clazz);
        } catch (IOException e) {
            Timber.w(e, "readJsonListFile(): Read JSON list file(%s) : EXCEPTION", jsonFile.getAbsolutePath());
            return new ArrayList<>();
        } finally {
            // readJsonList has already closed this stream through its reader chain; this second
            // close covers the path where the constructor itself failed.
            IOUtils.closeQuietly(fis);
        }
        Timber.d("end readJsonListFile()");
        return list;
    }

    /**
     * 引数で指定されたデータを読み込み、文字列をJavaオブジェクトに変換して返す。<br>
     * JSONフォーマットとして不正なものが含まれていた場合、その行を破棄する。また全体を標準JSONとして整形済みの場合はその順序をそのまま返す。
     *
     * @param is 読み込み対象のデータ
     * @param clazz 変換先のクラス種別
     * @param <T> 変換先のクラス種別
     * @return 読み込んだファイルをJava Objectに変換したリスト。JSONとして不正なフォーマットであった場合、空のリストが返る。
     */
    public static <T> List<T> readJsonList(InputStream is, final Class<T> clazz) {
        Timber.d("start readJsonList()");
        List<T> list = new ArrayList<>();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            // Always decodes as UTF-8, matching the encoding saveJsonListToFile writes.
            isr = new InputStreamReader(is, Charsets.UTF_8);
            br = new BufferedReader(isr);
            // Only this first line decides which format the whole stream is read as.
            String line = br.readLine();
            // An empty stream gives an empty list without any error log.
            if (line == null) {
                Timber.d("end readJsonList(): File is empty.");
                return list;
            }

            StringBuilder sb = new StringBuilder();
            // matches() needs the whole line to fit: optional whitespace, then '[', then anything.
            // "  [{\"a\":1}," takes the array branch; "{\"a\":1}" takes the line-per-record
            // branch.
            if (line.matches("\\s*\\[.*")) {
                // JSONとして読み込むパターン
                Timber.w("readJsonList(): Read as standard JSON array.");
                do {
                    // Lines are joined with no separator. JSON treats line breaks between tokens
                    // as whitespace, so dropping them does not change the parse.
                    sb.append(line);
                    line = br.readLine();
                } while (line != null);
                try {
                    // If the array fails to parse, list stays the empty list created above, and
                    // the whole array is discarded with no per-line recovery.
                    list = parseJsonList(sb.toString(), clazz);
                } catch (Exception e) {
                    Timber.e(e, "readJsonList: Check json-format : EXCEPTION");
                }
            } else {
                // 1レコード1行で無理やりJSONとして読み込むパターン
                long lineCount = 0;
                do {
                    T jsonObj = null;
                    // lineCount is the 1-based position used in the error log; a failure on the
                    // third line is logged as "3,<line text>".
                    ++lineCount;
                    try {
                        // Each line is parsed on its own, so one malformed line does not affect
                        // its neighbours.
                        jsonObj = LoganSquare.parse(line, clazz);
                        //noinspection ConstantConditions (jsonObj can be null)
                        if (jsonObj != null) {
                            list.add(jsonObj);
                        }
                    } catch (Exception e) {
                        Timber.e(e, "readJsonList: Check json-format : EXCEPTION");
                    }
                    // jsonObj is null both after an exception and after a null parse result.
                    // Either way the line is logged and reading goes on, so 1 bad line out of 10
                    // yields 9 objects.
                    if (jsonObj == null) {
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_APP, ErrorNo.NO_1206,
                                "%d,%s", lineCount, line);
                    }
                    line = br.readLine();
                } while (line != null);
            }
        } catch (Exception e) {
            // A read error partway through keeps the objects parsed so far, so a partial list can
            // be returned.
            Timber.w(e, "readJsonList: Read JSON list : EXCEPTION");
        } finally {
            // Closing the BufferedReader closes the InputStreamReader and the caller's stream with
            // it.
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
        }
        Timber.d("end readJsonList() -> size=%d", list.size());
        return list;
    }

    /**
     * プリファレンスからJsonをパースする。
     *
     * @param key キー
     * @param clazz パースするクラス種別
     * @param <T> パースするクラス種別
     * @return パースされたJavaオブジェクト
     */
    public static <T> T loadJsonFromSharedPrefs(final ConfigurationKey key, final Class<T> clazz) {
        if (key == null || clazz == null) {
            Timber.w("loadJsonFromSharedPrefs(%s, %s): Illegal param.", key, clazz);
            return null;
        }
        Timber.d("start loadJsonFromSharedPrefs(%s, %s)", key.getKey(), clazz.getSimpleName());
        // A missing key and a stored empty string both read as "" and both give null.
        final String jsonStr = ConfigurationUtility.getPreferences(key).getString(key.getKey(), "");
        if (jsonStr.isEmpty()) {
            Timber.d("loadJsonFromSharedPrefs(): NO DATA");
            return null;
        }
        // Malformed JSON also gives null here, after parseJson has written its error log.
        T jsonObj = parseJson(jsonStr, clazz);
        Timber.d("end loadJsonFromSharedPrefs()");
        return jsonObj;
    }

    /**
     * プリファレンスに対してJsonの保存を行う。
     * @param key キー
     * @param jsonObj 保存対象オブジェクト
     * @param <T> 保存対象オブジェクト種別
     * @return 保存結果
     */
    public static <T> boolean saveJsonToSharedPrefs(final ConfigurationKey key, final Object jsonObj) {
        if (key == null || jsonObj == null) {
            Timber.w("saveJsonToSharedPrefs(%s, %s): Illegal param.", key, jsonObj);
            return false;
        }
        Timber.d("saveJsonToSharedPrefs(%s, %s)", key.getKey(), jsonObj.getClass().getSimpleName());
        // jsonObj is known to be non-null here, so a null result means serialization failed.
        final String jsonStr = serializeJson(jsonObj);
        if (jsonStr == null) {
            Timber.w("saveJsonToSharedPrefs(): Failed to serialize json.");
            return false;
        }
        // apply() commits to memory at once and writes to disk in the background, so the true
        // returned below does not confirm the disk write.
        ConfigurationUtility.getPreferences(key).edit().putString(key.getKey(), jsonStr).apply();
        final boolean result = true; // apply()は結果を返さないので常にOK
        Timber.d("saveJsonToSharedPrefs() -> %s", result);
        return result;
    }

    /**
     * JSON形式で記述された文字列を指定したクラスとして解析する。
     * @throws IOException Json形式として不正、またはNULLが渡された場合。
     */
    public static <T> List<T> parseJsonList(final String jsonStr, final Class<T> clazz) throws IOException {
        // Unlike the null-returning methods, null arguments here are turned into an exception.
        if (jsonStr == null || clazz == null) {
            throw new IOException("Parameter error");
        }
        List<T> list;
        try {
            // Any exception, including runtime ones, is rethrown as an IOException with a fixed
            // message; the original is only logged at debug level and is not attached as the
            // cause.
            list = LoganSquare.parseList(jsonStr, clazz);
        } catch (Exception e) {
            Timber.d(e, "Failed to parse JSON list");
            throw new IOException("Failed to parse JSON list");
        }
        // Null elements are removed through the iterator so that removal does not break the loop;
        // [a, null, b] becomes [a, b].
        for (final Iterator<T> i = list.iterator(); i.hasNext(); ) {
            if (i.next() == null) {
                Timber.w("parseJsonList(): Invalid JSON found. (%s)", clazz.getSimpleName());
                i.remove();
            }
        }
        return list;
    }

    /**
     * JSON形式で記述された文字列を指定したクラスとして解析する。KVS形式。
     * @throws IOException Json形式として不正、またはNULLが渡された場合。
     */
    public static <T> Map<String, T> parseJsonMap(final String jsonStr, final Class<T> clazz) throws IOException {
        if (jsonStr == null || clazz == null) {
            throw new IOException("Parameter error");
        }
        Map<String, T> map;
        try {
            map = LoganSquare.parseMap(jsonStr, clazz);
        } catch (Exception e) {
            Timber.d(e, "Failed to parse JSON map");
            throw new IOException("Failed to parse JSON map");
        }
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        final List<String> nullValueKeys = new ArrayList<>();
        for (final Map.Entry<String, T> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                Timber.w("parseJsonMap(): Invalid JSON found. (%s)", clazz.getSimpleName());
                nullValueKeys.add(entry.getKey());
            }
        }
        for (final String key : nullValueKeys) {
            map.remove(key);
        }
        return map;
    }

    /**
     * 指定したデータ配列を1件ずつJson形式に変換し、ファイルに保存する。
     * @param destFile 対象ファイル
     * @param list 対象のデータ配列
     * @param <T> 対象のデータ配列種別
     * @return 保存の可否
     */
    public static <T> boolean saveJsonListToFile(final File destFile, final LinkedList<T> list) {
        // Uses the platform line separator; BufferedReader.readLine in readJsonList accepts \n,
        // \r\n and \r, so files written here read back line by line.
        final String newLine = System.getProperty("line.separator");
        // An empty list is accepted: the file is truncated to zero bytes and true is returned, and
        // readJsonList reads that file back as an empty list.
        if (destFile == null || list == null) {
            Timber.w("saveJsonListToFile(%s, %s): Illegal param.", destFile, list);
            return false;
        }

        Timber.d("saveJsonListToFile(%s, %s)", destFile.getPath(), list.getClass().getSimpleName());
        String jsonStr;
        PrintWriter writer = null;
        try {
            // PrintWriterで出力する際は、内部の文字コードがUTF-8になるようにする必要がある。
            final OutputStreamWriter jsonWriter = new OutputStreamWriter(new FileOutputStream(destFile), "UTF-8");
            final BufferedWriter bufferedWriter = new BufferedWriter(jsonWriter);
            writer = new PrintWriter(bufferedWriter);

            // Writes one serialized object per line in list order, which is the format
            // readJsonList's line branch reads.
            for (final T jsonObj : list) {
                jsonStr = serializeJson(jsonObj);
                // A null element or a serialization failure ends with false. Lines already written
                // stay in the file, because close in finally flushes them.
                if (jsonStr == null) {
                    Timber.w("saveJsonListToFile(): Failed to serialize jsonObj.");
                    return false;
                }
                writer.write(jsonStr);
                writer.write(newLine);
            }
            writer.flush();
            // PrintWriter swallows IOExceptions, so checkError after flush is the only way a write
            // failure shows up.
            if (writer.checkError()) {
                Timber.w("saveJsonListToFile(): Failed to write jsonObj to the file.");
                return false;
            }
            Timber.d("saveJsonListToFile() -> %s", true);
            return true;
        } catch (final IOException e) {
            Timber.w("saveJsonListToFile(): Failed to write jsonObj to the file.");
            return false;
        } finally {
            // Closing the PrintWriter closes the whole writer chain down to the file stream.
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * ファイルの内容をJavaオブジェクトに変換する。
     *
     * @param file 変換対象ファイル
     * @param clazz 変換先のクラス種別
     * @param <T> 変換先のクラス種別
     * @return JavaオブジェクトにパースされたJSON。
     */
    public static <T> T parseJson(final File file, final Class<T> clazz) {
        T jsonObj = null;
        // Null arguments return null without any log entry.
        if (file == null || clazz == null) {
            return jsonObj;
        }

        try {
            // An IOException from fileToString is logged and null is returned; parse errors are
            // handled inside parseJson(String).
            jsonObj = parseJson(fileToString(file), clazz);
        } catch (final IOException e) {
            Timber.w("saveJsonListToFile(): Failed to write jsonObj to the file.");
        }
        return jsonObj;
    }

    /**
     * 文字列をJavaオブジェクトに変換する。
     *
     * @param jsonStr 変換対象文字列
     * @param clazz 変換先のクラス種別
     * @param <T> 変換先のクラス種別
     * @return JavaオブジェクトにパースされたJSON。引数がnullの場合やJsonとして不正であった場合にnullを返す。
     */
    public static <T> T parseJson(final String jsonStr, final Class<T> clazz) {
        T jsonObj = null;
        // Null arguments return null without an error log entry, unlike a parse failure.
        if (jsonStr == null || clazz == null) {
            return jsonObj;
        }

        try {
            jsonObj = LoganSquare.parse(jsonStr, clazz);
        } catch (final Exception e) {
            // Records the full raw string under the same error number that readJsonList uses for
            // bad lines.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_APP, ErrorNo.NO_1206,
                    "%s", jsonStr);
            Timber.w(e, "parseJson(): Failed to parse json.");
        }
        return jsonObj;
    }

    /**
     * JavaオブジェクトをJSON文字列に変換する。
     *
     * @param jsonObj 変換対象Javaオブジェクト
     * @return jsonオブジェクトをシリアライズしたもの。引数がnullの場合やシリアライズでエラーが発生した場合はnullを返す。
     */
    public static String serializeJson(final Object jsonObj) {
        String jsonStr = null;
        // A null input returns null, the same as a serialization failure, so callers treat both as
        // failure.
        if (jsonObj == null) {
            return jsonStr;
        }

        try {
            jsonStr = LoganSquare.serialize(jsonObj);
        } catch (final Exception e) {
            Timber.w(e, "serializeJson(): Failed to serialize json.");
        }
        return jsonStr;
    }

    /**
     * JSONとして扱いたいオブジェクトが1件のみ記述されている場合に、配列となるようにする。
     * @param jsonStr 加工したい文字列
     * @return JSON配列となった文字列。なんか変換しないほうがいいケースだった場合、そのまま返す。
     */
    public static String fixJsonSingleToMultiple(final String jsonStr) {
        final String jsonTag = "[";
        final String lastJsonTag = "]";
        // && binds tighter than ||, so the text is returned unchanged when it is null, has length
        // 0 or 1, or both starts with '[' and ends with ']'. "{\"a\":1}" becomes "[{\"a\":1}]",
        // while "[1]" stays as it is.
        if (jsonStr == null || jsonStr.length() <= 1 || jsonTag.equals(jsonStr.substring(0, 1))
                && lastJsonTag.equals(jsonStr.substring(jsonStr.length() - 1))) {
            return jsonStr;
        }
        // The text is inserted as-is between brackets, with no escaping or validation.
        return String.format("[%s]", jsonStr);
    }

    /**
     * 指定したファイルから文字列を読み込む。
     * @param jsonFile 読み込み対象ファイル
     * @return 読み込んだ文字列
     * @throws IOException ファイル読み込みエラー発生時
     */
    public static String fileToString(final File jsonFile) throws IOException {
        String strData;
        int chInt;
        BufferedReader bufReader = null;
        try {
            // InputStreamReader without a charset decodes with the platform default charset,
            // whereas readJsonList always uses UTF-8.
            bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(jsonFile)));
            StringBuffer stringBuffer = new StringBuffer();
            // Reads one char at a time, but BufferedReader serves these reads from its buffer.
            while ((chInt = bufReader.read()) != -1) {
                stringBuffer.append((char) chInt);
            }
            strData = stringBuffer.toString();
        } finally {
            // Closing happens in finally, and read errors still reach the caller as IOException.
            if (bufReader != null) {
                bufReader.close();
            }
        }
        return strData;
    }
}
