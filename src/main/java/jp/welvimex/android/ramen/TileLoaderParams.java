/*
 * Holds the three thread counts a TileLoader uses to create its size, base-tile and normal-tile
 * dispatchers. Instances come only from Builder, since the constructor is private and the class
 * has no setters, so values cannot change after build.
 */
package jp.welvimex.android.ramen;

public class TileLoaderParams {
    /**
     * Each count defaults to 2 and is copied into a new TileLoaderParams on every build call, so
     * one Builder can produce several independent instances.
     */
    public static class Builder {
        private int mSizeDispatcherThreadPoolSize = 2;
        private int mBaseTileDispatcherThreadPoolSize = 2;
        private int mNormalTileDispatcherThreadPoolSize = 2;

        public Builder setSizeDispatcherThreadPoolSize(int size) {
            // Zero or negative counts are rejected here, so every built instance has at least one
            // thread per pool.
            if (size < 1) {
                throw new IllegalArgumentException("size = " + size);
            }
            mSizeDispatcherThreadPoolSize = size;
            return this;
        }

        public Builder setBaseTileDispatcherThreadPoolSize(int size) {
            if (size < 1) {
                throw new IllegalArgumentException("size = " + size);
            }
            mBaseTileDispatcherThreadPoolSize = size;
            return this;
        }

        public Builder setNormalTileDispatcherThreadPoolSize(int size) {
            if (size < 1) {
                throw new IllegalArgumentException("size = " + size);
            }
            mNormalTileDispatcherThreadPoolSize = size;
            return this;
        }

        public TileLoaderParams build() {
            TileLoaderParams params = new TileLoaderParams();
            params.mSizeDispatcherThreadPoolSize = mSizeDispatcherThreadPoolSize;
            params.mBaseTileDispatcherThreadPoolSize = mBaseTileDispatcherThreadPoolSize;
            params.mNormalTileDispatcherThreadPoolSize = mNormalTileDispatcherThreadPoolSize;
            return params;
        }
    }

    private int mSizeDispatcherThreadPoolSize;
    private int mBaseTileDispatcherThreadPoolSize;
    private int mNormalTileDispatcherThreadPoolSize;

    private TileLoaderParams() {
    }

    public int getSizeDispatcherThreadPoolSize() {
        return mSizeDispatcherThreadPoolSize;
    }

    public int getBaseTileDispatcherThreadPoolSize() {
        return mBaseTileDispatcherThreadPoolSize;
    }

    public int getNormalTileDispatcherThreadPoolSize() {
        return mNormalTileDispatcherThreadPoolSize;
    }

    /**
     * Sizes the TileLoader dispatcher array, so it must equal the sum of the three pools; with
     * defaults it returns 6.
     */
    public int getTotalThreadPoolSize() {
        return mSizeDispatcherThreadPoolSize
                + mBaseTileDispatcherThreadPoolSize
                + mNormalTileDispatcherThreadPoolSize;
    }
}
