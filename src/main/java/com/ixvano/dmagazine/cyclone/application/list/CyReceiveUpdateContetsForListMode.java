/*
 * Holds the contents waiting for a download start and, when that start is reported, marks the ones
 * still in the column's active list as download-selected. The list modes create one per update,
 * then call onStartedDownload and onFinal from the state's finish callback; onFinal nulls the
 * list, so any later call does nothing.
 */
package com.ixvano.dmagazine.cyclone.application.list;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenterHolder;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.List;

public class CyReceiveUpdateContetsForListMode {
    private List<CyContent> mContentList;

    public CyReceiveUpdateContetsForListMode(List<CyContent> contentList) {
        mContentList = contentList;
    }

    public void onStartedDownload(CyViewPresenterHolder presenterHolder, CyListColumnNode columnNode, CyCancelCheck sceneCancelCheck) {
        // Skips the work if the presenter is gone, no cancel check was given, or the scene has
        // been cancelled.
        if (presenterHolder.get() != null && sceneCancelCheck != null && sceneCancelCheck.isCancel() == false) {
            changeContentStatusInActiveList(mContentList, columnNode);
        }
    }

    private void changeContentStatusInActiveList(List<CyContent> paramContentList, CyListColumnNode columnNode) {
        if (columnNode == null) {
            return;
        }

        if (isRelease()) {
            return;
        }

        if (CyCollections.isNullOrEmpty(paramContentList) == false) {
            List<?> activeParameterList = columnNode.getActiveList();
            if (CyCollections.isNullOrEmpty(activeParameterList)) {
                return;
            }

            for (CyContent content : paramContentList) {
                if (activeParameterList.contains(content) == false) {
                    continue;
                }

                // A content whose download-select value is already 1 or 2 is left alone; any other
                // value, such as 0, is set to 1 without a plan switch.
                byte downloadSelect = content.getDownloadSelect();

                if (downloadSelect != 1 && downloadSelect != 2) {
                    content.setDownloadSelectWithoutPlanSwitch((byte) 1, null);
                }
            }
        }
    }

    private boolean isRelease() {
        boolean isRelease = false;
        if (mContentList == null) {
            isRelease = true;
        }
        return isRelease;
    }


    public void onFinal() {
        mContentList = null;
    }

}
