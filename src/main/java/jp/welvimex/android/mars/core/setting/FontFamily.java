/*
 * Three body-text choices: the default family, serif or sans-serif.
 */
package jp.welvimex.android.mars.core.setting;

/**
 * 本文のフォントファミリー. 序数をネイティブ側へ渡す.
 */
public enum FontFamily {
    DEFAULT,
    SERIF,
    SANS_SERIF
}
