/*
 * Watches a directory tree with one FileObserver per directory and reports changes to the root's
 * listener. The static startWatching creates a root observer, and each start and each kernel event
 * is posted to the shared InnerHandler. doStartWatching registers the directory in the static path
 * map and posts a child for each subdirectory. doHandleEvent forwards named events and grows or
 * prunes the tree as subdirectories come and go. The static methods and the handler's start step
 * take the class lock before touching the path map.
 */
package jp.ixrivo.app.common.util.storage;

import android.os.FileObserver;
import android.os.Message;
import android.util.SparseArray;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.ixrivo.app.common.util.BackgroundHandler;
import jp.ixrivo.app.common.util.DebugTool;

import timber.log.Timber;

/**
 * ディレクトリの変更を通知する。
 * ディレクトリは再帰的に watch する。
 */
class DirectoryObserver extends FileObserver {

    /**
     * Events watched on subdirectories; RootDirectoryObserver adds the self events for the root.
     */
    protected static final int MASK =
            CLOSE_WRITE
            | MOVED_FROM | MOVED_TO
            | CREATE | DELETE;

    /**
     * Makes listFiles return only subdirectories, since only those get their own observer.
     */
    private static final FileFilter DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    private static final SparseArray<String> EVENT_STR_MAP = new SparseArray<>();
    static {
        EVENT_STR_MAP.append(ACCESS        , "ACCESS");
        EVENT_STR_MAP.append(MODIFY        , "MODIFY");
        EVENT_STR_MAP.append(ATTRIB        , "ATTRIB");
        EVENT_STR_MAP.append(CLOSE_WRITE   , "CLOSE_WRITE");
        EVENT_STR_MAP.append(CLOSE_NOWRITE , "CLOSE_NOWRITE");
        EVENT_STR_MAP.append(OPEN          , "OPEN");
        EVENT_STR_MAP.append(MOVED_FROM    , "MOVED_FROM");
        EVENT_STR_MAP.append(MOVED_TO      , "MOVED_TO");
        EVENT_STR_MAP.append(CREATE        , "CREATE");
        EVENT_STR_MAP.append(DELETE        , "DELETE");
        EVENT_STR_MAP.append(DELETE_SELF   , "DELETE_SELF");
        EVENT_STR_MAP.append(MOVE_SELF     , "MOVE_SELF");
        EVENT_STR_MAP.append(8192          , "UNMOUNT");
        EVENT_STR_MAP.append(16384         , "Q_OVERFLOW");
        EVENT_STR_MAP.append(32768         , "IGNORED");
    }

    /** インナークラス（異なるスレッドで操作を行い、同期を取る） */
    private static final InnerHandler sHandler = new InnerHandler();

    /** 全てのオブザーバーを保持（キーは監視対象のディレクトリのパス） */
    private static Map<String, DirectoryObserver> sObserverMap = new HashMap<>();

    /** ルートのオブザーバー */
    private final RootDirectoryObserver mRoot;

    /** rootから見た相対パス */
    private final String mRelPath;

    private final File mDir;
    private final String mPath;


    public RootDirectoryObserver getRoot() {
        return mRoot;
    }

    public String getPath() {
        return mPath;
    }

    public File getDir() {
        return mDir;
    }

    public DirectoryEventListener getListener() {
        return getRoot().getListener();
    }


    /**
     * Child constructor: the relative path grows by one name per level, so under root /s the
     * directory /s/a/b gets "/a/b", and the root itself has "".
     */
    DirectoryObserver(DirectoryObserver parent, File dir) {
        this(parent.getRoot(), parent.mRelPath + "/" + dir.getName(), dir, MASK);
    }

    /**
     * Root constructor; mRoot stays null, which works only because RootDirectoryObserver overrides
     * getRoot to return itself.
     */
    DirectoryObserver(File dir, int event) {
        this(null, "", dir, event);
    }

    private DirectoryObserver(RootDirectoryObserver root, String relPath, File dir, int event) {
        this(root, relPath, dir, dir.getAbsolutePath(), event);
    }

