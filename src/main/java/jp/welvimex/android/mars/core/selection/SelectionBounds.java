/*
 * Tagged value that is either collapsed or a range; only the RANGE kind carries a Range, which
 * asRange hands out after checking the tag.
 */
package jp.welvimex.android.mars.core.selection;

public class SelectionBounds {
    /**
     * One shared instance serves every collapsed result, since it carries no range.
     */
    private static final SelectionBounds COLLAPSED_VALUE =
            new SelectionBounds(Kind.COLLAPSED, null);

    public enum Kind {
        COLLAPSED,
        RANGE
    }

    private final Kind mKind;
    private final Range mRange;

    private SelectionBounds(Kind kind, Range range) {
        mKind = kind;
        mRange = range;
    }

    public static SelectionBounds createCollapsed() {
        return COLLAPSED_VALUE;
    }

    public static SelectionBounds createRange(Range range) {
        return new SelectionBounds(Kind.RANGE, range);
    }

    public boolean isCollapsed() {
        return mKind == Kind.COLLAPSED;
    }

    public boolean isRange() {
        return mKind == Kind.RANGE;
    }

    public Range asRange() {
        // Also throws for a RANGE value that createRange built from a null Range.
        if (mKind != Kind.RANGE || mRange == null) {
            throw new IllegalStateException();
        }
        return mRange;
    }
}
