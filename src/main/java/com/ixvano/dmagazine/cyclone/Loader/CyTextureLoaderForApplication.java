/*
 * Caches and hands out the UI's textures: content cover and spine images, app resources, rendered
 * text, circles, rounded rectangles, triangles, tutorial masks and a DRank placeholder. For a
 * content texture, loadTextureAsyncFromContent creates a retained, cached placeholder and queues
 * it. checkWhenUpdateEnd then turns each queued texture into a fetch runnable, with at most
 * CY_THREAD_MAX runs counted and the rest waiting. Each fetch callback frees its slot, starts one
 * waiting set and passes the bytes to the loader. releaseTexture lowers reference counts and, by
 * texture type, frees, parks or uncaches textures. release and releaseTask clear _isRunnable so
 * pending runnables and callbacks stop.
 */
package com.ixvano.dmagazine.cyclone.Loader;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyRunnableView;
import com.ixvano.dmagazine.cyclone.Library.CyThreadCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyThreadSet;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyCircleStatus;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyContentTextureCache;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextTextureCache;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextureLoadedSet;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextureLoader;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTriangleStatus;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTaskFromCircle;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTaskFromData;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTaskFromResource;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTaskFromRoundRect;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTaskFromText;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTaskFromTriangle;
import com.ixvano.dmagazine.cyclone.Tutorial.CyTextureLoaderTaskFromTutorial;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import jp.ixrivo.app.core.content.content.ContentUtility;

// テクスチャ読み込みクラス(UI用に特化)
public class CyTextureLoaderForApplication {

    // 最大スレッド数
    private static final int CY_THREAD_MAX          = 15;

    // DRank表示用の固定スペース
    private CyTexture   _dRankHolder;

    /**
     * Shared placeholder returned for empty keys or non-positive font sizes; it is handed out
     * without a retain, and releaseTexture ignores the blank type, so callers may release it
     * freely.
     */
    private CyTexture               _blankTexture;
    /**
     * Async task queue: work goes in through pushTask, is cancelled per texture through
     * cancelTask, and is advanced through proceedLoadingAsyncIfNeeds.
     */
    private CyTextureLoader         _loader;
    /**
     * Content textures, looked up by cover id, segment no and content type, or by product id,
     * segment no and spine index.
     */
    private CyContentTextureCache   _dataCache;
    private CyTextTextureCache      _textCache;
    private CyTextureLoaderTaskFromText _textTask;
    /**
     * Resource textures keyed by name; an entry is removed when releaseTexture sees its references
     * drop.
     */
    private HashMap<String, CyTexture>  _resourcesCache;
    /**
     * Round-rect and circle textures are paired with the status that drew them; lookups scan
     * linearly with equalStatus, so identical shapes share one texture.
     */
    private ArrayList<CyTextureLoadedSet> _roundRectList;
    private ArrayList<CyTextureLoadedSet> _circleList;
    /**
     * Read by fetch runnables and their callbacks; once release or releaseTask sets it false, they
     * mark their check finished and skip the rest.
     */
    private boolean _isRunnable;

    //! スレッドマネージャ
    private CyThreadManager _threadManager;

    //! スレッド処理のためのロック
    private final Object    _syncObject;

    //! 待機スレッドリスト
    private ArrayList<CyThreadSet>          _waitThreadList;

    //! 走行スレッドチェック
    private ArrayList<CyThreadCheck>        _runThreadCheck;

    private CyGraphicSystem     _graphicSystem;
    /**
     * Textures created since the last checkWhenUpdateEnd that still need their image fetched; that
     * method clears the list after launching or queuing every entry.
     */
    private ArrayList<CyTexture>    _requestContentTextureList;
    // リリース予約に使用するテクスチャキュー
    private CyReleaseBookingQueue mReleaseBookingQueue;
    
    /**
     * Loaded, enabled content textures that releaseTexture parked instead of freeing, oldest
     * first; they are reused if requested again and evicted from the head when _dataCache exceeds
     * 100 entries.
     */
    private LinkedList<CyTexture>   _contentCacheList;

