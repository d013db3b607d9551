/*
 * An abstract factory that builds one-page and two-page sheets from pages of type P.
 * StandardSheetFactory builds OnePageSheet and TwoPageSheet from plain Page objects, with a
 * reading direction and dummy transparency fixed at construction.
 */
package com.talbeza.android.nfbookreader.rendering;

public abstract class SheetFactory<P extends Page> {
    public abstract Sheet createOnePageSheet(P page);
    public abstract Sheet createTwoPageSheet(P page1, P page2);

    public static final class StandardSheetFactory extends SheetFactory<Page> {
        private final boolean mIsLeftToRight;
        private final boolean mTransparentDummy;

        public StandardSheetFactory(boolean leftToRight, boolean transparentDummy) {
            mIsLeftToRight = leftToRight;
            mTransparentDummy = transparentDummy;
        }

        @Override
        public OnePageSheet createOnePageSheet(Page page) {
            return new OnePageSheet(page);
        }

        @Override
        public TwoPageSheet createTwoPageSheet(Page first, Page second) {
            // When one page is null, a DummyPage built from the other page and mTransparentDummy
            // takes its place, so a lone page can still fill a two-page spread.
            if (first == null) {
                first = new DummyPage(second, mTransparentDummy);
            } else if (second == null) {
                second = new DummyPage(first, mTransparentDummy);
            }
            return new TwoPageSheet(first, second, mIsLeftToRight);
        }
    }
}
