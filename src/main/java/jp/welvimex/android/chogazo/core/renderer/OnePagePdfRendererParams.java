/*
 * Immutable settings for AbstractOnePagePdfRenderer, holding an optional cache of loaded documents
 * and built through the nested Builder.
 */
package jp.welvimex.android.chogazo.core.renderer;

import jp.welvimex.android.chogazo.core.pdf.PdfDocumentWrapper;

public class OnePagePdfRendererParams {

    private LruCacheWrapper<PdfDocumentWrapper> mDocumentCache;

    private OnePagePdfRendererParams() {
        // nothing
    }

    public LruCacheWrapper<PdfDocumentWrapper> getDocumentCache() {
        return mDocumentCache;
    }

    public static class Builder {

        /**
         * Null unless set, in which case the renderer reloads the PDF on every call.
         */
        private LruCacheWrapper<PdfDocumentWrapper> mDocumentCache;

        public OnePagePdfRendererParams.Builder setDocumentCache(LruCacheWrapper<PdfDocumentWrapper> documentCache) {
            mDocumentCache = documentCache;
            return this;
        }

        /**
         * Each call returns a new instance holding the builder's current cache.
         */
        public OnePagePdfRendererParams build() {
            OnePagePdfRendererParams params = new OnePagePdfRendererParams();
            params.mDocumentCache = mDocumentCache;
            return params;
        }
    }
}
