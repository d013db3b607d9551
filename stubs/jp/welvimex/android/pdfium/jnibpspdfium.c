/*
 * Stand-in for libjnibpspdfium, the PDFium-based native library behind
 * jp.welvimex.android.pdfium.PdfiumCore, which cannot be had. Built for the host JVM
 * (tests and desktop runs), it lets the Java side run:
 *  - a document opens when it starts with a %PDF- header and has page objects; its page count
 *    and each page's /MediaBox size (points) are read from the uncompressed page objects, in file
 *    order, and the /Title and /Author of the document information are read from literal strings;
 *  - a page renders as a blank white page (no PDF content is drawn, nothing is drawn to a
 *    Surface);
 *  - pages have no text, links or search results, and documents no outline.
 * Page objects kept only in compressed object streams are not found, so such a file reports
 * BrokenDocumentException.
 *
 * Build: gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            -o libjnibpspdfium.so jnibpspdfium.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <unistd.h>
#include <sys/stat.h>

#define PKG "jp/welvimex/android/pdfium/"
#define FN(name) Java_jp_welvimex_android_pdfium_PdfiumCore_##name

/* US Letter, used when a page and the whole file name no /MediaBox. */
#define DEFAULT_WIDTH 612.0
#define DEFAULT_HEIGHT 792.0

typedef struct {
    int page_count;
    double *widths;
    double *heights;
    char *title;  /* UTF-8, NULL when absent */
    char *author;
} Document;

typedef struct {
    double width;
    double height;
} Page;

/* An empty text page, link list, search or selection: every count is 0. */
typedef struct {
    int unused;
} Empty;

static void throw_new(JNIEnv *env, const char *class_name, const char *message) {
    jclass clazz = (*env)->FindClass(env, class_name);
    if (clazz != NULL) {
        (*env)->ThrowNew(env, clazz, message);
    }
}

static int is_delimiter(char c) {
    return c == '\0' || isspace((unsigned char) c) || strchr("()<>[]{}/%", c) != NULL;
}

static const char *skip_space(const char *p, const char *end) {
    while (p < end && isspace((unsigned char) *p)) {
        p++;
    }
    return p;
}

static const char *find(const char *from, const char *end, const char *needle) {
    size_t n = strlen(needle);
    for (const char *p = from; p + n <= end; p++) {
        if (memcmp(p, needle, n) == 0) {
            return p;
        }
    }
    return NULL;
}

static const char *rfind(const char *begin, const char *from, const char *needle) {
    size_t n = strlen(needle);
    for (const char *p = from - n; p >= begin; p--) {
        if (memcmp(p, needle, n) == 0) {
            return p;
        }
    }
    return NULL;
}

/* Reads "/MediaBox [llx lly urx ury]" at p. Returns 1 and the size on success. */
static int parse_media_box(const char *p, const char *end, double *width, double *height) {
    double v[4];
    p += strlen("/MediaBox");
    p = skip_space(p, end);
    if (p >= end || *p != '[') {
        return 0;
    }
    p++;
    for (int i = 0; i < 4; i++) {
        char number[64];
        size_t n = 0;
        p = skip_space(p, end);
        while (p < end && n + 1 < sizeof(number) && (isdigit((unsigned char) *p) || *p == '.'
                || *p == '-' || *p == '+')) {
            number[n++] = *p++;
        }
        if (n == 0) {
            return 0;
        }
        number[n] = '\0';
        v[i] = strtod(number, NULL);
    }
    *width = v[2] > v[0] ? v[2] - v[0] : v[0] - v[2];
    *height = v[3] > v[1] ? v[3] - v[1] : v[1] - v[3];
    return *width > 0 && *height > 0;
}

/* Appends the UTF-8 form of code point cp. */
static size_t put_utf8(char *out, unsigned cp) {
    if (cp < 0x80) {
        out[0] = (char) cp;
        return 1;
    } else if (cp < 0x800) {
        out[0] = (char) (0xC0 | (cp >> 6));
        out[1] = (char) (0x80 | (cp & 0x3F));
        return 2;
    }
    out[0] = (char) (0xE0 | (cp >> 12));
    out[1] = (char) (0x80 | ((cp >> 6) & 0x3F));
    out[2] = (char) (0x80 | (cp & 0x3F));
    return 3;
}

/*
 * Reads the literal string after "/<key>" in the document information, as UTF-8. A string
 * starting with the UTF-16BE byte order mark is decoded as UTF-16 (BMP only); any other string
 * is taken as Latin-1. Hex strings are not read.
 */
