/*
 * Tracks the metadata request state of one scene canvas: whether a fetch is wanted, which holder
 * is in flight, which finished holder is current, and which hash IDs have already succeeded.
 * Callers raise work with request(), setNeedsRequest() or startCustomRequest() and consume it with
 * needsRequestWithReset(). They then build the in-flight holder with createRequestHolderWithSet()
 * and close it with finishRequest() or finishCustomRequest(). Close-reservation and tab-id flags
 * carry pending work across back transitions and more-list openings.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CySceneCanvasMetadataRequest {

    private CyApplicationViewInteractor mInteractor;

    /**
     * One-shot flag: needsRequestWithReset() clears it on read, and while it is set isRequesting()
     * reports true.
     */
    private boolean mNeedsRequest; // リクエストが必要。(動きによってサブクラスが参照する)

    /**
     * reservation for request when window event
     */
    private boolean mReserveRequestForClose; // 戻り遷移のリクエストが必要

    /**
     * Passed to createRunningSceneMetadataHolder so the previous base tag list is not reused; it
     * is cleared only when finishRequest() adopts a holder of this canvas's own list type.
     */
    private boolean mNeedsTabIdRequest; // 初回に、tagIdが必要かどうか

    // Holder
    private CyMetadataHolder mNextScreenHolder; // 次のステータスのHolder
    /**
     * setRequestingHolder() points this and mNextScreenHolder at the same holder; finishRequest()
     * compares the two to tell whether the finished holder is still current.
     */
    private CyMetadataHolder mRequestingHolder; // リクエスト中のHolder

    private CyMetadataHolder mRequestedHolder;

    private byte mCustomListType; // コンテンツごとのカスタムか
    private CySceneIndexValue mSceneIndex;
    private boolean mIsMoreList; // isレコメンドやランキングのMoreListならば当該Requestを無視する

    /**
     * Only key presence matters, and each value is the marker "1". finishRequest() replaces the
     * map when it adopts a holder and nothing else is pending.
     */
    private HashMap<String, String> mRequestHashDictionary; // 成功したHashIdをDictionaryにしているもの

    /**
     * A non-custom holder (custom type 0) on a canvas with a stacked canvas is replaced by the
     * stacked canvas's holder, so the previous screen's state seeds this one; a custom holder is
     * kept as given.
     */
    public CySceneCanvasMetadataRequest(final CyApplicationViewInteractor interactor, CySceneCanvas canvas, CyMetadataHolder requestedHolder) {
        mInteractor = interactor;

        mSceneIndex = canvas.getSceneIndexValue();
        mCustomListType = requestedHolder.getCustomRequestType();
        mIsMoreList = canvas.isMoreList();

        mNextScreenHolder = null;
        mRequestingHolder = null;
        CySceneCanvas stacked = canvas.getStackedCanvas();
        // カスタムリストでなければ、積まれたCanvasのHolderを引き継ぐ
        if (stacked != null && requestedHolder.getCustomRequestType() == 0) {
            mRequestedHolder = stacked.getMetadataHolder();
        } else {
            mRequestedHolder = requestedHolder;
        }

        mNeedsRequest = false;
        mReserveRequestForClose = false;
        mRequestHashDictionary = new HashMap<String, String>();
        mNeedsTabIdRequest = false;
    }

    /**
     * The owned-bookshelf scene refreshes owned status through the parts object instead of
     * flagging a request, and every other scene flags one; both paths ask for a redraw.
     */
    public void request() {
        if (mSceneIndex.isMyBookshelfOwned()) {
            mInteractor.getPartsForApp().updateWhenRefreshOwnedStatus();
        } else {
            setNeedsRequest();
        }

        mInteractor.setNeedsDraw();
    }

    /**
     * Also reserves a request for the back transition when the parts object reports a custom type
     * other than this canvas's own (e.g. parts type 2 against own type 0), unless this is a more
     * list.
     */
    public void setNeedsRequest() {
        mNeedsRequest = true;

        // 戻る時にリクエスト中ならば、状態を戻ってきたときに反映させる
        if (getCustomRequestType() != mCustomListType) {
            if (!mIsMoreList) {
                mReserveRequestForClose = true;
            }
        }
    }

    public void setNeedsRequestOnlyFlag() {
        mNeedsRequest = true;
        // ReserveRequestForCloseを変更させずに、OnlyにNeedsRequestをたてる
        // これを使うのは、RequestにUpdateのみで（Reqをとりなおな必要があるけど、NextScrHolderは必要ない）待遷移させなければならない時のみ
        // これ以外は原則setNeedsRequestで良い
    }

    /**
     * Runs when a back transition starts. A reservation is consumed once and turned into a
     * request; without one, only a cancelled in-flight holder triggers a new request.
     */
    public void startRequestWhenClose() {
        // 戻り遷移が発動した時のリクエスト

        // 予約中　or リクエスト中 ならNeedsRequest
        if (mReserveRequestForClose) {
            mReserveRequestForClose = false;
            setNeedsRequest();
        }
        // ↑スクロールと同時の戻る遷移はroot遷移かどうかがわからないので、reserveが入っている場合はリクエスト。
        // root遷移でリクエストが走ったとしても、スクロールで消され、戻り遷移の場合はリクエストが必要になるため。
        else if (mRequestingHolder != null && mRequestingHolder.isHolderCancel()) {
            setNeedsRequest();
        }
    }

    /**
     * Pending work moves to the more-list canvas: a running or flagged request becomes a bare
     * request flag there. A pending tab-id fetch is forwarded only when both canvases share the
     * same custom type.
     */
    public void setRequestForMoreListStart(CySceneCanvasMetadataRequest nextMetadata, byte nextCustom) {
        // 既に走っている場合、遷移元へ戻ってきたらリクエストが必要。
        // NeedsTabIdRequestも、モアリストで戻ってきたときにいるため
        // こちらのReserveはモアリストの場合必要なし。
        if (isRequesting()) {
            nextMetadata.setNeedsRequestOnlyFlag();
        }
        if (mCustomListType == nextCustom) {
            if (mNeedsTabIdRequest) { // マイ本棚はReqHolderが設定されないので、TabIdを保存しておく(特に本棚->カスタム->本棚の場合)
                nextMetadata.requestWithTabId();
            }
        }
    }

    /**
     * Type 0 or this canvas's own type does nothing. Otherwise the parts object starts the custom
     * request, and work already pending sets a close reservation so it is redone on return.
     */
    public void startCustomRequest(byte customListType) {
        if (customListType != 0 && mCustomListType != customListType) {
            mInteractor.getPartsForApp().startCustomRequest(customListType);

            // もしリクエスト中なら、次の代入されているrequestHolderのリクエストは至急中止すべし。
            // requestHolder自体の生成をしていない場合はcancelはないが、その場合はリクエストも出していないので関係ない。
            // MetaDataの代入でrequestHolderを代入する際にcancelをしている。
            if (isRequesting()) {
                mReserveRequestForClose = true;
            }

            setNeedsRequest();
        }
    }

    public void reserveRequestForClose() {
        mNeedsRequest = true;
        mReserveRequestForClose = true;
    }

    // Holderで新しいリクエストのものを送信
    public void setNextScreenHolder(CyMetadataHolder holder) {
        mNextScreenHolder = holder;
    }

    /**
     * The next and previous-status holders are cancelled before setRequestingHolder() replaces the
     * references, so the new holder is never cancelled here. The base tag list is inherited only
     * outside bookshelf scenes and when no tab-id fetch is pending.
     */
    public CyMetadataHolder createRequestHolderWithSet() {
        // holder作成。
        // すでにリクエスト中のHolderを見るためにオンメモリで作成する。
        // ただし、NeedsTabIDRequestがTrueならば、前回の取得条件は引き継がず、タブID取得からやり直す。
        CyMetadataHolder holder = mInteractor.getPartsForApp().createRunningSceneMetadataHolder(mNeedsTabIdRequest, getCustomRequestType());

        // Holderのキャンセル
        // 次のHolderも実行中のHolderも止めるが、次のHolderの方がはやく生成されているので、次のHolderの方がメインになる。
        // 次のHolderにはBeforeContentsも引き継がれているので、次のHolderの処理を優先したいので。
        if (mNextScreenHolder != null) {
            mNextScreenHolder.metaRequestCancel();
        }

        // 実行中のリクエストがある場合、前ステータスを格納しているHolderもキャンセルする
        if (mRequestingHolder != null) {
            mRequestedHolder.metaRequestCancel();
        }

        // TabIdRequestがある場合、前回の情報を維持しない。
        if (!mNeedsTabIdRequest && !mSceneIndex.isMyBookshelf()) {
            holder.setBaseTagList(mRequestedHolder.getBaseTagList());
        }

        setRequestingHolder(holder);
        return holder;
    }

    public void setRequestingHolder(CyMetadataHolder holder) {
        mNextScreenHolder = holder;
        mRequestingHolder = mNextScreenHolder;
    }

    // HolderのLockControllerに対するfinishを行う。
    public boolean finishRequest() {
        mInteractor.setNeedsDraw();

        //１フレームの間に次のリクエストが実行される可能性があるので一時保存
        CyMetadataHolder nextScreenHolder = mNextScreenHolder;
        mNextScreenHolder = null;

        // Request終了処理。
        if (mRequestingHolder != null) {

            if (mRequestingHolder.equals(nextScreenHolder)) {
                // 同じ場合のみ、適用、破棄処理を行う
                mRequestingHolder = null;

                // LIST_TYPE比較。
                // カスタムホームなどでは、内部のCanvasも実行しているが
                // その場合はReqTypeHolderは更新されず。
                // 現在のListTypeと同じ場合に、ReqTypeHolderにもRequestedHolderに対して適用
                if (mCustomListType == nextScreenHolder.getCustomRequestType()) {
                    mNeedsTabIdRequest = false;

                    // requestedHolderにいれてもよいが、今はnextのホルダでいける
                    mRequestedHolder = nextScreenHolder;

                    // mNextScreenHolder was cleared above, so only a raised mNeedsRequest keeps
                    // the old hash set here.
                    if (!isRequesting()) {
                        // Requestがこれ以上ない場合のみ
                        mRequestHashDictionary = new HashMap<String, String>();
                    }
                }

                return true; // 終了フラグ。
            }

            // 適用しなかった場合は、実行中のHolderを残しておく。
            mNextScreenHolder = mRequestingHolder; //次回に実行されるweb通信で比較するように。
        }

        return false;
    }

    /**
     * Setting next to the in-flight holder makes the equality check in finishRequest() pass, so
     * the holder is applied. setRequestingHolder(null) then clears both references, whatever
     * finishRequest() returned.
     */
    public void finishCustomRequest(CyMetadataHolder holder, byte listType) {
        mInteractor.getPartsForApp().finishCustomRequest(holder, listType);

        // Request終了処理。
        mNextScreenHolder = mRequestingHolder;
        finishRequest();
        setRequestingHolder(null);

        mInteractor.setNeedsDraw();
    }

    // 成功したHashIDを登録。
    public void setRequestHash(String hashID) {
        // Duplicates are ignored; an ID stays registered until finishRequest() replaces the map.
        if (mRequestHashDictionary.get(hashID) == null) {
            mRequestHashDictionary.put(hashID, "1");
        }
    }

    public void setRequestHashList(List<String> requestHashList) {
        if (requestHashList == null) {
            return;
        }

        // 成功したHashIDを登録。
        for (String hash : requestHashList) {
            setRequestHash(hash);
        }
    }

    public boolean isEnableRequestHash(String hash) {
        return mRequestHashDictionary.get(hash) != null;
    }

    // Request終了時に失敗用のBeforeContentsが必要な場合のために用意。
    public void setRequestTargetList(String[] hashIDList) {
        // 実行中Holderが存在することが前提
        if (mRequestedHolder == null || mRequestingHolder == null || hashIDList == null) {
            return;
        }

        // 前のCanvasのHolderのBeforeContentsを適用する。
        int count = hashIDList.length;

        // Before-contents are copied for each ID the previous holder has, but only
        // already-successful IDs are passed on. For example, input [a, b] with only b registered
        // hands [b] to the in-flight holder.
        ArrayList<String> filteredHashID = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            String hashID = hashIDList[i];

            ArrayList<CyContent> beforeContentList = mRequestedHolder.getContentsListWithNull(hashID);
            if (beforeContentList != null) {
                mRequestingHolder.setBeforeContents(beforeContentList, hashID);
            }

            if (mRequestHashDictionary.get(hashID) != null) {
                filteredHashID.add(hashID);
            }
        }

        mRequestingHolder.setRequestHashList(filteredHashID);
    }

    /**
     * True only when a next holder exists and it reports that the contents, not just their order,
     * can change for the current custom type.
     */
    public boolean isAdaptationScreenHolder() {
        // 新しくリクエストのStatusが発行されている場合
        if (mNextScreenHolder != null) {

            // 補足：コンテンツの一覧が変化しうる変化か、それともソート順のみの変化かを判断している。

            return mNextScreenHolder.shouldContentsChange(getCustomRequestType());
        }

        return false;
    }

    public boolean needsRequest() {
        return mNeedsRequest;
    }

    public boolean needsRequestWithReset() {
        // リクエストが必要状態にある場合、必要状態を解除してTrueを返す。

        if (mNeedsRequest) {
            mNeedsRequest = false;
            return true;
        }

        return false;
    }

    /**
     * Bookshelf scenes never fetch tab IDs. Because they return here, request() below always takes
     * its setNeedsRequest() branch.
     */
    public void requestWithTabId() {
        // タグ一覧を取得してからデフォルトでIDをセットするリクエストにする

        if (mSceneIndex.isMyBookshelf()) {
            return;
        }

        mNeedsTabIdRequest = true;

        request();
    }

    public CyMetadataHolder getNextScreenHolder() {
        return mNextScreenHolder;
    }

    public CyMetadataHolder getRequestingHolder() {
        return mRequestingHolder;
    }

    /**
     * The parts object's type wins when it is non-zero: parts 0 with own type 4 yields 4, and
     * parts 2 yields 2.
     */
    public byte getCustomRequestType() {
        byte partsList = mInteractor.getPartsForApp().getCustomRequestType();
        if (partsList == 0) {
            return mCustomListType;
        }

        return partsList;
    }

    public boolean isRequesting() {
        return mNeedsRequest || mNextScreenHolder != null;
    }

    /**
     * With either menu fully open, only the in-flight holder's finished state counts, so a flagged
     * but unstarted request reads as not running.
     */
    public boolean isRequestRunning(final CyApplicationViewController viewController) {
        // メニューが開ききっている場合は、実行中Holderの状態で判断する
        if (viewController.isContentMenuOpenFinish() || viewController.isMenuOpenFinish()) {
            if (mRequestingHolder == null) {
                // リクエストなし -> falseを返す
                return false;
            } else {
                // リクエスト終了していなければ、処理中とする
                return !mRequestingHolder.isFinished();
            }
        }

        return isRequesting();
    }

    public boolean needsDefaultDrumRequest() {
        return mNeedsTabIdRequest;
    }

}