    private DirectoryObserver(RootDirectoryObserver root, String relPath, File dir, String path, int event) {
        super(path, event);

        Timber.v("DirectoryObserver(%s, %s, %s, %s, %#x)", root, relPath, dir, path, event);

        mRoot = root;
        mRelPath = relPath;
        mDir = dir;
        mPath = path;
    }

    /**
     * Does not watch at once; the real work runs later in doStartWatching when the handler takes
     * the message.
     */
    @Override
    public void startWatching() {
        sHandler.postStartWatching(this);
    }

    /**
     * Stops the kernel watch directly, without posting, and leaves the path map alone;
     * stopWatching(String) and stopWatchingAll remove entries themselves.
     */
    @Override
    public void stopWatching() {
        Timber.d("%s#stopWatching: call FileObserver#stopWatching()", this);
        super.stopWatching();
    }

    /**
     * Runs on FileObserver's own thread, so the event is handed to the handler instead of being
     * handled here.
     */
    @Override
    public void onEvent(int event, String relPath) {
        sHandler.postHandleEvent(this, event, relPath);
    }

    /**
     * FileObserver でイベントを監視するディレクトリを設定する。
     * @param dirPath イベントを監視するディレクトリパス
     * @param filter フィルター
     * @param listener ディレクトリ監視のコールバック
     */
    static synchronized void startWatching(String dirPath, DirectoryObserverFilter filter, DirectoryEventListener listener) {
        Timber.d("startWatching(%s, %s, %s)", dirPath, filter, listener);

        if (dirPath == null || listener == null) {
            throw new IllegalArgumentException("dirPath or listener is null");
        }

        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            Timber.d("startWatching(%s): Not exist or not directory.", dirPath);
            return;
        }