static char *parse_info_string(const char *data, const char *end, const char *key) {
    const char *p = data;
    while ((p = find(p, end, key)) != NULL) {
        const char *q = p + strlen(key);
        if (q < end && !is_delimiter(*q)) {
            p = q;
            continue;
        }
        q = skip_space(q, end);
        if (q >= end || *q != '(') {
            p = q;
            continue;
        }
        q++;
        /* Unescape into raw bytes first. */
        size_t cap = 64, len = 0;
        unsigned char *raw = malloc(cap);
        int depth = 0;
        while (q < end && raw != NULL) {
            unsigned char c = (unsigned char) *q++;
            if (c == '\\' && q < end) {
                c = (unsigned char) *q++;
                switch (c) {
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                default:
                    if (c >= '0' && c <= '7') {
                        unsigned v = c - '0';
                        for (int k = 0; k < 2 && q < end && *q >= '0' && *q <= '7'; k++) {
                            v = v * 8 + (unsigned) (*q++ - '0');
                        }
                        c = (unsigned char) v;
                    }
                    break;
                }
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (depth == 0) {
                    break;
                }
                depth--;
            }
            if (len + 1 >= cap) {
                cap *= 2;
                raw = realloc(raw, cap);
                if (raw == NULL) {
                    return NULL;
                }
            }
            raw[len++] = c;
        }
        if (raw == NULL) {
            return NULL;
        }
        char *text = malloc(len * 3 + 1);
        size_t n = 0;
        if (text != NULL) {
            if (len >= 2 && raw[0] == 0xFE && raw[1] == 0xFF) {
                for (size_t i = 2; i + 1 < len; i += 2) {
                    n += put_utf8(text + n, (unsigned) raw[i] << 8 | raw[i + 1]);
                }
            } else {
                for (size_t i = 0; i < len; i++) {
                    n += put_utf8(text + n, raw[i]);
                }
            }
            text[n] = '\0';
        }
        free(raw);
        return text;
    }
    return NULL;
}

static void free_document(Document *doc) {
    if (doc != NULL) {
        free(doc->widths);
        free(doc->heights);
        free(doc->title);
        free(doc->author);
        free(doc);
    }
}

/* Parses the whole file. Throws BrokenDocumentException and returns NULL when it is no PDF. */
static Document *parse_document(JNIEnv *env, const char *data, size_t size) {
    const char *end = data + size;
    size_t head = size < 1024 ? size : 1024;
    if (find(data, data + head, "%PDF-") == NULL) {
        throw_new(env, PKG "BrokenDocumentException", "no PDF header");
        return NULL;
    }

    double fallback_width = DEFAULT_WIDTH, fallback_height = DEFAULT_HEIGHT;
    const char *first_box = find(data, end, "/MediaBox");
    if (first_box != NULL) {
        parse_media_box(first_box, end, &fallback_width, &fallback_height);
    }

    Document *doc = calloc(1, sizeof(Document));
    if (doc == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "document");
        return NULL;
    }
    int cap = 16;
    doc->widths = malloc(sizeof(double) * cap);
    doc->heights = malloc(sizeof(double) * cap);

    const char *p = data;
    while (doc->widths != NULL && doc->heights != NULL && (p = find(p, end, "/Type")) != NULL) {
        const char *q = skip_space(p + strlen("/Type"), end);
        p += strlen("/Type");
        /* "/Page" exactly: "/Pages" and "/PageLabel" are other types. */
        if (end - q < 5 || memcmp(q, "/Page", 5) != 0 || (q + 5 < end && !is_delimiter(q[5]))) {
            continue;
        }
        /* The page's own /MediaBox lies within its object; otherwise it is inherited. */
        const char *obj_begin = rfind(data, q, " obj");
        const char *obj_end = find(q, end, "endobj");
        if (obj_begin == NULL) {
            obj_begin = data;
        }
        if (obj_end == NULL) {
            obj_end = end;
        }
        double width = fallback_width, height = fallback_height;
        const char *box = find(obj_begin, obj_end, "/MediaBox");
        if (box != NULL) {
            parse_media_box(box, obj_end, &width, &height);
        }
        if (doc->page_count == cap) {
            cap *= 2;
            doc->widths = realloc(doc->widths, sizeof(double) * cap);
            doc->heights = realloc(doc->heights, sizeof(double) * cap);
            if (doc->widths == NULL || doc->heights == NULL) {
                break;
            }
        }
        doc->widths[doc->page_count] = width;
        doc->heights[doc->page_count] = height;
        doc->page_count++;
    }
    if (doc->widths == NULL || doc->heights == NULL) {
        free_document(doc);
        throw_new(env, "java/lang/OutOfMemoryError", "pages");
        return NULL;
    }
    if (doc->page_count == 0) {
        free_document(doc);
        throw_new(env, PKG "BrokenDocumentException", "no page objects found");
        return NULL;
    }
    doc->title = parse_info_string(data, end, "/Title");
    doc->author = parse_info_string(data, end, "/Author");
    return doc;
}

