/*
 * Holds the two settings used to set up an EpubBook, a rendition index and a mode for non-linear
 * spine items. Instances can only be made through the nested Builder, because the constructor is
 * private.
 */
package jp.welvimex.android.chogazo.core.epub;

/**
 * EpubBookを初期化するためのパラメータを保持します。
 *
 * @see Builder
 */
public class EpubBookParams {
    private int mRenditionIndex;
    private EpubBook.NonLinearSpineItemMode mNonLinearSpineItemMode;

    private EpubBookParams() {
        // Nothing to do.
    }

    public int getRenditionIndex() {
        return mRenditionIndex;
    }

    public EpubBook.NonLinearSpineItemMode getNonLinearSpineItemMode() {
        return mNonLinearSpineItemMode;
    }

    /**
     * {@link EpubBookParams}を構築するためのビルダークラス。
     */
    public static class Builder {
        /**
         * Defaults used when the setter is never called: rendition 0 and SHOWN_AS_NORMAL_PAGES.
         */
        private int mRenditionIndex = 0;
        private EpubBook.NonLinearSpineItemMode mNonLinearSpineItemMode =
                EpubBook.NonLinearSpineItemMode.SHOWN_AS_NORMAL_PAGES;

        public Builder setRenditionIndex(int renditionIndex) {
            if (renditionIndex < 0) {
                throw new IllegalArgumentException("rendition index: " + renditionIndex);
            }
            mRenditionIndex = renditionIndex;
            return this;
        }

        public Builder setNonLinearSpineItemMode(EpubBook.NonLinearSpineItemMode mode) {
            if (mode == null) {
                throw new IllegalArgumentException("mode is null");
            }
            mNonLinearSpineItemMode = mode;
            return this;
        }

        /**
         * Copies the current values into a new instance, so setter calls made after build do not
         * change params already returned.
         */
        public EpubBookParams build() {
            final EpubBookParams params = new EpubBookParams();
            params.mRenditionIndex = mRenditionIndex;
            params.mNonLinearSpineItemMode = mNonLinearSpineItemMode;
            return params;
        }
    }
}
