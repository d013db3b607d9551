/*
 * Holds the point info and a rank texture for a logged-in account. If not logged in, the
 * constructor sets a blank texture at once. Otherwise it queues getDPointInfo on a background
 * thread with this object as the callback. onFinished runs under the GL lock: it stores the map
 * and the account text, and for the comic app type with a rank id it chains background tasks that
 * fetch the rank image and load it into a placeholder texture. cancel clears the interactor
 * reference, which acts as the cancel flag that every stage checks.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.Map;

import jp.ixrivo.app.core.content.content.ContentUtility;

/**
 * Dアカウントを保持する.
 */
public class CydAccountHolder implements DAccountManager.DPointInfoCallback{
    private Map<String, String> _dPointInfo;
    private CyTexture           _dRankHolder;
    private String              _dAccountText;
    private CyNodeContext       mContext;
    private CyApplicationViewInteractor mInteractor;
    /**
     * True only for the comic app type; it alone gates whether a rank image is fetched.
     */
    private boolean mIsEnableDAccount;

    public CydAccountHolder(CyNodeContext context, CyApplicationViewInteractor interactor){
        mInteractor = interactor;
        mContext = context;
        _dPointInfo = null;
        _dRankHolder = null;
        _dAccountText = null;
        mIsEnableDAccount = interactor.getAppType() == CyUIConfig.CY_APPTYPE_COMIC;
        if (!interactor.isdAccountLogin()) {
            _dRankHolder = mContext.mTextureLoader.getBlankTexture();
        } else {
            // Captures this object so the background Runnable can pass it as the callback.
            final CydAccountHolder dPointCallback = this;
            CyThreadManager.getInstance().addThreadDefault(new Runnable() {
                @Override
                public void run() {
                    DAccountManager.getInstance().getDPointInfo(dPointCallback);
                }
            });
        }
    }
    @Override
    public void onFinished(Map<String, String> map, String dviceCode) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            // Works from a local copy so the frame update at the end uses the same reference that
            // passed the cancel check.
            CyApplicationViewInteractor interactor = mInteractor;
            if(isCancel() || interactor == null){
                return;
            }
            String rankId = null;
            _dPointInfo = map; //これはnullでもnullを返すべき
            //この辺でListener起点だがViewのリロードを行う
            if (map != null) {
                String account = map.get("docomo_id");
                if (account != null) {
                    // A non-empty id becomes the text, an empty one becomes the fixed "not issued"
                    // label, and a null id leaves both the text and rankId unchanged.
                    if (!account.equals("")) {
                        _dAccountText = account;
                    }else{
                        _dAccountText =  "未発行";
                    }
                    rankId = map.get("stage_rank_id"); //これはnullなら画像を読みに行かない
                }
            }

            CyTextureLoaderForApplication loader = mContext.mTextureLoader;
            if(mIsEnableDAccount && rankId != null){
                // Creates the placeholder synchronously; the final upload reads the _dRankHolder
                // field when it runs, not this local result.
                _dRankHolder = loader.loadTextureAsyncDRank("dRank");
                final String rankIdForLoop = rankId;
                CyThreadManager.getInstance().addThreadDefault(new Runnable() {
                    @Override
                    public void run() {
                        TopViewRelation.getDRankImage(rankIdForLoop, new ContentUtility.CacheDataCallback() {
                            @Override
                            public void onGetData(final byte[] data, boolean b) {
                                // Cancellation is checked before queuing and again under the GL
                                // lock, so a cancel between the two stages still prevents the
                                // upload.
                                if(!isCancel()) {
                                    CyThreadManager.getInstance().addThreadDefault(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                                                if(!isCancel()) {
                                                    loader.loadTextureAsyncFromData(data, _dRankHolder, false);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
            // Without a rank image, a blank texture is installed so getters find a texture after
            // the callback.
            if(_dRankHolder == null){
                _dRankHolder = loader.getBlankTexture();
            }
            interactor.setNeedsUpdateFrame();
        }
    }
    /**
     * A second call does nothing because the interactor is already null. The texture is released
     * only if it finished loading.
     */
    public void cancel(){
        if(!isCancel()) {

            CyTexture holder = _dRankHolder;
            if (holder != null) {
                if (holder.isLoaded()) {
                    mContext.mTextureLoader.releaseTexture(_dRankHolder);
                }
            }
            mInteractor = null;
        }
    }

    private boolean isCancel(){
        return (mInteractor == null);
    }

    /**
     * Reports false when no texture is held, including after getdRankHolderWithClear.
     */
    public boolean isLoaded(){ return (_dRankHolder != null ? _dRankHolder.isLoaded() : false); }
    public String getdAccountText(){
        return _dAccountText;
    }
    /**
     * Hands the texture to the caller and forgets it, so a later cancel will not release it.
     */
    public CyTexture getdRankHolderWithClear(){
        CyTexture ret = _dRankHolder;
        _dRankHolder = null;
        return ret;
    }
    public Map<String, String> getInfo(){ return _dPointInfo; }
}