    /**
     * _graphicSystem must be assigned before the blank texture is built below, because
     * createTextureOther calls it.
     */
    public CyTextureLoaderForApplication(CyGraphicSystem graphicSystem, CyReleaseBookingQueue queue, CyThreadManager threadManager, CyRunnableView runnable)
    {
        // メンバーの初期化
        _graphicSystem = graphicSystem;
        _threadManager = threadManager;
        mReleaseBookingQueue = queue;

        _syncObject = new Object();

        // スレッド関係
        _waitThreadList = new ArrayList<CyThreadSet>();
        _runThreadCheck = new ArrayList<CyThreadCheck>();

        _loader = new CyTextureLoader(graphicSystem, runnable);
        _resourcesCache = new HashMap<String, CyTexture>();
        _dataCache = new CyContentTextureCache();
        _textCache = new CyTextTextureCache();
        _roundRectList = new ArrayList<CyTextureLoadedSet>();
        _circleList = new ArrayList<CyTextureLoadedSet>();

        // ブランクテクスチャ
        _blankTexture = createTextureOther("blank", CyTexture.CY_TEXTURETYPE_BLANK);
        // The blank texture gets one retain from createTextureOther and is marked finished at
        // once, without a load task.
        _blankTexture.finishLoading();

        // DRankはnullでOK
        _dRankHolder = null;
        // One reusable synchronous text task: each use calls resetData with the target texture and
        // then executeAllStep, so loadTextureFromText and recreateTexture share its state.
        _textTask = new CyTextureLoaderTaskFromText(null, true);

        // ランナブル判定
        _isRunnable = true;

        // イメージリクエスト通信用
        _requestContentTextureList = new ArrayList<CyTexture>();
        _contentCacheList = new LinkedList<CyTexture>();
    }

    // コンテンツより非同期でテクスチャを読み込む(cache，blankも加味される)
    // ブランク以外ではRetainが必ずされる
    public CyTexture loadTextureAsyncFromContent (CyContent content)
    {
        // A null spine index selects the cover-image path, keyed by cover id, segment no and
        // content type; otherwise the spine path is keyed by product id, segment no and index.
        String no = content.getSegmentNo();
        String index = content.getSpineIndex();

        // まず読み込み判定
        if (index == null) {
            String coverID = content.getCoverID();
            // A null or empty id returns the blank texture without a retain.
            if (!canUseText(coverID))
                return _blankTexture;

            String coverType = content.getContentTypeWhenCoverID() ;
            CyTexture texture = _dataCache.get(coverID, no, coverType);
            if (texture != null) {
                // A reused texture is pulled out of the parked list so checkWhenUpdateEnd's
                // eviction cannot free it while it is in use again.
                if (_contentCacheList.contains(texture))
                    _contentCacheList.remove(texture);
                // A hit is reused while it is still loading, or when it is loaded and enabled. A
                // loaded but disabled hit goes through releaseTexture, which frees it and drops it
                // from _dataCache, and a fresh one is built below.
                if (!texture.isLoaded() || texture.isEnable()) {
                    texture.retainReference();
                    return texture;
                } else {
                    releaseTexture(texture);
                }
            }

            // The new texture gets one retain for the caller, is cached, then queued; the contains
            // check keeps one object from being queued twice before the next checkWhenUpdateEnd.
            texture = _graphicSystem.createContentTexture(coverID, no, coverType);
            texture.retainReference();
            _dataCache.put(texture, no, coverType);

            if (!_requestContentTextureList.contains(texture))
                _requestContentTextureList.add(texture);

            return texture;

        } else {
            String pID = content.getProductIdForSpine();
            if (!canUseText(pID))
                return _blankTexture;

            // Same reuse rules as the cover path, keyed by product id, segment no and spine index.
            CyTexture texture = _dataCache.getFromSpine(pID, no, index);
            if (texture != null) {
                if (_contentCacheList.contains(texture))
                    _contentCacheList.remove(texture);
                if (!texture.isLoaded() || texture.isEnable()) {
                    texture.retainReference();
                    return texture;
                } else {
                    releaseTexture(texture);
                }
            }

            // As with covers: retained once, cached under the spine key, and queued for a fetch.
            texture = _graphicSystem.createContentTextureWithSpine(pID, no, index);
            texture.retainReference();
            _dataCache.putFromSpine(texture, no, index);

            if (!_requestContentTextureList.contains(texture))
                _requestContentTextureList.add(texture);

            return texture;
        }
    }

