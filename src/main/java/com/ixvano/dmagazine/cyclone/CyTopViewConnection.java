/*
 * A lazily created shared instance that remembers the top CyApplicationView; setParameter stores
 * it and releaseView drops it. closeOtherView, isDisplayPartsView and endWebViewForPartsView are
 * empty hooks marked for overriding. The constructor is public, so instances made directly are
 * separate from the one getInstance returns.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;

public class CyTopViewConnection {
    
    //=========================================================
    //Field
    //=========================================================
    
    //インスタンス
    private static CyTopViewConnection sInstance = null;
    private CyApplicationView mTopAppView;
    
    //=========================================================
    //Singleton
    //=========================================================
    public static CyTopViewConnection getInstance(){
        // The first call creates the instance, and later calls return the same one.
        if(sInstance == null){
            sInstance = new CyTopViewConnection();
        }
        return sInstance;
    }
    
    public CyTopViewConnection(){
        mTopAppView = null;
    }
    
    //=========================================================
    //OPEN
    //=========================================================
    public void setParameter(CyApplicationView appView){
        mTopAppView = appView;
    }
    
    public CyApplicationView getAppView(){
        return mTopAppView;
    }
    
    
    //=========
    //RecommendView作成のキャンセル
    //=========
    public void cancelCreateRecommendPartsView(){
        // Posts closeOtherView to the UI thread rather than calling it on the caller's thread.
        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable(){
            @Override
            public void run(){
                closeOtherView();
            }
        });
    }

    //テーブル分け
    public void finishRecommendBackView(){
    }
    
    //=========================================================
    //ライブラリ
    //=========================================================
    public void releaseView(CyApplicationView appView){
        //破棄時の挙動
        if(appView != null){
            // Only the stored top view clears the link; releasing any other view leaves it in
            // place. closeOtherView runs before the field is cleared.
            if(mTopAppView != null && appView.equals(mTopAppView)){
                closeOtherView();
                mTopAppView = null;
            }
        }
    }


    public void closeOtherView(){
        //オーバーライド用
    }

    
    public boolean isDisplayPartsView(){
        //オーバーライド用
        return false;
    }

    public void endWebViewForPartsView(){
        //オーバーライド用
    }
    
}
