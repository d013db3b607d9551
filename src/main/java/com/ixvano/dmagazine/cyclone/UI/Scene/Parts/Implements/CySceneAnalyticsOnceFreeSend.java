/*
 * Sends a scene's analytics events and sends each list's display and scroll event at most once per
 * tracking list. Display and scroll look up a list ID from the interactor using the scene index
 * and the tag, and skip the send when that ID is null or already recorded. When the caller passes
 * null tracking lists, the constructor falls back to static lists shared by every such instance.
 * Select is forwarded on every call with the caller's list ID. Four flags, all true at
 * construction, can be cleared one by one or together. The mode-taking overloads drop their extra
 * arguments and delegate, and visit-select becomes a display send.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;

import java.util.ArrayList;

/**
 * CySceneAnalyticsOnceのフリーシーンバージョン.
 */

public class CySceneAnalyticsOnceFreeSend implements CySceneAnalyticsProtocol {

    /*
     * 送信済みのListIDを追跡
     */
    private static ArrayList<String> mSendedDisplayStaticList;
    /**
     * Created lazily by the constructor and never cleared in this class, because reset and
     * resetScene are empty, so IDs recorded here stay recorded across every instance that shares
     * them.
     */
    private static ArrayList<String> mSendedScrollStaticList;
    /**
     * Points either at the caller's list or at the static list, so an add is visible to every
     * holder of the same list object.
     */
    private ArrayList<String> mSendedDisplayList;               // Static指定以外用
    private ArrayList<String> mSendedScrollList;                // Static指定以外用

    /*
     * インタラクタ、このシーンのindex、送信可能フラグ
     */
    private final CyApplicationViewInteractor _appViewInteractor;
    private final int _sceneIndex;
    private boolean _needsSendScreen;
    private boolean _sendDisplayFromScene;
    private boolean _sendScrollFromScene;
    private boolean _sendSelectFromScene;

    /**
     * インスタンスの生成.
     *
     * @param appViewInteractor Interactor
     * @param sceneIndex シーンIndex
     * @param sendedDisplayList 送信済みList(SceneStaticCyclone補助)
     * @param sendedScrollList 送信済みList(SceneStaticCyclone補助)
     */
    public CySceneAnalyticsOnceFreeSend(CyApplicationViewInteractor appViewInteractor, int sceneIndex, ArrayList<String> sendedDisplayList, ArrayList<String> sendedScrollList) {
        _appViewInteractor = appViewInteractor;
        _sceneIndex = sceneIndex;

        // Each list is chosen on its own: passing a display list but null for scroll gives a
        // private display record and the shared scroll record.
        if (sendedDisplayList == null) {
            // パラメータがない場合はstaticなインスタンスを生成して共有する
            if (mSendedDisplayStaticList == null) mSendedDisplayStaticList = new ArrayList<>();
            mSendedDisplayList = mSendedDisplayStaticList;
        } else {
            mSendedDisplayList = sendedDisplayList;
        }
        if (sendedScrollList == null) {
            if (mSendedScrollStaticList == null) mSendedScrollStaticList = new ArrayList<>();
            mSendedScrollList = mSendedScrollStaticList;
        } else {
            mSendedScrollList = sendedScrollList;
        }

        // Every send starts enabled, and no method shown here turns a flag back on once it is
        // cleared.
        _needsSendScreen = true;
        _sendDisplayFromScene = true;
        _sendScrollFromScene = true;
        _sendSelectFromScene = true;
    }

    @Override
    public void sendDisplay(CyTag displayTag) {
        if (!_sendDisplayFromScene) return;

        String listID = _appViewInteractor.getListID(_sceneIndex, displayTag);
        // A tag with no list ID produces no event; contains is a linear scan of the recorded IDs.
        if (listID == null || mSendedDisplayList.contains(listID)) return;

        // The ID is recorded before the send, so a send that fails still leaves it marked and it
        // is not retried.
        mSendedDisplayList.add(listID);
        _appViewInteractor.sendAnalyticsDisplay(_sceneIndex, listID, displayTag);
    }

    @Override
    public void sendDisplay(int mode, CyTag displayTag, boolean isStart) {
        sendDisplay(displayTag);
    }

