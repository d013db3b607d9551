/*
 * Handles the small state icons on content items (interest, favorite, download, hide and bookmark,
 * selected by the byte type 1, 2, 4, 8 and 16). select sends add or delete requests to the
 * managers on worker threads and records each request that is still open as a CyTimeObject in
 * mSelectingTimeObjectList. Every finished request goes through one checkCallback, which runs
 * under CyUIConfig.CY_SYNCHRO_GL. That callback updates the content's local select state, reports
 * to the caller and books the type in mRequestBookingBit through setNeedsRequest.
 * runningRequestFromBooking later turns the booked bits into state refresh requests, but only once
 * no selection is still open. onCheckWhenAllways drops open entries after five seconds, and
 * onFinal sets mIsRelease so that late callbacks leave the shared state alone.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTimeObject;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.interest.InterestInfo;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ProcessResult;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

// Icon 状態リクエストクラス

public class CySceneCanvasFunctionIconRequest {
    private CyApplicationViewController mController;
    private CyApplicationViewInteractor mInteractor;
    private CyNodeContext mContext;
    /**
     * Taken from the canvas at construction; the result callback reads it to decide whether a
     * download-list refresh is needed.
     */
    private CySceneIndexValue mSceneIndexValue;
    /**
     * Set by the finished asynchronous requests; needsUpdateDrawingWithReset reads it and clears
     * it.
     */
    private boolean mNeedsUpdateDrawing;
    /**
     * Holds one entry per selection whose result has not arrived yet. While it is not empty,
     * setNeedsRequest asks for no frame update and runningRequestFromBooking waits.
     */
    private ArrayList<CyTimeObject> mSelectingTimeObjectList;
    /**
     * Bit mask of the type values whose state must be requested again; setNeedsRequest ORs bits
     * into it and runningRequestFromBooking clears it.
     */
    private byte mRequestBookingBit;
    /**
     * Set only by onFinal; the asynchronous callbacks check it before they touch the list or ask
     * for drawing.
     */
    private boolean mIsRelease;
    /**
     * Lets a callback that arrives after release still broadcast a request event when the scene's
     * cancel check is already cancelled.
     */
    private boolean mIsOtherViewParts;

    // Construction / Destruction...
    public CySceneCanvasFunctionIconRequest(final CyApplicationViewController controller,
                                            final CyApplicationViewInteractor interactor,
                                            final CyNodeContext context, final CySceneCanvas canvas) {
        mController = controller;
        mInteractor = interactor;
        mContext = context;
        mSceneIndexValue = canvas.getSceneIndexValue();
        mNeedsUpdateDrawing = false;
        mSelectingTimeObjectList = new ArrayList<CyTimeObject>();
        mRequestBookingBit = 0;
        mIsRelease = false;
        mIsOtherViewParts = canvas.isOtherViewParts();
    }

    /**
     * Stores the new right-up type on the thumbnail's content. If that type is not already booked,
     * it also asks for that one thumbnail's state, so the icon does not wait for the next booked
     * batch.
     */
    public void changeForThumbnail(final CyThumbnail thumbnail, final byte type) {
        CyContent content = thumbnail.getContent();
        // Thumbnails whose load state is 0 are left alone.
        if (thumbnail.getThumbnailLoad() == 0) {
            return;
        }
        // Nothing has changed, so no request is needed.
        if (content.getRightUpType() == type) {
            return;
        }
        // これによって変更されている可能性がある
        // 事前に変更しておく
        content.setRightUpType(type);
        // リクエストされていない属性なら一応リクエストを出す
        if ((type & mRequestBookingBit) == 0) {
            // Runs only when the type has no bit in the booking. For example, with a booking of
            // 0x03 and type 2, 2 & 3 is not 0, so the booked batch covers it and no single request
            // is sent.
            mInteractor.requestRightUpStateSingle(thumbnail, new Runnable() {
                @Override
                public void run() {
                    if (!mIsRelease) {
                        // 描画セット
                        setNeedsUpdateDrawing();
                    }
                }
            });
        }
    }

    /**
     * isFinishChange tells whether the change was applied; idList carries the ids that the server
     * result returned, and may be null.
     */
    public static interface CyRightUpChangeCallback {
        public void onFinished(final boolean isFinishChange, final ArrayList<String> idList);
    }

    /**
     * Starts an add or a delete of one content item for the given type; select 1 deletes and other
     * values add. The time object is added first, so the item counts as open until checkCallback
     * or one of the plan-switch paths removes it.
     */
    public void select(final CyContent content, final byte select, final byte type, final CyRightUpChangeCallback callback) {
        final CyTimeObject timeObject = new CyTimeObject();
        mSelectingTimeObjectList.add(timeObject);
        final String contentId = content.getId();
            // The two cancel checks are captured now, and the callback later asks these same
            // objects whether they were cancelled.
            final CyCancelCheck topCancelCheck = mController.getTopCancelCheck();
            final CyCancelCheck sceneCancelCheck = mInteractor.getSceneCancelCheck();
        // Every normal finish of a request goes through this callback. The early failures below
        // also call it directly with false, so they too remove the time object and book the type.
        CyRightUpChangeCallback checkCallback = new CyRightUpChangeCallback() {
            @Override
            public void onFinished(final boolean isFinishChange, final ArrayList<String> idList) {
                // シーン破棄されているので、復帰予定もないため即時削除してスキップ 変更の可能性もあるので一応新たにリクエストしておく
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    // MEMO; GL_THREADでのキャンセル
                    if (topCancelCheck.isCancel()) {
                        return;
                    }
                    // A download in a scene owned by my bookshelf refreshes the download list,
                    // even after release.
                    if (mSceneIndexValue.isMyBookshelfOwned() && type == 4) {
                        mInteractor.requestDownloadListIfNeeds();
                    }
                    // After release the list is not touched. Instead, the request event for this
                    // type is sent to all scene canvases, as long as the top view is not cancelled
                    // and either the scene is not cancelled or this canvas is one of the other
                    // view parts.
                    if (mIsRelease) {
                        // 色々と検索結果などが変更されている可能性を考慮し、リクエストを貼り、
                        if ((!sceneCancelCheck.isCancel() || mIsOtherViewParts) && !topCancelCheck.isCancel()
                                && mController != null) {
                            mController.eventForAllSceneCanvas(CyUIConfig.CyEventFunctionRequest, type);
                        }
                    } else {
                        // 成功するか判定
                        boolean isResult = false;
                        // A failed request goes back to the caller as false, and the local select
                        // state is not changed.
                        if (!isFinishChange) {
                            callback.onFinished(false, idList);
                        }else {
                            isResult = true;
                            // 既に変更されているか判定
                            if (idList != null) {
                                int idListLength = idList.size();
                                for (int i = 0; i < idListLength; i++) {
                                    String changeId = idList.get(i);
                                    if (changeId == null) {
                                        continue;
                                    }
                                    if (changeId.equals(contentId)) {
                                        // 取り消し処理
                                        callback.onFinished(false, idList);
                                        isResult = false;
                                        break;
                                    }
                                }
                            }
                            // The local state is written only while the content still shows the
                            // type that was requested, so a change made meanwhile by
                            // changeForThumbnail is not overwritten.
                            if (content.getRightUpType() == type && isResult) {
                                boolean isLimitCancel = false;
                                boolean isTurnOnResult = false;
                                // select 0 writes 1, select 64 writes nothing, and any other value
                                // writes 0. For example, a delete sent with select 1 gives
                                // isTurnOnResult false, so the select state becomes 0.
                                if (select == 0) {
                                    // OFFに
                                    isTurnOnResult = true;
                                    isLimitCancel = true;
                                } else if (select != 64) {
                                    // ONに
                                    isTurnOnResult = false;
                                    isLimitCancel = true;
                                }
                                // Type 8 has no setter here, so for a hide only the callback and
                                // the booking follow.
                                if (isLimitCancel) {
                                    if (type == 1) {
                                        content.setInterestSelectWithoutPlanSwitch(isTurnOnResult ? (byte) 1 : (byte) 0, null);
                                    } else if (type == 16) {
                                        content.setBookmarkSelectWithoutPlanSwitch(isTurnOnResult ? (byte) 1 : (byte) 0, null);
                                    } else if (type == 2) {
                                        content.setFavoriteSelectWithoutPlanSwitch(isTurnOnResult ? (byte) 1 : (byte) 0, null);
                                    } else if (type == 4) {
                                        content.setDownloadSelectWithoutPlanSwitch(isTurnOnResult ? (byte) 1 : (byte) 0, null);
                                    }
                                }
                            }
                            if (isResult) {
                                callback.onFinished(true, idList);
                            }
                        }
                        // The entry is removed before setNeedsRequest, so that when this was the
                        // last open selection its size check asks for a frame update.
                        mSelectingTimeObjectList.remove(timeObject);
                        setNeedsRequest(type);
                    }
                }
            }
        };
        // 基本判定
        if (contentId == null) {
            checkCallback.onFinished(false, null);
            return;
        }
        // A list with a single map, shared by every manager call below; the branches add keys to
        // that same map before it is sent.
        final ArrayList infotWithInterestList = new ArrayList();
        final HashMap infoWithInterest = new HashMap();
        infoWithInterest.put("id", contentId);
        infoWithInterest.put("segment_no", content.getSegmentNo());
        infotWithInterestList.add(infoWithInterest);
        String planSwitchName = null;
        // Types 2, 1 and 8 need the content type in the map before any request; type 16 adds it
        // later, and only when it adds.
        if (type == 2) {
            String contentType = content.getContentType();
            if (contentType == null) {
                checkCallback.onFinished(false, null);
                return;
            }
            infoWithInterest.put("type", contentType);
            planSwitchName = "favorite";
        } else if (type == 1) {
            String contentType = content.getContentType();
            if (contentType == null) {
                checkCallback.onFinished(false, null);
                return;
            }
            infoWithInterest.put("type", contentType);
            planSwitchName = "interest";
        } else if (type == 16) {
            planSwitchName = "bookmark";
        } else if (type == 4) {
            String contentType = content.getContentType();
            // A download is only accepted with select 0. It skips the plan-switch check and counts
            // as successful when the error code is 0.
            if (contentType == null || select != 0) {
                checkCallback.onFinished(false, null);
                return;
            }
            infoWithInterest.put("type", contentType);
            // ダウンロードリクエスト
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    ContentManager.downloadContentsDataWithList(infotWithInterestList, false, new ContentManager.DownloadProcessResultCallback() {
                        @Override
                        public void onFinished(int errorCode) {
                            checkCallback.onFinished(errorCode == 0, null);
                        }
                    });
                }
            });
            // Returns here so that the plan switch below is not read for downloads.
            return;
        } else if (type == 8) {
            String contentType = content.getContentType();
            if (contentType == null) {
                checkCallback.onFinished(false, null);
                return;
            }
            infoWithInterest.put("type", contentType);
            planSwitchName = "hide";
        } else {
            // 現状未対応のアイコンアクション
            checkCallback.onFinished(false, null);
            // Any other type fails at once through checkCallback.
            return;
        }
        // プランスイッチ判定
        byte planSwitch = mInteractor._useState.getPlanSwitch(planSwitchName);
        // Value 2 only clears the open entry; with no callback, nothing is booked and the content
        // is not changed.
        if (planSwitch == 2) {
            // 選択中状態の解除のみ行う
            mSelectingTimeObjectList.remove(timeObject);
            return;
        } else if (planSwitch == 0) {
            // スイッチがOFFの場合
            mController.openDialog(mContext.getActivity(), BehaviorManager.getMessageForOffSwitch(planSwitchName),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                if (!mIsRelease) {
                                    mSelectingTimeObjectList.remove(timeObject);
                                }
                            }
                        }
                    });
            return;
        } else if (planSwitch == 4) {
            // Value 4 fails a delete (select 1) at once. Any other select opens the login dialog,
            // and after a login that was not cancelled it adds the item.
            if (select == 1) {
                checkCallback.onFinished(false, null);
                return;
            }
            // ログインダイアログ起動
            final FragmentActivity activity = mContext.getActivity();
            // The login flow runs through the controller's lock helper and is skipped when the
            // instance was released first.
            mController.setLockWithUnlockThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsRelease) {
                        return;
                    }
                    TopViewRelation.showDialogForLogin(activity, new TopViewRelation.LoginDialogCallback() {
                        @Override
                        public void onFinished(boolean isCancel) {
                            // A cancelled login goes through checkCallback as a failure. In the
                            // add branches below, the manager callbacks only remove the open
                            // entry; they do not update the select state or book a refresh.
                            if (isCancel) {
                                checkCallback.onFinished(false, null);
                            } else {
                                if (type == 2) {
                                    FavoriteManager.addFavoriteWithType(infotWithInterestList, false, new FavoriteManager.FavoriteCallback() {
                                        @Override
                                        public void onFavoriteFinished(ProcessResult processResult, List<Map<String, String>> resultList) {
                                            // 理由如何にあらず
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if (!mIsRelease) {
                                                    mSelectingTimeObjectList.remove(timeObject);
                                                }
                                            }
                                        }
                                    });
                                } else if (type == 1) {
                                    InterestManager.addInterestWithList(infotWithInterestList, new InterestManager.UpdateCallback() {
                                        @Override
                                        public void onFinished(InterestManager.ProcessResult processResult, List<InterestInfo> resultList) {
                                            // 理由如何にあらず
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if (!mIsRelease) {
                                                    mSelectingTimeObjectList.remove(timeObject);
                                                }
                                            }
                                        }
                                    });
                                } else if (type == 16) {
                                    // A bookmark needs the content type. Without it, the entry is
                                    // removed and the return also skips the end-webview event
                                    // below.
                                    String contentType = content.getContentType();
                                    if (contentType == null) {
                                        if (!mIsRelease) {
                                            mSelectingTimeObjectList.remove(timeObject);
                                        }
                                        return;
                                    }
                                    infoWithInterest.put("type", contentType);
                                    String pageOrder = content.getPageOrderForGetBookmark();
                                    if (pageOrder != null) {
                                        infoWithInterest.put("page_order", pageOrder);
                                    }
                                    String locationDeteail = content.getLocationDetail();
                                    if (locationDeteail != null) {
                                        infoWithInterest.put("location_detail", locationDeteail);
                                    }
                                    BookmarkManager.addBookmarkWithList(infotWithInterestList, new InterestManager.DeleteCallback() {
                                        @Override
                                        public void onFinished(InterestManager.ProcessResult processResult, List<Map<String, Object>> resultList) {
                                            // 理由如何にあらず
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if (!mIsRelease) {
                                                    mSelectingTimeObjectList.remove(timeObject);
                                                }
                                            }
                                        }
                                    });
                                } else if (type == 8) {
                                    HideManager.addHideWithType(infotWithInterestList, false, new HideManager.HideCallback() {
                                        @Override
                                        public void onFavoriteFinished(ProcessResult processResult, List<Map<String, String>> resultList) {
                                            // 理由如何にあらず
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if (!mIsRelease) {
                                                    mSelectingTimeObjectList.remove(timeObject);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                            // This runs after a cancelled login as well as after an add was
                            // started: unless the instance was released, it sends
                            // CyEventEndWebView and asks for drawing.
                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                if (!mIsRelease) {
                                    mController.event(CyUIConfig.CyEventEndWebView, null);
                                    mController.setNeedsDraw();
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // オン状態であったのでそのまま通信開始
            if (type == 2) {
                FavoriteManager.FavoriteCallback favoriteCallback = new FavoriteManager.FavoriteCallback() {
                    @Override
                    public void onFavoriteFinished(ProcessResult processResult, List<Map<String, String>> resultList) {
                        // Gathers the non-null "id" entries of the result, which checkCallback
                        // compares with this content's id.
                        ArrayList<String> idList = new ArrayList<String>();
                        if (resultList != null) {
                            int resultListLength = resultList.size();
                            for (int i = 0; i < resultListLength; i++) {
                                Map<String, String> result = resultList.get(i);
                                String valueId = result.get("id");
                                if (valueId != null) {
                                    idList.add(valueId);
                                }
                            }
                        }
                        checkCallback.onFinished(processResult == ProcessResult.SUCCESS, idList);
                    }
                };
                CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        if (select == 1) {
                            FavoriteManager.deleteFavoriteWithType(infotWithInterestList, false, favoriteCallback);
                        } else {
                            FavoriteManager.addFavoriteWithType(infotWithInterestList, true, favoriteCallback);
                        }
                    }
                });
            } else if (type == 1) {
                InterestManager.UpdateCallback interestCallBack = new InterestManager.UpdateCallback() {
                    @Override
                    public void onFinished(InterestManager.ProcessResult processResult, List<InterestInfo> resultList) {
                        ArrayList<String> idList = new ArrayList<String>();
                        if (resultList != null) {
                            int resultListLength = resultList.size();
                            for (int i = 0; i < resultListLength; i++) {
                                InterestInfo result = resultList.get(i);
                                String valueId = result.getProductId();
                                if (valueId != null) {
                                    idList.add(valueId);
                                }
                            }
                        }
                        checkCallback.onFinished(processResult == InterestManager.ProcessResult.SUCCESS, idList);
                    }
                };
                CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        if (select == 1) {
                            InterestManager.deleteInterestWithList(infotWithInterestList, false, interestCallBack);
                        } else {
                            InterestManager.addInterestWithList(infotWithInterestList, interestCallBack);
                        }
                    }
                });
            } else if (type == 16) {
                // The bookmark result maps hold Object values, so the id is read through
                // CyCollections.getStringFrom, with null as the default.
                final InterestManager.DeleteCallback bookmarkCallback = new InterestManager.DeleteCallback() {
                    @Override
                    public void onFinished(InterestManager.ProcessResult processResult, List<Map<String, Object>> resultList) {
                        ArrayList<String> idList = new ArrayList<String>();
                        if (resultList != null) {
                            int resultListLength = resultList.size();
                            for (int i = 0; i < resultListLength; i++) {
                                Map<String, Object> result = resultList.get(i);
                                String valueId = CyCollections.getStringFrom(result, "id", null);
                                if (valueId != null) {
                                    idList.add(valueId);
                                }
                            }
                        }
                        checkCallback.onFinished(processResult == InterestManager.ProcessResult.SUCCESS, idList);
                    }
                };
                // page_order and location_detail go into the map before the thread starts, for
                // delete and add alike; the type is added only on the add path.
                String pageOrder = content.getPageOrderForGetBookmark();
                if (pageOrder != null) {
                    infoWithInterest.put("page_order", pageOrder);
                }
                String locationDeteail = content.getLocationDetail();
                if (locationDeteail != null) {
                    infoWithInterest.put("location_detail", locationDeteail);
                }
                CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        if (select == 1) {
                            // The delete is given a dialog listener that does nothing.
                            BookmarkManager.deleteBookmarkWithList(infotWithInterestList, false, bookmarkCallback,
                                    (dialog, which) -> {
                                    }
                            );
                        } else {
                            String contentType = content.getContentType();
                            // Adding a bookmark needs the content type; without it the request
                            // fails through checkCallback.
                            if (contentType == null) {
                                checkCallback.onFinished(false, null);
                                return;
                            }
                            infoWithInterest.put("type", contentType);
                            BookmarkManager.addBookmarkWithList(infotWithInterestList, bookmarkCallback);
                        }
                    }
                });
            } else if (type == 8) {
                HideManager.HideCallback hideCallback = new HideManager.HideCallback() {
                    @Override
                    public void onFavoriteFinished(ProcessResult processResult, List<Map<String, String>> resultList) {
                        ArrayList<String> idList = new ArrayList<String>();
                        if (resultList != null) {
                            int resultListLength = resultList.size();
                            for (int i = 0; i < resultListLength; i++) {
                                Map<String, String> result = resultList.get(i);
                                String valueId = result.get("id");
                                if (valueId != null) {
                                    idList.add(valueId);
                                }
                            }
                        }
                        checkCallback.onFinished(processResult == ProcessResult.SUCCESS, idList);
                    }
                };
                CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        if (select == 1) {
                            HideManager.deleteHideWithType(infotWithInterestList, false, hideCallback);
                        } else {
                            HideManager.addHideWithType(infotWithInterestList, true, hideCallback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Books a type for the next refresh. For example, a booking of 0x01 with type 4 becomes 0x05.
     */
    public void setNeedsRequest(final byte type) {
        mRequestBookingBit |= type;
        // イベント中の場合はセットしない
        if (mSelectingTimeObjectList.size() <= 0) {
            mController.setNeedsUpdateFrame();
        }
    }

    /**
     * Sends the booked refresh requests once nothing is open and the canvas is not already running
     * a metadata request. Otherwise the bits are kept for a later call.
     */
    public void runningRequestFromBooking(final CySceneCanvas canvas) {
            if (mRequestBookingBit == 0 || mSelectingTimeObjectList.size() > 0) {
                return;
            }
        // 既にリクエストを実行している場合は処理を破棄 多重実行をなるだけ回避するために
            if (canvas.isMetadataRequestRunning()) {
                return;
            }
            // The bits are copied and cleared before the requests go out, so that types booked
            // while they run stay for the next call. For example, 0x13 sends types 1, 2 and 16 in
            // that order.
            byte bookingRequest = mRequestBookingBit;
            mRequestBookingBit = 0;
            if ((bookingRequest & 1) != 0) {
                requestWithType(canvas, (byte) 1);
            }
            if ((bookingRequest & 2) != 0) {
                requestWithType(canvas, (byte) 2);
            }
            if ((bookingRequest & 4) != 0) {
                requestWithType(canvas, (byte) 4);
            }
            if ((bookingRequest & 0x10) != 0) {
                requestWithType(canvas, (byte) 16);
            }
    }

    /**
     * Asks the interactor for the state of the contents that the canvas lists for this type; when
     * the list is null, nothing is sent.
     */
    private void requestWithType(final CySceneCanvas canvas, final byte type) {
        ArrayList<CyContent> list = canvas.getRequestRightUpList(type);
        if (list != null) {
            mInteractor.requestRightUpState(list, type, new Runnable() {
                @Override
                public void run() {
                    // 描画セット
                    if (!mIsRelease) {
                        setNeedsUpdateDrawing();
                    }
                }
            });
        }
    }

    // [UI更新]
    public void onCheckWhenAllways() {
        // Skips the timeout check when nothing is booked or nothing is open.
        if (mRequestBookingBit == 0 || mSelectingTimeObjectList.size() <= 0) {
            return;
        }
        // 5秒間でタイムアウト
        long timeout = mController.convertFromSecondToAbsolute(5.0);
        int selectingTimeObjectListLength = mSelectingTimeObjectList.size();
        for (int i = 0; i < selectingTimeObjectListLength; i++) {
            CyTimeObject timeObject = mSelectingTimeObjectList.get(i);
            // An entry whose age is over the limit is removed. i is moved back so the element that
            // shifted into this slot is checked next: with [a, b, c] and a timed out, a is
            // removed, i goes back to 0 and b is checked.
            if (System.nanoTime() - timeObject.get() > timeout) {
                // 無応答のものは削除してしまう
                mSelectingTimeObjectList.remove(timeObject);
                selectingTimeObjectListLength = mSelectingTimeObjectList.size();
                i--;
            }
        }
        // Asks for drawing only when every open entry has timed out.
        if (selectingTimeObjectListLength <= 0) {
            // 復帰した場合は描画の必要性があるかもしれないので
            mController.setNeedsDraw();
        }
    }

    /**
     * Called from the asynchronous completions; it marks the icons for update and asks the
     * controller for a redraw.
     */
    public void setNeedsUpdateDrawing() {
        mNeedsUpdateDrawing = true;
        mController.setNeedsDraw();
    }

    /**
     * Reads the flag and clears it, so each request for drawing is reported once.
     */
    public boolean needsUpdateDrawingWithReset() {
        if (mNeedsUpdateDrawing) {
            mNeedsUpdateDrawing = false;
            return true;
        }
        return false;
    }

    /**
     * Only sets the flag; the callbacks still running check it and skip their list and drawing
     * updates.
     */
    public void onFinal() {
        mIsRelease = true;
    }
}
