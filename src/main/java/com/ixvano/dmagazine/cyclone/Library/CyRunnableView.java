/*
 * GLSurfaceView that reports whether work may still be queued to it: needsQueueRunnable turns
 * false once the surface is destroyed or release is called, and nothing in this class clears those
 * flags again.
 */
package com.ixvano.dmagazine.cyclone.Library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;

public class CyRunnableView extends GLSurfaceView
{

    protected boolean _isRunnable = true;
    public boolean _isDestroyed = false;


    public CyRunnableView(Context context)
    {
        super(context);
    }

    public boolean needsQueueRunnable()
    {
        return (_isRunnable == true && _isDestroyed == false);
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        _isDestroyed = true;
        // The empty block waits for any thread holding CY_SYNCHRO_GL to let go, so the surface is
        // not torn down in the middle of such a section.
        synchronized(CyUIConfig.CY_SYNCHRO_GL)
        {

        }
        super.surfaceDestroyed(holder);
    }
    public void surfaceCreated(SurfaceHolder holder)
    {
        super.surfaceCreated(holder);
    }


    public void release()
    {
        _isRunnable = false;
        _isDestroyed = true;
    }

}
