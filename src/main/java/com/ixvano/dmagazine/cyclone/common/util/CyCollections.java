/*
 * Reads typed values from a String-keyed map and falls back to the caller's default when the map
 * is null, the key is absent or the stored value has the wrong type; isNullOrEmpty treats a null
 * list the same as an empty one.
 */
package com.ixvano.dmagazine.cyclone.common.util;

import java.util.List;
import java.util.Map;

public final class CyCollections {

	//*************************************************************************
	// コンストラクタ
	//*************************************************************************

	private CyCollections() {
	}


	//*************************************************************************
	// 公開関数(その他)
	//*************************************************************************

	/**
	 * List が null か空かを取得
	 * @param list List
	 * @return List が null か空の場合true
	 */
	public static <TargetType> boolean isNullOrEmpty(List<TargetType> list) {
		return (list == null || list.isEmpty());
	}

	//*************************************************************************
	// 公開関数
	//*************************************************************************

	public static Object getObjectFrom(Map<String, Object> map, String key, Object defaultValue) {
		if (map == null) return defaultValue;

		// A missing key and a key mapped to null both yield null here, so both return the default.
		Object value = map.get(key);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	public static String getStringFrom(Map<String, Object> map, String key, String defaultValue) {
		if (map == null) return defaultValue;

		// castToString passes only a String through, so a stored Integer 5 returns the default
		// rather than "5".
		return CyObjects.castToString(map.get(key), defaultValue);
	}

	public static int getIntFrom(Map<String, Object> map, String key, int defaultValue) {
		if (map == null) return defaultValue;

		Object value = map.get(key);
		if (value == null) return defaultValue;

		if (value instanceof String) {
			try {
				// "42" gives 42, while "4.2" or " 42" makes parseInt throw and falls through to
				// the default below.
				return Integer.parseInt((String)value);
			}
			catch(Exception e) {}

			return defaultValue;
		}

		if (value instanceof Number) {
			// Fractions are truncated toward zero, so 3.9 gives 3 and -3.9 gives -3.
			return ((Number)value).intValue();
		}

		return defaultValue;
	}

	public static Map<String, Object> getMapFrom(Map<String, Object> map, String key, Map<String, Object> defaultValue) {
		if (map == null) return defaultValue;

		return CyObjects.castToMap(map.get(key), defaultValue);
	}

}
