/*
 * Top observer of a watched tree: holds the listener and filter that each child reaches through
 * getRoot, and stops the whole tree when its own directory is deleted or moved.
 */
package jp.ixrivo.app.common.util.storage;

import java.io.File;

import timber.log.Timber;

/**
 * 監視対象のディレクトリ用オブザーバー。
 */
class RootDirectoryObserver extends DirectoryObserver {

    /**
     * Adds the self events to the child mask so the root learns when its own directory goes away.
     */
    private static final int MASK =
            CREATE | DELETE | MOVED_FROM | MOVED_TO | CLOSE_WRITE | DELETE_SELF | MOVE_SELF;

    private final DirectoryEventListener mListener;
    private final DirectoryObserverFilter mFilter;

    RootDirectoryObserver(File dir, DirectoryObserverFilter filter, DirectoryEventListener listener) {
        super(dir, MASK);
        mFilter = filter;
        mListener = listener;
    }

    @Override
    public DirectoryEventListener getListener() {
        return mListener;
    }

    public DirectoryObserverFilter getFilter() {
        return mFilter;
    }

    @Override
    protected void doHandleEvent(int event, String relPath) {
        Timber.v("%s#doHandleEvent(%#x, %s)", this, event, relPath);

        switch (event) {
            case MOVE_SELF:
            case DELETE_SELF:
                // Stops itself by exact path and all children by prefix.
                stopWatching(getPath());
                break;
            default:
                super.doHandleEvent(event, relPath);
                break;
        }
    }

    @Override
    public RootDirectoryObserver getRoot() {
        return this;
    }

}
