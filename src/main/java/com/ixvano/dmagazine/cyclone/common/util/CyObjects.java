package com.ixvano.dmagazine.cyclone.common.util;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class CyObjects {

	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	private CyObjects() {
	}


	//*************************************************************************
	// 公開関数(その他)
	//*************************************************************************
	
	/**
	 * 2つのObjectが持つ、比較関数の結果を取得
	 * @param object1 Object 1
	 * @param object2 Object 2
	 * @param comparer 比較関数
	 * @return 比較結果
	 */
	public static <Target> int compare(Target object1, Target object2, Comparator<Target> comparer) {
		// A null sorts after any non-null value and two nulls compare equal. The comparer is
		// called only when both sides are non-null.
		if (object1 == null || object2 == null) {
			if (object1 != null) {
				return -1;
			}
			if (object2 != null) {
				return 1;
			}
			return 0;
		}
		
		return comparer.compare(object1, object2);
	}

	/**
	 * 指定のオブジェクトを、String にキャストして取得
	 * @param value 指定のオブジェクト 又は null
	 * @return String にキャストした値 又は null
	 */
	public static String castToString(Object value) {
		return castToString(value, null);
	}

	/**
	 * 指定のオブジェクトを、String にキャストして取得(値が無い場合はデフォルトの値を返す)
	 * @param value 指定のオブジェクト (値が無い場合はnull)
	 * @param defaultValue デフォルト値
	 * @return String にキャストした値 又は null
	 */
	public static String castToString(Object value, String defaultValue) {
		// There is no conversion, only a type check. Null or any non-String value gives
		// defaultValue.
		if (value instanceof String) return (String)value;
		return defaultValue;
	}

	/**
	 * 指定のオブジェクトを、Map にキャストして取得
	 * @param value 指定のオブジェクト 又は null
	 * @return Map にキャストした値 又は null
	 */
	public static Map castToMap(Object value) {
		return castToMap(value, null);
	}

	/**
	 * 指定のオブジェクトを、List にキャストして取得
	 * @param value 指定のオブジェクト 又は null
	 * @return List にキャストした値 又は null
	 */
	public static List castToList(Object value) {
		return castToList(value, null);
	}

	/**
	 * 指定のオブジェクトを、Map にキャストして取得(値が無い場合はデフォルトの値を返す)
	 * @param value 指定のオブジェクト (値が無い場合はnull)
	 * @param defaultValue デフォルト値
	 * @return Map にキャストした値 又は null
	 */
	@SuppressWarnings("unchecked")
	public static Map castToMap(Object value, Map defaultValue) {
		// The raw cast does not check key or value types, so a wrong element type fails later
		// where an element is read.
		if (value instanceof Map) return (Map)value;
		return defaultValue;
	}

	/**
	 * 指定のオブジェクトを、List にキャストして取得(値が無い場合はデフォルトの値を返す)
	 * @param value 指定のオブジェクト (値が無い場合はnull)
	 * @param defaultValue デフォルト値
	 * @return List にキャストした値 又は null
	 */
	@SuppressWarnings("unchecked")
	public static List castToList(Object value, List defaultValue) {
		// As with maps, element types are not checked here.
		if (value instanceof List) return (List)value;
		return defaultValue;
	}

	/**
	 * Number型に変換
	 * @param value 値
	 * @return Number型に変換した値(null キャストできなかったもの・値がnullのものは全てnull)
	 */
	public static Number castToNumber(Object value) {
		// Numeric text such as "12" is not parsed and gives null.
		if (value instanceof Number) return (Number)value;
		return null;
	}

	/**
	 * 値がnullの場合代替物を返し、nullでない場合値を返す。
	 * @param value 値
	 * @param alternateValue 値がnullのときに返す代替物
	 * @return 値又は代替物
	 */
	public static <Target> Target returnAlternateValueIfNull(Target value, Target alternateValue) {
		// Only null triggers the alternate; an empty string or zero is returned as is.
		return (value == null ? alternateValue : value);
	}

}
