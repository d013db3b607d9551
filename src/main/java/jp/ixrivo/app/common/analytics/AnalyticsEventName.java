/*
 * Firebase Analytics event names, each holding the exact string that is logged. toString returns
 * that string, so callers can pass a constant wherever an event name is expected; for example,
 * SELECT is logged as select.
 */
package jp.ixrivo.app.common.analytics;

/**
 * Firebase Analytics のイベント名を管理する。
 *
 */
public enum AnalyticsEventName
{
    LOGIN("Login_Screen"),
    REGISTER_SCREEN("Register_Screen"),
    DAPP_SPLASH_START("dapp_splash_start"),
    DAPP_NEXT_SPLASH_END("dapp_next_splash_end"),
    DAPP_MAIN("dapp_main"),
    DMAGAZINE_APP_LAUNCH("dMagazine_App_Launch"),
    DBOOK_APP_LAUNCH("dBook_App_Launch"),
    READER_SCREEN("Reader_Screen"),
    BUYNOW("Buynow"),
    ADD_CART("Add_Cart"),
    DISPLAY_CART("Display_Cart"),
    DISPLAY("display"),
    SELECT("select"),
    SCROLL("scroll");

    private String mEventName;

    AnalyticsEventName(String eventName)
    {
        mEventName = eventName;
    }

    @Override
    public String toString()
    {
        return mEventName;
    }
}
