/*
 * Lays out one level of tiles covering the content at a power-of-two sample size, and answers
 * which columns and rows fall on a surface. The constructor fixes the grid: tiles span
 * tileSize*sampleSize content pixels, overlap by 2*sampleSize, and the last column and row end at
 * the content edge. Each TileInfo holds a tile's source rectangle, its reduced size and trimmed
 * draw rectangles. The id array, handed out through getIds, holds one texture id per tile in
 * row-major order. The find and intersects methods map a position and scale to the overlapping
 * column and row range.
 */
package jp.welvimex.android.ramen;

import android.graphics.Rect;

class TiledTextures {

    private final Size mSize;
    private final int mColumnCount;
    private final int mRowCount;
    private final int[] mIds;

    private final int mTileSize;
    private final TileInfo[] mTileInfoArray;

    TiledTextures(String key, Size textureSize, int tileSize, int sampleSize) {
        // Callers in this code pass 2^i, so this holds for every level.
        if (!Calculator.isPower2(sampleSize)) {
            throw new IllegalArgumentException("sampleSize is not a power of 2");
        }
        mTileSize = tileSize;
        mSize = textureSize;
        // Width 1000 with tileSize 256 at sampleSize 1 gives stride 256 and step 254, so 4 columns
        // starting at 0, 254, 508 and 762. At sampleSize 2 the stride is 512 and the step 508,
        // giving 2 columns.
        mColumnCount = calculateTileCount(mSize.width, tileSize, sampleSize);
        mRowCount = calculateTileCount(mSize.height, tileSize, sampleSize);
        mIds = new int[mColumnCount * mRowCount];
        mTileInfoArray = new TileInfo[mColumnCount * mRowCount];

        // Each tile reads tileSize*sampleSize content pixels, which shrink to tileSize after
        // sampling.
        int readStride = tileSize * sampleSize;

        // overlap size when scale = 1.0f
        int overlap = sampleSize * 2;

        for (int i = 0, len = mTileInfoArray.length; i < len; i++) {
            // src: position and size of the tile before reducing.
            int left = (i % mColumnCount) * (readStride - overlap);
            int top = (i / mColumnCount) * (readStride - overlap);
            int right = left + readStride;
            int bottom = top + readStride;
            // The last column and row end exactly at the content edge, so they may be narrower
            // than the stride.
            if (i % mColumnCount == mColumnCount - 1) {
                right = mSize.width;
            }
            if (i / mColumnCount == mRowCount - 1) {
                bottom = mSize.height;
            }
            Rect src = new Rect(left, top, right, bottom);

            // sampleSrc: position and size of the tile after reducing.
            int sampleWidth = Math.max(Math.round((float) src.width() / sampleSize), 1);
            int sampleHeight = Math.max(Math.round((float) src.height() / sampleSize), 1);
            Rect sampleSrc = new Rect(0, 0, sampleWidth, sampleHeight);

            // drawSrc/drawDst: src and sampleSrc with the borders shared with neighbouring tiles trimmed.
            Rect drawSrc;
            Rect drawDst;

            // Inner edges of src are trimmed by sampleSize, half the 2*sampleSize overlap, so
            // neighbours meet exactly. At sampleSize 2, tiles 0..512 and 508..1000 draw 0..510 and
            // 510..1000; the reduced rectangle is trimmed by 1 pixel on the same edges.
            drawSrc = createDrawRect(src, i, mColumnCount, mRowCount, sampleSize);
            drawDst = createDrawRect(sampleSrc, i, mColumnCount, mRowCount, 1);

            mTileInfoArray[i] = new TileInfo(key, tileSize, src, sampleSrc, drawSrc, drawDst, false);
        }
    }

    int getTileSize() {
        return mTileSize;
    }

    Size getSize() {
        return mSize;
    }

    int getColumnCount() {
        return mColumnCount;
    }

    int getRowCount() {
        return mRowCount;
    }

    int getCount() {
        return mIds.length;
    }

    int getId(int index) {
        return mIds[index];
    }

    int[] getIds() {
        return mIds;
    }

