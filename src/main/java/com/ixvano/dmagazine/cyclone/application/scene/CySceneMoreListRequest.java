/*
 * Loads the contents and genre list that a more list needs, on worker threads when a fetch is
 * required, and hands them to the target during frame updates. startRequest() either returns a
 * ready list for the caller to draw, or returns null after creating a
 * CySceneMoreListRequestResult. Worker tasks fill that result under CyUIConfig.CY_SYNCHRO_GL and
 * mark it finished. onUpdateFrame() then polls it, stores genre info in the canvas holder, draws
 * through the target and clears the state. cancel() flags the current result so that late worker
 * callbacks drop their data.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolderPartsForSearch;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;

/**
 * もっとリストの一覧リクエストをする
 */
public class CySceneMoreListRequest {

    private CyApplicationViewInteractor mInteractor;
    private CySceneCanvas mSceneCanvas;

    /**
     * Set on each startRequest() call and read again by requestGenreIfNeeds(), so a later call
     * changes what a still-pending genre step does.
     */
    private boolean mNeedsRequestContents;
    private boolean mNeedsRequestGenre;
    /**
     * Non-null while a request is pending; also used to drop a duplicate startRequest() for an
     * equal target.
     */
    private CySceneMoreListTarget mTarget;
    private CySceneMoreListRequestResult mResult;

    public CySceneMoreListRequest(CyApplicationViewInteractor interactor, CySceneCanvas sceneCanvas) {
        mInteractor = interactor;
        mSceneCanvas = sceneCanvas;
        mNeedsRequestContents = false;
        mNeedsRequestGenre = false;
        mTarget = null;
        mResult = null;
    }

    // 起点シーンとして使う
    public void setFirstHolder(CyMetadataHolder holder, CySceneMoreListTarget target) {
        // Only search holders that have a big genre tag and contents are used; any other holder
        // leaves the state unchanged. The already-loaded search data goes into the holder and is
        // drawn at once without a fetch, after which cancel() clears the result.
        if (holder.getSceneIndexValue().isSearch()) {
            CyMetadataHolderPartsForSearch parts = holder.getPartsForSearch();
            if (parts == null) {
                return;
            }

            CyTag tag = parts.getBigGenreTag();
            ArrayList<CyContent> contents = parts.getContents();

            if (tag == null || contents == null) {
                return;
            }

            mTarget = target;
            mResult = new CySceneMoreListRequestResult(parts.getChildGenreID());
            mResult.setContents(parts.getContents());
            mResult.setGenreList(parts.getGenreList());

            setStatusForHolder();
            mResult.finish();

            mInteractor.startListDrawWithSceneCreate(parts.getBigGenreTag(), parts.getContents(), mSceneCanvas.getMetadataHolder(), (byte) 0);
            cancel();
        }
    }

