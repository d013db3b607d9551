/*
 * A staged state machine that turns a bitmap into a texture for a CyTexture holder. In the FIRST
 * stage, execute moves to CREATINGTEXTURE and runs the subclass hook onExecuteFirst, which
 * prepares _bitmap. The next execute uploads that bitmap to the renderer and finishes the holder.
 * executeOneStep advances one stage per call, while executeAllStep runs to FINISH. Cancellation is
 * a flag checked on entry to either, and the bitmap is recycled whenever the task finishes or
 * releases its data.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.graphics.Bitmap;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

public class CyTextureLoaderTask {
    protected CyTexture _holder;
    protected Bitmap _bitmap;

    /**
     * The stage values are only compared for equality, so only their distinctness matters here.
     */
    public static final byte CYLOADER_PROCESS_FIRST = 0;
    public static final byte CYLOADER_PROCESS_CREATINGTEXTURE = 60;
    public static final byte CYLOADER_PROCESS_FINISH = 120;
    protected byte _currentProcess;

    // タスクの破棄フラグ
    private boolean _isCanceledTask;

    public CyTextureLoaderTask(CyTexture holder)
    {
        _holder = holder;
        _isCanceledTask = false;
        _bitmap = null;
        _currentProcess = CYLOADER_PROCESS_FIRST;
    }

    public void setBitmap(Bitmap bitmap) { _bitmap = bitmap; }

    /**
     * Puts the task back into its constructor state for a different holder, so the object can be
     * reused.
     */
    public void resetData(CyTexture holder)
    {
        _holder = holder;
        _isCanceledTask = false;
        _bitmap = null;
        _currentProcess = CYLOADER_PROCESS_FIRST;
    }

    public boolean equalsHolder(CyTexture holder) { return _holder.equals(holder); }
    public boolean isWaitMainThread() {
        return _currentProcess == CYLOADER_PROCESS_CREATINGTEXTURE; }
    public boolean isCompleteTask()
    {
        return _currentProcess == CYLOADER_PROCESS_FINISH;
    }

    public boolean isCanceledTask() { return _isCanceledTask; }
    public void cancel() { _isCanceledTask = true; }
    /**
     * A canceled task only recycles its bitmap and jumps to FINISH. It neither uploads nor calls
     * finishLoading on the holder.
     */
    public void executeOneStep(CyGraphicSystem renderer)
    {
        if (isCanceledTask()) {
            releaseData();
            return;
        }

        if (isCompleteTask())
            return;

        execute(renderer);
    }
    public void execute(CyGraphicSystem renderer)
    {
        // The stage is advanced before the hook runs. A hook that calls processFinished on failure
        // therefore leaves FINISH in place instead of having it overwritten afterward.
        if (_currentProcess == CYLOADER_PROCESS_FIRST) {
            _currentProcess = CYLOADER_PROCESS_CREATINGTEXTURE;
            onExecuteFirst(renderer);
        } else {
            // レンダラーへ転送
            if (_bitmap != null) {
                renderer.setTextureImage(_holder, _bitmap);
            }

            // When no bitmap exists, the upload is skipped but the holder is still marked
            // finished.
            processFinished(renderer);
        }
    }
    /**
     * Normally loops twice: the first pass runs the hook and the second uploads. It loops once if
     * the hook already finished the task. Cancellation is checked only before the loop.
     */
    public void executeAllStep(CyGraphicSystem renderer)
    {
        if (isCanceledTask()) {
            releaseData();
            return;
        }

        while(!isCompleteTask())
            execute(renderer);
    }

    /**
     * Empty in the base class, so a plain task uploads whatever setBitmap supplied. Subclasses
     * override it to build _bitmap and set the holder size.
     */
    public void onExecuteFirst(CyGraphicSystem renderer)
    {
    }

    public void processFinished(CyGraphicSystem renderer)
    {
        // The cancel flag can be set between steps. In that case the holder's texture is released,
        // yet finishLoading is still called.
        if (isCanceledTask())
            renderer.releaseTexture(_holder);

        _holder.finishLoading();
        _currentProcess = CYLOADER_PROCESS_FINISH;

        if (_bitmap != null) {
            _bitmap.recycle();
            _bitmap = null;
        }
    }

    /**
     * Unlike processFinished, this never touches the renderer or the holder. It only ends the task
     * and frees the bitmap.
     */
    public void releaseData()
    {
        _currentProcess = CYLOADER_PROCESS_FINISH;
        if(_bitmap != null)
        {
            _bitmap.recycle();
            _bitmap = null;
        }
    }
}