static jstring new_string_utf(JNIEnv *env, const char *text) {
    return (*env)->NewStringUTF(env, text != NULL ? text : "");
}

static jlong new_empty(void) {
    return (jlong) (intptr_t) calloc(1, sizeof(Empty));
}

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass clazz) {
}

JNIEXPORT jlong JNICALL FN(loadDocumentRandomAccess)(JNIEnv *env, jclass clazz, jobject loader,
        jlong bufLen, jstring password) {
    if (bufLen <= 0) {
        throw_new(env, PKG "BrokenDocumentException", "empty document");
        return 0;
    }
    jclass loader_class = (*env)->GetObjectClass(env, loader);
    jmethodID get_block = (*env)->GetMethodID(env, loader_class, "getBlock", "([BJI)I");
    if (get_block == NULL) {
        return 0;
    }
    char *data = malloc((size_t) bufLen);
    const jint block = 64 * 1024;
    jbyteArray buffer = (*env)->NewByteArray(env, block);
    if (data == NULL || buffer == NULL) {
        free(data);
        throw_new(env, "java/lang/OutOfMemoryError", "document buffer");
        return 0;
    }
    jlong position = 0;
    while (position < bufLen) {
        jint want = (bufLen - position) < block ? (jint) (bufLen - position) : block;
        jint got = (*env)->CallIntMethod(env, loader, get_block, buffer, position, want);
        if ((*env)->ExceptionCheck(env)) {
            free(data);
            return 0;  /* the loader's IOException goes to the caller */
        }
        if (got <= 0) {
            break;
        }
        (*env)->GetByteArrayRegion(env, buffer, 0, got, (jbyte *) (data + position));
        position += got;
    }
    Document *doc = parse_document(env, data, (size_t) position);
    free(data);
    return (jlong) (intptr_t) doc;
}

JNIEXPORT jlong JNICALL FN(openDocument)(JNIEnv *env, jclass clazz, jint fd, jstring password) {
    struct stat st;
    if (fstat(fd, &st) != 0 || st.st_size <= 0) {
        throw_new(env, PKG "BrokenDocumentException", "unreadable file");
        return 0;
    }
    char *data = malloc((size_t) st.st_size);
    if (data == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "document buffer");
        return 0;
    }
    size_t total = 0;
    while (total < (size_t) st.st_size) {
        ssize_t got = pread(fd, data + total, (size_t) st.st_size - total, (off_t) total);
        if (got <= 0) {
            break;
        }
        total += (size_t) got;
    }
    Document *doc = parse_document(env, data, total);
    free(data);
    return (jlong) (intptr_t) doc;
}

JNIEXPORT void JNICALL FN(closeDocument)(JNIEnv *env, jclass clazz, jlong docPtr) {
    free_document((Document *) (intptr_t) docPtr);
}

JNIEXPORT jint JNICALL FN(getPageCount)(JNIEnv *env, jclass clazz, jlong docPtr) {
    Document *doc = (Document *) (intptr_t) docPtr;
    return doc != NULL ? doc->page_count : 0;
}

JNIEXPORT jlong JNICALL FN(loadPage)(JNIEnv *env, jclass clazz, jlong docPtr, jint pageIndex) {
    Document *doc = (Document *) (intptr_t) docPtr;
    if (doc == NULL || pageIndex < 0 || pageIndex >= doc->page_count) {
        throw_new(env, PKG "BrokenPageException", "no such page");
        return 0;
    }
    Page *page = malloc(sizeof(Page));
    if (page == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "page");
        return 0;
    }
    page->width = doc->widths[pageIndex];
    page->height = doc->heights[pageIndex];
    return (jlong) (intptr_t) page;
}

JNIEXPORT void JNICALL FN(closePage)(JNIEnv *env, jclass clazz, jlong pagePtr) {
    free((Page *) (intptr_t) pagePtr);
}

JNIEXPORT jdouble JNICALL FN(getPageWidth)(JNIEnv *env, jclass clazz, jlong pagePtr) {
    Page *page = (Page *) (intptr_t) pagePtr;
    return page != NULL ? page->width : 0;
}

