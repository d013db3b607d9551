/*
 * Holds the app-specific pieces that sit beside a view controller: an optional ticket explanation
 * dialog, a touch gate for while another view is open, a cart opener and the choice of list sort.
 * The constructor takes the activity, interactor, presenter and a shared update state.
 * openFreePlanTicketView builds the ticket dialog later on the UI thread, and closeOtherViewDialog
 * or onFinal tears it down. Most lifecycle hooks act only when a dialog exists, and several hooks
 * are empty. Once onFinal sets the release flag and clears the presenter and interactor, a dialog
 * creation still waiting to run is skipped.
 */
package com.ixvano.dmagazine.cyclone;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyListContentsSort;
import com.ixvano.dmagazine.cyclone.Interactor.CyListContentsSortBlank;
import com.ixvano.dmagazine.cyclone.Interactor.Magazine.CyListContentsSortForMagazine;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneSortStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneSortStatusBlank;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.ticketdialog.CyExplanTicketDialog;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import jp.ixrivo.app.common.CommonToast;

public class CyControllerPartsForApp {

    //====================
    //Field
    //====================
    private final FragmentActivity mActivity;
    /**
     * Null while no ticket dialog is held, and isOpenOtherDialog reports an open dialog only by
     * this check. Each teardown path copies it to a local and clears it before calling onFinal on
     * the old instance.
     */
    private CyExplanTicketDialog mTicketDialog;
    
    /**
     * Set only by onFinal. The UI-thread runnable in openFreePlanTicketView and
     * closeOtherViewDialog both check it, so no dialog is created or closed after release.
     */
    private boolean mIsRelease;
    //接続先のPresenterのstatic情報とUpdateState
    private CyUpdateState mUpdateStateForRef;
    private CyApplicationViewInteractor mInteractor;
    private CyViewPresenter mPresenter;
    
    //=========================================
    //Initialize
    //=========================================
    public CyControllerPartsForApp(FragmentActivity activity, CyApplicationViewInteractor interactor, CyViewPresenter presenter, CyUpdateState updateStateForRef){
        mActivity = activity;
        mInteractor = interactor;
        mPresenter = presenter;
        mUpdateStateForRef = updateStateForRef;
        mIsRelease = false;
        mTicketDialog = null;
    }
    
    /**
     * Returns a blank sort status whatever the canvas holds.
     */
    public CySceneSortStatus createSceneSortStatus(final CySceneCanvas canvas){
        return new CySceneSortStatusBlank();
    }
    
    /**
     * A canvas reporting a "more" list gets the magazine sort; every other canvas gets the blank
     * sort.
     */
    public CyListContentsSort createListContentsSort(final CySceneCanvas canvas){
        boolean isMoreList = canvas.isMoreList();
        if(isMoreList){
            return new CyListContentsSortForMagazine();
        }
        return new CyListContentsSortBlank();
    }

    
    //===================================================================
    //フォントを大きくした際に呼び出す。再起動が必要な状態に言ってもらう必要ある
    //===================================================================
    public void refreshFontScale(){
        
        if(mTicketDialog != null){
            mTicketDialog.closeDialogWhenReturn();
        }
    }
    
    //=====================
    //Library
    //======================
    public void addViewSplitterIfNeeds(final CyNode parent, final CyNodeContext context, final CyApplicationViewController controller, final CyApplicationViewInteractor interactor){
        //PARTS
    }
    
    public void onRefreshScreen(){
        if(mTicketDialog != null){
            mTicketDialog.onRefreshScreen();
        }
    }
    
    public void updateComp(final CyNotification notification){
        // Only a notification that reports the update as finished shows the toast; all others are
        // ignored.
        if(notification.isUpdateFin()){
            //Toast
            CommonToast.showToast(mActivity, "最新の情報に更新されました");
        }
    }
    
    public void releasePartsView(){}
    /* PartsofScroll*/
    
    public void updateWhenResume(){
        //更新を続きを行う
        if(mTicketDialog != null){
            //PARTS判定ポイント
            mTicketDialog.stopThread();
        }
    }

    public void beforeCreateOtherViewParts(){
        // DO NOTHING
    }
    

    //====================
    //Other in Application
    //===================
    public boolean canTouchFromOtherView(){
        //別画面を開いている場合（もしくは開いていたことにする)
        if(mTicketDialog != null){
            // Touch is refused if the ticket dialog says its start-time check has not passed, or
            // if the shared update state marks another view as open. Both checks must pass to
            // return true; for example, no dialog and isOpenOtherView false gives true.
            if(mTicketDialog.canOtherTouchFromStartTime() == false){
                return false;
            }
        }
        if(mUpdateStateForRef.isOpenOtherView()){
            return false;
        }
        return true;
    }
    
