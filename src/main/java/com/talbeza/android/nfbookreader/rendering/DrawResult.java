/*
 * Carries the result of drawing one page: a future that signals when the page must be redrawn, the
 * image quality reached, the scaling method used, and optional advertisement HTML. The convenience
 * constructors chain down to the main one, which rejects null arguments. merge combines the
 * results of two drawn pages into one.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.concurrent.ThreadUtils;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.collect.Ordering;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;

/**
 * ページの描画処理結果を格納するためのコンテナクラスです。
 */
public class DrawResult {

    /**
     * 再描画が必要になったことを通知するシグナルです。
     */
    public final ListenableFuture<?> invalidationSignal;

    /**
     * 描画時に使用された拡縮方法です。
     */
    public final ScalingMethod scalingMethod;

    /**
     * 描画された画像の品質です。
     */
    public ImageQuality imageQuality;

    /**
     * 広告領域の HTML 文字列
     */
    public String advertisement;

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null argument. imageQuality and
     * advertisement stay mutable after construction, while the other two fields do not.
     */
    public DrawResult(final ListenableFuture<?> invalidationSignal, final ImageQuality imageQuality, final ScalingMethod scalingMethod) {
        this.invalidationSignal = Preconditions.checkNotNull(invalidationSignal);
        this.imageQuality = Preconditions.checkNotNull(imageQuality);
        this.scalingMethod = Preconditions.checkNotNull(scalingMethod);
    }

    /**
     * Defaults chain as PLAIN, then GOOD, then a new SettableFuture that nothing in this class
     * ever completes.
     */
    public DrawResult() {
        this(ScalingMethod.PLAIN);
    }

    public DrawResult(final ImageQuality imageQuality) {
        this(imageQuality, ScalingMethod.PLAIN);
    }

    public DrawResult(final ScalingMethod scalingMethod) {
        this(ImageQuality.GOOD, scalingMethod);
    }

    public DrawResult(final ImageQuality imageQuality, final ScalingMethod scalingMethod) {
        this(SettableFuture.<Object>create(), imageQuality, scalingMethod);
    }

    /**
     * Uses the default result (GOOD quality, PLAIN scaling) and only adds the HTML.
     */
    public DrawResult(final String adHtml) {
        this();
        advertisement = adHtml;
    }

    /**
     * 2つの {@link DrawResult} を合成して新たな {@link DrawResult} を取得します。
     * @param d1 合成する {@link DrawResult}
     * @param d2 合成する {@link DrawResult}
     * @return 合成結果
     */
    public static DrawResult merge(final DrawResult d1, final DrawResult d2) {
        // Combines both invalidation signals with ThreadUtils.anyOf, so the merged result stays
        // tied to the redraw signals of both inputs.
        final ListenableFuture<?> reDraw = ThreadUtils.anyOf(true, new ListenableFuture<?>[]{d1.invalidationSignal, d2.invalidationSignal});
        // Quality keeps the lower value in enum declaration order and scaling keeps the higher
        // one. Example: merging PLAIN with a method declared after it keeps the later method.
        final ImageQuality imageQuality = Ordering.natural().min(d1.imageQuality, d2.imageQuality);
        final ScalingMethod scalingMethod = Ordering.natural().max(d1.scalingMethod, d2.scalingMethod);
        return new DrawResult(reDraw, imageQuality, scalingMethod);
    }
}
