/*
 * Converts position strings in DOM-position or span-format form into EPUB CFI range strings, and
 * passes strings that are already CFIs through, optionally checking the range against the
 * document. request() puts a batch on a blocking queue that DispatcherImpl drains; conversion runs
 * in execute, and the results are posted to the main looper. There, one ResponseData per input, in
 * input order, goes to the callback. Parsed XHTML documents are shared through XhtmlDocumentCache,
 * and the queue subclass tracks outstanding requests so cancelAll and cancelById can reach them
 * before delivery.
 */
package com.talbeza.bookreader;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.bookreader.container.SpineItemRef;
import com.talbeza.bookreader.container.cfi.CfiParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.welvimex.android.mars.core.FileProvider;
import jp.welvimex.android.ramen.Dispatcher;
import jp.welvimex.android.ramen.Request;

import org.xmlpull.v1.XmlPullParserException;

class UriConverter {
    /**
     * Receives null when the request was cancelled by cancelAll or ended in an error, otherwise an
     * array parallel to the request's RequestData.
     */
    interface Callback {
        void onConverted(ResponseData[] responseData);
    }

    private final FileProvider mFileProvider;
    private final SpineItemRef[] mSpineItemRefs;
    private final XhtmlDocumentCache mXhtmlDocumentCache;
    private final Dispatcher<?> mDispatcher;
    private final Handler mHandler;
    private final LinkBlockingQueueUriHandler mRequestQueue;
    /**
     * Set by close; execute checks it and skips any request dequeued afterwards without calling
     * back.
     */
    private boolean mIsClosed;
    /**
     * Orders RequestData lexically by its data string.
     */
    private static final Comparator<RequestData> REQUEST_DATA_COMPARATOR = new Comparator<RequestData>() {
        @Override
        public int compare(RequestData lh, RequestData rh) {
            return lh.mData.compareTo(rh.mData);
        }
    };

    UriConverter(FileProvider fileProvider,
                 SpineItemRef[] spineItemRefs,
                 XhtmlDocumentCache xhtmlDocumentCache) {
        // Results and error notifications are posted here, so callbacks and removal from the
        // tracking list run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mFileProvider = fileProvider;
        mSpineItemRefs = spineItemRefs;
        mXhtmlDocumentCache = xhtmlDocumentCache;
        mRequestQueue = new LinkBlockingQueueUriHandler();
        mDispatcher = new DispatcherImpl(mRequestQueue);
        mDispatcher.start();
    }

    /**
     * The flag is set before cancelling so requests the dispatcher still picks up return at once;
     * cancelAll then passes null to every outstanding callback before the dispatcher stops and the
     * cache is emptied.
     */
    void close() {
        mIsClosed = true;
        cancelAll();
        mDispatcher.quit();
        mXhtmlDocumentCache.clear();
    }

    /**
     * Outstanding callbacks get null synchronously here, then the requests still waiting in the
     * queue are dropped.
     */
    void cancelAll() {
        mRequestQueue.cancelCurrentRequests();
        mRequestQueue.clear();
    }

    /**
     * Marks the id on every outstanding request; conversion still runs, but at delivery that entry
     * gets a null CFI and status CANCELLED.
     */
    void cancelById(String id) {
        mRequestQueue.setCancelId(id);
    }

    void request(Type type, RequestData[] requestData, boolean needValidateStartOffset, Callback callback) {
        mRequestQueue.add(new RequestImpl(type, requestData, needValidateStartOffset, callback));
    }

    /**
     * mCurrentRequests holds each added request until its result or error is handled on the main
     * thread or it is cancelled; cancelAll and cancelById walk this list.
     */
    private class LinkBlockingQueueUriHandler extends LinkedBlockingQueue<RequestImpl> {
        private final ArrayList<RequestImpl> mCurrentRequests;

        LinkBlockingQueueUriHandler() {
            mCurrentRequests = new ArrayList<>();
        }

        @Override
        public boolean add(RequestImpl element) {
            mCurrentRequests.add(element);
            return super.add(element);
        }

        void removeCurrentRequest(RequestImpl request) {
            mCurrentRequests.remove(request);
        }

        void setCancelId(String id) {
            for (RequestImpl request : mCurrentRequests) {
                request.setCancelledId(id);
            }
        }