    /**
     * Prunes run checks, then refills free slots from the waiting list. Checks not yet started are
     * skipped, so a queued thread is never timed out before it begins.
     */
    public void checkWhenAlways() {
        int count = _runThreadCheck.size();
        for (int i = 0; i < count; i++) {
            CyThreadCheck chk = _runThreadCheck.get(i);
            if (!chk.isStarted())
                continue;

            // 完了時もしくはタイムアウト時に排除可能
            if (chk.isFinished() || (System.nanoTime() - chk.getStartTime()) > CyUIConfig.CY_ONESECOND_TIME * 3L) {
                // Removing at i, stepping i back and re-reading the size keeps the scan on the
                // next element: with [A,B,C] and A done at i=0, i becomes -1, the loop raises it
                // to 0, and B is checked.
                _runThreadCheck.remove(chk);
                i--;
                count = _runThreadCheck.size();
            }
        }

        // 走行中のスレッド数が上限未満なら待機スレッドを起動する
        while (_runThreadCheck.size() < CY_THREAD_MAX &&  _waitThreadList.size() > 0) {
            CyThreadSet set = _waitThreadList.get(0);
            _waitThreadList.remove(set);
            if (!set.getCancelCheck().isCancel()) {
                _threadManager.addThread(set);
                _runThreadCheck.add(set.getCheck());
            }
        }
    }

    /**
     * Evicts parked textures first, then launches fetches for every texture requested since the
     * last call.
     */
    public void checkWhenUpdateEnd() {
        // キャッシュが溢れている場合は古いものから削除する
        while (_dataCache.getCount() > 100 && _contentCacheList.size() > 0) {
            CyTexture texture = _contentCacheList.get(0);
            _dataCache.remove(texture);
            _graphicSystem.releaseTexture(texture);
            _contentCacheList.remove(texture);
        }

        // リクエストされたコンテンツにつきローディングを行う
        int count = _requestContentTextureList.size();
        if (count > 0) {

            for (int i = 0; i < count; i++) {
                final CyTexture holder = _requestContentTextureList.get(i);
                // A cancelled request is skipped but still cleared below, so it is never fetched.
                if (holder.isCancel())
                    continue;

                final String contentId = holder.getKey();
                // The cast requires the holder to implement CyContentTextureProtocol, which holds
                // for the textures queued by loadTextureAsyncFromContent.
                final String segmentNo = ((CyTexture.CyContentTextureProtocol) holder).getSegmentNo();
                final String spineIndex = holder.getSpineIndex();
                final CyThreadCheck threadCheck = new CyThreadCheck();

                Runnable run;
                if (spineIndex == null) {
                    run = new Runnable() {
                        @Override
                        public void run() {
                            // If the loader was released before this thread ran, the check is
                            // marked finished so checkWhenAlways can drop it, and no fetch starts.
                            if (!_isRunnable) {
                                threadCheck.finish();
                                return;
                            }
                            String type = ((CyTexture.CyContentTextureProtocol) holder).getContentType();
                            ContentUtility.getCoverImage(contentId, segmentNo, type, new ContentUtility.CacheDataCallback() {
                                @Override
                                public void onGetData(byte[] data, boolean isCache) {
                                    // The callback body synchronizes on CY_SYNCHRO_GL, so its list
                                    // edits and task push serialize with any other code locking
                                    // that object.
                                    synchronized(CyUIConfig.CY_SYNCHRO_GL) {
                                        threadCheck.finish();
                                        if (!_isRunnable)
                                            return;

                                        // The callback frees its slot at once instead of waiting
                                        // for checkWhenAlways, and starts at most one waiting set
                                        // in its place.
                                        _runThreadCheck.remove(threadCheck);
                                        if (_runThreadCheck.size() < CY_THREAD_MAX && _waitThreadList.size() > 0) {
                                            CyThreadSet set = _waitThreadList.get(0);
                                            _waitThreadList.remove(set);
                                            if (!set.getCancelCheck().isCancel()) {
                                                _threadManager.addThread(set);
                                                _runThreadCheck.add(set.getCheck());
                                            }
                                        }

                                        // Null data reaches loadTextureAsyncFromData, which only
                                        // marks the texture finished, with no image.
                                        if (!holder.isCancel())
                                            loadTextureAsyncFromData(data, holder, true);
                                    }
                                }
                            });
                        }
                    };
                } else {
                    // Spine variant: the same flow, fetched with getSimage using the spine index
                    // and no content type.
                    run = new Runnable() {
                        @Override
                        public void run() {
                            if (!_isRunnable) {
                                threadCheck.finish();
                                return;
                            }
                            ContentUtility.getSimage(spineIndex, contentId, segmentNo, new ContentUtility.CacheDataCallback() {
                                @Override
                                public void onGetData(byte[] data, boolean isCache) {
                                    synchronized(CyUIConfig.CY_SYNCHRO_GL) {
                                        threadCheck.finish();
                                        if (!_isRunnable)
                                            return;

                                        _runThreadCheck.remove(threadCheck);
                                        if (_runThreadCheck.size() < CY_THREAD_MAX && _waitThreadList.size() > 0) {
                                            CyThreadSet set = _waitThreadList.get(0);
                                            _waitThreadList.remove(set);
                                            if (!set.getCancelCheck().isCancel()) {
                                                _threadManager.addThread(set);
                                                _runThreadCheck.add(set.getCheck());
                                            }
                                        }

                                        if (!holder.isCancel())
                                            loadTextureAsyncFromData(data, holder, true);
                                    }
                                }
                            });
                        }
                    };
                }

                // The set is started and counted while fewer than CY_THREAD_MAX runs are tracked;
                // otherwise it waits. With 15 running, a 16th request waits for a callback or
                // checkWhenAlways to free a slot.
                CyThreadSet set = new CyThreadSet(threadCheck, holder, CyThreadManager.CY_THREAD_PRIORITY_NONE, run);
                if (_runThreadCheck.size() >= CY_THREAD_MAX) {
                    _waitThreadList.add(set);
                } else {
                    _threadManager.addThread(set);
                    _runThreadCheck.add(threadCheck);
                }
            }

            _requestContentTextureList.clear();
        }
    }

