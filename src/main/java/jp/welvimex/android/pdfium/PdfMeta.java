/*
 * Defines the metadata key strings that PdfDocument's getTitle, getAuthor and related getters pass
 * through getMetaText to the native metadata lookup.
 */
package jp.welvimex.android.pdfium;

class PdfMeta {
    static final String TAG_TITLE = "Title";
    static final String TAG_AUTHOR = "Author";
    static final String TAG_SUBJECT = "Subject";
    static final String TAG_KEYWORDS = "Keywords";
    static final String TAG_CREATOR = "Creator";
    static final String TAG_PRODUCER = "Producer";
    static final String TAG_CREATION_DATE = "CreationDate";
    static final String TAG_MOD_DATE = "ModDate";
}