        void cancelCurrentRequests() {
            for (RequestImpl request : mCurrentRequests) {
                request.cancel();
                request.mCallback.onConverted(null);
            }
            // Cleared only after the loop, since removing inside the for-each would break the
            // iteration.
            mCurrentRequests.clear();
        }
    }

    private class RequestImpl extends Request {
        final Type mType;
        final RequestData[] mRequestData;
        final Callback mCallback;
        /**
         * When true, pass-through CFIs are kept only if isCfiRangeExistsInFile confirms the range.
         */
        final boolean mValidateEpubCfi;
        final HashSet<String> mCancelledIds = new HashSet<>();

        RequestImpl(Type type, RequestData[] requestData, boolean validateEpubCfi, Callback callback) {
            mType = type;
            mRequestData = requestData;
            mCallback = callback;
            mValidateEpubCfi = validateEpubCfi;
        }

        /**
         * An error also ends the request: on the main thread it leaves the tracking list and its
         * callback gets null.
         */
        @Override
        public void onError(Throwable e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRequestQueue.removeCurrentRequest(RequestImpl.this);
                    mCallback.onConverted(null);
                }
            });
        }

        void setCancelledId(String id) {
            mCancelledIds.add(id);
        }
    }

    /**
     * Matches the manifest path exactly; -1 when no spine item has it, which makeCfi treats as
     * failure.
     */
    private int getCfiIndex(final String href) {
        for (SpineItemRef spineItemRef : mSpineItemRefs) {
            String manifestItemPath = spineItemRef.getManifestItem().getPath();
            if (manifestItemPath.equals(href)) {
                return spineItemRef.getCfiIndex();
            }
        }
        return -1;
    }

    /**
     * Any parse failure, runtime exceptions included, gives null and is not cached, so the same
     * uri is parsed again next time.
     */
    private XhtmlDocument loadXhtmlDocument(String uri) {
        XhtmlDocument doc = mXhtmlDocumentCache.get(uri);
        if (doc == null) {
            try {
                doc = XhtmlDocument.parse(mFileProvider, uri);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                return null;
            }
            mXhtmlDocumentCache.put(uri, doc);
        }
        return doc;
    }

    private class DispatcherImpl extends Dispatcher<RequestImpl> {
        DispatcherImpl(BlockingQueue<RequestImpl> queue) {
            super(queue, 10);
        }

        @Override
        public void execute(final RequestImpl request) {
            if (mIsClosed) {
                return;
            }
            final String[] res;
            switch (request.mType) {
                case SPAN_FORMAT:
                    res = convertSpanFormatUris(request.mRequestData, request.mValidateEpubCfi);
                    break;
                case DOM_POSITION:
                    res = convertDomPositionUris(request.mRequestData, request.mValidateEpubCfi);
                    break;
                default:
                    // Every current Type value is handled by the cases above.
                    throw new IllegalStateException();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removed before the cancel check so a cancelled request also leaves the
                    // tracking list.
                    mRequestQueue.removeCurrentRequest(request);
                    // A cancelled request delivers nothing here; cancelCurrentRequests already
                    // passed null to its callback.
                    if (request.isCancelled()) {
                        return;
                    }

                    ResponseData[] responseData = new ResponseData[res.length];
                    for (int i = 0; i < res.length; i++) {
                        String id = request.mRequestData[i].mId;
                        String cfi;
                        boolean isCancelled = request.mCancelledIds.contains(id);
                        if (isCancelled) {
                            cfi = null;
                        } else {
                            cfi = res[i];
                        }
                        // A CFI made from an input in the request type's source format is
                        // CONVERTED, a CFI passed through unchanged is UNCONVERTED, a null result
                        // for an id in mCancelledIds is CANCELLED, and any other null is FAILED,
                        // which is exactly what ResponseData accepts.
                        Status status = cfi != null
                                ? needsConvert(request.mType, request.mRequestData[i].mData)
                                ? Status.CONVERTED
                                : Status.UNCONVERTED
                                : isCancelled
                                ? Status.CANCELLED
                                : Status.FAILED;
                        responseData[i] = new ResponseData(id, cfi, status);
                    }
                    request.mCallback.onConverted(responseData);
                }
            });
        }

        // Check if the specified range exists.
        private boolean isCfiRangeExistsInFile(String epubCfiRange) {
            // The range must split into exactly three parts, a shared base and the start and end
            // suffixes, which are joined back onto the base to find each node.
            ArrayList<String> cfiRanges = CfiParser.splitCfiRange(epubCfiRange);
            if (cfiRanges.size() != 3) {
                return false;
            }

            // The spine index must fall inside mSpineItemRefs before it picks the document to
            // load.
            int spineIndex = CfiParser.getSpineIndex(epubCfiRange);
            if (spineIndex < 0 || spineIndex >= mSpineItemRefs.length) {
                return false;
            }
            String resourcePath = mSpineItemRefs[spineIndex].getManifestItem().getPath();

            XhtmlDocument xhtml = loadXhtmlDocument(resourcePath);
            if (xhtml == null) {
                return false;
            }

            String rangeBase = cfiRanges.get(0);
            String startPath = rangeBase + cfiRanges.get(1);
            String endPath = rangeBase + cfiRanges.get(2);

            XhtmlDocument.Node startNode = xhtml.getEpubCfiNode(startPath);
            XhtmlDocument.Node endNode = xhtml.getEpubCfiNode(endPath);
            if (startNode == null || endNode == null) {
                return false;
            }
            // The offset is the text after the last ":" of each suffix; a suffix without ":" gives
            // "", which fails parsing and makes the range invalid.
            String startOffsetText = StringUtils.substringAfterLast(cfiRanges.get(1), ":", "");
            String endOffsetText = StringUtils.substringAfterLast(cfiRanges.get(2), ":", "");
            int startOffset, endOffset;
            try {
                startOffset = Integer.parseInt(startOffsetText);
                endOffset = Integer.parseInt(endOffsetText);
            } catch (NumberFormatException e) {
                return false;
            }
            return XhtmlDocument.isValidRange(startNode, startOffset, endNode, endOffset);
        }

        // Requests are processed sorted by data; results keep the original order.
        private String[] convertDomPositionUris(RequestData[] requestData, boolean needValidate) {
            // The sorted copy leaves the caller's array in order; indexOf finds each element's
            // slot by reference, so equal strings in different RequestData objects keep their own
            // slots.
            RequestData[] sortedRequestData = Arrays.copyOf(requestData, requestData.length);
            Arrays.sort(sortedRequestData, REQUEST_DATA_COMPARATOR);
            String[] convertedUris = new String[requestData.length];
            for (RequestData data : sortedRequestData) {
                int index = indexOf(requestData, data);
                // DOM-position inputs are converted and CFIs passed through after optional
                // validation; anything else, or a failed conversion, leaves the slot null and
                // becomes FAILED.
                if (KoboUriHelper.isDomPosition(data.mData)) {
                    DomPositionUri domPositionUri = DomPositionUri.create(data.mData);
                    if (domPositionUri != null) {
                        convertedUris[index] = convert(domPositionUri);
                    }
                } else if (CfiParser.isEpubCfi(data.mData)
                        && (!needValidate || isCfiRangeExistsInFile(data.mData))) {
                    convertedUris[index] = data.mData;
                }
            }
            return convertedUris;
        }

        // Requests are processed sorted by data; results keep the original order.
        private String[] convertSpanFormatUris(RequestData[] requestData, boolean needValidate) {
            // Same flow as convertDomPositionUris, with span-format strings as the convertible
            // inputs.
            RequestData[] sortedRequestData = Arrays.copyOf(requestData, requestData.length);
            Arrays.sort(sortedRequestData, REQUEST_DATA_COMPARATOR);
            String[] convertedUris = new String[requestData.length];
            for (RequestData data : sortedRequestData) {
                int index = indexOf(requestData, data);
                if (KoboUriHelper.isSpanFormat(data.mData)) {
                    SpanFormatUri spanFormatUri = SpanFormatUri.create(data.mData);
                    if (spanFormatUri != null) {
                        convertedUris[index] = convert(spanFormatUri);
                    }
                } else if (CfiParser.isEpubCfi(data.mData)
                        && (!needValidate || isCfiRangeExistsInFile(data.mData))) {
                    convertedUris[index] = data.mData;
                }
            }
            return convertedUris;
        }

        private String convert(DomPositionUri domPositionUri) {
            XhtmlDocument xhtml = loadXhtmlDocument(domPositionUri.path);
            if (xhtml == null) {
                return null;
            }
            XhtmlDocument.Node startNode = KoboUriHelper.findNode(xhtml, domPositionUri.start);
            XhtmlDocument.Node endNode = KoboUriHelper.findNode(xhtml, domPositionUri.end);
            if (startNode == null || endNode == null) {
                return null;
            }
            return makeCfi(domPositionUri.path,
                    startNode, domPositionUri.start.offset,
                    endNode, domPositionUri.end.offset);
        }

        private String convert(SpanFormatUri spanFormatUri) {
            XhtmlDocument xhtml = loadXhtmlDocument(spanFormatUri.path);
            if (xhtml == null) {
                return null;
            }
            // Each end names a span by id; its index is applied to the text node that findText(0)
            // returns for that span.
            XhtmlDocument.Node startSpan = xhtml.getKoboSpanNode(spanFormatUri.start.id);
            XhtmlDocument.Node endSpan = xhtml.getKoboSpanNode(spanFormatUri.end.id);
            if (startSpan == null || endSpan == null) {
                return null;
            }
            XhtmlDocument.Node startNode = startSpan.findText(0);
            XhtmlDocument.Node endNode = endSpan.findText(0);
            if (startNode == null || endNode == null) {
                return null;
            }

            return makeCfi(spanFormatUri.path,
                    startNode, spanFormatUri.start.index,
                    endNode, spanFormatUri.end.index);
        }

        private String makeCfi(String path,
                               XhtmlDocument.Node startNode, int startOffset,
                               XhtmlDocument.Node endNode, int endOffset) {
            // A null range from the document, or a path outside the spine, fails the whole
            // conversion.
            String cfiRange = XhtmlDocument.makeCfiRange(startNode, startOffset, endNode, endOffset);
            if (cfiRange == null) {
                return null;
            }
            final String position = "!";
            int idx = getCfiIndex(path);
            if (idx < 0) {
                return null;
            }

            // The result is "epubcfi(/6/" + spine CFI index + "!" + in-document range + ")", e.g.
            // index 4 and range R give "epubcfi(/6/4!R)".
            String epubCfiList = "/6";
            StringBuilder sb = new StringBuilder();
            sb.append("epubcfi(")
                    .append(epubCfiList)
                    .append("/")
                    .append(idx)
                    .append(position)
                    .append(cfiRange)
                    .append(")");
            return sb.toString();
        }
    }

    /**
     * Compares by reference, so it finds the slot of the very object passed in; -1 when absent.
     */
    private static <T> int indexOf(T[] array, T key) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only when the input is in the request type's source format, i.e. it really was
     * converted; a CFI passed through gives false.
     */
    private static boolean needsConvert(Type type, String uri) {
        switch (type) {
            case SPAN_FORMAT:
                if (KoboUriHelper.isSpanFormat(uri)) {
                    return true;
                }
                break;
            case DOM_POSITION:
                if (KoboUriHelper.isDomPosition(uri)) {
                    return true;
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        return false;
    }

    enum Type {
        DOM_POSITION,
        SPAN_FORMAT,
    }

    enum Status {
        CONVERTED,
        UNCONVERTED,
        FAILED,
        CANCELLED,
    }

    /**
     * CONVERTED and UNCONVERTED need a non-null CFI, FAILED and CANCELLED a null one; any other
     * pairing throws IllegalArgumentException.
     */
    static class ResponseData {
        final String mId;
        final String mCfi;
        final Status mStatus;

        private ResponseData(String id, String cfi, Status status) {
            if ((cfi == null && (status == Status.CONVERTED || status == Status.UNCONVERTED))
                     || (cfi != null && (status == Status.FAILED || status == Status.CANCELLED))) {
                throw new IllegalArgumentException();
            }
            mId = id;
            mCfi = cfi;
            mStatus = status;
        }
    }

    /**
     * The id ties a result back to its input and is the key for cancelById; the data is the
     * position string to convert.
     */
    static class RequestData {
        final String mId;
        final String mData;

        RequestData(String id, String data) {
            mId = id;
            mData = data;
        }
    }
}
