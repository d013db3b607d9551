package com.talbeza.bookreader;

class ArrayUtils {

    /**
     * 配列の大小関係を比較します。要素を1つずつ比較し、違いが現れた時点で判定します。
     * @param a 比較される配列
     * @param b 比較される配列
     * @return a &gt; b の場合は1。a &lt; b の場合は-1。a == b の場合は0。
     */
    static int compare(int[] a, int[] b) {
        // The comparison is lexicographic. An array that is a prefix of a longer one is smaller,
        // e.g. {1,2} < {1,2,0}.
        int i = 0;
        while (i < a.length && i < b.length) {
            if (a[i] != b[i]) {
                return (a[i] > b[i]) ? 1 : -1;
            }
            i++;
        }
        if (a.length == b.length) {
            return 0;
        } else {
            return (a.length > b.length) ? 1 : -1;
        }
    }
}
