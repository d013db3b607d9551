/*
 * Pairs an ActionType with a destination string; the constructor is package-private, so only this
 * package creates instances.
 */
package jp.welvimex.android.pdfium;

public class PdfiumAction {

    //
    // Enums
    //

    public enum ActionType {
        UNSUPPORTED_ACTION,
        CURRENT_DOCUMENT_PAGE,
        ANOTHER_DOCUMENT_PAGE,
        URI_WEB_PAGE,
        LAUNCH_APP_OR_OPEN_FILE,
    }

    //
    // Fields
    //

    private final ActionType mActionType;
    /**
     * Destination string for the action, stored and returned as given.
     */
    private final String mDest;

    //
    // Methods
    //

    PdfiumAction(ActionType actionType, String dest) {
        mActionType = actionType;
        mDest = dest;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public String getDest() {
        return mDest;
    }
}
