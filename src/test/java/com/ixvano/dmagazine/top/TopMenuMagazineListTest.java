/*
 * Each case signs in, loads the plan's metadata and opens the magazine lists in a Robolectric
 * TopMenuActivity through MenuTestSupport. It finds a magazine row by scrolling and checks that
 * hide and favourite actions reach HideManager and FavoriteManager. Rows are matched by series tag
 * id, which MetadataManager derives from the row item's Product, so a row in the main list can be
 * compared with one in the hidden list. Several cases reverse what they changed before ending. The
 * static helpers sheet, button and findByText are package-visible and are reused by the
 * introduction and settings tests.
 */
package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.idle;
import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;
import com.ixvano.dmagazine.utils.Setting;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;

/**
 * The magazine lists of the side menu (Menu-ID 8528, with its magazine and mook tabs, and the
 * hidden list 8448): shown from the plan's metadata, hide and favourite (through the action sheet
 * ExtraButtonModalDialogFragment) kept in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuMagazineListTest {

    /**
     * The sign-in comes first, then the metadata that the lists are drawn from.
     */
    @Before
    public void setUp() {
        MenuTestSupport.signIn();
        MenuTestSupport.updateMetadata();
    }

    /**
     * Returns the magazine list only once its adapter holds at least one item, and fails the case
     * if it never fills within the wait. The hidden list uses the same view id, so this serves
     * both screens.
     */
    private static RecyclerView magazineList(TopMenuActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_magazine_list01);
        assertNotNull(list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 30));
        return list;
    }

    /** The first row that is a magazine (the list also has a header row per index band). */
    private static RecyclerView.ViewHolder firstMagazine(RecyclerView list) {
        // A RecyclerView binds holders only for rows that are laid out, so each position is
        // scrolled to and the looper given time before its holder is asked for. A row counts as a
        // magazine when it carries the hide button. Null is returned when no row does; on an empty
        // adapter the loop never runs.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.magazine_list_hide) != null) {
                return holder;
            }
        }
        return null;
    }

    /**
     * The holder is cast to RecyclerAdapterMLF's holder type and its item to a participating
     * magazine, so this throws ClassCastException for any other row. Callers pass rows found by
     * firstMagazine.
     */
    private static String seriesTagId(RecyclerView.ViewHolder holder) {
        Product product = ((RecyclerAdapterMLF.ParticipationMagazineItem) ((RecyclerAdapterMLF.ViewHolder) holder)._item).mProduct;
        return MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
    }

    /**
     * The assertFalse precondition makes the later poll prove that this click did the hiding, not
     * some earlier state.
     */
    @Test
    public void magazineListHidesAMagazine() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        Fragment shown = screen(activity);
        assertTrue(String.valueOf(shown), shown instanceof MagazineMookListTabFragment);

        RecyclerView.ViewHolder row = firstMagazine(magazineList(activity));
        String seriesTagId = seriesTagId(row);
        assertFalse(HideManager.hasData(seriesTagId));

        row.itemView.findViewById(R.id.magazine_list_hide).performClick();

        // The hide may be written after the click returns, so the case polls HideManager rather
        // than checking once.
        assertTrue(waitFor(() -> HideManager.hasData(seriesTagId), 30));
    }

    @Test
    public void actionSheetAddsFavourite() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        RecyclerView.ViewHolder row = firstMagazine(magazineList(activity));
        String seriesTagId = seriesTagId(row);
        assertFalse(FavoriteManager.hasData(seriesTagId));

        // The row's ellipsis opens the action sheet, which is found among the activity's
        // fragments. Its favourite entry is found by the text of
        // R.string.extra_button_favorite_off, the label this not-yet-favourite magazine shows.
        row.itemView.findViewById(R.id.vertical_ellipsis).performClick();
        assertTrue(waitFor(() -> sheet(activity) != null, 30));
        ExtraButtonModalDialogFragment sheet = sheet(activity);
        assertNotNull(sheet);
        View favourite = button(sheet, activity.getString(R.string.extra_button_favorite_off));
        assertNotNull("favourite button", favourite);
        favourite.performClick();

        assertTrue(waitFor(() -> FavoriteManager.hasData(seriesTagId), 30));

        // and off again through the app (the account server keeps favourites: leave it as it was)
        Product product = ((RecyclerAdapterMLF.ParticipationMagazineItem) ((RecyclerAdapterMLF.ViewHolder) row)._item).mProduct;
        // The removal calls FavoriteViewUtility.clickFavorite directly, with a callback that
        // ignores the result, instead of reopening the sheet. The poll after it waits until
        // FavoriteManager no longer holds the series.
        com.ixvano.dmagazine.utils.FavoriteViewUtility.clickFavorite(activity, product, false, success -> { });
        assertTrue(waitFor(() -> !FavoriteManager.hasData(seriesTagId), 30));
    }

    @Test
    public void hiddenListShowsTheHiddenMagazine() {
        TopMenuActivity list = open(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        RecyclerView.ViewHolder row = firstMagazine(magazineList(list));
        String seriesTagId = seriesTagId(row);
        row.itemView.findViewById(R.id.magazine_list_hide).performClick();
        assertTrue(waitFor(() -> HideManager.hasData(seriesTagId), 30));

        // The hidden list is a second activity; its first magazine row must be the series just
        // hidden from the first one.
        TopMenuActivity hidden = open(Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST);
        assertTrue(String.valueOf(screen(hidden)), screen(hidden) instanceof MagazineHideListFragment);
        RecyclerView hiddenList = magazineList(hidden);
        RecyclerView.ViewHolder hiddenRow = firstMagazine(hiddenList);
        assertEquals(seriesTagId, seriesTagId(hiddenRow));

        // shown again
        hiddenRow.itemView.findViewById(R.id.magazine_list_hide).performClick();
        assertTrue(waitFor(() -> !HideManager.hasData(seriesTagId), 30));
    }

    @Test
    public void mookTabOpensWhenAskedFor() {
        // Setting IsMook to true in the Menu-ID intent asks the tab screen to start on the mook
        // tab. findMook only reports a resumed MookListFragment, so the wait ends once that tab is
        // in front.
        android.content.Intent intent = MenuTestSupport.menuIntent(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        intent.putExtra("IsMook", true);
        TopMenuActivity activity = open(intent);
        assertTrue(waitFor(() -> findMook(activity) != null, 30));
        assertTrue(findMook(activity).isResumed());
    }

    /** Whether the title of the tab at position (the TextView that TabLayoutExtension restyles) is bold. */
    private static boolean boldTitle(TabLayout tabs, int position) {
        // Child 1 of the tab's view is read as the title, so this depends on the child order of
        // the tab layout, and a null typeface counts as not bold. Example: a bold typeface has
        // style 1, and 1 & Typeface.BOLD is non-zero.
        TextView title = (TextView) tabs.getTabAt(position).view.getChildAt(1);
        return title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void onlyTheSelectedTabTitleIsBold() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertNotNull(tabs);
        // Tab 0 is selected on opening, so its title must turn bold. After tab 1 is selected, the
        // bold style must move to it and leave tab 0 plain.
        assertTrue(waitFor(() -> boldTitle(tabs, 0), 10));

        tabs.getTabAt(1).select();
        assertTrue(waitFor(() -> boldTitle(tabs, 1), 10));
        assertFalse(boldTitle(tabs, 0));
    }

    /**
     * Only a resumed MookListFragment counts, so a mook fragment that exists but is not in front
     * yields null.
     */
    private static MookListFragment findMook(TopMenuActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MookListFragment && f.isResumed()) {
                return (MookListFragment) f;
            }
        }
        return null;
    }

    /**
     * Returns the first ExtraButtonModalDialogFragment among the activity's fragments, or null.
     */
    static ExtraButtonModalDialogFragment sheet(TopMenuActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExtraButtonModalDialogFragment) {
                return (ExtraButtonModalDialogFragment) f;
            }
        }
        return null;
    }

    /** The sheet's button showing text. */
    static View button(ExtraButtonModalDialogFragment sheet, String text) {
        // When the sheet shows as a dialog, its views sit in the dialog's window rather than in
        // the fragment's view. The search therefore starts from the dialog's decor view whenever a
        // dialog exists.
        View root = sheet.getDialog() != null ? sheet.getDialog().getWindow().getDecorView() : sheet.getView();
        return findByText(root, text);
    }

    /**
     * Depth-first search for a TextView whose text equals text. From a match it climbs to the
     * nearest clickable ancestor, so performClick reaches a view that takes clicks rather than the
     * bare label. The climb stops at the top view if none is clickable. Returns null when no
     * TextView matches.
     */
    static View findByText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            View p = v;
            while (p.getParent() instanceof View && !p.isClickable()) {
                p = (View) p.getParent();
            }
            return p;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A magazine hidden while the hidden list is shown joins the list on the main thread, not before. */
    @Test
    public void hiddenListTakesAMagazineHiddenMeanwhileOnTheMainThread() throws InterruptedException {
        TopMenuActivity list = open(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        RecyclerView.ViewHolder row = firstMagazine(magazineList(list));
        Product other = null;
        // The loop overwrites other on every match, so it ends with the last participating
        // magazine in the data list other than the row about to be hidden.
        for (RecyclerAdapterMLF.Item item : ((RecyclerAdapterMLF) magazineList(list).getAdapter()).getDataList()) {
            if (item instanceof RecyclerAdapterMLF.ParticipationMagazineItem && item != ((RecyclerAdapterMLF.ViewHolder) row)._item) {
                other = ((RecyclerAdapterMLF.ParticipationMagazineItem) item).mProduct;
            }
        }
        row.itemView.findViewById(R.id.magazine_list_hide).performClick();
        assertTrue(waitFor(() -> HideManager.hasData(seriesTagId(row)), 30));

        // The hidden list's item count is recorded first. The other magazine is then hidden
        // straight through HideManager, and the HIDE update is announced with
        // checkIsUpdateInfoToTop, as if it had been hidden elsewhere.
        RecyclerView hiddenList = magazineList(open(Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST));
        int shown = hiddenList.getAdapter().getItemCount();
        String otherId = MetadataManager.getInstance().convertProductIdToSeriesTagId(other);
        assertTrue(HideManager.addData(otherId, other));
        MetadataWrapper.checkIsUpdateInfoToTop(MetadataWrapper.UpdateCompKey.HIDE);
        // Under Robolectric the test thread is the main thread. Sleeping on it gives queued
        // main-thread work no chance to run, so the count must still equal shown, and only the
        // later wait may add one. Example: with shown = 1, the list must read 1 after the sleep
        // and then reach 2.
        Thread.sleep(3000);
        assertEquals("changed off the main thread", shown, hiddenList.getAdapter().getItemCount());
        assertTrue(waitFor(() -> hiddenList.getAdapter().getItemCount() == shown + 1, 30));

        // both shown again, as the other cases expect
        assertTrue(HideManager.deleteData(seriesTagId(row)) && HideManager.deleteData(otherId));
    }
}
