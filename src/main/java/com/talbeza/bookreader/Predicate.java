/*
 * A generic single-method test that returns true when a value meets a condition.
 */
package com.talbeza.bookreader;

/**
 * 値が条件を満たすかを判定する.
 */
public interface Predicate<T> {
    boolean test(T t);
}
