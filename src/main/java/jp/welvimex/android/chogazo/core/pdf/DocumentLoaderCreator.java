/*
 * Factory interface whose one method returns a DocumentLoader or fails with CgvError.
 */
package jp.welvimex.android.chogazo.core.pdf;

import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.pdfium.DocumentLoader;

/**
 * PDFを開き直すたびに新しい{@link DocumentLoader}を作る.
 */
public interface DocumentLoaderCreator {
    DocumentLoader create() throws CgvError;
}
