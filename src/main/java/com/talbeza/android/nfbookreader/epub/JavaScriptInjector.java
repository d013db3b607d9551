/*
 * Loads a fixed set of script assets into a web view, queues later calls behind their loading, and
 * routes callbacks from the page to optional listeners. Each public request builds a JavaScript
 * expression and passes it through the private runJavaScript. That method first waits on the
 * future from injectScripts and then hands the code to the JavaScriptRunner. Results arrive as
 * strings through MessageFuture and are parsed from JSON into points, rects or bookmark data on
 * the calling looper's executor. Page events arrive as "key:value" strings through
 * onJavaScriptCallback and go to the listener set for that kind, if any.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.MessageFuture;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.io.CharStreams;
import com.talbeza.guava.io.InputSupplier;
import com.talbeza.guava.util.concurrent.AsyncFunction;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Injects JavaScript to a web view and handles JavaScript callbacks.
 */
class JavaScriptInjector {
    /**
     * Used only to open the script assets under the "nfbr/" folder.
     */
    private final AssetManager mAssetManager;
    /**
     * Runs every script this class builds, either queued behind injection or at once through
     * runJavaScriptImmediately.
     */
    private final JavaScriptRunner mScriptRunner;
    /**
     * Stays null until the first injectScripts call and then holds the same future for the rest of
     * this object's life, so it also records that injection has started.
     */
    private ListenableFuture<?> mScriptInjected = null;
    /**
     * This and the three listener fields below may be null; each use checks for null first and
     * reads the field at that moment, so a listener set after a request was queued still gets that
     * request's result.
     */
    private HighlightChangeListener mHighlightChangeListener = null;
    private UserEventListener mUserEventListener = null;
    private ContentMessage.ContentMessageListener mContentMessageListener = null;
    private ExternalMediaPlayerListener mExternalMediaPlayerListener = null;

    /**
     * The callback Message may be null when the caller needs no result, as with all script loads
     * except bookmark.js.
     */
    public interface JavaScriptRunner {
        public void runJavaScript(String code, Message callback);
        public void runJavaScriptImmediately(String code, Message callback);
    }

    public JavaScriptInjector(AssetManager assetManager, JavaScriptRunner scriptRunner) {
        mAssetManager = assetManager;
        mScriptRunner = scriptRunner;
    }

