/*
 * Extends StringToIntConverter with -1 passed to its constructor; IndexInfo's mapper uses it for
 * index_depth.
 */
package jp.ixrivo.app.core.content.info;

import jp.ixrivo.app.common.util.StringToIntConverter;

/**
 * index_depthコンバータ<br>
 * <br>
 */
class IndexDepthConverter extends StringToIntConverter {
    /**
     * コンストラクタ
     */
    IndexDepthConverter() {
        super(-1);
    }
}
