/*
 * Parses an XHTML file into a lightweight tree that keeps only the tag name and id of each element
 * and the length of each text run, and converts between that tree and EPUB CFI paths. parse
 * follows pull-parser events and uses depth to attach elements and text; spans of class koboSpan
 * are indexed by id, filtered to those with direct text and sorted by the numbers in their ids.
 * That sorted list drives findNextKoboSpanNode and findPreviousKoboSpanNode, which compare step
 * arrays from Node.createCfiSteps, while makeCfiRange and isValidRange build and check range
 * strings from Node.createCfiPath. A parent keeps elements and text in separate lists, which the
 * even and odd CFI step numbers encode.
 */
package com.talbeza.bookreader;

import android.util.Xml;

import com.talbeza.bookreader.container.cfi.CfiParser;
import com.talbeza.bookreader.container.cfi.CfiSyntaxException;
import com.talbeza.bookreader.container.cfi.Step;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.welvimex.android.mars.core.FileProvider;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XHTMLテキストファイルのDocument Object Model相当の情報を保持するクラスです。
 */
/* package */ class XhtmlDocument {
    private final Node mRootNode;
    /**
     * Keys are ids of span elements whose class is exactly koboSpan; after construction only spans
     * with a direct text node remain.
     */
    private final HashMap<String, Node> mKoboSpanNodes;
    /**
     * Ids sorted by KoboIdComparator; the next/previous searches stop at the first candidate in
     * this order, so it has to follow document order.
     */
    private final List<String> mKoboIdList;

    private XhtmlDocument(Node rootNode, HashMap<String, Node> koboSpanNodes) {
        mRootNode = rootNode;
        // Filtering happens before the id list is built, so every listed id maps to a span with
        // text at index 0, which getTextNodeWithKoboIdListIndex depends on.
        mKoboSpanNodes = removeNodesWithoutTextNode(koboSpanNodes);
        mKoboIdList = new ArrayList<>(mKoboSpanNodes.keySet());
        Collections.sort(mKoboIdList, new KoboIdComparator());
    }

    private HashMap<String, Node> removeNodesWithoutTextNode(HashMap<String, Node> koboSpanNodes) {
        for (Iterator<Map.Entry<String, Node>> i = koboSpanNodes.entrySet().iterator(); i.hasNext(); ) {
            Node koboSpanNode = i.next().getValue();
            // findText(0) is the first direct text child; spans holding only nested elements are
            // dropped.
            if (koboSpanNode.findText(0) == null) {
                i.remove();
            }
        }
        return koboSpanNodes;
    }

    /* package */ static XhtmlDocument parse(FileProvider fileProvider, String filePath) throws IOException, XmlPullParserException, RuntimeException {
        // try-with-resources closes the stream after parsing; a provider returning null is
        // reported as an IOException.
        try (InputStream inputStream = fileProvider.getInputStream(filePath)) {
            if (inputStream == null) {
                throw new IOException();
            }
            return parse(inputStream);
        }
    }

    /* package */ static XhtmlDocument parse(InputStream xhtmlIn) throws IOException, XmlPullParserException, IllegalArgumentException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xhtmlIn, "utf-8");
        int eventType = parser.getEventType();
        Node currNode = null;
        HashMap<String, Node> koboSpanNodes = new HashMap<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Parser depth is 0 outside the root, 1 for html and one more per nested start tag; a
            // text event reports its enclosing element's depth, which is also the depth Node gives
            // text nodes.
            int depth = parser.getDepth();
            if (depth >= 1) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (depth == 1 && !"html".equalsIgnoreCase(name)) {
                        throw new IllegalArgumentException("Invalid XHTML file");
                    }
                    String id = parser.getAttributeValue(null, "id");
                    // currNode is always the most recently started element. A deeper start tag
                    // becomes its child, an equal one its sibling, and a shallower one a sibling
                    // of the ancestor at that depth: after html/body/div/p, a new tag at depth 3
                    // joins body next to div.
                    if (currNode == null) {
                        currNode = new Node(null /* parent */, name, id);
                    } else if (depth > currNode.getDepth()) {
                        currNode = currNode.addChild(name, id);
                    } else if (depth == currNode.getDepth()) {
                        currNode = currNode.addSibling(name, id);
                    } else {
                        if (depth <= 1) {
                            // A shallower tag at depth 1 would be a second root element, which
                            // this tree cannot hold.
                            throw new IllegalArgumentException("Invalid XHTML file");
                        }
                        currNode = currNode.getAncestor(depth).addSibling(name, id);
                    }
                    if ("span".equalsIgnoreCase(name)) {
                        String classAttr = parser.getAttributeValue(null, "class");
                        // The class must equal koboSpan exactly, so a span with several classes is
                        // not indexed; an id seen twice keeps the later span.
                        if ("koboSpan".equals(classAttr)) {
                            koboSpanNodes.put(currNode.mId, currNode);
                        }
                    }
                }
                // Only the length of each text event is kept. Text at the current element's depth
                // belongs to it; shallower text, such as whitespace after a child closes, goes to
                // the ancestor at that depth.
                if (eventType == XmlPullParser.TEXT && currNode != null) {
                    if (depth < currNode.getDepth()) {
                        // 空白文字のノードなどでよくあります。
                        currNode.getAncestor(depth).addText(parser.getText().length());
                    } else if (depth == currNode.getDepth()) {
                        currNode.addText(parser.getText().length());
                    }
                }
            }
            eventType = parser.next();
        }

        // Input without any start tag leaves currNode null and is rejected; otherwise the root is
        // found by climbing from the last element.
        if (currNode != null) {
            return new XhtmlDocument(currNode.getRoot(), koboSpanNodes);
        } else {
            throw new IllegalArgumentException("Invalid XHTML file");
        }
    }

    /* package */ Node getRootNode() {
        return mRootNode;
    }

    /* package */ Node getKoboSpanNode(String koboId) {
        return mKoboSpanNodes.get(koboId);
    }

    /* package */ Node getEpubCfiNode(String cfiPath) {
        List<Step> steps;
        try {
            // A path CfiParser rejects yields null instead of an exception.
            steps = CfiParser.parseStepsOfPath(cfiPath);
        } catch (CfiSyntaxException e) {
            return null;
        }
        // rootNode(=html)のアクセスは意味がないため3つ目のステップで処理開始
        if (steps.size() <= 2) {
            // Three or more steps are needed for anything below the root to be resolved.
            return null;
        }
        Node node = mRootNode;
        int stepCount = 0;
        for (Step step : steps) {
            stepCount++;
            if (stepCount <= 2) {
                // rootNode(=html)のアクセスは意味がないため無視
                continue;
            }
            // Odd step n names text (n-1)/2 and may only be last; even step n names element child
            // n/2-1. For steps [a, b, 4, 2, 3] the walk goes root, its child 1, that node's child
            // 0, then its text 1.
            if (step.index % 2 != 0) {
                // インデックスが奇数の場合
                if (stepCount == steps.size()) {
                    return node.findText((step.index - 1) / 2);
                } else {
                    // テキストノードは葉なのに途中に出てきているのはおかしい
                    return null;
                }
            } else {
                // インデックスが偶数の場合
                node = node.findChild(step.index / 2 - 1);
            }

            // An index past the end of the list ends the walk with null.
            if (node == null) {
                // 存在しないインデックス指定
                return null;
            }
        }
        return node;
    }

    /**
     * KoboIdリストの指定した要素と紐づくテキストノードを取得します。
     * @param dest KoboIdリスト内の位置
     * @return ノード情報
     */
    private Node getTextNodeWithKoboIdListIndex(int dest) {
        String destKoboId = mKoboIdList.get(dest);
        Node koboSpanNode = mKoboSpanNodes.get(destKoboId);
        // Both exceptions guard the constructor invariant that every listed id has a span with a
        // first text node.
        if (koboSpanNode == null) {
            // kobo idが不正
            throw new IllegalStateException();
        }
        Node textNode = koboSpanNode.findText(0);
        if (textNode == null) {
            throw new IllegalStateException();
        }
        return textNode;
    }

    /**
     * startNodeより後の最初のkoboSpanのテキストノードの親を取得します。
     * @param startNode 検索開始位置のノード
     * @param endNode 検索の最終位置を特定するためのノード
     * @return kobo索引一致ノード
     */
    /* package */ Node findNextKoboSpanNode(Node startNode, Node endNode) {
        int[] startSteps = startNode.createCfiSteps();
        int[] endSteps = endNode.createCfiSteps();

        if (startSteps == null || endSteps == null) {
            // 有効なパスのステップになっていません。
            return null;
        }
        // Only a result of exactly -1, start before end, lets the search run.
        int res = ArrayUtils.compare(startSteps, endSteps);
        if (res != -1) {
            // startNodeとendNodeが異常です
            return null;
        }

        // Spans are scanned in id order; the first whose text steps come after start is the only
        // candidate. Its span, the text's parent, is returned if it does not lie beyond end;
        // otherwise the loop breaks and null results. Text nodes without steps are skipped.
        for (int i = 0; i < mKoboIdList.size(); i++) {
            Node textNode = getTextNodeWithKoboIdListIndex(i);
            int[] koboSteps = textNode.createCfiSteps();
            if (koboSteps == null) {
                continue;
            }
            res = ArrayUtils.compare(startSteps, koboSteps);
            if (res < 0) {
                // kobo分岐ヒット
                res = ArrayUtils.compare(endSteps, koboSteps);
                if (res >= 0) {
                    // 探索範囲終点と正しい大小比較
                    return textNode.getParent();
                }
                break;
            }
        }
        return null;
    }

    /**
     * startNodeより前のkoboSpanのテキストノードの親を取得します。
     * @param startNode 検索開始位置のノード
     * @param endNode 検索の最終位置を特定するためのノード
     * @return kobo索引一致ノード
     */
    /* package */ Node findPreviousKoboSpanNode(Node startNode, Node endNode) {
        int[] startSteps = startNode.createCfiSteps();
        int[] endSteps = endNode.createCfiSteps();

        if (startSteps == null || endSteps == null) {
            // 有効なパスのステップになっていません。
            return null;
        }
        int res = ArrayUtils.compare(startSteps, endSteps);
        // Mirror of findNextKoboSpanNode: endNode must come before startNode, a compare result of
        // exactly 1.
        if (res != 1) {
            // startNodeとendNodeが異常です
            return null;
        }

        // Scanned from the last id backwards; the first span text before start is returned unless
        // it lies before end, which ends the search with null.
        for (int i = mKoboIdList.size() - 1; i >= 0; i--) {
            Node textNode = getTextNodeWithKoboIdListIndex(i);
            int[] koboSteps = textNode.createCfiSteps();
            if (koboSteps == null) {
                continue;
            }
            res = ArrayUtils.compare(startSteps, koboSteps);
            if (res > 0) {
                // kobo分岐ヒット
                res = ArrayUtils.compare(endSteps, koboSteps);
                if (res <= 0) {
                    // 探索範囲終点と正しい大小比較
                    return textNode.getParent();
                }
                break;
            }
        }
        return null;
    }

    /**
     * 2つのパスとその終端オフセットの正当性をチェックした上で、その間の範囲を表すEPUB CFI文字列を生成します。
     * @param startNode 探索範囲開始ノード
     * @param startOffset 探索範囲開始ノードの開始オフセット
     * @param endNode 探索範囲終端ノード
     * @param endOffset 探索範囲終端ノードの終了オフセット
     * @return EPUB CFIの範囲指定子
     */
    /* package */ static String makeCfiRange(Node startNode, int startOffset, Node endNode, int endOffset) {
        // オフセットが範囲内に存在しているかチェック(startとendの前後関係もチェック)
        if (!isValidRange(startNode, startOffset, endNode, endOffset)) {
            return null;
        }
        String start = startNode.createCfiPath();
        String end = endNode.createCfiPath();
        // Equal paths put both offsets after one path, e.g. "/4/2/1" with 3 and 8 gives
        // "/4/2/1,:3,:8".
        if (start.equals(end)) {
            // 始点と終点のパスが一致する
            return start + ",:" + startOffset + ",:" + endOffset;
        }
        final int startLen = start.length();
        final int endLen = end.length();
        int lastDelimPos = 0;
        // Scanning starts at index 1 since every path from createCfiPath begins with '/';
        // lastDelimPos ends at the last slash before the first differing character, so the shared
        // part always ends on a whole step.
        for (int i = 1; i < startLen && i < endLen; i++) {
            char a = start.charAt(i);
            char b = end.charAt(i);
            if (a != b) {
                break;
            }
            if (a == '/') {
                lastDelimPos = i;
            }
        }
        // Zero means the paths differ in their first step, e.g. "/4/2/1" and "/6/2/1".
        if (lastDelimPos == 0) {
            // パスに共通部分がない
            return null;
        }
        // E.g. start "/4/2/1" offset 3 and end "/4/6/1" offset 5 share "/4", giving
        // "/4,/2/1:3,/6/1:5".
        return start.substring(0, lastDelimPos) + ","
                + start.substring(lastDelimPos) + ":" + startOffset + ","
                + end.substring(lastDelimPos) + ":" + endOffset;
    }

    /* package */ static boolean isValidRange(Node startNode, int startOffset, Node endNode, int endOffset) {
        // 2つのノードがテキストノードであることを前提としている
        // 文字列の長さを超えたオフセットでないか
        if (startNode.getTextLength() < startOffset || endNode.getTextLength() < endOffset) {
            return false;
        }
        // 始点が終点より前にあるか
        int[] start = startNode.createCfiSteps();
        int[] end = endNode.createCfiSteps();
        if (start == null || end == null) {
            return false;
        }
        // Paths are ordered by their step arrays; equal paths pass only when the offsets are not
        // reversed, e.g. 5 and 5 pass but 6 and 5 fail.
        int res = ArrayUtils.compare(start, end);
        if (res < 0) {
            // 始点のパスが終点のパスより前にある。
            return true;
        }
        if (res == 0 && startOffset <= endOffset) {
            // 始点と終点のパスが等しく、始点のオフセットが終点のオフセット以前にある。
            return true;
        }
        return false;
    }

    private static class KoboIdComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            // Ids are ordered by their two numbers compared as arrays; an unparsable id gives an
            // empty array.
            return ArrayUtils.compare(getIdNumbers(lhs), getIdNumbers(rhs));
        }

        private int[] getIdNumbers(String koboId) {
            final int firstDotPos = koboId.indexOf(".");
            final int secondDotPos = koboId.lastIndexOf(".");
            // Two distinct dots are needed, since with none or one the first and last positions
            // are equal. The parts between them and after the last dot must parse to positive
            // ints: "a.2.10" gives [2, 10], while "a.0.3", "a.1.2.3" and "a.2" give an empty
            // array.
            if (firstDotPos >= secondDotPos) {
                // 数値部分１つの分割もできず、idが不正
                return new int[0];
            }
            String first = koboId.substring(firstDotPos + 1, secondDotPos);
            String second = koboId.substring(secondDotPos + 1);
            try {
                int firstInt = Integer.parseInt(first);
                int secondInt = Integer.parseInt(second);
                if (firstInt < 1 || secondInt < 1) {
                    // unitが1以上の自然数でなければならない
                    return new int[0];
                }
                return new int[]{firstInt,  secondInt};
            } catch (NumberFormatException ignore) {
                return new int[0];
            }
        }
    }

    /* package */ static class Node {
        private final Node mParent;
        private final String mName; // 要素ノードの場合はタグ名、テキストノードの場合はnullが格納されます
        private final String mId;
        /**
         * Both lists are null for text nodes; every method uses that null to tell text from
         * elements.
         */
        private final List<Node> mChildren;
        private final List<Node> mTexts;
        private final int mTextLength; // テキストノードの場合はテキストの長さが格納されます（長さ0のテキストノードの場合もあります）

        private Node(Node parent, String name, String id) {
            mParent = parent;
            mName = name;
            mId = id;
            mChildren = new ArrayList<>();
            mTexts = new ArrayList<>();
            mTextLength = 0;
        }

        /**
         * Text node: no name, id or lists, only the length.
         */
        private Node(Node parent, int length) {
            mParent = parent;
            mName = null;
            mId = null;
            mChildren = null;
            mTexts = null;
            mTextLength = length;
        }

        /* package */ Node getRoot() {
            if (mParent == null) {
                return this;
            }
            // The root is the ancestor at depth 1.
            return getAncestor(1);
        }

        /* package */ Node getAncestor(int depth) {
            // The search starts at the parent, so a node never returns itself; a depth not found
            // above it throws.
            Node parent = mParent;
            while (parent != null) {
                if (parent.getDepth() == depth) {
                    return parent;
                }
                parent = parent.mParent;
            }
            throw new IllegalArgumentException();
        }

        /* package */ Node getParent() {
            return mParent;
        }

        /* package */ String getName() {
            return mName;
        }

        /* package */ String getId() {
            return mId;
        }

        /* package */ int getDepth() {
            // Counts nodes from this one up to the root, so html is 1 and its children 2; text
            // nodes subtract one to share their element's depth.
            int depth = 0;
            Node parent = this;
            while (parent != null) {
                depth++;
                parent = parent.mParent;
            }
            if (mChildren == null) {
                // テキストノードの場合は深さは一段階浅い
                return depth - 1;
            }
            return depth;
        }

        /* package */ int getSiblingIndex() {
            if (mParent == null) {
                return 0;
            }
            if (mParent.mChildren == null || mParent.mTexts == null) {
                throw new IllegalStateException();
            }
            // Elements are indexed among element siblings and text among text siblings, by
            // identity: in <p>a<b/>c</p>, b has index 0 and text c index 1.
            if (mChildren != null) {
                int size = mParent.mChildren.size();
                for (int i = 0; i < size; i++) {
                    if (this == mParent.mChildren.get(i)) {
                        return i;
                    }
                }
            } else {
                int size = mParent.mTexts.size();
                for (int i = 0; i < size; i++) {
                    if (this == mParent.mTexts.get(i)) {
                        return i;
                    }
                }
            }

            throw new IllegalStateException();
        }

        /* package */ int getSiblingNameIndex() {
            if (mParent == null) {
                return 0;
            }
            if (mName == null) {
                return 0;
            }
            if (mParent.mChildren == null) {
                throw new IllegalStateException();
            }
            // Counts earlier siblings with the same tag name, case-sensitively; text nodes and the
            // root give 0.
            int nameIndex = 0;
            int size = mParent.mChildren.size();
            for (int i = 0; i < size; i++) {
                Node child = mParent.mChildren.get(i);
                if (this == child) {
                    return nameIndex;
                }
                if (mName.equals(child.mName)) {
                    nameIndex++;
                }
            }

            throw new IllegalStateException();
        }

        /* package */ Node findChild(String name, int nameIndex) {
            if (mChildren == null) {
                return null;
            }
            // Returns the first child with that name whose position among same-named siblings is
            // nameIndex; a text node has no children and gives null.
            for (Node child : mChildren) {
                if (name.equalsIgnoreCase(child.mName)) {
                    if (child.getSiblingNameIndex() == nameIndex) {
                        return child;
                    }
                }
            }
            return null;
        }

        /* package */ Node findChild(int childIndex) {
            if (mChildren == null) {
                return null;
            }
            // Amounts to a lookup by position that gives null for an index outside the list.
            for (Node child : mChildren) {
                if (child.getSiblingIndex() == childIndex) {
                    return child;
                }
            }
            return null;
        }

        /* package */ Node findText(int siblingIndex) {
            if (mTexts == null) {
                return null;
            }
            for (Node child : mTexts) {
                if (child.getSiblingIndex() == siblingIndex) {
                    return child;
                }
            }
            return null;
        }

        /* package */ int getCfiStep() {
            if (mParent == null) {
                return -1;
            }

            // テキストノードの場合は奇数、要素ノードの場合は2以上の偶数になるようにします
            int cfiStep = (getSiblingIndex() + 1) * 2;
            if (mChildren == null) {
                cfiStep = cfiStep - 1;
            }

            return cfiStep;
        }

        /* package */ int[] createCfiSteps() {
            int depth = getDepth();
            // html itself and text directly under it have depth 1 and give null.
            if (depth == 1) {
                // epub cfiのstepはrootなしのパスで扱う
                return null;
            }
            final int size;
            if (mChildren == null) {
                // テキストノード
                size = depth;
            } else {
                // 要素ノード
                size = depth - 1;
            }
            // Filled from the second-to-last slot backwards, one step per node while climbing, so
            // the step of html's child is left out and the last slot keeps 0. A text node in
            // html/body/p (depth 3) gives [p step, text step, 0]; the p element gives [p step, 0].
            int[] result = new int[size];
            int current = size - 1 - 1; // html要素をもう一段飛ばしで処理する
            Node node = this;
            while (current >= 0) {
                int step = node.getCfiStep();
                result[current] = step;
                current--;
                node = node.mParent;
            }
            return result;
        }

        /* package */ String createCfiPath() {
            StringBuilder pathBuilder = new StringBuilder();
            Node node = this;
            if (node.mParent == null) {
                // 有効な要素ノードではありません
                throw new IllegalStateException();
            }
            // Prepends "/step" for each node up to html, with "[id]" after the step when the node
            // has an id; text 0 in p with id c1, first child of body, html's second child, gives
            // "/4/2[c1]/1".
            while (node.mParent != null) { // parentがnullとなるまで処理を実行します
                if (node.mId != null) {
                    pathBuilder.insert(0, "]");
                    pathBuilder.insert(0, node.mId);
                    pathBuilder.insert(0, "[");
                }
                int step = node.getCfiStep();
                pathBuilder.insert(0, step);
                pathBuilder.insert(0, "/");
                node = node.mParent;
            }
            return pathBuilder.toString();
        }

        /* package */ int calculateSubTreeStringDataLength() {
            // Sums name and id lengths over this element and its descendant elements; text nodes
            // are never visited. XhtmlDocumentCache doubles this as its LRU size estimate.
            int length = 0;
            if (mName != null) {
                length += mName.length();
            }
            if (mId != null) {
                length += mId.length();
            }
            if (mChildren != null) {
                for (Node child : mChildren) {
                    length += child.calculateSubTreeStringDataLength();
                }
            }
            return length;
        }

        /* package */ int getTextLength() {
            return mTextLength;
        }

        private Node addChild(String name, String id) {
            if (mChildren == null) {
                // Text nodes cannot hold children, so adding one under them throws.
                throw new UnsupportedOperationException();
            }
            Node child = new Node(this, name, id);
            mChildren.add(child);
            return child;
        }

        private Node addSibling(String name, String id) {
            if (mParent == null) {
                throw new IllegalStateException();
            }
            // A sibling is appended as the parent's new last child; the root has no parent, so
            // this throws.
            return mParent.addChild(name, id);
        }

        private Node addText(int length) {
            if (mTexts == null) {
                throw new UnsupportedOperationException();
            }
            // Text runs are appended in reading order, so list position equals sibling index.
            Node child = new Node(this, length);
            mTexts.add(child);
            return child;
        }
    }
}
