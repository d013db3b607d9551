/*
 * Parses a primary URL of the form path#-span-format-/startId-startIndex/endId-endIndex into a
 * path and two positions, returning null as soon as any part does not fit. E.g.
 * text.html#-span-format-/p1-3/p2-10 gives path text.html, start (p1, 3) and end (p2, 10).
 */
package com.talbeza.bookreader;

/**
 * SPANコンテナのprimaryurlスキームを定義します。
 */
class SpanFormatUri {
    public static final String SPAN_FORMAT_MARK = "-span-format-";

    public final String   path;
    public final Position start;
    public final Position end;

    private SpanFormatUri(String path, Position start, Position end) {
        this.path  = path;
        this.start = start;
        this.end   = end;
    }

    static SpanFormatUri create(String primaryUrl) {
        String path     = StringUtils.substringBefore(primaryUrl, "#", "");
        String fragment = StringUtils.substringAfter(primaryUrl, "#", "");

        // A URL without "#" yields an empty path and fragment, so it is rejected here.
        if (path.isEmpty() || !fragment.startsWith(SPAN_FORMAT_MARK + "/")) {
            return null;
        }
        // Skips the mark and its slash; the first following slash splits start from end, so any
        // later slash stays in endPart and then fails the number parse.
        String positions = fragment.substring(SPAN_FORMAT_MARK.length() + 1);
        String startPart = StringUtils.substringBefore(positions, "/", "");
        String endPart   = StringUtils.substringAfter(positions, "/", "");
        if (startPart.isEmpty() || endPart.isEmpty()) {
            return null;
        }

        Position start = Position.create(startPart);
        Position end   = Position.create(endPart);
        if (start == null || end == null) {
            return null;
        }

        return new SpanFormatUri(path, start, end);
    }

    static class Position {
        public final String id;
        public final int    index;

        private Position(String id, int index) {
            this.id    = id;
            this.index = index;
        }

        /**
         * The id is the text before the first hyphen and must be nonempty; the rest must parse as
         * a nonnegative int. E.g. "p1--3" gives index -3 and is rejected, and "p1-" fails to
         * parse.
         */
        static Position create(String part) {
            String id = StringUtils.substringBefore(part, "-", "");
            if (id.isEmpty()) {
                return null;
            }

            try {
                int index = Integer.parseInt(StringUtils.substringAfter(part, "-", ""));
                if (index < 0) {
                    return null;
                }

                return new Position(id, index);
            } catch (NumberFormatException e) {
                return null;
            }

        }
    }
}
