/*
 * Lists the screens the startup flow can move to, each carrying a string value that toString
 * returns. The two parse methods map an ordinal or that string back to a constant, returning
 * NEXTVIEW_INVALID when nothing matches.
 */
package jp.ixrivo.app.common.startup;

public enum NextViewType {

    /**
     * Ordinal 0. parse(int) follows declaration order, so inserting or reordering constants
     * changes which constant a stored number maps to.
     */
    NEXTVIEW_INVALID("Invalid"),

    NEXTVIEW_LICENCEAGREEMENT("LicenceAgreement"),
    NEXTVIEW_LOGIN_SELECT("LoginSelect"),
    NEXTVIEW_PREPARE("Prepare"),
    NEXTVIEW_TOPVIEW("TopView"),
    NEXTVIEW_TOPVIEW_SELECTCATEGORY("SelectCategory"),
    NEXTVIEW_VIEWER("Viewer"),
    NEXTVIEW_PREVIEW_VIEWER("PreviewViewer"),
    NEXTVIEW_BROWSER("Browser"),
    NEXTVIEW_LOGINVIEW("LoginView"),
    NEXTVIEW_MAGAZINES("Magazines"),                        //< 号数付き雑誌, 付録付き雑誌.
    NEXTVIEW_MAGAZINE_MOOKS("MagazineBooks"),               //< ムック, 付録無し雑誌.
    NEXTVIEW_HIDE_MAGAZINES("HideMagazines"),               //< ライセンス期間内の雑誌
    NEXTVIEW_MAGAZINE_INTRODUCTION("MagazineIntroduction"),
    NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR("LoginViewSkipServiceSelector"),
    NEXTVIEW_CONTENT_SELECTION("ContentSelection"),
    NEXTVIEW_ASSOCIATED_PREPARE("AssociatedPrepare"),
    NEXTVIEW_EXTENDED_ACCOUNT_LOGIN_VIEW("ExtendedAccountLoginView"),
    NEXTVIEW_SERVICE_SELECTOR_FOR_EXTENDED_ACCOUNT_LOGIN("ServiceSelectorForExtendedAccountLogin"),
    NEXTVIEW_LOGIN_ERROR("LoginError"),
    NEXTVIEW_ON_BACK_BUTTON("OnBackButton"),
    NEXTVIEW_INTRODUCTION_FAVORITE("IntroductionFavorite"),
    ;

    private final String mStrValue;

    NextViewType(final String str) { mStrValue = str; }

    /**
     * Example: parse(3) gives NEXTVIEW_PREPARE (0 INVALID, 1 LICENCEAGREEMENT, 2 LOGIN_SELECT, 3
     * PREPARE); parse(-1) or parse(22) gives NEXTVIEW_INVALID, since the 22 constants use ordinals
     * 0 to 21.
     */
    public static NextViewType parse(int value) {

        NextViewType ret = null;
        for (NextViewType check : NextViewType.values()) {
            if (value == check.ordinal()) {
                ret = check;
                break;
            }
        }

        if (null == ret) {
            ret = NEXTVIEW_INVALID;
        }

        return ret;
    }

    /**
     * Matches the string value, not the constant name: parse("TopView") gives NEXTVIEW_TOPVIEW,
     * while parse("NEXTVIEW_TOPVIEW") and parse(null) give NEXTVIEW_INVALID.
     */
    public static NextViewType parse(String str) {

        NextViewType ret = null;
        for (NextViewType check : NextViewType.values()) {
            if (check.toString().equals(str)) {
                ret = check;
                break;
            }
        }

        if (null == ret) {
            ret = NEXTVIEW_INVALID;
        }

        return ret;
    }

    /**
     * Overridden, so toString differs from name(); parse(String) relies on this value.
     */
    @Override
    public String toString() { return mStrValue; }
}
