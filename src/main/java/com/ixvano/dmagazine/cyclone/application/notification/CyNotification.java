/*
 * Read-only set of boolean flags that says which kinds of change one notification carries; a
 * receiver gets an instance through onReceivedUpdateComp and checks the categories it handles.
 */
package com.ixvano.dmagazine.cyclone.application.notification;

public interface CyNotification
{
    boolean isStartBrowser();
    boolean isEndWebView();
    boolean isRequestUpdate();
    boolean isUpdateFin();
    boolean isChangePointConfig();

    boolean isBookmark();
    boolean isFavorite();
    boolean isSimpleBook();
    boolean isHide();
    boolean isDownload();
    boolean isInterest();

    boolean isCart();
    boolean isVisiting();

    boolean isHistoryMagazine();
    boolean isHistoryArticle();
    boolean isHistoryBook();
    boolean isOwned();

    boolean isActionSearch();
    boolean isArchiveManagement();

    boolean isTicket();

    boolean isPersonalizeSetting();

    boolean needsUpdateComp();
    boolean needsRequestRefresh();

    boolean isRecommendArticle();
}