    /**
     * Non-null bytes become a decode task on the loader; null only finishes the texture, so it
     * leaves the loading state without an image.
     */
    public void loadTextureAsyncFromData(byte[] data, CyTexture texture, boolean isLoadedRelease)
    {
        if (data != null)
            _loader.pushTask(new CyTextureLoaderTaskFromData(texture, data, isLoadedRelease));
        else
            texture.finishLoading();
    }

    public void loadTextureAsyncFromDataWithBitmap(Bitmap bitmap, CyTexture texture, boolean isLoadedRelease)
    {
        if (bitmap != null) {
            // Bitmap variant: the task gets null bytes and the already decoded bitmap is attached
            // instead.
            CyTextureLoaderTaskFromData task = new CyTextureLoaderTaskFromData(texture, null, isLoadedRelease);
            task.setBitmap(bitmap);
            _loader.pushTask(task);
        } else
            texture.finishLoading();
    }

    /**
     * Loads a resource on the calling thread. A cached, loaded texture is retained and returned. A
     * cached, unloaded one is retained, its pending task is cancelled, and it is loaded here. A
     * new one starts with one retain.
     */
    public CyTexture loadTextureFromResource (String name) {
        if (!canUseText(name))
            return _blankTexture;

        CyTexture texture = _resourcesCache.get(name);
        if (texture == null) {
            texture = createTextureWithResource(name);
        } else {
            texture.retainReference();
            if (texture.isLoaded()) {
                return texture;
            } else {
                _loader.cancelTask(texture);
            }
        }

        // 即時処理
        CyTextureLoaderTaskFromResource task = new CyTextureLoaderTaskFromResource(name, texture);
        // executeAllStep runs every step on the calling thread, so the texture is ready on return.
        task.executeAllStep(_graphicSystem);
        return texture;
    }

    /**
     * Each call returns a new texture with one retain; its OTHER type makes releaseTexture free it
     * at once without a count check.
     */
    public CyTexture loadTextureFromTriangle(CyTriangleStatus status) {
        // 三角形はキャッシュせず使い捨て
        CyTexture texture = createTextureOther("triangle", CyTexture.CY_TEXTURETYPE_OTHER);
        CyTextureLoaderTaskFromTriangle task = new CyTextureLoaderTaskFromTriangle(texture, status, true);
        task.executeAllStep(_graphicSystem);
        return texture;
    }