JNIEXPORT jdouble JNICALL FN(getPageHeight)(JNIEnv *env, jclass clazz, jlong pagePtr) {
    Page *page = (Page *) (intptr_t) pagePtr;
    return page != NULL ? page->height : 0;
}

JNIEXPORT void JNICALL FN(renderClipPage)(JNIEnv *env, jclass clazz, jlong pagePtr,
        jobject surface, jdouble left, jdouble top, jdouble right, jdouble bottom) {
    /* Nothing is drawn to a Surface here. */
}

JNIEXPORT void JNICALL FN(renderClipPageToBitmap)(JNIEnv *env, jclass clazz, jlong pagePtr,
        jobject buffer, jdouble left, jdouble top, jdouble right, jdouble bottom) {
    /* The page comes out blank: the bitmap is filled with opaque white. */
    jclass bitmap_class = (*env)->GetObjectClass(env, buffer);
    jmethodID erase_color = (*env)->GetMethodID(env, bitmap_class, "eraseColor", "(I)V");
    if (erase_color != NULL) {
        (*env)->CallVoidMethod(env, buffer, erase_color, (jint) 0xFFFFFFFF);
    }
}

JNIEXPORT jboolean JNICALL FN(convertRectBasedOnCropBox)(JNIEnv *env, jclass clazz, jlong pagePtr,
        jfloatArray rect) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL FN(getMetaText)(JNIEnv *env, jclass clazz, jlong docPtr, jstring tag) {
    Document *doc = (Document *) (intptr_t) docPtr;
    if (doc == NULL || tag == NULL) {
        return new_string_utf(env, "");
    }
    const char *name = (*env)->GetStringUTFChars(env, tag, NULL);
    const char *value = NULL;
    if (strcmp(name, "Title") == 0) {
        value = doc->title;
    } else if (strcmp(name, "Author") == 0) {
        value = doc->author;
    }
    (*env)->ReleaseStringUTFChars(env, tag, name);
    return new_string_utf(env, value);
}

JNIEXPORT jlong JNICALL FN(bookmarkGetFirstChild)(JNIEnv *env, jclass clazz, jlong docPtr, jlong bmPtr) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(bookmarkGetNextSibling)(JNIEnv *env, jclass clazz, jlong docPtr, jlong bmPtr) {
    return 0;
}

JNIEXPORT jstring JNICALL FN(bookmarkGetTitle)(JNIEnv *env, jclass clazz, jlong bmPtr) {
    return new_string_utf(env, "");
}

JNIEXPORT jlong JNICALL FN(bookmarkGetDest)(JNIEnv *env, jclass clazz, jlong docPtr, jlong bmPtr) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(bookmarkGetAction)(JNIEnv *env, jclass clazz, jlong bmPtr) {
    return 0;
}

JNIEXPORT jstring JNICALL FN(actionGetFilePath)(JNIEnv *env, jclass clazz, jlong actionPtr) {
    return new_string_utf(env, "");
}

JNIEXPORT jlong JNICALL FN(actionGetDest)(JNIEnv *env, jclass clazz, jlong docPtr, jlong actionPtr) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(actionGetType)(JNIEnv *env, jclass clazz, jlong actionPtr) {
    return 0;  /* unsupported action */
}

JNIEXPORT jlong JNICALL FN(destGetPageIndex)(JNIEnv *env, jclass clazz, jlong docPtr, jlong destPtr) {
    return -1;
}

JNIEXPORT jlong JNICALL FN(textLoadPage)(JNIEnv *env, jclass clazz, jlong pagePtr) {
    return new_empty();
}

JNIEXPORT void JNICALL FN(textClosePage)(JNIEnv *env, jclass clazz, jlong txtPagePtr) {
    free((Empty *) (intptr_t) txtPagePtr);
}

JNIEXPORT jint JNICALL FN(textCountRects)(JNIEnv *env, jclass clazz, jlong txtPagePtr,
        jint startIndex, jint count) {
    return 0;
}

JNIEXPORT jstring JNICALL FN(textGetText)(JNIEnv *env, jclass clazz, jlong txtPagePtr,
        jint startIndex, jint count) {
    return new_string_utf(env, "");
}

JNIEXPORT jdoubleArray JNICALL FN(textGetRect)(JNIEnv *env, jclass clazz, jlong txtPagePtr,
        jint rectIndex) {
    return (*env)->NewDoubleArray(env, 4);
}

