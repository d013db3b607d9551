/*
 * Listener contract for receiving parent configuration change notifications.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

public interface ViewerFinishedModalViewEventListener {

    /**
     * 親のConfiguration変更通知
     */
    void onParentConfigurationChanged();

}