    /**
     * Reuses a circle texture with equal status or draws a new one. The retain comes before old is
     * released, so passing the same shared texture as old never drops its count to zero in
     * between.
     */
    public CyTexture loadTextureFromCircle (CyCircleStatus status, CyTexture old) {

        // タイプが同じものがある場合は吸収
        CyTexture texture = null;
        synchronized (_syncObject) {
            int count = _circleList.size();
            for ( int i = 0; i < count; i++) {
                CyTextureLoadedSet set = _circleList.get(i);
                CyCircleStatus temp = (CyCircleStatus) set.getStatus();
                if (temp.equalStatus(status)) {
                    texture = set.getTexture();
                    break;
                }
            }
        }

        // A new circle is drawn synchronously, then registered under the lock so later equal
        // requests share it.
        if (texture == null) {
            texture = createTextureOther("circle", CyTexture.CY_TEXTURETYPE_CIRCLE);
            CyTextureLoaderTaskFromCircle task = new CyTextureLoaderTaskFromCircle(texture, status, true);
            task.executeAllStep(_graphicSystem);
            synchronized (_syncObject) {
                _circleList.add(new CyTextureLoadedSet(texture, status));
            }
        } else {
            texture.retainReference();
        }
        releaseTexture(old);

        return texture;
    }

    /**
     * Same sharing and retain-before-release order as loadTextureFromCircle, for rounded
     * rectangles.
     */
    public CyTexture loadTextureFromRoundRect (CyRoundRectStatus status, CyTexture old) {

        // タイプが同じものがある場合吸収
        CyTexture texture = null;
        synchronized (_syncObject) {
            int count = _roundRectList.size();
            for ( int i = 0; i < count; i++) {
                CyTextureLoadedSet set = _roundRectList.get(i);
                CyRoundRectStatus temp = (CyRoundRectStatus) set.getStatus();
                if (temp.equalStatus(status)) {
                    texture = set.getTexture();
                    break;
                }
            }
        }

        if (texture == null) {
            texture = createTextureOther("roundrect", CyTexture.CY_TEXTURETYPE_ROUNDRECT);
            CyTextureLoaderTaskFromRoundRect task = new CyTextureLoaderTaskFromRoundRect(texture, status, true);
            task.executeAllStep(_graphicSystem);
            synchronized (_syncObject) {
                _roundRectList.add(new CyTextureLoadedSet(texture, status));
            }
        } else {
            texture.retainReference();
        }
        releaseTexture(old);

        return texture;
    }

    /**
     * Each call synchronously builds an uncached OTHER-type texture from the mask size and UV
     * rectangle.
     */
    public CyTexture loadTextureFromTutorial(float maskWidth, float maskHeight, RectF uv) {
        CyTexture texture = createTextureOther("tutorial", CyTexture.CY_TEXTURETYPE_OTHER);
        CyTextureLoaderTaskFromTutorial task = new CyTextureLoaderTaskFromTutorial(texture, maskWidth, maskHeight, uv);
        task.executeAllStep(_graphicSystem);
        return texture;
    }

    /**
     * Cancels any pending task for the previous holder, then makes a new OTHER-type texture with
     * path as its id. No load task is pushed here; the holder is kept so releaseTask and release
     * can cancel or free it.
     */
    public CyTexture loadTextureAsyncDRank (String path) {
        _loader.cancelTask(_dRankHolder);
        synchronized (_syncObject) {
            _dRankHolder = null;
        }

        // キャンセルする為に更新タイプ
        CyTexture texture = createTextureOther(path, CyTexture.CY_TEXTURETYPE_OTHER);
        synchronized (_syncObject) {
            _dRankHolder = texture;
        }

        return texture;
    }

    // テキストテクスチャ読み込み
    public CyTexture loadTextureFromText (String text, CyTextStatus status, int max) {
        // An empty text or a font size of zero or less yields the blank texture.
        if (!canUseText(text) || status.getFontSize() <= 0)
            return _blankTexture;

        // A cache hit is already retained by findTextureForTextWithRetain. A loaded hit is
        // returned as is; an unloaded hit has its async task cancelled and is rendered here
        // through the shared _textTask.
        CyTexture texture = findTextureForTextWithRetain(text, status, max);
        if (texture == null) {
            texture = createTextureWithText(text, status, max);
        } else if (texture.isLoaded()){
           return texture;
        } else {
            _loader.cancelTask(texture);
        }

        _textTask.resetData(texture);
        _textTask.executeAllStep(_graphicSystem);
        return texture;
    }
    /**
     * The new texture is obtained before old is released, so an equal request that returns the
     * same texture keeps it alive.
     */
    public CyTexture loadTextureFromTextWithRelease (String text, CyTextStatus status, int max, CyTexture old) {
        CyTexture texture = loadTextureFromText(text, status, max);
        releaseTexture(old);
        return texture;
    }

