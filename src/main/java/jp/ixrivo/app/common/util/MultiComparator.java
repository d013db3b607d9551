/*
 * Chains comparators into one ordering. compare asks each added comparator in the order it was
 * added and returns the first nonzero result, so later comparators only break ties. With nothing
 * added, every pair compares as equal.
 */
package jp.ixrivo.app.common.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 複数の条件を追加できる比較用クラス。
 * 追加された順で比較される。一度でも比較結果が出た場合、以降の比較は無視される。
 */
public class MultiComparator<T> implements Comparator<T> {

    /** 比較条件 */
    private List<Comparator<T>> mComparatorList = new ArrayList<>();

    /**
     * 比較条件を追加する。
     * @param comparator 追加比較条件
     */
    public void add(Comparator<T> comparator) {
        // The order of add calls is the priority: add(byDate) then add(byName) sorts by date and
        // uses names only among equal dates.
        mComparatorList.add(comparator);
    }

    /**
     * 比較メソッド。
     * 追加した条件を追加順に比較する。途中で比較結果が出た場合、以後の条件は無視する。
     * @param o1 比較項目A
     * @param o2 比較項目B
     * @return いずれかの条件により判断された比較結果。1つも条件が適合しなかった場合、0を返す。
     */
    @Override
    public int compare(T o1, T o2) {
        for (Comparator<T> comparator : mComparatorList) {
            final int result = comparator.compare(o1, o2);
            if (result != 0) {
                return result;
            }
        }

        // Reached when no comparator was added or every one reported a tie.
        return 0;
    }

    @Override
    public String toString() {
        return "MultiComparator{" + mComparatorList + "}";
    }
}