    public void endWebView(){
        //WebViewから帰ってきた時
        if(mTicketDialog != null){
            //PARTS
            mTicketDialog.onResumeTopActivity();
        }
    }
    
    public void setIsOpening(boolean isOpening){
        
    }
    public boolean isWaitUnloadThumbnailFromAny(){
        return false;
    }
    
    public void openSortDialog(int type, boolean currntAscending, byte order){
    }
    
    //====================
    //自動起動的なものは、こちらに追加
    public void checkWhenAlways(){
            //PARTS
    }
    
    public void updateWhenNeedsUpdateFrameWithReset(){
        //PARTS
    }
    
    public void updateWhenNeedsDrawWithReset(){}
    
    //=====================
    //チケット画面表示
    public void eventForViewParts(final int event_id, final Object event_obj){}
    
    
    public void event(final int event_id, final Object event_obj){
        //閉じたときの追加処理
    }
    
    //==========================
    //TICKET
    //==========================
    public void openFreePlanTicketView(){
        //無料会員用の情報に変更(タッチ禁止)
        if(mPresenter == null){
            return;
        }
        // The other view is marked open before the dialog exists. This makes canTouchFromOtherView
        // return false during the gap before the posted runnable builds it.
        mPresenter.getAppViewController().setIsOpenOtherView(true);
        if(mTicketDialog != null){
            // The old dialog is moved to a local and the field cleared before onFinal runs. The
            // runnable below then sees null and builds a fresh dialog.
            CyExplanTicketDialog tempDialog = mTicketDialog;
            mTicketDialog = null;
            tempDialog.onFinal();
        }
        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable(){
            @Override
            public void run(){
                // Creation runs under the shared GL lock. The release check covers onFinal running
                // between posting and execution. The null check keeps a second queued request from
                // showing a second dialog.
                synchronized(CyUIConfig.CY_SYNCHRO_GL){
                    if(mIsRelease){
                        return;
                    }
                    if(mTicketDialog == null){
                        mTicketDialog = new CyExplanTicketDialog(mPresenter);
                        mTicketDialog.show();
                    }
                    return;
                }
            }});
    }
    
    /**
     * True exactly while a ticket dialog is held, including the time after a refreshFontScale
     * close call, which leaves the field set.
     */
    public boolean isOpenOtherDialog(){
        return (mTicketDialog != null);
    }
    
    public void closeOtherViewDialog(){
        // Does nothing after release or once the presenter is gone. Otherwise it sends the
        // end-webview event, drops the dialog, asks the controller to cancel the other view and
        // then requests a redraw through the shared update state, in that order.
        if(mIsRelease == false && mPresenter != null){
            //公式Dialogを閉じる事を求める(戻るイベント)
            mPresenter.event(CyUIConfig.CyEventEndWebView, null);
            //PARTS(スパラしい一見対策　その１）
            if(mTicketDialog != null){
                CyExplanTicketDialog tDialog = mTicketDialog;
                mTicketDialog = null;
                tDialog.onFinal();
            }
            //PARTSOFSCROLL
            mPresenter.getAppViewController().endWebViewReturnCancelOtherView();            
            mUpdateStateForRef.setNeedsDraw();
        }
    }

    //================================
    //CART
    //================================
    public void showCartView(){
        if(mPresenter == null){
            return;
        }
        // Marking the other view open first makes canTouchFromOtherView refuse touches while the
        // cart is shown. The presenter null check also keeps the interactor call from running
        // after onFinal, which clears both.
        mPresenter.getAppViewController().setIsOpenOtherView(true);
        //カートを表示してもらう
        CartManager.showCart(mActivity);
        mInteractor.getPartsForApp().requestCart();
        //カートを新しくする（レスポンスいるか）
    }
    
    //=====================
    //ScrollFrame
    //==================
    public void updateFrameWhenMenuClose(){
        //PARTS
    }
    
    //Other View
    public boolean isDisplayPartsView(){
        //PARTS
        return false;
    }
    
    //StartUP
    public boolean onTouch(final CyTouch touch, final CyCanvasViewPort viewport){
        //PartsofScroll
        return true;
    }
    
    //FINAL
    public void onFinal(){
        // The flag is set first so a runnable that is still pending returns without creating a
        // dialog. Clearing the presenter afterwards makes openFreePlanTicketView and showCartView
        // return early.
        mIsRelease = true;
        //他にもViewを持つとき
        if(mTicketDialog != null){
            CyExplanTicketDialog tempDialog = mTicketDialog;
            mTicketDialog = null;
            tempDialog.onFinal();
        }
        //他にもViewを持つとき
        mPresenter = null;
        mInteractor = null;
    }
}