    /**
     * Returns the list to draw right away when no fetch is needed, and an empty list when the
     * target has no tag or tag ID. Returns null when the result will arrive later or the same
     * target is already pending.
     */
    public ArrayList<CyContent> startRequest(final CySceneMoreListTarget target) {
        // コンテンツと、ジャンルを取得する

        // すでにあるかどうかは外部で判断すべし。なのでnullの可能性はゼロに等しい
        ArrayList<CyContent> oldList = target.getContentsForMoreListOpen();
        if (oldList == null) {
            oldList = new ArrayList<CyContent>(); // あり得ないが、マッハで終わらせる
        }
        final ArrayList<CyContent> allContents = oldList; // このコンテンツと比較。同じタグIDなら、同じリストを流し込む(ジャンル切り替え含む)

        final CyMetadataHolder holder = mSceneCanvas.getMetadataHolder();
        final CyTag tag = target.getTag();

        if (tag == null) {
            cancel();
            return new ArrayList<CyContent>();
        }

        final String tagId = tag.getID();

        if (tagId == null) {
            cancel();
            return new ArrayList<CyContent>();
        }

        int maxProduct = holder.getLimitForProductCreate(-1); // 負の場合フォルダとみなす。

        // 検索の場合は特別なので、無条件
        if (mSceneCanvas.getSceneIndexValue().isSearch()) {
            mNeedsRequestContents = true;
            mNeedsRequestGenre = true;
        } else {
            // フォルダ、取得済みコンテンツ数より全商品数が大きい場合、カスタムホームの場合はリクエストしない
            boolean needs = !(maxProduct < 0
                    || maxProduct > allContents.size()
                    || CyCustomHomeHashedTagIdSpecification.isSatisfied(tagId));
            // Contents are fetched only when the limit is non-negative, not larger than the
            // contents already held, and the tag is not a custom-home tag. For example, limit 10
            // with 20 held fetches, and limit 30 with 20 held does not.
            mNeedsRequestContents = needs;

            mNeedsRequestGenre = mInteractor.needsRequestGenre(tag, mSceneCanvas.getSceneIndexValue());
        }

        if (!mNeedsRequestContents && !mNeedsRequestGenre) {
            //　リクエストが不要なら、遷移時にも変更しないで処理させる
            cancel();
            // cancel() above has just cleared mResult, so this writes a null genre list and a null
            // child genre ID into the holder.
            setStatusForHolder(); // リクエストが不要ならば、変更されたジャンル情報をholderに反映させるのみ。

            return allContents; // このコンテンツを入れてOK
        }

        // リクエストを走らせる用意

        // 重複リクエストはキャンセル
        if (mTarget != null && mTarget.equals(target)) {
            // Returns null, as a started request does, and leaves the pending request to finish.
            return null;
        }

        // Drops any previous result for a different target before the new one takes over.
        cancel();

        final CyApplicationViewInteractor interactor = mInteractor;

        mTarget = target;
        final String childGenreId = mTarget.getChildGenreId();

        final CySceneMoreListRequestResult result = new CySceneMoreListRequestResult(childGenreId);
        mResult = result;

        if (mNeedsRequestContents) {
            // The worker task skips the fetch if the result was cancelled while it was queued.
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    if (result.isCancel()) {
                        return;
                    }

                    interactor.requestContents(tag, -1, holder.getSceneIndexValue(), allContents, new CyMetadataDelegate.CyLoadContentsCallback() {
                        // CyLoadContentsCallback
                        @Override
                        public void onFinished(CyContentsHolder contentsHolder) {
                            // 別スレッドなのでLock
                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                // 最初にもキャンセルは判定されているが、Lockを跨いでキャンセルされた可能性もある
                                if (holder == null || result.isCancel()) {
                                    return;
                                }

                                result.setContents(contentsHolder.getContents());

                                requestGenreIfNeeds(interactor, result, tagId);
                            }
                        }
                    });
                }
            });
        } else {
            // リクエストは、既に集まっているコンテンツを流すだけ
            result.setContents(allContents);

            requestGenreIfNeeds(interactor, result, tagId);
        }

        return null; // コンテンツを内部で作る場合はnull
    }

    // 必要ならジャンル一覧を別スレッドで取得し、結果を完了にする
    private void requestGenreIfNeeds(final CyApplicationViewInteractor interactor, final CySceneMoreListRequestResult result, final String tagId) {
        // Either branch ends by marking the result finished and asking for a redraw, which lets
        // onUpdateFrame() pick it up on a later frame.
        if (mNeedsRequestGenre) {
            CyThreadManager.getInstance().addThreadSimple(new Runnable() {
                @Override
                public void run() {
                    // onFinal() nulls mInteractor, so a task queued before teardown exits here;
                    // the captured interactor does the actual work.
                    if (mInteractor == null) {
                        return;
                    }

                    // The genre list is built outside the lock; only storing it and finishing
                    // happen under CY_SYNCHRO_GL.
                    ArrayList<CyGenreInfo> list = interactor.createGenreList(tagId);

                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                        if (result.isCancel()) {
                            return;
                        }

                        result.setGenreList(list);

                        result.finish();
                        interactor.setNeedsDraw();
                    }
                }
            });
        } else {
            result.finish();
            interactor.setNeedsDraw();
        }
    }

    /**
     * cancel() clears mTarget before startRequest(), so the duplicate check there does not block
     * the restart. A non-null return means no fetch was needed, and that list is drawn at once.
     */
    public void restartRequestIfNeeds() {
        if (!isRunningRequest()) {
            return;
        }

        final CySceneMoreListTarget target = mTarget;

        if (!target.canMoreListRequest()) {
            return;
        }

        cancel();

        ArrayList<CyContent> startRequest = startRequest(target);
        if (startRequest != null) {
            target.startListDraw(startRequest, mSceneCanvas);
            cancel();
        }
    }

    /**
     * Has a side effect: a target that can no longer request, or a cancelled result, triggers
     * cancel().
     */
    private boolean isRunningRequest() {
        if (mTarget == null || mResult == null) {
            return false;
        }

        if (!mTarget.canMoreListRequest() || mResult.isCancel()) {
            cancel();
            return false;
        }

        return true;
    }

    /**
     * Returns true only on the frame that delivers a finished result. The state is then cleared,
     * so later frames return false until a new request starts.
     */
    public boolean onUpdateFrame() {
        if (mResult != null && isRunningRequest() && mResult.isFinish()) {
            setStatusForHolder(); // Holderのステータスを変更させる

            mTarget.startListDraw(mResult.getContents(), mSceneCanvas);

            cancel(); // タスクをかたす

            return true;
        }

        return false;
    }

    private void setStatusForHolder() {
        // ステータスで遷移できるようにHolderにジャンル情報とidを格納しておく
        CyMetadataHolder holder = mSceneCanvas.getMetadataHolder();
        if (mResult == null) {
            holder.setGenreList(null);
            holder.setChildGenreId(null);
        } else {
            holder.setGenreList(mResult.getGenreList());
            holder.setChildGenreId(mResult.getChildGenreId());
        }
    }

    // 待遷移前に止める用
    public void cancel() {
        // Marks the result cancelled before dropping it, because worker tasks keep their own
        // reference and check that flag.
        if (mResult != null) {
            mResult.cancel();
            mResult = null;
        }
        mTarget = null;
    }

    /**
     * Clears any pending request and releases the interactor and canvas; queued genre tasks then
     * see the null interactor and return.
     */
    public void onFinal() {
        cancel();
        mInteractor = null;
        mSceneCanvas = null;
    }
}
