/*
 * Public fields that switch a header's title and page number on, each with its own color, size and
 * font family.
 */
package jp.welvimex.android.mars.core;

public class PageHeaderSettings {

    public boolean showTitle;
    public int titleColor;
    public float titleFontSize;
    public String titleFontFamily;
    public boolean showPageNumber;
    public int pageNumberColor;
    public float pageNumberFontSize;
    public String pageNumberFontFamily;
}