    // テキストテクスチャの非同期読み込み
    public CyTexture loadTextureAsyncFromText (String text, CyTextStatus status, int max) {
        if (!canUseText(text) || status.getFontSize() <= 0)
            return _blankTexture;

        CyTexture texture = findTextureForTextWithRetain(text, status, max);
        if (texture == null) {
            texture = createTextureWithText(text, status, max);
            // 非同期でテクスチャを処理
            _loader.pushTask(new CyTextureLoaderTaskFromText(texture, false));
        } else {
            return texture;
        }

        return texture;
    }

    public CyTexture getBlankTexture() {
        return _blankTexture;
    }

    /**
     * Forwards both arguments unchanged to the loader.
     */
    public void proceedLoadingAsyncIfNeeds (long millis, boolean phaseCheck) {
        _loader.proceedLoadingAsyncIfNeeds(millis, phaseCheck);
    }

    public void cancelTask (CyTexture texture) {
        _loader.cancelTask(texture);
    }

    /**
     * Frees every parked content texture and drops it from _dataCache; textures still in use are
     * not parked, so they stay.
     */
    public void refreshCache() {
        while (_contentCacheList.size() > 0) {
            CyTexture texture = _contentCacheList.get(0);
            _dataCache.remove(texture);
            _graphicSystem.releaseTexture(texture);
            _contentCacheList.remove(texture);
        }
    }
    
    /**
     * Only parked textures for which isReference() is false are freed. They are gathered first
     * because removing from _contentCacheList inside its own for-each would throw
     * ConcurrentModificationException.
     */
    public void refreshBlankCache(){
    	ArrayList<CyTexture> _refleshList = new ArrayList<CyTexture>() ;
        for(CyTexture texture : _contentCacheList){
        	if( !texture.isReference() ){
        		_refleshList.add(texture) ;
        	}
        }
        
        for(CyTexture texture : _refleshList){
        	_dataCache.remove(texture);
            _graphicSystem.releaseTexture(texture);
            _contentCacheList.remove(texture);
        }
        
    }

    // リリースをキューイングさせる。
    public void releaseTextureWithSetQueue (CyTexture texture) {
        // Defers the release: the texture goes to the booking queue, whose owner decides when it
        // is released.
        mReleaseBookingQueue.setTexture(texture);
    }

    /**
     * Releases by texture type: null and blank are ignored, and OTHER is freed at once without a
     * reference check.
     */
    public void releaseTexture (CyTexture texture) {
        if (texture == null)
            return;

        byte type = texture.getType();
        if (type == CyTexture.CY_TEXTURETYPE_BLANK)
            return;

        if (type == CyTexture.CY_TEXTURETYPE_OTHER) {
            _graphicSystem.releaseTexture(texture);
            return;
        }

        // For content textures, release follows when subtractionReference returns true, or when
        // the texture is loaded but no longer enabled. A loaded, enabled texture is parked for
        // reuse. A disabled one is freed and uncached. An unloaded one has its task cancelled,
        // then is freed and uncached.
        if (type == CyTexture.CY_TEXTURETYPE_DATA) {
            // テクスチャロックなし
            boolean flag = texture.subtractionReference();
            boolean isLoad = texture.isLoaded();
            if (flag || (isLoad && !texture.isEnable())) {
                if (isLoad) {
                    if (texture.isEnable()) {
                        if (!_contentCacheList.contains(texture))
                            _contentCacheList.add(texture);
                    } else {
                        _graphicSystem.releaseTexture(texture);
                        _dataCache.remove(texture);
                    }
                } else {
                    _loader.cancelTask(texture);
                    _graphicSystem.releaseTexture(texture);
                    _dataCache.remove(texture);
                }
            }
            return;
        }

        // 参照カウントが0になった場合のみ破棄する
        if (texture.subtractionReference()) {
            String key = texture.getKey();
            if (texture.isLoaded())
                _graphicSystem.releaseTexture(texture);
            else
                _loader.cancelTask(texture);

            synchronized (_syncObject) {
                switch(type) {
                    case CyTexture.CY_TEXTURETYPE_RESOURCE:
                        _resourcesCache.remove(key);
                        break;

                    case CyTexture.CY_TEXTURETYPE_TEXT:
                        _textCache.remove(texture);
                        break;

                    case CyTexture.CY_TEXTURETYPE_CIRCLE: {
                        int count = _circleList.size();
                        for (int i = 0; i < count; i++) {
                            CyTextureLoadedSet set = _circleList.get(i);
                            CyTexture temp = set.getTexture();
                            if (temp.equals(texture)) {
                                _circleList.remove(set);
                                break;
                            }
                        }
                    } break;

                    case CyTexture.CY_TEXTURETYPE_ROUNDRECT: {
                        int count = _roundRectList.size();
                        for (int i = 0; i < count; i++) {
                            CyTextureLoadedSet set = _roundRectList.get(i);
                            CyTexture temp = set.getTexture();
                            if (temp.equals(texture)) {
                                _roundRectList.remove(set);
                                break;
                            }
                        }
                    } break;
                }
            }
        }
    }

