package com.talbeza.bookreader;

/**
 * T is the type of the result handed over once the work has already run.
 */
public interface ResultCallback<T> {

    /**
     * 実行済みである結果を受け取る。
     *
     * @param result result
     */
    void accept(T result);
}