    @Override
    public boolean canSendDisplay() {
        return true;
    }

    @Override
    public void sendScroll(CyTag displayTag) {
        // A scroll first records a display. For a new tag with both flags on, the first call sends
        // display then scroll, and a second call sends nothing. The display flag still gates its
        // own half independently.
        sendDisplay(displayTag);

        if (!_sendScrollFromScene) return;

        // The list ID is resolved a second time through the interactor rather than reused from
        // sendDisplay.
        String listID = _appViewInteractor.getListID(_sceneIndex, displayTag);
        if (listID == null || mSendedScrollList.contains(listID)) return;

        mSendedScrollList.add(listID);
        _appViewInteractor.sendAnalyticsScroll(_sceneIndex, listID);
    }

    @Override
    public boolean canSendScroll() {
        return true;
    }

    @Override
    public void sendScroll(int mode, CyTag displayTag, Object subModeData, boolean isStart) {
        sendScroll(displayTag);
    }

    @Override
    public boolean canSendScroll(int mode) {
        return true;
    }

    @Override
    public void sendSelect(CyTag displayTag, String listID) {
        // There is no duplicate check here: every enabled call is forwarded, using the caller's
        // listID rather than one resolved from the tag.
        if (!_sendSelectFromScene) return;

        _appViewInteractor.sendAnalyticsSelect(_sceneIndex, listID);
    }

    @Override
    public void sendSelect(int mode, CyTag displayTag, String listID, boolean isPublish) {
        sendSelect(displayTag, listID);
    }

    @Override
    public void sendVisitSelect(CyTag displayTag, CyContent content) {
        // フリーの場合、VisitSelectはないものとして、そのtagのDisplayを整合性も考えて呼び出す
        sendDisplay(displayTag);
    }

    @Override
    public void disableSendVisitSelect() {
    }

    @Override
    public void enableSendVisitSelect() {
    }

    @Override
    public void sendVisitSelect(int viewIndex, CyTag displayTag, CyContent content, boolean isViewer) {
        // FreeSendの場合はボタンの分類はかんけいないため、sendDisplayが呼ばれる。(Display,Select共通)
        sendDisplay(viewIndex, displayTag, isViewer);
    }

    @Override
    public void reset() {
    }

    @Override
    public void resetScene(int fromSceneIndex, int toSceneIndex) {
    }

    @Override
    public void sendSceneScreen(boolean isFirstSend) {
        // One-shot: the first allowed call clears the flag, and disableSendScreen clears it the
        // same way without sending.
        if (!_needsSendScreen) return;
        _needsSendScreen = false;
        _appViewInteractor.sendAnalyticsSceneScreen(_sceneIndex, isFirstSend);
    }

    @Override
    public void disableSendScreen() {
        _needsSendScreen = false;
    }

    @Override
    public void disableSendDisplay() {
        _sendDisplayFromScene = false;
    }

    @Override
    public void disableSendScroll() {
        _sendScrollFromScene = false;
    }

    @Override
    public void disableSendSelect() {
        _sendSelectFromScene = false;
    }

    @Override
    public void disableSendAll() {
        _needsSendScreen = false;
        _sendDisplayFromScene = false;
        _sendScrollFromScene = false;
        _sendSelectFromScene = false;
    }

    @Override
    public boolean needsSendScreen() {
        return _needsSendScreen;
    }

    @Override
    public boolean setSendID(String sendSceneName) {
        // Returning false from both send-ID setters means the ID is never applied.
        return false;
    }

    @Override
    public boolean setSendIDFromSearchMetadata(CySearchMetadataParameter param) {
        return false;
    }

    @Override
    public String getListIDForViewerSelect(CyTag bookHistoryTag, CyContent content) {
        // Both viewer lookups ignore content and return the same ID that display and scroll use
        // for the tag.
        return _appViewInteractor.getListID(_sceneIndex, bookHistoryTag);
    }

    @Override
    public String getListIDForViewerAPI(CyTag bookHistoryTag, CyContent content) {
        return _appViewInteractor.getListID(_sceneIndex, bookHistoryTag);
    }
}
