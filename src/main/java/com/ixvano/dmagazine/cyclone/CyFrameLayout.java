/*
 * An Android FrameLayout on a white background that stacks a black SurfaceView under a transparent
 * CyApplicationView. It forwards activity lifecycle, toast and back-key calls to that view.
 * terminate releases the app view, removes the children and clears the field; after that every
 * forwarding method does nothing and isRelease reports true.
 */
package com.ixvano.dmagazine.cyclone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.cyclone.Library.dialog.CyAlertDialogBuilder;

public class CyFrameLayout extends FrameLayout {
    
    public SurfaceView _backgroundBaseView;
    private CyApplicationView _appView;
    
    public CyFrameLayout(final Context context) {
        super(context);
        
        _backgroundBaseView = new SurfaceView(context);
        _backgroundBaseView.setBackgroundColor(Color.rgb(0, 0, 0));
        setBackgroundColor(Color.rgb(255, 255, 255));
        _appView = new CyApplicationView(context);
        _appView.setBackgroundColor(Color.TRANSPARENT);
        // Dialog and progress themes are registered with the dialog builder each time a layout is
        // constructed.
        CyAlertDialogBuilder.initialize(R.style.CommonDialogTheme_MinWidth_Padding, R.style.CommonProgressTheme);
        // The order of adding sets drawing order: the surface view goes first so it stays beneath
        // the app view.
        this.addView(_backgroundBaseView);
        this.addView(_appView);
    }

    public void startActivity(Intent intent){
        if(_appView != null){
            _appView.startActivity(intent);
        }
    }
    
    public void updateWhenHomeReceiver(){
        if(_appView != null){
            _appView.updateWhenHomeReceiver();
        }
    }
    
    public void onShowToast(){
        if(_appView != null){
            _appView.onShowToast();
        }
    }
    
    public void onStart() {
        if(_appView != null){
            
            // The app view is started before endWebView runs, so any leftover web view is closed
            // on a started view. onResume repeats only the closing step.
            _appView.onStart();
            
            // WebViewが残っているようであればここで閉じる
            _appView.endWebView();
            
        }
    }

    public void onPause(){
        if(_appView != null){
            // IMEが表示されていれば閉じる
            _appView.closeKeyboradIfNeeds();
        }
    }

    public void onResume(){
        if(_appView != null){
            
            // WebViewが残っているようであればここで閉じる
            _appView.endWebView();
            
        }
    }
    
    public void stopActivity(){
        if(_appView != null){
            _appView.stopActivity();
        }
    }
    
    public void endWebView(){
        if(_appView != null){
            _appView.endWebView();
        }
    }
    
    public boolean isBackPressedWithToast(final boolean isMenuEnd){
        if(_appView != null){
            return _appView.isBackPressedWithToast(isMenuEnd);
        }
        // With no app view, a back press reports true.
        return true;
    }
    
    public CyApplicationView getAppView() {
        return _appView;
    }
    
    public boolean isRelease(){
        return (_appView == null);
    }
    
    public void terminate(){
        if(_appView != null){
            // The app view is released before the children are removed and the field cleared. A
            // second terminate call finds null and does nothing.
            _appView.release();
            removeAllViews();
            _appView = null;
        }
    }
    
}
