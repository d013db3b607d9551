package jp.welvimex.android.pdfium;

/**
 * An instance of this class has a link rect and related Pdfium action.
 */
public class PdfLink {
    /**
     * Built only by PdfDocument.getLinks, which never passes a null action.
     */
    private final PdfiumAction mAction;
    private final PdfRect mRect;

    PdfLink(PdfiumAction action, PdfRect rect) {
        mAction = action;
        // Holds the rectangle after getLinks has passed it through convertLinkRect.
        mRect = rect;
    }

    /**
     * Get related action.
     * @return PdfiumAction instance
     */
    public PdfiumAction getAction() {
        return mAction;
    }

    /**
     * Get a destination of this action. Same API as PdfiumAction.getDest();
     * @return destination of the action
     */
    public String getDest() {
        return mAction.getDest();
    }

    /**
     * Get a connected rectangle bound of this action, in PDF coordinate system.
     * @return rectangle of the bound (in PDF coordinates)
     */
    public PdfRect getRect() {
        return mRect;
    }
}
