/*
 * Contract for one page's content, exposing its key, location, Cfi and ClickableMap.
 */
package jp.welvimex.android.chogazo.core;

public interface PageItem {

    String getKey();

    String getLocation();

    Cfi getCfi();

    ClickableMap getClickableMap();
}
