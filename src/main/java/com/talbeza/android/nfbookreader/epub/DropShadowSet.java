/*
 * Loads drop-shadow edge bitmaps from drawable resources by name and builds four fixed DropShadow
 * values from them: no shadow, a single page, and the left and right pages of a spread. The
 * constructor reuses one DropShadow.Builder and sets all four edges before each build, so no edge
 * carries over from the previous variant. loadEdge turns each bitmap it finds into a stretchable
 * edge, and any edge whose resource is absent or cannot be decoded is null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talbeza.android.nfbookreader.rendering.HorizontalThreePatch;
import com.talbeza.android.nfbookreader.rendering.ResizableDrawable;
import com.talbeza.android.nfbookreader.rendering.VerticalThreePatch;

/**
 * ページの周囲に描くドロップシャドウの各辺の素材を持つ {@link DropShadow} の集合です。
 * ドロップシャドウは次の4種類あります。
 * <ul>
 * <li>1ページだけを表示し、ドロップシャドウが全方向に広がっている場合</li>
 * <li>見開きの左ページで、右辺以外にドロップシャドウがある場合</li>
 * <li>見開きの右ページで、左辺以外にドロップシャドウがある場合</li>
 * <li>ドロップシャドウがいっさいない場合</li>
 * </ul>
 */
final class DropShadowSet {
    /** シャドウを引き伸ばさない領域のうち、上端の幅 */
    private static final int TOP_NON_STRETCHABLE_WIDTH = 10;
    /** シャドウを引き伸ばさない領域のうち、左端の幅 */
    private static final int LEFT_NON_STRETCHABLE_WIDTH = 10;
    /** シャドウを引き伸ばさない領域のうち、下端の幅 */
    private static final int BOTTOM_NON_STRETCHABLE_WIDTH = 10;
    /** シャドウを引き伸ばさない領域のうち、右端の幅 */
    private static final int RIGHT_NON_STRETCHABLE_WIDTH = 10;

    /**
     * Each shadow is built once in the constructor and never reassigned; any edge inside it may be
     * null, either by design or because its resource was missing or failed to decode.
     */
    public final DropShadow singlePageShadow;
    public final DropShadow doublePageLeftShadow;
    public final DropShadow doublePageRightShadow;
    public final DropShadow emptyShadow;

    /**
     * Returns null when getIdentifier yields 0 because no drawable has this name, or when decoding
     * fails. Top and bottom edges (horizontal true) keep 10 at each left and right end from
     * stretching, and left and right edges keep 10 at each top and bottom end.
     */
    private static ResizableDrawable loadEdge(Context context, String fileName,
                                              BitmapFactory.Options options, boolean horizontal) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int id = resources.getIdentifier(fileName, "drawable", packageName);
        if (id == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);
        if (bitmap == null) {
            return null;
        }
        if (horizontal) {
            return new HorizontalThreePatch(bitmap, LEFT_NON_STRETCHABLE_WIDTH,
                    RIGHT_NON_STRETCHABLE_WIDTH);
        } else {
            return new VerticalThreePatch(bitmap, TOP_NON_STRETCHABLE_WIDTH,
                    BOTTOM_NON_STRETCHABLE_WIDTH);
        }
    }

    /**
     * コンストラクタです。
     * @param context
     *          利用可能な {@link Context}
     */
    public DropShadowSet(Context context) {
        // All ten loadEdge calls below share this one options object, so the unscaled setting
        // applies to every edge bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // リソース→pixel変換にdpi値を使用しないようにします

        // 影をもたない場合
        DropShadow.Builder builder = new DropShadow.Builder();
        builder.leftEdge = null;
        builder.topEdge = null;
        builder.rightEdge = null;
        builder.bottomEdge = null;
        emptyShadow = builder.build();

        // 1ページだけを表示し、ドロップシャドウが全方向に広がっている場合
        builder.leftEdge = loadEdge(context, "nfbr_omf_dropshadow_single_left", options, false);
        builder.topEdge = loadEdge(context, "nfbr_omf_dropshadow_single_top", options, true);
        builder.rightEdge = loadEdge(context, "nfbr_omf_dropshadow_single_right", options, false);
        builder.bottomEdge = loadEdge(context, "nfbr_omf_dropshadow_single_bottom", options, true);
        singlePageShadow = builder.build();

        // 見開きの左ページの場合
        builder.leftEdge = loadEdge(context, "nfbr_omf_dropshadow_double_leftleft", options, false);
        builder.topEdge = loadEdge(context, "nfbr_omf_dropshadow_double_lefttop", options, true);
        // The inner edge of a spread page gets no shadow, so the right edge is cleared explicitly
        // rather than left holding the single-page right edge.
        builder.rightEdge = null;
        builder.bottomEdge = loadEdge(context, "nfbr_omf_dropshadow_double_leftbottom", options, true);
        doublePageLeftShadow = builder.build();

        // 見開きの右ページの場合
        builder.leftEdge = null;
        builder.topEdge = loadEdge(context, "nfbr_omf_dropshadow_double_righttop", options, true);
        builder.rightEdge = loadEdge(context, "nfbr_omf_dropshadow_double_rightright", options, false);
        builder.bottomEdge = loadEdge(context, "nfbr_omf_dropshadow_double_rightbottom", options, true);
        doublePageRightShadow = builder.build();
    }
}
