package com.ixvano.dmagazine.utils;

import android.app.Activity;
import android.graphics.Point;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.ixrivo.app.common.util.DeviceUtility;

/**
 * 表示領域外もレイアウトを行う LinearLayoutManager.
 */
public class PreLoadLinearLayoutManager extends LinearLayoutManager {

    /**
     * Extra pixels laid out beyond the visible area. A value of 0 lays out only visible rows.
     */
    private int mExtraLayoutSpace = 0;

    /**
     * コンストラクタ
     * @param context 対象アクティビティ
     */
    public PreLoadLinearLayoutManager(Activity context) {
        // Defaults to vertical, not reversed, with pre-layout enabled.
        this(context, true);
    }

    /**
     * コンストラクタ
     * @param context 対象アクティビティ
     * @param orientation VERTICAL or HORIZONTAL
     * @param reverseLayout 正順：false / 逆順：true
     */
    public PreLoadLinearLayoutManager(Activity context, int orientation,
                                      boolean reverseLayout) {
        this(context, orientation, reverseLayout, true);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param enable 表示領域外の初期読み出し有効化
     */
    public PreLoadLinearLayoutManager(Activity context, boolean enable) {
        this(context, LinearLayoutManager.VERTICAL, false, enable);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param orientation VERTICAL or HORIZONTAL
     * @param reverseLayout 正順：false / 逆順：true
     * @param enable 表示領域外の初期読み出し有効化
     */
    public PreLoadLinearLayoutManager(Activity context, int orientation,
                                      boolean reverseLayout, boolean enable) {
        super(context, orientation, reverseLayout);

        if (enable) {
            // 表示領域を画面サイズに合わせて最大化
            expandExtraLayoutSpace();
        } else {
            // 読み出しを行わない場合は0で設定
            mExtraLayoutSpace = 0;
        }
    }

    /**
     * 表示領域外の初期読み出しを有効化.
     */
    public final void expandExtraLayoutSpace() {
        // Uses the shorter display side, so 1080x2400 gives 1080 px. The value is fixed when this
        // is called and is not recomputed after rotation.
        Point point = DeviceUtility.getDisplaySize();

        // 表示領域を画面サイズに合わせて最大化
        mExtraLayoutSpace = Math.min(point.x, point.y);
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return mExtraLayoutSpace;
    };
}
