/*
 * Generic single-method callback that takes one value of type T.
 */
package jp.welvimex.android.mars.core;

/**
 * 非同期の問い合わせの結果を受け取る.
 */
public interface ResultCallback<T> {
    void accept(T result);
}
