/*
 * Three enums list the page animations for reflow, horizontal and vertical paging. Each constant
 * carries a lowercase string in mValue. toValue turns a stored integer back into a constant by its
 * declaration position and falls back to NONE.
 */
package com.ixvano.dmagazine.viewer;

/**
 * ページアニメーションの種別を表すクラス
 */
class PageAnimation {
        /** リフロー時のページアニメーション */
        enum Reflow {
                /**
                 * Declaration order is the integer mapping that toValue uses: SLIDE is 0, CURL is
                 * 1 and NONE is 2, so reordering or inserting constants changes what stored
                 * numbers mean.
                 */
                SLIDE("slide"),
                CURL("curl"), NONE("none");
                String mValue;

                Reflow(String value) {
                        this.mValue = value;
                }

                /**
                 * Compares value with each ordinal in turn; any number outside 0 to 2, such as -1
                 * or 3, returns NONE instead of throwing.
                 */
                public static Reflow toValue(int value) {
                        Reflow[] list = Reflow.values();
                        for (Reflow item : list) {
                                if (value == item.ordinal()) {
                                        return item;
                                }
                        }
                        return NONE;
                }
        }

        /** 左・右スライドアニメーション */
        enum Horizontal {
                SLIDE("slide"), NONE("none");
                String mValue;

                Horizontal(String value) {
                        this.mValue = value;
                }

                public static Horizontal toValue(int value) {
                        Horizontal[] list = Horizontal.values();
                        for (Horizontal item : list) {
                                if (value == item.ordinal()) {
                                        return item;
                                }
                        }
                        return NONE;
                }
        }

        /** 上下方向のページアニメーション */
        enum Vertical {
                /**
                 * Here SLIDE is 0, SCROLL is 1 and NONE is 2, so toValue(1) yields SCROLL and
                 * toValue(5) yields NONE.
                 */
                SLIDE("slide"), SCROLL("scroll"), NONE("none");
                String mValue;

                Vertical(String value) {
                        this.mValue = value;
                }

                public static Vertical toValue(int value) {
                        Vertical[] list = Vertical.values();
                        for (Vertical item : list) {
                                if (value == item.ordinal()) {
                                        return item;
                                }
                        }
                        return NONE;
                }
        }
}
