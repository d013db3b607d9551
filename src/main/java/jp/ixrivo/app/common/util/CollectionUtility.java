package jp.ixrivo.app.common.util;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * コレクション操作のユーティリティ.
 */
public class CollectionUtility {

    private CollectionUtility() {
    }

    /**
     * コレクションが null または空かを判定する.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * マップが null または空かを判定する.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 位置がリストの範囲内かを判定する.
     *
     * @param list     リスト
     * @param position 位置
     * @return 範囲内なら true (list が null なら false)
     */
    public static boolean checkPosition(List<?> list, int position) {
        return list != null && 0 <= position && position < list.size();
    }

    /**
     * 位置がリストの範囲内で、かつ前回の位置と同じかを判定する.
     *
     * @param list         リスト
     * @param position     現在の位置
     * @param lastPosition 前回の位置
     * @return 範囲内で同じ位置なら true
     */
    public static boolean checkPosition(List<?> list, int position, int lastPosition) {
        return position == lastPosition && checkPosition(list, position);
    }

    /**
     * リストを EnumSet に変換する.
     * <p>
     * type は渡さずに呼ぶ: 空の可変長引数の配列の要素型から列挙型を得るので、空のリストからも空の EnumSet ができる。
     *
     * @param list 列挙値のリスト
     * @return EnumSet
     */
    @SafeVarargs
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(List<E> list, E... type) {
        @SuppressWarnings("unchecked")
        Class<E> enumClass = (Class<E>) type.getClass().getComponentType();
        EnumSet<E> set = EnumSet.noneOf(enumClass);
        if (list != null) {
            set.addAll(list);
        }
        return set;
    }

    /**
     * 列挙型の int 値から列挙値を引くマップを作る.
     *
     * @param enumClass 列挙型
     * @return toInt の値をキーとするマップ
     */
    public static <E extends Enum<E> & IntValue> SparseArray<E> createIntEnumMap(Class<E> enumClass) {
        E[] values = enumClass.getEnumConstants();
        SparseArray<E> map = new SparseArray<>(values.length);
        for (E value : values) {
            map.put(value.toInt(), value);
        }
        return map;
    }

    /**
     * シードで決まる順に並べ替えた、リストのコピーを返す.
     *
     * @param list 元のリスト (変更しない)
     * @param seed 乱数のシード
     * @return 並べ替えたリスト (list が null なら空のリスト)
     */
    public static <T> List<T> getRandomElement(List<T> list, long seed) {
        if (list == null) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(list);
        Collections.shuffle(result, new Random(seed));
        return result;
    }

    /**
     * 数値の文字列のリストから最小の値の要素を返す.
     *
     * @param list 数値の文字列のリスト
     * @return 最小の要素 (空なら null)
     */
    public static String getMinimum(List<String> list) {
        String minimum = null;
        if (list == null) {
            return null;
        }
        for (String value : list) {
            if (minimum == null || StringUtility.convertStringToInt(value) < StringUtility.convertStringToInt(minimum)) {
                minimum = value;
            }
        }
        return minimum;
    }

    /**
     * マップを Bundle に変換する.
     *
     * @param map 文字列のマップ
     * @return Bundle
     */
    public static Bundle mapToBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