JNIEXPORT jlong JNICALL FN(textFindStart)(JNIEnv *env, jclass clazz, jlong txtPagePtr,
        jstring findwhat, jlong flags, jint startIndex) {
    return new_empty();
}

JNIEXPORT void JNICALL FN(textFindClose)(JNIEnv *env, jclass clazz, jlong findPtr) {
    free((Empty *) (intptr_t) findPtr);
}

JNIEXPORT jboolean JNICALL FN(textFindNext)(JNIEnv *env, jclass clazz, jlong findPtr) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(textFindPrev)(JNIEnv *env, jclass clazz, jlong findPtr) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(textGetSchResultIndex)(JNIEnv *env, jclass clazz, jlong findPtr) {
    return -1;
}

JNIEXPORT jint JNICALL FN(textGetSchCount)(JNIEnv *env, jclass clazz, jlong findPtr) {
    return 0;
}

JNIEXPORT jint JNICALL FN(linkCountRects)(JNIEnv *env, jclass clazz, jlong linkPtr, jint rectIndex) {
    return 0;
}

JNIEXPORT jdoubleArray JNICALL FN(linkGetRect)(JNIEnv *env, jclass clazz, jlong linkPtr,
        jint rectIndex, jint quadsIndex) {
    return (*env)->NewDoubleArray(env, 4);
}

JNIEXPORT jint JNICALL FN(linkCountQuadPoints)(JNIEnv *env, jclass clazz, jlong linkPtr) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(linkGetLinkAtPoint)(JNIEnv *env, jclass clazz, jlong pagePtr,
        jdouble x, jdouble y) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(linkGetDest)(JNIEnv *env, jclass clazz, jlong docPtr, jlong linkPtr) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(linkGetAction)(JNIEnv *env, jclass clazz, jlong linkPtr) {
    return 0;
}

JNIEXPORT jint JNICALL FN(linkGetLinkZOrderAtPoint)(JNIEnv *env, jclass clazz, jlong pagePtr,
        jdouble x, jdouble y) {
    return -1;
}

JNIEXPORT jfloatArray JNICALL FN(linkGetAnnotRect)(JNIEnv *env, jclass clazz, jlong linkPtr) {
    return (*env)->NewFloatArray(env, 4);
}

JNIEXPORT jboolean JNICALL FN(linkEnumerate)(JNIEnv *env, jclass clazz, jlong pagePtr,
        jintArray startPos, jlongArray linkAnnot) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL FN(linkLoadWebLinks)(JNIEnv *env, jclass clazz, jlong pagePtr) {
    return new_empty();
}

JNIEXPORT jint JNICALL FN(linkCountWebLinks)(JNIEnv *env, jclass clazz, jlong linkPtr) {
    return 0;
}

JNIEXPORT jstring JNICALL FN(linkGetUrl)(JNIEnv *env, jclass clazz, jlong linkPtr, jint linkIndex) {
    return new_string_utf(env, "");
}

JNIEXPORT void JNICALL FN(linkCloseWebLinks)(JNIEnv *env, jclass clazz, jlong linkPtr) {
    free((Empty *) (intptr_t) linkPtr);
}

JNIEXPORT jstring JNICALL FN(actionGetUriPath)(JNIEnv *env, jclass clazz, jlong docPtr,
        jlong uriActionPtr) {
    return new_string_utf(env, "");
}

JNIEXPORT jlong JNICALL FN(textSelectByRange)(JNIEnv *env, jclass clazz, jlong textPagePtr,
        jint start, jint end) {
    return new_empty();
}

JNIEXPORT void JNICALL FN(textGetSelectClose)(JNIEnv *env, jclass clazz, jlong selectInfo) {
    free((Empty *) (intptr_t) selectInfo);
}

JNIEXPORT jint JNICALL FN(textGetSelCount)(JNIEnv *env, jclass clazz, jlong selectInfo) {
    return 0;
}

JNIEXPORT jint JNICALL FN(textGetSelResultIndex)(JNIEnv *env, jclass clazz, jlong selectInfo) {
    return 0;
}

JNIEXPORT jlong JNICALL FN(textSelectByRectangle)(JNIEnv *env, jclass clazz, jlong textPage,
        jdouble left, jdouble right, jdouble top, jdouble bottom, jdouble pageWidth,
        jdouble pageHeight) {
    return new_empty();
}

JNIEXPORT void JNICALL FN(setAssetFont)(JNIEnv *env, jclass clazz, jobject assets, jstring relativePath) {
}

JNIEXPORT void JNICALL FN(releaseAssetFont)(JNIEnv *env, jclass clazz) {
}