    TileInfo getTileInfo(int index) {
        return mTileInfoArray[index];
    }

    /**
     * Scans from the left for the first overlapping column and returns -1 when none overlaps; the
     * max variants scan from the other end.
     */
    int findMinColumnIndex(float posX, float posY, float scale, Size size) {
        int index = -1;
        for (int i = 0; i < getColumnCount(); i++) {
            if (intersectsColumn(i, posX, posY, scale, size)) {
                index = i;
                break;
            }
        }
        return index;
    }

    int findMaxColumnIndex(float posX, float posY, float scale, Size size) {
        int index = -1;
        for (int i = getColumnCount() - 1; 0 <= i; i--) {
            if (intersectsColumn(i, posX, posY, scale, size)) {
                index = i;
                break;
            }
        }
        return index;
    }

    int findMinRowIndex(float posX, float posY, float scale, Size size) {
        int index = -1;
        for (int i = 0; i < getRowCount(); i++) {
            if (intersectsRow(i, posX, posY, scale, size)) {
                index = i;
                break;
            }
        }
        return index;
    }

    int findMaxRowIndex(float posX, float posY, float scale, Size size) {
        int index = -1;
        for (int i = getRowCount() - 1; 0 <= i; i--) {
            if (intersectsRow(i, posX, posY, scale, size)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * True when the whole scaled content placed at posX,posY overlaps the area from 0,0 to size
     * with a non-zero area.
     */
    boolean intersects(float posX, float posY, float scale, Size size) {
        return posX < size.width
                && 0 < posX + mSize.width * scale
                && posY < size.height
                && 0 < posY + mSize.height * scale;
    }

    boolean intersectsColumn(int columnIndex, float posX, float posY, float scale,
                             Size size) {
        if (columnIndex < 0 || columnIndex >= getColumnCount()) {
            throw new IllegalArgumentException(
                    "columnCount=" + getColumnCount() +
                    ", columnIndex=" + columnIndex);
        }
        // Row 0's tile gives the column's horizontal extent; the vertical extent is the whole
        // scaled content height.
        TileInfo info = getTileInfo(columnIndex);
        float left = info.mSrc.left * scale + posX;
        float top = posY;
        float right = posX + info.mSrc.right * scale;
        float bottom = mSize.height * scale + posY;
        return RectUtils.intersects(size, left, top, right, bottom);
    }

    boolean intersectsRow(int rowIndex, float posX, float posY, float scale, Size size) {
        if (rowIndex < 0 || rowIndex >= getRowCount()) {
            throw new IllegalArgumentException(
                    "rowCount=" + getRowCount() +
                    ", rowIndex=" + rowIndex);
        }
        // The row's first tile gives its vertical extent; the horizontal extent is the whole
        // scaled content width.
        TileInfo info = getTileInfo(rowIndex * getColumnCount());
        float left = posX;
        float top = info.mSrc.top * scale + posY;
        float right = mSize.width * scale + posX;
        float bottom = posY + info.mSrc.bottom * scale;
        return RectUtils.intersects(size, left, top, right, bottom);
    }

    /**
     * Insets each side that borders a neighbouring tile by reduceSize; the outer edges of the grid
     * stay as they are.
     */
    private static Rect createDrawRect(Rect src, int index, int columnCount, int rowCount, int reduceSize) {
        int left = src.left;
        int top = src.top;
        int right = src.right;
        int bottom = src.bottom;

        if (index % columnCount != 0) {
            left += reduceSize;
        }
        if (index % columnCount != columnCount - 1) {
            right -= reduceSize;
        }
        if (index / columnCount != 0) {
            top += reduceSize;
        }
        if (index / columnCount != rowCount - 1) {
            bottom -= reduceSize;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Each extra tile advances by stride minus overlap until one reaches source; a source no
     * larger than the stride yields 1.
     */
    private static int calculateTileCount(int source, int tileSize, int sampleSize) {
        int stride = tileSize * sampleSize;
        int overlap = sampleSize * 2;
        int count = 1;
        for (int s = stride; s < source; s += stride - overlap) {
            count++;
        }
        return count;
    }
}