    /**
     * A resource texture starts with one retain and is cached under its path.
     */
    private CyTexture createTextureWithResource(String path) {
        CyTexture texture = _graphicSystem.createTexture(path, CyTexture.CY_TEXTURETYPE_RESOURCE);
        texture.retainReference();
        synchronized (_syncObject) {
            _resourcesCache.put(path, texture);
        }
        return texture;
    }

    /**
     * A text texture starts with one retain and is added to the text cache, which later lookups
     * match on text, status and max.
     */
    private CyTexture createTextureWithText(String text, CyTextStatus status, int max) {
        CyTexture texture = _graphicSystem.createTextTexture(text, status, max);
        texture.retainReference();
        synchronized (_syncObject) {
            _textCache.put(texture);
        }
        return texture;
    }

    /**
     * Starts with one retain and is not cached; it is public so other code can build uncached
     * textures of any type.
     */
    public CyTexture createTextureOther(String id, byte type) {
        CyTexture texture = _graphicSystem.createTexture(id, type);
        texture.retainReference();
        return texture;
    }

    /**
     * The lookup runs under the lock; the retain is applied outside it, only on a hit.
     */
    private CyTexture findTextureForTextWithRetain(String text, CyTextStatus status, int max) {
        CyTexture texture;
        synchronized (_syncObject) {
            texture = _textCache.get(text, status, max);
        }

        if (texture != null)
            texture.retainReference();

        return texture;
    }

    public boolean needsUpdate() {
        return _loader.needsUpdate();
    }

    /**
     * Rejects null or empty strings; it also checks ids and names, not only text.
     */
    private boolean canUseText(String text) {
        return !CyString.isNullOrEmpty(text);
    }

    // コンテンツ内で使用しているテクスチャを解放する
    public void releaseInContent() {
        synchronized (_syncObject) {

            Iterator<String> iterator = _resourcesCache.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CyTexture texture = _resourcesCache.get(key);
                if (texture != null)
                    _graphicSystem.releaseTexture(texture);
            }

            int count = _roundRectList.size();
            for (int i = 0; i < count; i++) {
                CyTexture texture = _roundRectList.get(i).getTexture();
                _graphicSystem.releaseTexture(texture);
            }

            count = _circleList.size();
            for (int i = 0; i < count; i++) {
                CyTexture texture = _circleList.get(i).getTexture();
                _graphicSystem.releaseTexture(texture);
            }
            
            count = _contentCacheList.size();
            for(int i=0;i < count;i++){
            	CyTexture texture = _contentCacheList.get(i) ;
                _graphicSystem.releaseTexture(texture);
            }
            
            _textCache.releaseOnlyInContent(_graphicSystem);
        }

