package com.talbeza.bookreader;

class StringUtils {
    /**
     * @param string 文字列
     * @param delimiter デリミタ
     * @return 取得した文字列
     * @see StringUtils#substringBefore(String, String, String)
     */
    static String substringBefore(String string, String delimiter) {
        // The short overloads return the whole string when the delimiter is absent.
        return substringBefore(string, delimiter, string);
    }

    /**
     * 先頭から デリミタ前までの文字列を返します。
     * デリミタが無い場合は、デフォルト値で指定された文字列が返されます。
     *
     * 例)
     * substringBefore("12:34", ":", "") => "12"
     * substringBefore("12:34", "豆", "") => "" (未発見)
     *
     * @param string 文字列
     * @param delimiter デリミタ
     * @param defaultString デフォルト値
     * @return 取得した文字列
     */
    static String substringBefore(String string, String delimiter, String defaultString) {
        // string and delimiter must be non-null; indexOf dereferences both.
        int index = string.indexOf(delimiter);
        return index != -1 ? string.substring(0, index) : defaultString;
    }

    /**
     * @param string 文字列
     * @param delimiter デリミタ
     * @return 取得した文字列
     * @see StringUtils#substringBeforeLast(String, String, String)
     */
    static String substringBeforeLast(String string, String delimiter) {
        return substringBeforeLast(string, delimiter, string);
    }

    /**
     * 先頭から最後のデリミタ前までの文字列を返します。
     * デリミタが無い場合は、デフォルト値で指定された文字列が返されます。
     *
     * 例)
     * substringBeforeLast("12:34:56", ":", "") => "12:34"
     * substringBeforeLast("12:34", "豆", "") => "" (未発見)
     *
     * @param string 文字列
     * @param delimiter デリミタ
     * @param defaultString デフォルト値
     * @return 取得した文字列
     */
    static String substringBeforeLast(String string, String delimiter, String defaultString) {
        int index = string.lastIndexOf(delimiter);
        return index != -1 ? string.substring(0, index) : defaultString;
    }

    /**
     * @param string 文字列
     * @param delimiter デリミタ
     * @return 取得した文字列
     * @see StringUtils#substringAfter(String, String, String)
     */
    static String substringAfter(String string, String delimiter) {
        return substringAfter(string, delimiter, string);
    }


    /**
     * 最初のデリミタ後から末尾までの文字列を返します。
     * デリミタが無い場合は、デフォルト値で指定された文字列が返されます。
     *
     * 例)
     * substringAfter("12:34", ":", "") => "34"
     * substringAfter("12:34", "豆", "") => "" (未発見)
     *
     * @param string 文字列
     * @param delimiter デリミタ
     * @param defaultString デフォルト値
     * @return 取得した文字列
     */
    static String substringAfter(String string, String delimiter, String defaultString) {
        int index = string.indexOf(delimiter);
        // Skips the full delimiter length, so multi-character delimiters are removed entirely.
        return index != -1 ? string.substring(index + delimiter.length()) : defaultString;
    }

    /**
     * @param string 文字列
     * @param delimiter デリミタ
     * @return 取得した文字列
     * @see StringUtils#substringAfterLast(String, String, String)
     */
    static String substringAfterLast(String string, String delimiter) {
        return substringAfterLast(string, delimiter, string);
    }

    /**
     * 最後のデリミタ後から末尾までの文字列を返します。
     * デリミタが無い場合は、デフォルト値で指定された文字列が返されます。
     *
     * 例)
     * substringAfterLast("xyz<!-- 1 --><!-- 2 -->aaa", "<!--", "") => " 2 -->aaa"
     * substringAfterLast("xyz", "<!--", "") => "" (未発見)
     *
     * @param string 文字列
     * @param delimiter デリミタ
     * @param defaultString デフォルト値
     * @return 取得した文字列
     */
    static String substringAfterLast(String string, String delimiter, String defaultString) {
        int index = string.lastIndexOf(delimiter);
        return index != -1 ? string.substring(index + delimiter.length()) : defaultString;
    }


    /**
     * 最初から最後までの間にあるデリミタ単位までの文字列配列を取得します。
     * デリミタが無い場合は指定値の1要素数の配列が返されます。
     * 末尾のデリミタの後ろの空文字列も要素に含めます。
     *
     * 例1)
     * split("12:34", ":") => {"12", "34"}
     *
     * 例2)
     * split("12:34:", ":") => {"12", "34", ""}
     *
     * 例3)
     * split("12", ":") => {"12"}
     *
     * 例4)
     * split("", ":") => {""}
     *
     * @param string 文字列
     * @param delimiter デリミタ
     * @return 取得した文字列配列
     */
    static String[] split(String string, String delimiter) {
        // Returns early so an empty input gives one empty element.
        if (string.isEmpty()) {
            return new String[]{""};
        }
        int previous = 0;
        int index = 0;
        int length = 0;
        // Counts delimiter occurrences; the array then holds one more element than that count.
        while((index = string.indexOf(delimiter, index)) != -1){
            index++;
            length++;
        }
        // "12:34:" has 2 delimiters, so 3 elements, the last one empty.
        String[] result = new String[length + 1];

        index = 0;
        previous = 0;
        for (int i = 0; i < length; i++) {
            index = string.indexOf(delimiter, previous);
            result[i] = string.substring(previous, index);
            // Advances one character past the match, the same step as the counting loop; both
            // treat the delimiter as one character long.
            previous = index + 1;
        }
        result[length] = string.substring(previous);
        return result;
    }
}
