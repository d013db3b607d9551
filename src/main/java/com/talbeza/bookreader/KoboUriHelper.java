package com.talbeza.bookreader;

import android.net.Uri;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The utility about URI of Kobo's book files.
 */
class KoboUriHelper {
    /**
     * Matches a bracketed id such as "[kobo.1.2]"; group 1 is the id without brackets.
     */
    private static final Pattern KOBO_ID_PATTERN = Pattern.compile("\\[(kobo\\.\\d+\\.\\d+)\\]");

    /**
     * Finds the text node indicated by tagItem.tagName/tagItem.index/.../tagItem.tagName/tagItem.index/#text(0) below the root node
     * @param xhtml The xhtml
     * @param position The reference value for the text node
     * @return The text node
     */
    static XhtmlDocument.Node findNode(XhtmlDocument xhtml, DomPositionUri.Position position) {

        // Each route item selects a child of the node reached so far. An empty route or a missing
        // child gives null.
        XhtmlDocument.Node node = xhtml.getRootNode();

        int routeLength = position.route.length;
        for (int i = 0; i < routeLength; i++) {
            DomPositionUri.TagItem tagItem = position.route[i];
            node = node.findChild(tagItem.name, tagItem.index);
            if (node == null) {
                return null;
            }
            if (i == routeLength - 1) {
                // Find "#text(0)" as a last node
                return node.findText(0);
            }
        }

        return null;
    }

    /**
     * @param highlights The highlight list
     * @return Whether the highlight list has span format range or not
     */
    static boolean hasSpanFormatRange(List<TextHighlight> highlights) {
        for (TextHighlight highlight : highlights) {
            if (isSpanFormat(highlight.range)) {
                return true;
            }
        }
        return false;
    }

    static boolean isSpanFormat(Uri uri) {
        return isSpanFormat(uri.toString());
    }

    static boolean isSpanFormat(String uriText) {
        // The marker must come after at least one character; a text that begins with it is not
        // span format.
        return uriText.indexOf("#-span-format-/") > 0;
    }

    static boolean isDomPosition(Uri uri) {
        return isDomPosition(uri.toString());
    }

    static boolean isDomPosition(String uriText) {
        return uriText.indexOf("#-dom-position-/") > 0;
    }

    static boolean hasKoboSpanId(String uriText) {
        return KOBO_ID_PATTERN.matcher(uriText).find();
    }

    /**
     * @param cfi CFI value
     * @return The span ids
     */
    static String[] extractKoboSpanIdFromCfi(String cfi) {
        Matcher matcher = KOBO_ID_PATTERN.matcher(cfi);
        int count = 0;
        // The first pass only counts matches to size the array. reset() is needed so the second
        // pass scans again from the start.
        while (matcher.find()) {
            count++;
        }
        matcher.reset();

        String[] spanIds = new String[count];
        for (int i = 0; i < spanIds.length; i++) {
            if (matcher.find()) {
                // Example: "[kobo.1.2]x[kobo.3.4]" gives {"kobo.1.2", "kobo.3.4"}.
                spanIds[i] = matcher.group(1);
            }
        }
        return spanIds;
    }
}
