/*
 * Four screen-relative directions: up, down, left and right.
 */
package jp.welvimex.android.mars.core;

/**
 * 画面上の物理的な方向.
 */
public enum PhysicalDirection {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
