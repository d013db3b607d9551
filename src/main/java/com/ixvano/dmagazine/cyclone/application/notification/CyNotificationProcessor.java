/*
 * Declares one call that hands the accumulated notifications to a receiver and returns a boolean
 * result.
 */
package com.ixvano.dmagazine.cyclone.application.notification;

public interface  CyNotificationProcessor
{
    boolean notifyReceiverOfAccumulatedNotifications();
}
