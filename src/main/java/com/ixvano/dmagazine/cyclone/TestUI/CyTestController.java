package com.ixvano.dmagazine.cyclone.TestUI;

/**
 *  テスト用コントローラ
 */
public class CyTestController
{
    /**
     *  有効無効状態を取得する
     *  @return true = 有効, false = 無効
     */
    public static boolean isEnable()
    {
        // No flag backs this. Every call reports enabled, so callers always take the enabled path.
        return true;
    }
}