    /**
     * Callers get a future that completes only when the message attached to bookmark.js is
     * delivered; acs_message.js and player.js are queued after it, and the future does not track
     * them.
     */
    public ListenableFuture<?> injectScripts() {
        // 2度目以降の呼び出しは何もしない
        if (null != mScriptInjected) {
            return mScriptInjected;
        }

        MessageFuture<Object> callbackToRunJavaScript = new MessageFuture<Object>();
        // bookmark.js のロード完了をもってスクリプト注入完了とする
        mScriptInjected = callbackToRunJavaScript;

        // Scripts are queued in this order. The later ones call into _ACS objects that the earlier
        // ones appear to define, so reordering them can break those calls.
        mScriptRunner.runJavaScript(getScriptAsString("acs.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("external.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("epub_cfi.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("acs_epub_cfi.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("selection.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("bookmark.js"), callbackToRunJavaScript.obtainMessage());
        mScriptRunner.runJavaScript(getScriptAsString("acs_message.js"), null);
        mScriptRunner.runJavaScript(getScriptAsString("player.js"), null);

        // Queued through the normal path, so _ACS.postReady() runs only after the injection future
        // completes.
        postReady();
        return mScriptInjected;
    }

    /**
     * Reads a whole asset as UTF-8; Guava's CharStreams.toString opens the reader from the
     * supplier and closes it when done. A missing or unreadable asset turns into an unchecked
     * RuntimeException, which escapes from injectScripts.
     */
    private String getScriptAsString(final String fileName) {
        try {
            return CharStreams.toString(new InputSupplier<Reader>() {
                @Override
                public Reader getInput() throws IOException {
                    InputStream inputStream = mAssetManager.open("nfbr/" + fileName);
                    return new InputStreamReader(inputStream, "UTF-8");
                }
            });
        } catch (IOException exception) {
            throw new RuntimeException("unexpected", exception);
        }
    }

    // スクリプト注入完了後に実行する
    private ListenableFuture<String> runJavaScript(final String script) {
        // Starts injection if needed, then on the calling looper's executor sends the script with
        // a fresh callback message. The returned future takes whatever string the runner reports
        // through that message.
        return Futures.transform(injectScripts(), new AsyncFunction<Object, String>() {
            @Override
            public ListenableFuture<String> apply(Object input) {
                MessageFuture<String> callback = new MessageFuture<String>();
                mScriptRunner.runJavaScript(script, callback.obtainMessage());
                return callback;
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Splits on the first colon only, so the value may itself contain colons. For example
     * "link-tapped:a.xhtml#x" gives key "link-tapped" and value "a.xhtml#x". Messages with no
     * colon and unknown keys are dropped silently.
     */
    public void onJavaScriptCallback(final String message) {
        Log.v("JavaScript callback: %s", message);
        int colonIndex = message.indexOf(':');
        if (colonIndex < 0) {
            return;
        }
        String key = message.substring(0, colonIndex);
        String value = message.substring(colonIndex + 1);

        if (key.contentEquals("highlight-tapped")) {
            if (mUserEventListener != null) {
                mUserEventListener.onSingleTapConfirmed(new BookContentMotionEvent(BookContentMotionEvent.EventType.HIGHLIGHT, value, null));
            }
        } else if (key.contentEquals("link-tapped")) {
            // An empty link target is not reported, while a highlight tap is reported even with an
            // empty value.
            if (mUserEventListener != null && !isEmpty(value)) {
                mUserEventListener.onSingleTapConfirmed(new BookContentMotionEvent(BookContentMotionEvent.EventType.LINK, value, null));
            }
        } else if (key.contentEquals("body-tapped")) {
            returnedUserEvent(value);
        } else if (key.contentEquals("acsmessage")) {
            returnContentMessage(value);
        } else if (key.contentEquals("externalplayer")) {
            returnExternalMediaPlayer(value);
        }
    }

    private boolean isEmpty(String value) {
        return (value == null || value.length() == 0);
    }

    /**
     * Rebuilds a tap from the page's JSON. The type stays NORMAL when no elementName is given,
     * becomes LINK, HIGHLIGHT or CANVAS for those exact names, and becomes CONSUMED_EVENT for any
     * other name.
     */
    private void returnedUserEvent(String message) {
        BookContentMotionEvent.EventType type = BookContentMotionEvent.EventType.NORMAL;
        if (mUserEventListener == null) {
            return;
        }
        int x = 0;
        int y = 0;
        long downTime = 0L;
        long eventTime = 0L;
        try {
            JSONObject jsonObject = new JSONObject(message);
            x = jsonObject.getInt("x");
            y = jsonObject.getInt("y");
            downTime = jsonObject.getLong("downTime");
            eventTime = jsonObject.getLong("eventTime");

            // On a JSONException the trace is printed and the event is still sent. It then carries
            // the fields read before the failure, and zero for the rest.
            if (jsonObject.has("elementName")) {
                String elementName = jsonObject.getString("elementName");
                if (elementName.equals("LINK") || elementName.equals("HIGHLIGHT") || elementName.equals("CANVAS")) {
                    type = BookContentMotionEvent.EventType.valueOf(elementName.toUpperCase(Locale.US));
                } else {
                    type = BookContentMotionEvent.EventType.CONSUMED_EVENT;
                }
            }

            // タップ判定時間の1.5倍以上押されていた場合はタップとして扱わない
            int tapTimeout = ViewConfiguration.getTapTimeout();
            // For example, with a tap timeout of 100 ms the limit is 150 ms, so a press with
            // downTime 1000 and eventTime 1200 lasts 200 ms and is dropped.
            if ((eventTime - downTime) >= (int)(tapTimeout * 1.5)) {
                return;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        // This is the offset between wall-clock time and uptime. Subtracting it from the received
        // times maps a wall-clock millisecond value to the uptime base that MotionEvent.obtain
        // uses.
        long diff = System.currentTimeMillis() - SystemClock.uptimeMillis();
        // The event is synthesized as a single ACTION_UP at the page coordinates, with meta state
        // 0.
        MotionEvent simEvent = MotionEvent.obtain(downTime - diff, eventTime - diff, MotionEvent.ACTION_UP, x, y, 0);
        mUserEventListener.onSingleTapConfirmed(new BookContentMotionEvent(type, null, simEvent));
        // The event is recycled right after the listener returns, so a listener must not keep the
        // MotionEvent past onSingleTapConfirmed.
        simEvent.recycle();
    }

    private void returnContentMessage(String message) {
        // The ContentMessage is built even when no listener is set, and is then discarded.
        ContentMessage contentMessage = new ContentMessage(message);
        if (mContentMessageListener != null) {
            mContentMessageListener.onContentMessageCallback(contentMessage);
        }
    }

    /**
     * Expects JSON with "type" and "playID". For "play" and "pause", "arg" is parsed as a Uri; for
     * "setCurrentTime" it is read as an int. Other types are ignored, and malformed JSON only
     * prints a stack trace.
     */
    private void returnExternalMediaPlayer(String message) {
        if (mExternalMediaPlayerListener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            String type = jsonObject.getString("type");
            int playID = jsonObject.getInt("playID");
            if (type.contentEquals("play")) {
                String arg = jsonObject.getString("arg");
                mExternalMediaPlayerListener.onMediaPlay(playID, Uri.parse(arg));
            } else if (type.contentEquals("pause")) {
                String arg = jsonObject.getString("arg");
                mExternalMediaPlayerListener.onMediaPause(playID, Uri.parse(arg));
            } else if (type.contentEquals("setCurrentTime")) {
                int arg = jsonObject.getInt("arg");
                mExternalMediaPlayerListener.onMediaSetCurrentTime(playID, arg);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    // スクリプト注入完了を待たずに即実行する
    public ListenableFuture<String> requestContentSVGElementImmediately() {
        // Bypasses the injection future because the script uses only DOM calls. It returns a JSON
        // array string with one object per 'image' element, such as
        // [{"index":0,"type":"SVG","left":..,"right":..,"top":..,"bottom":..}], and "[]" when
        // there are none.
        MessageFuture<String> callback = new MessageFuture<String>();
        String js = "(function() {" +
                "    var svgElements = document.getElementsByTagName('image');\n" +
                "    var result = \"[\";\n" +
                "    for (var i = 0, len = svgElements.length; i < len; i++) {\n" +
                "        var svgElement = svgElements[i];\n" +
                "        var boundingClientRect = svgElement.getBoundingClientRect();\n" +
                "        var elementLeft = boundingClientRect.left;\n" +
                "        var elementTop = boundingClientRect.top;\n" +
                "        var elementRight = boundingClientRect.right;\n" +
                "        var elementBottom = boundingClientRect.bottom;\n" +
                "        if (i != 0) result = result.concat(\", \");\n" +
                "        result = result.concat(JSON.stringify({index:i, type:'SVG', left:elementLeft, right:elementRight, top:elementTop, bottom:elementBottom}));\n" +
                "    }\n" +
                "\n" +
                "    result = result.concat(\"]\");\n" +
                "    return result;\n" +
                "})();";
        mScriptRunner.runJavaScriptImmediately(js, callback.obtainMessage());
        return callback;
    }

    public ListenableFuture<String> requestSelectedText() {
        // Resolves with the string the page returns for the current selection, after injection
        // finishes.
        return runJavaScript("_ACS.Selection.getSelectedText()");
    }

    public void addHighlights(JSONArray highlights) {
        // An empty array sends nothing. Otherwise the array's JSON text is inserted directly as
        // the JavaScript argument.
        if (highlights.length() > 0) {
            runJavaScript(String.format(Locale.US, "_ACS.Selection.addHighlight(%s)", highlights));
        }
    }

    public void setUpTouchEventListeners(boolean makeExtraHighlightsTappable) {
        // The boolean is concatenated as the literal true or false inside an object literal.
        runJavaScript("_ACS.Selection.setUpTouchEventListeners({enabled:" + makeExtraHighlightsTappable + "})");
    }

    /**
     * The color is converted to CSS text by Utils.toCssColor. A JSONException while building the
     * arguments becomes unchecked.
     */
    public void addHighlightFromCurrentSelection(String id, int color, String epubcfi) {
        JSONObject args = new JSONObject();
        try {
            args.put("id", id);
            args.put("color", Utils.toCssColor(color));
            args.put("cfi", epubcfi);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        Futures.addCallback(runJavaScript(String.format(Locale.US, "_ACS.Selection.addHighlightFromCurrentSelection(%s)", args)), new SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A null result from the page means no highlight was added, so the listener is
                // told only about a non-null id string.
                if (result != null) {
                    if (mHighlightChangeListener != null) {
                        mHighlightChangeListener.onHighlightAdded(result);
                    }
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Works the same way as addHighlightFromCurrentSelection, but locates the text from the
     * highlight's stored EPUB CFI instead of the live selection, and uses the key "epubcfi" rather
     * than "cfi".
     */
    public void addExtraHighlight(ExtraHighlight highlight) {
        JSONObject args = new JSONObject();
        try {
            args.put("id", highlight.id);
            args.put("color", Utils.toCssColor(highlight.color));
            args.put("epubcfi", highlight.epubcfi);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        Futures.addCallback(runJavaScript(String.format(Locale.US, "_ACS.Selection.addExtraHighlightFromEPUBCFI(%s)", args)), new SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    if (mHighlightChangeListener != null) {
                        mHighlightChangeListener.onHighlightAdded(result);
                    }
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    public void removeHighlight(String highlightId) {
        JSONObject args = new JSONObject();
        try {
            args.put("id", highlightId);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        // Fire and forget: the returned future is not watched, so a failure in the page is not
        // reported here.
        runJavaScript(String.format(Locale.US, "_ACS.Selection.clearHighlight(%s)", args));
    }

    public void clearExtraHighlights() {
        runJavaScript("_ACS.Selection.clearExtraHighlights()");
    }

    public void setHighlightChangeListener(HighlightChangeListener listener) {
        mHighlightChangeListener = listener;
    }

    public void setUserEventListener(UserEventListener listener) {
        mUserEventListener = listener;
    }

    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
        mContentMessageListener = listener;
    }

    public void postContentMessage(ContentMessage contentMessage) {
        String message = contentMessage.getMessageData();
        // The message is passed as a quoted JavaScript string literal built by toJavaScriptString,
        // so quotes, backslashes and line breaks in the data cannot end the literal early.
        Futures.addCallback(runJavaScript(String.format(Locale.US,"_ACS.acsmessage.postMessage(%s)", toJavaScriptString(message))), new SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("Message JavaScriptInjector#onSuccess = " + result);
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    private void postReady() {
        runJavaScript( "_ACS.postReady()");
    }

    /**
     * JSON quoting leaves U+2028 and U+2029 raw, but JavaScript engines without JSON superset
     * support treat them as line terminators inside string literals. Escaping them keeps the
     * quoted text valid JavaScript.
     */
    private static String toJavaScriptString(String value) {
        return JSONObject.quote(value)
                .replace(String.valueOf('\u2028'), "\\u2028")
                .replace(String.valueOf('\u2029'), "\\u2029");
    }

    /******************************************
     *     外部プレーヤーの制御                    *
     ******************************************/
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener externalMediaPlayerListener) {
        // Besides receiving media callbacks, a non-null listener is what enables postMediaEnded
        // and modifyMediaPlayerForExternal.
        mExternalMediaPlayerListener = externalMediaPlayerListener;
    }

    /**
     * Does nothing while no external player listener is set, so the page is told only about media
     * it could have handed off.
     */
    public void postMediaEnded(int playID) {
        if (mExternalMediaPlayerListener == null) {
            return;
        }
        runJavaScript(String.format(Locale.US, "_ACS.Player.postMediaEnded(%d)",playID));
    }

    private String rectToACSJSRect(Rect rect) {
        // The JavaScript Rect takes width and height, not right and bottom. For example Rect(10,
        // 20, 110, 220) becomes "(new _ACS.Utils.Rect(10, 20, 100, 200))".
        return String.format(Locale.US, "(new _ACS.Utils.Rect(%d, %d, %d, %d))", rect.left, rect.top, rect.width(), rect.height());
    }

    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect rect, boolean isVerticalDocument) {
        // The %b format writes true or false into the options object. The result must be JSON with
        // integer "nodeIndex" and "offset"; a null or malformed result yields null, not a failed
        // future.
        return Futures.transform(runJavaScript(String.format(Locale.US, "(function(){" +
                "return _ACS.Bookmark.getACSPosition(%s,{isVerticalDocument: %b});" +
                "})()", rectToACSJSRect(rect), isVerticalDocument)), new Function<String, WebView.BookmarkData>() {
            @Override
            public WebView.BookmarkData apply(String result) {
                if (result == null) {
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int nodeIndex = jsonObject.getInt("nodeIndex");
                    int offset = jsonObject.getInt("offset");
                    return new WebView.BookmarkData(nodeIndex, offset, null);
                } catch (JSONException exception) {
                    return null;
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    public ListenableFuture<Point> requestBookmarkPoint(int nodeIndex, int offset) {
        // The two integers are concatenated directly into the call. The reply must hold integer
        // "left" and "top", and anything else maps to null.
        return Futures.transform(runJavaScript("_ACS.Bookmark.getBookmarkPoint(" + nodeIndex + "," + offset + ")"), new Function<String, Point>() {
            @Override
            public Point apply(String result) {
                if (result == null) {
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int left = jsonObject.getInt("left");
                    int top = jsonObject.getInt("top");
                    return new Point(left, top);
                } catch (JSONException exception) {
                    return null;
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * The CFI is passed inside a JSON object so that its characters are escaped. A result lacking
     * any of left, top, right or bottom maps to null.
     */
    public ListenableFuture<Rect> requestCFIPoint(String cfipoint) {
        JSONObject args = new JSONObject();
        try {
            args.put("epubcfi", cfipoint);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        return Futures.transform(runJavaScript(String.format(Locale.US, "_ACS.Selection.getPositionFromCFI(%s)", args)), new Function<String, Rect>() {
            @Override
            public Rect apply(String result) {
                if (result == null) {
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int left = jsonObject.getInt("left");
                    int top = jsonObject.getInt("top");
                    int right = jsonObject.getInt("right");
                    int bottom = jsonObject.getInt("bottom");
                    return new Rect(left, top, right, bottom);
                } catch (JSONException exception) {
                    return null;
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    public ListenableFuture<Point> requestCharIndexPoint(String charIndex) {
        int index = 0;
        // Accepts only the exact form "char-index(N)"; any other input queries index 0.
        if (charIndex.startsWith("char-index(") && charIndex.endsWith(")")) {
            String number = charIndex.substring(11, charIndex.length() - 1);
            int parsed = 0;
            try {
                // Only the low 32 bits of the parsed long are kept before the offset is
                // subtracted. For example "char-index(300)" gives 300 − 256 = 44, while
                // "char-index(10)" gives −246 and falls back to 0. A non-numeric N leaves parsed
                // at 0.
                parsed = ((int) (Long.parseLong(number) & 0xFFFFFFFFL)) - 0x100;
            } catch (NumberFormatException ignored) {
            }

            // char-index values are offset by 0x100; anything below that is treated as 0
            if (parsed >= 0) {
                index = parsed;
            }
        }

        return Futures.transform(runJavaScript("_ACS.Bookmark.getCharIndexPoint(" + index + ")"), new Function<String, Point>() {
            @Override
            public Point apply(String result) {
                if (result == null) {
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int left = jsonObject.getInt("left");
                    int top = jsonObject.getInt("top");
                    return new Point(left, top);
                } catch (JSONException exception) {
                    return null;
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    public void modifyStylesForSingleImagePage() {
        // The callback future is created only to supply a message, and is never returned or
        // observed. The script runs at once without waiting for injection.
        MessageFuture<Object> callback = new MessageFuture<Object>();
        // 1ページに1つの絵のみで構成されたコンテンツ時、
        // CSSパラメータ (max-width, max-height)の補正
        String js =
                "(function() {" +
                        "var imgs = document.getElementsByTagName('img');" +
                        "if (imgs.length !== 1) return;" +
                        "if (getComputedStyle(imgs[0]).position === 'absolute') {" +
                        "imgs[0].style.maxWidth = 'none';" +
                        "imgs[0].style.maxHeight = 'none';" +
                        "return;" +
                        "}" +
                        "var img = document.querySelector('html.hltr > body.vrtl > div:only-child > div:only-child > p:only-child > img:only-child');" +
                        "if (img !== null) {" +
                        "var style = getComputedStyle(img);" +
                        "if (style.maxWidth !== '100%' || style.maxHeight !== '100%') return;" +
                        "var htmlcls = document.body.parentElement.classList;" +
                        "htmlcls.remove('hltr');" +
                        "htmlcls.add('vrtl');" +
                        "img.style.verticalAlign = 'top';" +
                        "}" +
                        "})();";
        mScriptRunner.runJavaScriptImmediately(js, callback.obtainMessage());
    }

    /**
     * Does nothing without an external player listener or when neither flag is set.
     */
    public void modifyMediaPlayerForExternal(boolean isAudio, boolean isVideo) {
        if (mExternalMediaPlayerListener == null) {
            return;
        }

        String types;
        // The chosen text is placed in single quotes as a selector list, so "video, audio" covers
        // both element kinds.
        if (isAudio && isVideo) {
            types = "video, audio";
        } else if (isAudio) {
            types = "audio";
        } else if (isVideo) {
            types = "video";
        } else {
            return;
        }
        Futures.addCallback(runJavaScript(String.format(Locale.US, "_ACS.Player.modifyMediaPlayerForExternal('%s')", types)), new SuccessCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("modifyMediaPlayerForExternal = " + result);
            }
        }, LooperExecutor.currentLooperExecutor());
    }
}
