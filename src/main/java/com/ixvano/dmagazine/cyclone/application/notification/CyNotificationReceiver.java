/*
 * Callbacks a receiver implements; only the update-complete callback gets the CyNotification whose
 * flags describe the change.
 */
package com.ixvano.dmagazine.cyclone.application.notification;

public interface  CyNotificationReceiver
{
    void onReceivedStartBrowser();
    void onReceivedEndWebView();
    void onReceivedRefresh();
    void onReceivedUpdateComp(CyNotification notification);
    void onReceivedChangePointConfig();
}