        RootDirectoryObserver observer = new RootDirectoryObserver(dir, filter, listener);
        observer.startWatching();
    }

    private void doStartWatching() {
        Timber.d("%s#doStartWatching: start.", this);

        DirectoryObserverFilter filter = getRoot().getFilter();
        // The filter sees each subdirectory's relative path, such as "/a/b"; the root (empty path)
        // is never filtered, and a null filter accepts all. A rejected directory is never listed,
        // so its whole subtree is skipped.
        if (!mRelPath.isEmpty() && filter != null && !filter.accept(mRelPath)) {
            Timber.d("%s#doStartWatching: Not target.", this);
            return;
        }

        // A path already in the map is skipped, which drops a child found both by listFiles and by
        // a CREATE event, and also a second root on a path already watched.
        if (sObserverMap.containsKey(mPath)) {
            Timber.d("%s#doStartWatching: Already observing.", this);
            return;
        }

        Timber.d("%s#doStartWatching: call FileObserver#startWatching()", this);
        // The watch starts before the existence check and the listing, so a subdirectory created
        // after listFiles still arrives as a CREATE event.
        super.startWatching();

        if (!mDir.exists() || !mDir.isDirectory()) {
            Timber.d("%s#doStartWatching: Directory disappeared.", this);
            stopWatching();
            return;
        }

        sObserverMap.put(mPath, this);

        // listFiles gives null on an I/O error, and then no children are added.
        File[] dirList = mDir.listFiles(DIR_FILTER);
        if (dirList != null) {
            for (File subDir : dirList) {
                // Each child posts its own start message, so the tree is walked level by level
                // through the handler queue, not by recursion.
                DirectoryObserver subObserver = new DirectoryObserver(this, subDir);
                subObserver.startWatching();
            }
        }

        Timber.d("%s#doStartWatching: end.", this);
    }


    /**
     * 指定パスで始まるディレクトリの監視を停止する。
     */
    static synchronized void stopWatching(String startPath) {
        Timber.d("start stopWatching(%s)", startPath);

        // Example: "/s/a" gives prefix "/s/a/", which stops "/s/a" and "/s/a/b" but keeps "/s/ab".
        String prefix = startPath.endsWith("/") ? startPath : startPath + "/";
        Iterator<Map.Entry<String, DirectoryObserver>> itr = sObserverMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, DirectoryObserver> entry = itr.next();
            // An exact match or a prefix ending in a separator stops the directory and everything below it.
            if (entry.getKey().equals(startPath) || entry.getKey().startsWith(prefix)) {
                entry.getValue().stopWatching();
                itr.remove();
            }
        }
        Timber.d("end stopWatching(%s)", startPath);
    }

    static synchronized void stopWatchingAll() {
        Timber.d("start stopWatchingAll()");

        // Drops start messages still queued, so observers posted before this call do not begin
        // watching after the map is cleared.
        sHandler.removeMessages(InnerHandler.CMD_START_WATCHING);
        for (Map.Entry<String, DirectoryObserver> entry : sObserverMap.entrySet()) {
            entry.getValue().stopWatching();
        }
        sObserverMap.clear();
        Timber.d("end stopWatchingAll()");
    }

    protected void doHandleEvent(int event_, String relPath) {
        // Masking with 0xffffff clears the high flag bits, including IN_ISDIR, so the switch below
        // compares bare event codes.
        boolean isDir = ((event_ & 0x40000000) != 0); // IN_ISDIR
        int event = event_ & 0xffffff;

        Timber.v("%s#doHandleEvent(%#x, %s): isDir=%s, event=%s", this, event_, relPath, isDir, EVENT_STR_MAP.get(event));

        // Events without a name (FileObserver gives null for some, such as self events) are not
        // reported.
        if (relPath == null) {
            return;
        }

        File targetFile = new File(mDir, relPath);
        // The listener gets the full file path, the root path and this observer's relative path;
        // for root /s, observer "/a" and name "x" that is ("/s/a/x", "/s", "/a").
        getListener().onDirectoryChanged(targetFile.getPath(), getRoot().getPath(), mRelPath);

        // Every named event reaches the listener, files included; only directory events change
        // which directories are watched.
        if (!isDir) {
            return;
        }

        switch (event) {
            case FileObserver.MOVED_FROM:
            case FileObserver.DELETE:
                // A directory deleted or moved out stops its own observer and every one below it
                // by path prefix.
                stopWatching(targetFile.getPath());
                break;
            case FileObserver.MOVED_TO:
            case FileObserver.CREATE:
                // A directory created or moved in gets a child observer, which in turn picks up
                // anything already inside it.
                DirectoryObserver observer = new DirectoryObserver(this, targetFile);
                observer.startWatching();
                break;
            default:
                break;
        }
    }

    private static void dumpObserverMap() {
        ArrayList<String> keyList = new ArrayList<>(sObserverMap.keySet());
        Collections.sort(keyList);
        DebugTool.dumpObject(keyList);
    }

    @Override
    public String toString() {
        return "[" + mPath + "]";
    }

    /**
     * スレッド同期用インナークラス
     */
    static class InnerHandler extends BackgroundHandler {
        private static final int CMD_START_WATCHING = 1;
        private static final int CMD_HANDLE_EVENT = 2;

        InnerHandler() {
            super(DirectoryObserver.class.getSimpleName());
        }

        void postStartWatching(DirectoryObserver observer) {
            Message.obtain(this, CMD_START_WATCHING, observer).sendToTarget();
        }

        void postHandleEvent(DirectoryObserver observer, int event, String relPath) {
            Message.obtain(this, CMD_HANDLE_EVENT, new HandleEventParams(observer, event, relPath)).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_START_WATCHING:
                    if (msg.obj instanceof DirectoryObserver) {
                        // Takes the same class lock as the static synchronized methods, because
                        // doStartWatching reads and writes the shared path map.
                        synchronized (DirectoryObserver.class) {
                            ((DirectoryObserver) msg.obj).doStartWatching();
                        }
                    }
                    break;

                case CMD_HANDLE_EVENT:

                    // Events run without the class lock; doHandleEvent reaches the map only
                    // through the synchronized stopWatching(String) or by posting a start.
                    if (msg.obj instanceof HandleEventParams) {
                        HandleEventParams params = (HandleEventParams) msg.obj;
                        params.observer.doHandleEvent(params.event, params.path);
                    }
                    break;

                default:
                    break;
            }
        }

        /** イベント時のパラメータ */
        static class HandleEventParams {
            public DirectoryObserver observer;
            public int event;
            public String path;

            public HandleEventParams(DirectoryObserver observer, int event, String path) {
                this.observer = observer;
                this.event = event;
                this.path = path;
            }
        }
    }
}
