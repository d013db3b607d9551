/*
 * Public-field holder that PageOrderInfo$$JsonObjectMapper fills from JSON; mClipping is an int
 * and stays 0 when absent.
 */
package jp.ixrivo.app.core.content.info;

public class PageOrderInfo {
    public static final String PAGE_SPREAD_LEFT = "left";

    public static final String PAGE_SPREAD_RIGHT = "right";

    public static final String PAGE_SPREAD_CENTER = "center";

    public String mArticleNo;

    public int mClipping;

    public String mPageNo;

    public String mPageSpread;
}
