/*
 * A UI-queue entry: the flag tells CyThreadManager whether to run it while holding CY_SYNCHRO_GL,
 * and run clears the task after it returns, so later calls do nothing.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyUIThreadObject
{
    boolean _needsGLSync;
    private Runnable _runnable;
    public CyUIThreadObject(boolean syncGL, Runnable r )
    {
        _needsGLSync = syncGL;
        _runnable = r;
    }

    public void run()
    {
        if(_runnable!=null)
        {
            _runnable.run();
            _runnable = null;
        }
    }
}