        // 待ちスレッドも解放
        _waitThreadList.clear();
        _runThreadCheck.clear();

    }

    /**
     * Rebuilds each cached resource, round-rect, circle and text texture synchronously from its
     * stored key or status. copyIdFromTexture moves the new id into the existing object, so
     * holders keep a valid reference. Content textures in _dataCache are not rebuilt here.
     */
    public void recreateTexture() {
        Iterator<String> iterator = _resourcesCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            CyTexture temp = _resourcesCache.get(key);
            if (temp == null)
                continue;

            CyTexture texture = _graphicSystem.createTexture(key, CyTexture.CY_TEXTURETYPE_RESOURCE);
            CyTextureLoaderTaskFromResource task = new CyTextureLoaderTaskFromResource(key, texture);
            task.executeAllStep(_graphicSystem);

            temp.copyIdFromTexture(texture);
        }

        int count = _roundRectList.size();
        for (int i = 0; i < count; i++) {
            CyTextureLoadedSet set = _roundRectList.get(i);
            final CyRoundRectStatus status = (CyRoundRectStatus) set.getStatus();
            CyTexture temp = set.getTexture();

            // The temporary shape texture gets a retain from createTextureOther, but only its id
            // is kept.
            CyTexture texture = createTextureOther("roundrect", CyTexture.CY_TEXTURETYPE_ROUNDRECT);
            CyTextureLoaderTaskFromRoundRect task = new CyTextureLoaderTaskFromRoundRect(texture, status, true);
            task.executeAllStep(_graphicSystem);

            temp.copyIdFromTexture(texture);
        }

        count = _circleList.size();
        for (int i = 0; i < count; i++) {
            CyTextureLoadedSet set = _circleList.get(i);
            final CyCircleStatus status = (CyCircleStatus) set.getStatus();
            CyTexture temp = set.getTexture();

            CyTexture texture = createTextureOther("circle", CyTexture.CY_TEXTURETYPE_CIRCLE);
            CyTextureLoaderTaskFromCircle task = new CyTextureLoaderTaskFromCircle(texture, status, true);
            task.executeAllStep(_graphicSystem);

            temp.copyIdFromTexture(texture);
        }

        // The text cache map holds lists of textures per key; each entry's status and max size
        // come from CyTextTextureProtocol and are re-rendered with the shared _textTask.
        HashMap<String, ArrayList<CyTexture>> map = _textCache.getCacheMap();
        iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ArrayList<CyTexture> list = map.get(key);
            if (list == null)
                continue;

            int listCount = list.size();
            for (int i = 0; i < listCount; i++) {
                CyTexture temp = list.get(i);
                CyTexture.CyTextTextureProtocol protocol = (CyTexture.CyTextTextureProtocol) temp;

                final CyTextStatus status  = (CyTextStatus)protocol.getStatus();
                final int max = protocol.getMaxSize();
                CyTexture texture = _graphicSystem.createTextTexture(temp.getKey(), status, max);

                _textTask.resetData(texture);
                _textTask.executeAllStep(_graphicSystem);

                temp.copyIdFromTexture(texture);
            }
        }
    }

    /**
     * Stops async work only: cleared _isRunnable makes pending runnables and callbacks exit early,
     * the DRank task is cancelled, the thread lists are emptied and the loader released, while
     * every cache stays as it is.
     */
    public void releaseTask() {
        // ランナブルフラグを落として破棄
        _isRunnable = false;

        _loader.cancelTask(_dRankHolder);
        _waitThreadList.clear();
        _runThreadCheck.clear();

        _loader.release();
    }

    /**
     * Full teardown: stops async work, frees every cached and parked texture, empties all caches
     * and lists, then frees the DRank holder and releases the loader.
     */
    public void release(){
        // ランナブルフラグを落として破棄
        _isRunnable = false;
        synchronized (_syncObject) {
            Iterator<String> iterator = _resourcesCache.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CyTexture texture = _resourcesCache.get(key);
                if (texture != null)
                    _graphicSystem.releaseTexture(texture);
            }
            _resourcesCache.clear();

            int count = _roundRectList.size();
            for (int i = 0; i < count; i++) {
                CyTexture texture = _roundRectList.get(i).getTexture();
                _graphicSystem.releaseTexture(texture);
            }
            _roundRectList.clear();

            count = _circleList.size();
            for (int i = 0; i < count; i++) {
                CyTexture texture = _circleList.get(i).getTexture();
                _graphicSystem.releaseTexture(texture);
            }
            _circleList.clear();
            
            count = _contentCacheList.size();
            for(int i=0 ; i < count ; i++){
            	CyTexture texture = _contentCacheList.get(i) ;
                _graphicSystem.releaseTexture(texture);
            }
            _contentCacheList.clear() ;

            // Content and text caches release their own textures through the graphic system.
            _dataCache.release(_graphicSystem);
            _textCache.release(_graphicSystem);
        }

        // The DRank task is cancelled before the holder is freed and cleared under the lock, so no
        // loader work targets a freed texture.
        _loader.cancelTask(_dRankHolder);
        synchronized (_syncObject) {
            if (_dRankHolder != null) {
                _graphicSystem.releaseTexture(_dRankHolder);
                _dRankHolder = null;
            }
        }

        // 待ちスレッドも解放
        _waitThreadList.clear();
        _runThreadCheck.clear();

        _loader.release();
    }
}
