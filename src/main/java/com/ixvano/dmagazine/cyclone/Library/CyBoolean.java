/*
 * Wraps one boolean in an object, so every holder of the same instance sees values written through
 * set.
 */
package com.ixvano.dmagazine.cyclone.Library;

// boolean値の保持クラス
public class CyBoolean {

    // メンバ変数
    private boolean mValue;

    // コンストラクタ
    public CyBoolean(boolean value) {
        mValue = value;
    }


    // セッター
    public void set(boolean value) {
        mValue = value;
    }

    // ゲッター
    public boolean get() {
        return mValue;
    }

}
