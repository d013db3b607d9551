/*
 * Declares one callback that reports the displayed page areas after a scroll.
 */
package com.talbeza.bookreader;

import java.util.EventListener;

public interface ScrollListener extends EventListener {

    /**
     * @param pageAreas
     *     現在表示中の各ページに関する情報（左から順に格納）。
     * */
    void onPageScrolled(PageArea[] pageAreas);
}
