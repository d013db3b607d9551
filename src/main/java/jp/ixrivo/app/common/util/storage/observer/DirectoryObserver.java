/*
 * Watches a directory tree with one FileObserver per directory and reports every named event to
 * one listener held by the root. Starting a watch and handling an event are both posted as
 * messages to one shared handler, so doStartWatching and doHandleEvent run one at a time in post
 * order, not on the FileObserver thread. doStartWatching records an observer in the static path
 * map and then queues observers for each subdirectory. Created or moved-in directories are added
 * the same way, and deleted or moved-out ones are removed together with everything under their
 * path.
 */
package jp.ixrivo.app.common.util.storage.observer;

import android.os.FileObserver;
import android.os.Message;
import android.util.SparseArray;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.BackgroundHandler;
import jp.ixrivo.app.common.util.DebugTool;

import timber.log.Timber;

/**
 * File / Directory Observer
 */
@SuppressWarnings("WeakerAccess")
class DirectoryObserver extends FileObserver {
    /**
     * 監視対象とするイベント種別
     */
    protected static final int MASK = FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO
            | FileObserver.CREATE | FileObserver.DELETE;

    /**
     * Lists only subdirectories during the walk, so plain files never get an observer of their
     * own.
     */
    private static final FileFilter DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File aPathname) {
            return aPathname.isDirectory();
        }
    };

    /**
     * Event names for verbose logging only; doHandleEvent looks up the low 24 bits of the event
     * here.
     */
    private static final SparseArray<String> EVENT_STR_MAP;

    static {
        EVENT_STR_MAP = new SparseArray<>();
        EVENT_STR_MAP.append(FileObserver.ACCESS, "ACCESS");
        EVENT_STR_MAP.append(FileObserver.MODIFY, "MODIFY");
        EVENT_STR_MAP.append(FileObserver.ATTRIB, "ATTRIB");
        EVENT_STR_MAP.append(FileObserver.CLOSE_WRITE, "CLOSE_WRITE");
        EVENT_STR_MAP.append(FileObserver.CLOSE_NOWRITE, "CLOSE_NOWRITE");
        EVENT_STR_MAP.append(FileObserver.OPEN, "OPEN");
        EVENT_STR_MAP.append(FileObserver.MOVED_FROM, "MOVED_FROM");
        EVENT_STR_MAP.append(FileObserver.MOVED_TO, "MOVED_TO");
        EVENT_STR_MAP.append(FileObserver.CREATE, "CREATE");
        EVENT_STR_MAP.append(FileObserver.DELETE, "DELETE");
        EVENT_STR_MAP.append(FileObserver.DELETE_SELF, "DELETE_SELF");
        EVENT_STR_MAP.append(FileObserver.MOVE_SELF, "MOVE_SELF");

        // inotify のフラグ（FileObserver に定数が無いもの）
        EVENT_STR_MAP.append(8192, "UNMOUNT");
        EVENT_STR_MAP.append(16384, "Q_OVERFLOW");
        EVENT_STR_MAP.append(32768, "IGNORED");
    }

    /**
     * Null for the root itself, which overrides getRoot to return itself; each child copies its
     * parent's root.
     */
    private final RootDirectoryObserver mRoot;
    /**
     * Relative to the root: empty for the root, then parent path + "/" + name, e.g. "" → "/a" →
     * "/a/b"; this value goes to the filter and the listener.
     */
    private final String mRelPath;
    private final File mDir;
    /**
     * Absolute path, used as the key in sObserverMap and as the prefix matched by
     * stopWatching(String).
     */
    private final String mPath;

    /**
     * One handler serves all observers in every tree, so starts and events are processed serially
     * on its looper.
     */
    private static final DirectoryObserver.InnerHandler HANDLER = new DirectoryObserver.InnerHandler();

    /**
     * Every directory currently watched, keyed by absolute path; entries are added and removed
     * only under the DirectoryObserver class lock.
     */
    private static Map<String, DirectoryObserver> sObserverMap = new HashMap<>();

    /**
     * Child constructor: takes the parent's root and extends its relative path, and always uses
     * the base MASK, so only the root receives DELETE_SELF and MOVE_SELF.
     */
    DirectoryObserver(DirectoryObserver aParent, File aDir) {
        this(aParent.getRoot(), aParent.mRelPath + "/" + aDir.getName(), aDir, MASK);
    }

    /**
     * Root constructor: no root reference and an empty relative path, which doStartWatching treats
     * as exempt from the filter.
     */
    DirectoryObserver(File aDir, int aMask) {
        this(null, "", aDir, aMask);
    }

    private DirectoryObserver(RootDirectoryObserver aRoot, String aRelPath, File aDir, int aMask) {
        this(aRoot, aRelPath, aDir, aDir.getAbsolutePath(), aMask);
    }

    private DirectoryObserver(RootDirectoryObserver aRoot, String aRelPath, File aDir, String aPath, int aMask) {
        super(aPath, aMask);
        Timber.v("DirectoryObserver(%s, %s, %s, %s, %#x)", aRoot, aRelPath, aDir, aPath, aMask);

        mRoot = aRoot;
        mRelPath = aRelPath;
        mDir = aDir;
        mPath = aPath;
    }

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
     * Does not start the watch here; the handler later calls doStartWatching.
     */
    @Override
    public void startWatching() {
        HANDLER.postStartWatching(this);
    }

    @Override
    public void stopWatching() {
        Timber.d("%s#stopWatching: call FileObserver#stopWatching()", this);
        super.stopWatching();
    }

    /**
     * Called by FileObserver on its own event thread; passing the event to HANDLER keeps all tree
     * changes on one queue.
     */
    @Override
    public void onEvent(int aEvent, String aPath) {
        HANDLER.postHandleEvent(this, aEvent, aPath);
    }

    /**
     * 監視を開始する（現在の設定とFilterを使用する）
     */
    static synchronized void startWatching(final String aWatchDirPath, final DirectoryObserverFilter aFilter, final DirectoryEventListener aListener) {
        // A null path or listener throws; a missing path or a non-directory is ignored without
        // error; a null filter means every subdirectory is watched.
        Timber.d("startWatching(%s, %s, %s)", aWatchDirPath, aFilter, aListener);
        if (aWatchDirPath == null || aListener == null) {
            throw new IllegalArgumentException("dirPath or listener is null");
        }

        File dir = new File(aWatchDirPath);
        if (!dir.exists() || !dir.isDirectory()) {
            Timber.d("startWatching(%s): Not exist or not directory.", aWatchDirPath);
            return;
        }

        //再帰的に監視開始を実行
        RootDirectoryObserver rootObserver = new RootDirectoryObserver(dir, aFilter, aListener);
        // Only queues the root, so this returns before any directory is actually watched and the
        // walk continues in the background.
        rootObserver.startWatching();
    }

    /**
     * Runs on the handler. A subdirectory the filter rejects is not watched, and since children
     * are discovered only by a watched parent, nothing below it is watched either.
     */
    private void doStartWatching() {
        DirectoryObserverFilter filter = getRoot().getFilter();
        if (!mRelPath.isEmpty() && filter != null && !filter.accept(mRelPath)) {
            Timber.d("%s#doStartWatching: Not target.", this);
            return;
        }

        synchronized (DirectoryObserver.class) {
            // A path already in the map keeps its existing observer, so a duplicate start for one
            // path (e.g. from both the initial walk and a CREATE event) does nothing.
            if (sObserverMap.containsKey(mPath)) {
                Timber.d("%s#doStartWatching: Already observing.", this);
                return;
            }

            Timber.v("%s#doStartWatching: call FileObserver#startWatching()", this);
            super.startWatching();

            // The watch starts before this check; if the directory has vanished, the new watch is
            // stopped again and never recorded in the map.
            if (!mDir.exists() || !mDir.isDirectory()) {
                Timber.d("%s#doStartWatching: Directory disappeared.", this);

                //存在しなければ即監視停止
                stopWatching();
                return;
            }

            sObserverMap.put(mPath, this);
        }

        // Runs outside the class lock; each child is queued as its own message, so a deep tree is
        // walked through the queue rather than by recursion on the stack.
        File[] dirs = mDir.listFiles(DIR_FILTER);
        if (dirs != null) {
            for (File dir : dirs) {
                new DirectoryObserver(this, dir).startWatching();
            }
        }
    }

    /**
     * 監視を停止する
     */
    static synchronized void stopWatching(final String aWatchDirPath) {
        Timber.d("start stopWatching(%s)", aWatchDirPath);

        // The given directory and the entries under its path are stopped.
        String dirPrefix = aWatchDirPath.endsWith("/") ? aWatchDirPath : aWatchDirPath + "/";
        for (Iterator<Map.Entry<String, DirectoryObserver>> it = sObserverMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DirectoryObserver> entry = it.next();
            // The slash keeps siblings apart: for "/x/a" the prefix is "/x/a/", so "/x/a/b"
            // matches but "/x/ab" does not.
            if (entry.getKey().equals(aWatchDirPath) || entry.getKey().startsWith(dirPrefix)) {
                entry.getValue().stopWatching();
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the map.
                it.remove();
            }
        }

        Timber.d("end stopWatching(%s)", aWatchDirPath);
    }

    /**
     * 監視を全て停止
     */
    static synchronized void stopWatchingAll() {
        Timber.d("start stopWatchingAll()");

        // Drops queued start messages first, so observers still waiting in the queue cannot
        // register again after the map is cleared.
        HANDLER.removeMessages(InnerHandler.CMD_START_WATCHING);
        for (Map.Entry<String, DirectoryObserver> entry : sObserverMap.entrySet()) {
            entry.getValue().stopWatching();
        }
        sObserverMap.clear();

        Timber.d("end stopWatchingAll()");
    }

    /**
     * Runs on the handler. Every named event, for a file or a directory, goes to the listener with
     * the target's full path, the root path and this directory's relative path, which belongs to
     * the target's parent, not the target. Only directory events then change the set of watches.
     */
    protected void doHandleEvent(int aEvent, String aName) {
        // IN_ISDIR フラグ
        boolean isDir = (aEvent & 0x40000000) != 0;
        // Keeps the low 24 bits and drops IN_ISDIR and other high flags, so a directory create of
        // 0x40000100 compares equal to CREATE (0x100).
        final int event = aEvent & 0xffffff;

        // Events without a name are dropped here, before the listener sees them.
        if (aName == null) {
            return;
        }

        //監視対象のファイルの情報
        File target = new File(mDir, aName);
        getListener().onDirectoryChanged(target.getPath(), getRoot().getPath(), mRelPath);

        if (!isDir) {
            return;
        }

        Timber.v("%s#doHandleEvent(%#x, %s): isDir=%s, event=%s", this, aEvent, aName, isDir, EVENT_STR_MAP.get(event));

        switch (event) {
            case FileObserver.CREATE:
            case FileObserver.MOVED_TO:
                //新規ディレクトリを登録
                new DirectoryObserver(this, target).startWatching();
                break;

            case FileObserver.DELETE:
            case FileObserver.MOVED_FROM:
                //ディレクトリが移動されたり削除されたりしたら、登録を解除
                stopWatching(target.getPath());
                break;

        }
    }

    //for Debug
    @SuppressWarnings("unused")
    private static void dumpObserverMap() {
        List<String> list = new ArrayList<>(sObserverMap.keySet());
        Collections.sort(list);
        DebugTool.dumpObject(list);
    }

    @Override
    public String toString() {
        return "[" + mPath + "]";
    }

    /**
     * Turns start requests and FileObserver callbacks into messages, so both run in post order on
     * this handler's looper.
     */
    static class InnerHandler extends BackgroundHandler {
        private static final int CMD_START_WATCHING = 1;
        private static final int CMD_HANDLE_EVENT = 2;

        InnerHandler() {
            super("DirectoryObserver");
        }

        /**
         * 開始
         */
        void postStartWatching(DirectoryObserver aObserver) {
            Message.obtain(this, CMD_START_WATCHING, aObserver).sendToTarget();
        }

        /**
         * イベント発生時の処理
         */
        void postHandleEvent(DirectoryObserver aObserver, int aEvent, String aName) {
            // Bundles the three values because a Message carries a single obj.
            Message.obtain(this, CMD_HANDLE_EVENT, new HandleEventParams(aObserver, aEvent, aName)).sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_START_WATCHING: {
                    // The instanceof checks skip a message whose obj has an unexpected type
                    // instead of throwing.
                    if (msg.obj instanceof DirectoryObserver) {
                        DirectoryObserver observer = (DirectoryObserver) msg.obj;
                        observer.doStartWatching();
                    }
                    break;
                }

                case CMD_HANDLE_EVENT: {
                    if (msg.obj instanceof HandleEventParams) {
                        HandleEventParams params = (HandleEventParams) msg.obj;
                        params.observer.doHandleEvent(params.event, params.path);
                    }
                    break;
                }
            }
        }

        static class HandleEventParams {
            public DirectoryObserver observer;
            public int event;
            public String path;

            HandleEventParams(DirectoryObserver aObserver, int aEvent, String aPath) {
                observer = aObserver;
                event = aEvent;
                path = aPath;
            }
        }
    }
}
