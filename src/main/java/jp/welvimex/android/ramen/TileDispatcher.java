/*
 * Renders tiles into square ARGB_8888 bitmaps taken from pools keyed by tile edge size and shared
 * through the map passed in. Each bitmap is taken from its pool or newly created, then cleared and
 * filled by the listener. If the request was cancelled meanwhile, the bitmap goes straight back to
 * the pool. Otherwise its right and bottom edges are bled and it is handed to onSuccess with a
 * release callback that puts it back in the same pool.
 */
package jp.welvimex.android.ramen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 継承元の説明文参照。
 */
class TileDispatcher extends Dispatcher<TileRequest> {

	static final int DEFAULT_THREAD_PRIORITY = 10;

	/** タイルサイズごとの再利用可能な{@link Bitmap}キューを格納する{@link ConcurrentHashMap}。 */
	private final ConcurrentHashMap<Integer, Queue<Bitmap>> mTileBitmaps;

	private final TileLoader.TileLoadListener mListener;

	TileDispatcher(TileLoader.TileLoadListener listener,
			BlockingQueue<TileRequest> queue,
			ConcurrentHashMap<Integer, Queue<Bitmap>> tileBitmaps) {
		this(listener, queue, tileBitmaps, DEFAULT_THREAD_PRIORITY);
	}

	TileDispatcher(TileLoader.TileLoadListener listener,
			BlockingQueue<TileRequest> queue,
			ConcurrentHashMap<Integer, Queue<Bitmap>> tileBitmaps, int priority) {
		super(queue, priority);
		mListener = listener;
		mTileBitmaps = tileBitmaps;
	}

	@Override
	public void execute(TileRequest request) throws Throwable {
		TileInfo tileInfo = request.getTileInfo();
		// The queue is held as a final local so the release callback later returns the bitmap to
		// the pool it came from.
		final Queue<Bitmap> queue = getBitmapQueue(tileInfo.mSize);
		final Bitmap tile = getTile(queue, tileInfo.mSize);
		Canvas canvas = new Canvas(tile);
		// A reused bitmap still holds the previous tile's pixels, so it is cleared to transparent
		// before the listener draws.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		mListener.onDrawTile(tileInfo.mKey, tileInfo.mSrc, tileInfo.mDst, tile,
				tileInfo.mIsBaseTile, new RequestCancelChecker(request));

		// A cancelled request gets no onSuccess, and its bitmap is made available for reuse at
		// once.
		if (request.isCancelled()) {
			queue.add(tile);
		} else {
			// 必要な場合、右端と下端のedgeをbleeding
			Ramen.bleedEdgeIfNeeded(tile, tileInfo.mDst);
			request.onSuccess(tile, new TileRequest.OnBitmapReleaseListener() {
				@Override
				public void onRelease() {
					queue.add(tile);
				}
			});
		}
	}

	/**
	 * {@link #mTileBitmaps}内の再利用できる{@link Bitmap}をreturn.
	 * @param size 判定するBitmapの幅
	 * @return {@link Bitmap}の再利用可能なキュー
	 */
	private Queue<Bitmap> getBitmapQueue(int size) {
		Queue<Bitmap> queue = mTileBitmaps.get(size);
		if (queue != null) {
			return queue;
		}
		queue = new ConcurrentLinkedQueue<Bitmap>();
		// putIfAbsent settles a race when two threads create a pool for the same size: the first
		// stored queue wins and is returned to both, so each size has one shared pool.
		Queue<Bitmap> oldQueue = mTileBitmaps.putIfAbsent(size, queue);
		return (oldQueue != null) ? oldQueue : queue;
	}

	/**
	 * {@link #getBitmapQueue(int)}から渡されたキューからbitmapを取得.<br>
	 * サイズに沿った利用可能なbitmapが無い場合は生成します.
	 * @param queue {@link #getBitmapQueue(int)}から取得した再利用可能なBitmap
	 * @param size Bitmapの幅
	 * @return 取得または生成されたBitmap
	 */
	private Bitmap getTile(Queue<Bitmap> queue, int size) {
		Bitmap bitmap = queue.poll();
		if (bitmap != null) {
			return bitmap;
		}

		return createBitmap(size);
	}

	/**
	 * 指定されたサイズのBitmapを作成.
	 * @param size 作成するサイズ
	 * @return サイズに合わせた{@link Bitmap}
	 */
	private static Bitmap createBitmap(int size) {
		return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	}
}
