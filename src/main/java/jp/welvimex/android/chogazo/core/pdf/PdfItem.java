/*
 * Page item for one PDF page, whose key is the page index string that PdfLoader understands and
 * also serves as its location and CFI. Its clickable map is built on first request from the
 * loader's cached link list. Internal page links and web links become anchors, with rectangles
 * scaled into the same pixel space in which PdfLoader reports page sizes.
 */
package jp.welvimex.android.chogazo.core.pdf;

import android.net.Uri;

import java.util.List;

import jp.welvimex.android.chogazo.core.Cfi;
import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.ClickableMap.Anchor;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.SimpleCfi;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.pdfium.PdfLink;

class PdfItem implements PageItem {
    private final PdfLoader mLoader;
    private final String mKey;
    private final Cfi mCfi;
    /**
     * Null until getClickableMap first runs, then holds the built map for later calls.
     */
    private ClickableMap mClickableMap;

    PdfItem(String key, PdfLoader loader) {
        mLoader = loader;
        mKey = key;

        mCfi = new SimpleCfi() {
            @Override
            public String get() {
                return PdfItem.this.getLocation();
            }
        };
    }

    @Override
    public Cfi getCfi() {
        return mCfi;
    }

    @Override
    public String getLocation() {
        return getKey();
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public ClickableMap getClickableMap() {
        // getClickableMapFromPdf never returns null, so the map is built at most once per item,
        // even when the page has no links.
        if (null == mClickableMap) {
            mClickableMap = getClickableMapFromPdf();
        }
        return mClickableMap;
    }

    private ClickableMap getClickableMapFromPdf() {
        ClickableMap clickableMap = new ClickableMap();

        List<PdfLink> pdfLinks = mLoader.getLinks(mKey);
        for (PdfLink link : pdfLinks) {
            Anchor anchor;
            // Only page links and web links become anchors; other action types give null and are
            // skipped below.
            switch (link.getAction().getActionType()) {
                case CURRENT_DOCUMENT_PAGE:
                    anchor = new Anchor(link.getDest());
                    break;
                case URI_WEB_PAGE:
                    anchor = new Anchor(Uri.parse(link.getDest()));
                    break;
                default:
                    anchor = null;
                    break;
            }
            if (null == anchor) {
                continue;
            }

            // An IllegalArgumentException from adding the rectangle or the anchor drops only this
            // link, so one bad link does not lose the rest.
            try {
                addLinkRectToAnchor(link, anchor);
                clickableMap.addAnchor(anchor);
            } catch (IllegalArgumentException e) {
                CgvLog.w(e);
            }
        }

        return clickableMap;
    }

    private void addLinkRectToAnchor(PdfLink link, Anchor anchor) {
        // PDF_RENDERING_SCALE is 16, as in onGetSize; a link from left 10 to right 30 becomes 160
        // to 480, a width of 320.
        float left = (float) (link.getRect().getLeft() * PdfLoader.PDF_RENDERING_SCALE);
        float top = (float) (link.getRect().getTop() * PdfLoader.PDF_RENDERING_SCALE);
        float right = (float) (link.getRect().getRight() * PdfLoader.PDF_RENDERING_SCALE);
        float bottom = (float) (link.getRect().getBottom() * PdfLoader.PDF_RENDERING_SCALE);

        anchor.addRect(left, top, right - left, bottom - top);
    }
}
