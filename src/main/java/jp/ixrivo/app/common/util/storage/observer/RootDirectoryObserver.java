/*
 * Top of a watched tree: it holds the filter and listener that every descendant reaches through
 * getRoot, and it also watches for its own deletion or move.
 */
package jp.ixrivo.app.common.util.storage.observer;

import android.os.FileObserver;

import java.io.File;

import timber.log.Timber;

class RootDirectoryObserver extends DirectoryObserver {

    /** 監視対象とするイベント種別 */
    private static final int MASK = DirectoryObserver.MASK | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF;

    private final DirectoryObserverFilter mFilter;
    private final DirectoryEventListener mListener;

    RootDirectoryObserver(File aDir, DirectoryObserverFilter aFilter, DirectoryEventListener aListener) {
        super(aDir, MASK);
        mFilter = aFilter;
        mListener = aListener;
    }

    @Override
    public DirectoryEventListener getListener() {
        return mListener;
    }

    public DirectoryObserverFilter getFilter() {
        return mFilter;
    }

    @Override
    protected void doHandleEvent(int aEvent, String aName) {
        Timber.v("%s#doHandleEvent(%#x, %s)", this, aEvent, aName);

        //監視対象の消滅（移動or削除）
        if (aEvent == FileObserver.DELETE_SELF || aEvent == FileObserver.MOVE_SELF) {
            stopWatching(getPath());	// Root    のみ
            return;
        }
        super.doHandleEvent(aEvent, aName);
    }

    @Override
    public RootDirectoryObserver getRoot() {
        return this;
    }
}
