/*
 * Wraps an OkHttp response body so that reading it counts the bytes passing through, then reports
 * the total to a listener once the end of the stream is reached. Content type and length come
 * straight from the wrapped body, and only the source is replaced. The listener is called only if
 * the caller reads the body to the end.
 */
package jp.ixrivo.app.common.util.http;

import java.io.IOException;

import androidx.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 読み込んだバイト数を数えるレスポンスボディ。
 * 本文を最後まで読み終えた時に、読んだ総バイト数をリスナに通知する。
 */
public class ProgressResponseBody extends ResponseBody {

    /**
     * 読み込み完了のリスナ
     */
    public interface ProgressListener {
        /**
         * @param aTotalBytes 読み込んだ総バイト数
         */
        void onFinished(long aTotalBytes);
    }

    private final ResponseBody mResponseBody;
    private final ProgressListener mProgressListener;
    /**
     * Built on the first source() call and returned on every later one, so all reads go through
     * one counter.
     */
    private BufferedSource mBufferedSource;

    public ProgressResponseBody(ResponseBody aResponseBody, ProgressListener aProgressListener) {
        mResponseBody = aResponseBody;
        mProgressListener = aProgressListener;
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Without this cache a second call would wrap the stream again, start counting from zero
        // and could report a second total.
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(source(mResponseBody.source()));
        }
        return mBufferedSource;
    }

    private Source source(Source aSource) {
        return new ForwardingSource(aSource) {
            private long mTotalBytes = 0L;
            private boolean mFinished = false;

            @Override
            public long read(Buffer aSink, long aByteCount) throws IOException {
                // The amount added is what the wrapped source actually delivered, which can be
                // less than aByteCount.
                long bytesRead = super.read(aSink, aByteCount);
                if (bytesRead != -1) {
                    mTotalBytes += bytesRead;
                } else if (!mFinished) {
                    // 終端に達した時に一度だけ通知する
                    mFinished = true;
                    // A null listener is allowed: the end is still recorded but nobody is told.
                    if (mProgressListener != null) {
                        mProgressListener.onFinished(mTotalBytes);
                    }
                }
                return bytesRead;
            }
        };
    }
}
