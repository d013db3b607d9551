/*
 * Presents an EPUB held in an OCF container as a book. The constructor registers the container
 * with OCFContentProvider to obtain a URIConverter, builds chapters from the publication's spine,
 * gives them to the rendering controller as a HighlightSet, and decides from metadata whether
 * audio and video go to an external player. The converter maps manifest hrefs to absolute URIs and
 * back; chapters, cache encoding, download notices and the scramble listener all depend on it, and
 * close unregisters it and closes the container the provider returns. An optional preview root
 * file ID picks which publication in the container is used, and changing it rebuilds the chapters
 * and the player setting. Most other methods forward to mRenderingController, many of them
 * asynchronously.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.util.epub.AbstractJSONContainer;
import com.talbeza.util.epub.DynamicAdvertisement;
import com.talbeza.util.epub.EPUBPublication;
import com.talbeza.util.epub.ManifestItem;
import com.talbeza.util.epub.OCFContainer;
import com.talbeza.util.epub.Rectangle;
import com.talbeza.util.epub.SpreadLayoutSpec;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class BookEPUB extends AbstractBookEPUB {

    /**
     * Media-type strings that identify content documents by their manifest media type.
     */
    public static final String XHTML_MEDIA_TYPE = "application/xhtml+xml";
    public static final String HTML_MEDIA_TYPE = "text/html";
    public static final String SVG_MEDIA_TYPE = "image/svg+xml";

    /** only non-null */
    protected final OCFContainer mOCFContainer;
    /**
     * URIConverterの本体。
     * 手動でregister/unregisterを実施すること。
     */
    protected final OCFContentProvider.URIConverter mURIConverter;

    //外部プレイヤー呼び出しメタタグ対応
    protected boolean mIsEnableMediaPlayerByMetaData;

    /**
     *  プレビュー用のルートファイルID
     */
    private String mRootFileID;

    /**
     *  コンストラクタ
     *
     * @param context コンテキスト
     * @param container OCFContainer
     */
    public BookEPUB(Context context, OCFContainer container) {
        super(context);
        if (container == null) {
            // The check follows super(context) because Java requires the superclass call first;
            // the exception message names the argument.
            throw new NullPointerException("container");
        }

        mOCFContainer = container;
        // Registration yields the converter that every URI translation in this class uses; close
        // undoes it.
        mURIConverter = OCFContentProvider.registerOCFContainer(mOCFContainer);
        // mRootFileID is still null here, so the chapters come from the container's default
        // publication.
        List<Chapter> chapterList = createChapterList(container.getEPUBPublication());
        // ハイライト情報の整理（ChapterとHighlightInfoをリンクさせる）
        if (chapterList != null) {
            // createChapterList returns null when the publication is missing, and in that case no
            // HighlightSet is installed.
            mRenderingController.setHighlightSetAsync(new HighlightSet(chapterList));
        }

        configurateExternalMediaPlayer();

        // JSON-backed containers get high-speed scrolling; every other container type has it
        // turned off.
        if(container instanceof AbstractJSONContainer){
            this.setHighSpeedScrolling(true);
        }else {
            this.setHighSpeedScrolling(false);
        }
    }

    /**
     *  リソース開放
     */
    @Override
    public void close() throws IOException {
        // The superclass closes first. The container to close is the one the provider hands back
        // on unregistering; a null return means nothing was registered under this converter, so
        // nothing is closed.
        super.close();
        OCFContainer container = OCFContentProvider.unregisterOCFContainer(mURIConverter);
        if (container != null) {
            container.close();
        }
    }

    /**
     * プログレッシブダウンロード中かどうかを取得する。
     *
     * @return true:ON、false:OFF
     */
    public boolean isProgressiveDownloading() {
        return this.mRenderingController.isProgressiveDownloading();
    }
    /**
     * プログレッシブダウンロード設定をON、OFFする。
     *
     * @param enable true:ON、false:OFF
     */
    public void setProgressiveDownloading(boolean enable) {
        this.mRenderingController.setProgressiveDownloading(enable);
    }

    /**
     * プログレッシブダウンロード中のダウンロードの終了を応用処理系が通知するためのメソッド
     */
    public void onDownloadFinished(String path) {
        // The app reports a manifest-relative path. If that path cannot be parsed or absolutized,
        // hrefToURI yields null and the notice is dropped without telling the caller.
        String uri = hrefToURI(path);
        if (uri == null) {
            return;
        }
        mRenderingController.addAvailableUri(uri);
    }

    /**
     * 文書のタイトルを取得します。
     *
     * @param epubPublication EPUBPublication
     * @return 文書のタイトル、もし文書のタイトルが与えられていない場合は空の文字列
     */
    public static String getTitle(EPUBPublication epubPublication) {
        // A missing default title becomes "", so callers never receive null.
        String result = epubPublication.getDefaultTitle();
        return result == null ? "" : result;
    }

    /**
     * 文書の作者を取得します。
     *
     * @param epubPublication EPUBPublication
     * @return 文書の作者、もし文書の作者が与えられていない場合は空の文字列
     */
    public static String getAuthor(EPUBPublication epubPublication) {
        String[] creators = epubPublication.getCreators();
        // Only the first creator is used; with no creators the result is "".
        return creators.length == 0 ? "" : creators[0];
    }

    /**
     * 与えられた日時をフォーマットします。
     *
     * @param date 日時
     * @return フォーマットされた日時を表すString
     */
    public static String getFormattedDate(Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared. The output is a four-digit year, a two-digit month and a two-digit day joined
        // by hyphens, using the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


    /**
     * このBookのEPUB Publication を返します。
     *  ContentPreviewIndexがnullの場合は、root file を返します。
     *
     * @return このBookのEPUB Publication
     */
    @Override
    protected EPUBPublication getEPUBPublication() {
        // Unlike setContentsPreviewID, there is no fallback here: an unknown ID returns whatever
        // the container gives for it, possibly null.
        return mRootFileID == null ? mOCFContainer.getEPUBPublication() : mOCFContainer.getEPUBPublication(mRootFileID);
    }

    @Override
    public boolean load() {
        // Loading fails only when there is no publication. A missing date becomes "" and is not
        // formatted.
        EPUBPublication pub = getEPUBPublication();
        if (pub == null) {
            return false;
        }
        Date date = pub.getDefaultDate();
        mDate = (date == null) ? "" : getFormattedDate(date);

        mTitle = getTitle(pub);
        mAuthor = getAuthor(pub);
        return true;
    }

    /**
     *  プレビュー用のルートファイルIDを設定
     *
     * @param id ルートファイルID
     */
    @Override
    public void setContentsPreviewID(String id) {
        // The new ID is stored before comparing, so it is saved even when unchanged; the
        // comparison uses the previous value.
        String old = mRootFileID;
        mRootFileID = id;
        // RootFileIDが同じ場合は何もしない。
        if (!isSamePreviewID(old, id)) {
            OCFContainer container = this.getOCFContainer();
            EPUBPublication publication = null;
            // A null or unknown ID falls back to the default publication, so chapters are rebuilt
            // from some publication whenever one exists.
            if(id != null){
                publication = container.getEPUBPublication(id);
            }
            if(publication == null) publication = container.getEPUBPublication();
            // If even the default publication is null, the current HighlightSet is kept.
            if (publication != null) {
                // 章が切り替わった際の処理
                List<Chapter> chapterList = createChapterList(publication);
                mRenderingController.setHighlightSetAsync(new HighlightSet(chapterList));
            }

            // 外部プレイヤー設定を判定しなおす
            configurateExternalMediaPlayer();
        }
    }

    /**
     * IDがまったく同じかどうか調べるよ。両方nullである場合もtrueにするよ。
     *
     * @param a
     * @param b
     */
    private boolean isSamePreviewID(String a, String b) {
        // Null-safe equality: two nulls match, and one null does not. For two Strings,
        // contentEquals gives the same result as equals.
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return a.contentEquals(b);
        }
    }

    public String[] getAvailableContentsPreviewIDs() {
        // The IDs come from the container; these are the values setContentsPreviewID accepts.
        return mOCFContainer.getIDList();
    }

    @Override
    protected List<Chapter> createChapterList(EPUBPublication pub) {
        if (pub == null) {
            // OCFContainerのgetEpubPublicationが何らかの理由で失敗した場合、nullが返される
            return null;
        }
        EPUBPublication.SpineItemRef[] spines = pub.getSpineList();
        // The spine length is used as the initial capacity because it is an upper bound, since
        // chapters can be skipped.
        List<Chapter> result = new ArrayList<>(spines.length);
        Set<String> encounteredURIs = new HashSet<>();  // 読み込んだChapterの一覧を示すためにHashSetを使う
        for (EPUBPublication.SpineItemRef spine : spines) { // Spine順に見る
            Chapter chapter = createChapter(spine);
            // URIが重複していたらskipさせる
            if (chapter != null && encounteredURIs.add(chapter.getAbsoluteURI())) {
                result.add(chapter);
            }
        }
        // Wrapped unmodifiable so that HighlightSet and other holders cannot change the chapter
        // order.
        return Collections.unmodifiableList(result);
    }

    private Chapter createChapter(EPUBPublication.SpineItemRef spine) {
        // Skip contents of unsupported type.

        // Get fallback chain
        List<ManifestItem> fallbackChain = Arrays.asList(spine.getFallbackChain());
        // The chapter's main document is whichever item findFirstSupportedItem picks from the
        // spine item's fallback chain; with none, the spine item is dropped.
        ManifestItem supportedType = findFirstSupportedItem(fallbackChain);
        // If the publication doesn't have supported contents, return null
        if (supportedType == null) {
            return null;
        }

        String absoluteURI = supportedType.getPath();
        String id = supportedType.getId();
        String manifestItemType = supportedType.getMediaType();
        Object fileLinkInfo = supportedType.getFileLinkInfo();

        SpreadLayoutSpec spreadLayoutSpec = spine.getSpreadLayoutSpec();
        int cfiIndex = spine.getCFIIndex();
        boolean isLinear = spine.isLinear();
        // skip linear="no"
        if (mNonLinearSpineItemMode == NonLinearSpineItemMode.HIDDEN && !isLinear) {
            Log.d("skip linear=\"no\" :"+absoluteURI);
            return null;
        }

        String absoluteFallbackURI = null;
        // A second search over the same chain looks for an item WebView can show, giving an
        // alternative URI; it stays null when there is none.
        ManifestItem fallbackType = findFirstWebViewSupportedItem(fallbackChain);
        if (fallbackType != null) {
            absoluteFallbackURI = fallbackType.getPath();
        }

        // fallback="..."
        String fallbackTypeAttr = spine.getFallbackType();

        // dynamic-advertisement つき
        DynamicAdvertisement dynamicAdvertisement = spine.getDynamicAdvertisement();

        // The converter is handed to each Chapter so it can resolve its URIs against this
        // container.
        return new Chapter(absoluteURI, absoluteFallbackURI, mURIConverter, id, manifestItemType, spreadLayoutSpec, cfiIndex, fileLinkInfo, fallbackTypeAttr, dynamicAdvertisement);
    }

    /**
     * contentsライブラリからrendererに対するデータの移行を行う  encodeを行う
     *
     * @return
     */
    public String getCacheData() {
        // The cache is serialized using the same converter, so the URIs in the output match this
        // container's registration.
        return new CacheEncoder(mURIConverter).encode(mCache);
    }

    /**
     * contentsライブラリからrendererに対するデータの移行を行う  decodeを行う
     *
     * @param data 修復データ
     */
    public void setCacheData(String data) {
        // Decodes into the existing mCache instead of replacing it.
        new CacheEncoder(mURIConverter).decode(data, this.mCache);
    }


    /**
     * bookmarkのdataスペースへ移行するデータの作成を行います
     *
     * @return マーキングやメモを維持するためのデータ
     */
    public String getHighlightData() {
        // Blocks the calling thread until the controller's highlight-data future completes.
        return Futures.getUnchecked(mRenderingController.requestHighlightData());
    }

    /**
     * 移行したマーキングやメモなどハイライトデータの設定を行います
     *
     * @param data マーキングやメモを維持するためのデータ
     */
    public void setHighlightData(String data) {
        // Asynchronous: the method returns before the data is applied, so a getHighlightData call
        // right after may not reflect it yet.
        mRenderingController.setHighlightDataAsync(data);
    }

    /**
     * ハイライトIDを指定して該当するハイライトを削除します。
     * 該当のハイライトがない場合、何もしません。
     *
     * @param id ハイライトID(12文字の半角英数字)
     */
    @Override
    public void removeHighlight(String id){
        // Also asynchronous; an unknown ID is ignored, as the doc comment states.
        mRenderingController.removeHighlightAsync(id);
    }

    /**
     * ハイライトの表示・非表示を変更するリスナーを指定します（nullで登録解除）
     *
     * @param listener 登録先
     */
    @Override
    public void setHighlightChangeListener(final HighlightChangeListener listener) {
        mRenderingController.setHighlightChangeListenerAsync(listener);
    }

    @Override
    public void setVideoSettingListener(final VideoSettingCallback videoSettingCallback){
        mRenderingController.setVideoSettingListenerAsync(videoSettingCallback);
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        this.mRenderingController.setContentMessageListener(listener);
    }


    /**
     * 本文へのメッセージを設定する。通常は内部で呼ばれる。
     *
     * @param message ContentMessageインスタンス
     */
    @Override
    public void postContentMessage(ContentMessage message) {
        this.mRenderingController.postContentMessageAsync(message);
    }

    /**
     * 画像スクランブルを解除する処理のためのキーを設定する。(JPEG)
     *
     * @param jpegScrambleKey 復元のために必要なキー
     */
    public void setJpegScrambleKey(int jpegScrambleKey) {
        this.mRenderingController.setJpegScrambleKey(jpegScrambleKey);
    }

    /**
     * 現在設定されている画像スクランブルを解除する処理のためのキーを取得する。(JPEG)
     *
     * @return jpeg復元のために必要なキー
     */
    public int getJpegScrambleKey() {
        return this.mRenderingController.getJpegScrambleKey();
    }

    /**
     * 画像スクランブルを解除する処理のためのキーを設定する。(対応ファイル全て)
     *
     * @param fileScrambleKey 復元のために必要なキー
     */
    public void setFileScrambleKey(int fileScrambleKey) {
        this.mRenderingController.setJpegScrambleKey(fileScrambleKey);
    }

    /**
     * 現在設定されている画像スクランブルを解除する処理のためのキーを取得する。(対応ファイル全て)
     *
     * @return 復元のために必要なキー
     */
    public int getFileScrambleKey() {
        return this.mRenderingController.getJpegScrambleKey();
    }

    /**
     * ファイルスクランブルの対象表示判定用リスナ
     */
    public interface FileScrambleListener extends EventListener {
        /**
         * Receives a manifest-relative href, not an absolute URL; its boolean result is passed
         * back to the controller.
         */
        boolean onFileRead(String url);
    }

    /**
     * 画像スクランブルを解除する画像判定処理をセットする
     *
     * @param listener 復号判定用リスナ
     */
    public void setFileScrambleListener(final FileScrambleListener listener) {
        if (listener == null) {
            // Null unregisters the listener; no wrapper is created in that case.
            mRenderingController.setFileScrambleListener(null);
        } else {
            mRenderingController.setFileScrambleListener(new WebView.FileScrambleListener() {
                @Override
                public boolean onFileRead(String absoluteUrl) {
                    // The controller passes absolute URLs, so each one is mapped back to an href
                    // first. URIToHref returns null for URLs it cannot parse or relativize, so the
                    // listener can receive null.
                    String hrefFile = URIToHref(absoluteUrl);
                    return listener.onFileRead(hrefFile);
                }

            });
        }
    }

    /**
     * このBookに対応する OCFContainerを返します。
     *
     * @return このBookに対応する OCFContainer
     */
    public OCFContainer getOCFContainer() {
        return mOCFContainer;
    }

    @Override
    public void addExtraHighlight(ExtraHighlight highlight) {
        mRenderingController.addExtraHighlightAsync(highlight);
    }

    @Override
    public void clearExtraHighlights() {
        mRenderingController.clearExtraHighlightsAsync();
    }

    @Override
    public void setUserEventListenerEnabled(boolean isEnabled) {
        // Forwarded without waiting; the setting takes effect on the controller's schedule.
        mRenderingController.setUserEventListenerEnabledASync(isEnabled);
    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
        mRenderingController.setExternalMediaPlayerListener(listener);
    }

    @Override
    public void postMediaEnded(int mediaId) {
        mRenderingController.postMediaEndedAsync(mediaId);
    }

    public boolean isEnableMediaPlayerByMetaData() {
        // Reflects only the "mediaplayer" metadata, recomputed whenever
        // configurateExternalMediaPlayer runs.
        return mIsEnableMediaPlayerByMetaData;
    }

    /**
     * navigation documentのURIを取得します。
     *
     * @return navigation documentのURL
     */
    public String getNavigationDocumentURI() {
        // Null when there is no publication, or when the navigation path cannot be converted.
        EPUBPublication publication = getEPUBPublication();
        if (publication == null) {
            return null;
        }
        return hrefToURI(publication.getNavigationDocumentPath());
    }

    /**
     * Path文字列（マニフェスト内URI）を絶対URI文字列に変換します。
     *
     * @param href Path文字列（マニフェスト内URI）
     * @return 絶対URI文字列
     */
    public String hrefToURI(String href) {
        // Null in gives null out; a syntax error or a failed absolutize also gives null instead of
        // an exception.
        if (href == null) {
            return null;
        }
        URI relative;
        try {
            relative = new URI(href);
        } catch (URISyntaxException e) {
            return null;
        }
        URI absolute = mURIConverter.absolutize(relative);
        if (absolute == null) {
            return null;
        } else {
            return absolute.toString();
        }
    }

    /**
     * 絶対URI文字列をPath文字列（マニフェスト内URI）に変換します。
     *
     * @param uri 絶対URI文字列
     * @return Path文字列（マニフェスト内URI）
     */
    public String URIToHref(String uri) {
        // Inverse of hrefToURI, with the same null-on-failure rule.
        if (uri == null) {
            return null;
        }
        URI absolute;
        try {
            absolute = new URI(uri);
        } catch (URISyntaxException e) {
            return null;
        }
        URI relative = mURIConverter.relativize(absolute);
        if (relative == null) {
            return null;
        } else {
            return relative.toString();
        }
    }

    protected Bitmap getIcon(int width, int height) {
        // Non-positive sizes, an empty spine, or a first spine item that yields no chapter
        // (unsupported or hidden non-linear) all throw IllegalArgumentException.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        EPUBPublication pub = getEPUBPublication();
        EPUBPublication.SpineItemRef[] spines = pub.getSpineList();
        if (spines.length == 0) {
            throw new IllegalArgumentException();
        }
        // Only the first spine item is used as the icon source.
        EPUBPublication.SpineItemRef spine = spines[0];
        Chapter chapter = createChapter(spine);
        if (chapter == null) {
            throw new IllegalArgumentException();
        }
        // The builder renders in the background. getUninterruptibly waits even if the thread is
        // interrupted, and an ExecutionException from the build is rethrown as AssertionError.
        TaskBroker<Void, Bitmap> broker = new EPUBIconBuilder(width, height, mRenderingController, chapter.getAbsoluteURI(), chapter.getAbsoluteFallbackURI(), chapter.getRendererType()).createInBackground();
        try {
            return broker.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * rootfileに書かれてるEXTERNALを利用する
     * もしくはプラグマタグに外部プレイヤーでの再生命令が行われている場合に有効
     * 設定値に指定があっても、プラグマタグの発行 または　rootfileでの個別指定に従う
     */
    private void configurateExternalMediaPlayer() {
        // Plugma META検索
        EPUBPublication pub = mRootFileID == null ? mOCFContainer.getEPUBPublication() : mOCFContainer.getEPUBPublication(mRootFileID);
        // With no publication, metadata and both players are all forced off.
        if (pub == null) {
            mIsEnableMediaPlayerByMetaData = false;
            setAudioExternalPlayer(false);
            setVideoExternalPlayer(false);
            return;
        }
        List<String> valueList = pub.getAccessMetaProperties("mediaplayer");
        if(valueList != null && !valueList.isEmpty()){
            // Only the first "mediaplayer" value is read, and it must equal "external" exactly:
            // ["external", "internal"] gives true, and ["internal"] gives false.
            mIsEnableMediaPlayerByMetaData = valueList.get(0).contentEquals("external");
        }else{
            mIsEnableMediaPlayerByMetaData = false;
        }
        // プレイヤーの指定
        setAudioExternalPlayer(mIsEnableMediaPlayerByMetaData);
        // Audio and video both follow the metadata result, which replaces any earlier player
        // setting.
        setVideoExternalPlayer(mIsEnableMediaPlayerByMetaData);
    }

    /**
     * Copies the fields one by one into an android Rect; null gives null.
     */
    public static Rect toRect(Rectangle in) {
        if (in == null) {
            return null;
        } else {
            return new Rect(in.left, in.top, in.right, in.bottom);
        }
    }

    /**
     * 本の全文テキストを返します。
     *
     * @return EPUB では常にnull
     */
    public static String[] getAllText(Context context, OCFContainer container) {
        // EPUB では全文取得 API には対応しない
        return null;
    }

    /**
     * 本の先頭ページのサムネイルを取得します
     *
     * @param width  横最大幅
     * @param height 縦最大幅
     * @return EPUB では常にnull
     */
    public static Bitmap getBookThumbnail(Context context, OCFContainer container, int width, int height) {
        // EPUB では書籍のパース API には対応しない
        return null;
    }

    @Override
    public Bitmap getIcon(int size) throws IOException {
        // This overload always returns null; the width/height overload above is the one that
        // builds an icon.
        return null;
    }

    public enum ContentFilePathSuffix {
        /**
         * Suffixes appended to content file paths; NONE adds nothing.
         */
        DEFAULT("/0.jpeg"),
        PDF("/0.pdf"),
        NONE("");

        private final String text;

        ContentFilePathSuffix(String text) {
            this.text = text;
        }

        public String getString() {
            return text;
        }
    }

    public enum ComicPageViewType {
        PORTRAIT_SINGLE(true, false),
        PORTRAIT_DOUBLE(true, true),
        LANDSCAPE_SINGLE(false, false),
        LANDSCAPE_DOUBLE(false, true);

        /**
         * isSyntheticSpread marks a two-page spread on one screen.
         */
        public final boolean isPortrait;
        public final boolean isSyntheticSpread;

        ComicPageViewType(boolean isPortrait, boolean isSyntheticSpread) {
            this.isPortrait = isPortrait;
            this.isSyntheticSpread = isSyntheticSpread;
        }

        // 向きが変わる場合は見開き指定も反転させる
        public ComicPageViewType switchOrientation(boolean portrait) {
            // In the same orientation the value is kept. Otherwise the spread flag flips:
            // PORTRAIT_SINGLE switched to landscape becomes valueOf(false, true), which is
            // LANDSCAPE_DOUBLE.
            if (portrait == isPortrait) {
                return this;
            }
            return valueOf(portrait, !isSyntheticSpread);
        }

        /**
         * This overload maps the two flags straight to a constant, alongside the enum's own
         * valueOf(String).
         */
        public static ComicPageViewType valueOf(boolean portrait, boolean syntheticSpread) {
            if (portrait) {
                return syntheticSpread ? PORTRAIT_DOUBLE : PORTRAIT_SINGLE;
            }
            return syntheticSpread ? LANDSCAPE_DOUBLE : LANDSCAPE_SINGLE;
        }
    }

    public enum OMFPageViewType {
        PORTRAIT_SINGLE(true, false),
        PORTRAIT_DOUBLE(true, true),
        LANDSCAPE_SINGLE(false, false),
        LANDSCAPE_DOUBLE(false, true);

        public final boolean isPortrait;
        public final boolean isSyntheticSpread;

        OMFPageViewType(boolean isPortrait, boolean isSyntheticSpread) {
            this.isPortrait = isPortrait;
            this.isSyntheticSpread = isSyntheticSpread;
        }

        public boolean allowsOverflow() {
            // True when the orientation flag equals the spread flag: PORTRAIT_DOUBLE and
            // LANDSCAPE_SINGLE allow overflow, while PORTRAIT_SINGLE and LANDSCAPE_DOUBLE do not.
            return isPortrait == isSyntheticSpread;
        }

        // 向きが変わる場合は見開き指定も反転させる
        public OMFPageViewType switchOrientation(boolean portrait) {
            if (portrait == isPortrait) {
                return this;
            }
            // Same flip rule as ComicPageViewType: LANDSCAPE_DOUBLE switched to portrait becomes
            // PORTRAIT_SINGLE.
            return valueOf(portrait, !isSyntheticSpread);
        }

        public static OMFPageViewType valueOf(boolean portrait, boolean syntheticSpread) {
            if (portrait) {
                return syntheticSpread ? PORTRAIT_DOUBLE : PORTRAIT_SINGLE;
            }
            return syntheticSpread ? LANDSCAPE_DOUBLE : LANDSCAPE_SINGLE;
        }
    }

    public enum LayoutMode {
        PREPAGINATED_ADJOINED,
        PREPAGINATED_SEPARATE,
        REFLOWABLE
    }

    public enum FontFace {
        AUTHOR,
        SERIF,
        SANS_SERIF
    }

}
