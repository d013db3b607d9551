/*
 * Parses a URI of the form path#-dom-position-/start/end into the path and two DOM positions. Each
 * position is a '-'-separated route that starts at body and steps through name(index) items,
 * ending in a number that is a text offset or a child index. The nested create methods parse from
 * the smallest piece up, and any malformed piece makes create return null rather than throw.
 */
package com.talbeza.bookreader;

class DomPositionUri {

    /**
     * {@link TagItem}のインスタンス。
     */
    static class TagItem {

        /**
         * タグ名。
         */
        public final String name;

        /**
         * 兄弟間でのインデックス。
         */
        public final int index;

        private TagItem(String name, int index) {
            this.name  = name;
            this.index = index;
        }

        /**
         * {@link TagItem}のインスタンスを生成します。
         * @param item        {@code <tag_name>[(<int>)]}の形式の文字列。
         * @return            {@link TagItem}
         */
        static TagItem create(String item) {
            String name = "";
            int    index;

            // The do/while(false) block gives the body case a break that skips the parsing below
            // and still reaches the shared return; body alone carries no index and gets 0.
            do {
                if ("body".equals(item)) {
                    name = item;
                    index = 0;
                    break;
                }

                // 括弧よりも前がタグ名。
                name = StringUtils.substringBefore(item, "(", "");
                if (name.isEmpty() || !item.endsWith(")")) {
                    return null;
                }

                try {
                    // The index is the text between "(" and the final ")": for "div(2)" the name
                    // is "div" and substring(4, 5) is "2"; "div()" gives an empty string, which
                    // parseInt rejects.
                    index = Integer.parseInt(item.substring(name.length() + 1, item.length() - 1));
                } catch (NumberFormatException e) {
                    return null;
                }
            } while(false);

            return new TagItem(name, index);
        }
    }
    // TagItem

    /**
     * {@link Position}のインスタンス。
     */
    static class Position {

        /**
         * ルート。
         */
        public final TagItem[] route;

        /**
         * テキストならオフセット値、それ以外ならオフセット位置での子要素のインデックス値。
         */
        public final int offset;

        private Position(TagItem[] route, int offset) {
            this.route  = route;
            this.offset = offset;
        }

        /**
         * {@link Position}のインスタンスを生成します。
         * @param position
         * {@code body[-<tag_name>(<N番目>)]...-<テキストオフセット値> or <子要素の開始インデックス値>}の形式の文字列。
         * @return {@link Position}
         */
        static Position create(String position) {
            String[] temp = StringUtils.split(position, "-");
            // At least body plus an offset is needed, so a bare "body" is rejected.
            if (temp.length < 2) {
                return null;
            }
            if (!"body".equals(temp[0])) {
                return null;
            }

            // The last token is the offset, so every earlier token, body included, becomes a route
            // item: "body-div(2)-5" yields route [body(0), div(2)] and offset 5.
            TagItem[] route = new TagItem[temp.length - 1];

            for (int i = 0; i < route.length; i++) {
                route[i] = TagItem.create(temp[i]);
                if (route[i] == null) {
                    return null;
                }
            }

            int offset;
            try {
                offset = Integer.parseInt(temp[temp.length - 1]);
            } catch (NumberFormatException e) {
                return null;
            }

            return new Position(route, offset);
        }

    }
    // Position

    /**
     * dom-position URI のフォーマットを表す定数文字列。
     */
    public static final String DOM_FORMAT_MARK = "-dom-position-";

    public final String   path;
    public final Position start;
    public final Position end;

    private DomPositionUri(String path, Position start, Position end) {
        this.path  = path;
        this.start = start;
        this.end   = end;
    }

    /**
     * dom-position URIから{@link DomPositionUri}のインスタンスを生成します。
     * @param value  dom-position URI
     * @return       {@link DomPositionUri}
     */
    static DomPositionUri create(String value) {
        String left  = StringUtils.substringBefore(value, "#", "");
        String right = StringUtils.substringAfter(value, "#", "");

        // The part before "#" becomes path and must be non-empty; the fragment must open with the
        // mark and a "/", which the +1 below skips.
        if (left.isEmpty() || !right.startsWith(DOM_FORMAT_MARK + "/")) {
            return null;
        }

        String text = right.substring(DOM_FORMAT_MARK.length() + 1); // start + "/" + end
        String start = StringUtils.substringBefore(text, "/", "");
        String end   = StringUtils.substringAfter(text, "/", "");

        if (start.isEmpty() || end.isEmpty()) {
            return null;
        }

        // Both positions must parse; one bad position discards the whole URI.
        Position s = Position.create(start);
        Position e = Position.create(end);
        if (s == null || e == null) {
            return null;
        }

        return new DomPositionUri(left, s, e);
    }
}
