package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.idle;
import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;

/**
 * The title detail (Menu-ID 8704, introduction.MagazineIntroductionFragment) as the magazine list
 * opens it through TopViewRelation.openMagazineIntroduction, and its actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuIntroductionTest {

    private TopMenuActivity mIntroduction;
    private Product mProduct;

    @Before
    public void setUp() {
        MenuTestSupport.signIn();
        MenuTestSupport.updateMetadata();

        TopMenuActivity list = open(Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
        RecyclerView.ViewHolder row = firstMagazine(list.findViewById(R.id.recycler_view_magazine_list01));
        assertNotNull(row);
        mProduct = ((RecyclerAdapterMLF.ParticipationMagazineItem) ((RecyclerAdapterMLF.ViewHolder) row)._item).mProduct;
        // a tap on the magazine's name opens its title detail (the guard against a second open is
        // static: a fresh app starts with it clear)
        TopViewRelation.sIsOpenMagazineIntroduction.set(false);
        row.itemView.findViewById(R.id.magazine_list_title).performClick();
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30));
        assertEquals(Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION, started[0].getIntExtra("Menu-ID", -1));
        mIntroduction = open(started[0]);
        idle(1000);
        assertTrue(String.valueOf(screen(mIntroduction)), screen(mIntroduction) instanceof MagazineIntroductionFragment);
        // the detail names the issue (from its product info)
        assertTrue(waitFor(() -> mIntroduction.findViewById(R.id.title_text) != null
                && ((TextView) mIntroduction.findViewById(R.id.title_text)).getText().length() > 0, 30));
    }

    private static RecyclerView.ViewHolder firstMagazine(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof RecyclerAdapterMLF.ViewHolder
                    && ((RecyclerAdapterMLF.ViewHolder) holder)._item instanceof RecyclerAdapterMLF.ParticipationMagazineItem) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void readNowOpensTheIssueAndClosesTheDetail() {
        assertFalse(mIntroduction.isFinishing());
        mIntroduction.findViewById(R.id.read_now_button).performClick();
        // once the content is opened, the detail screens are finished
        assertTrue(waitFor(mIntroduction::isFinishing, 30));
    }

    @Test
    public void cartIsAnsweredWithoutAPurchase() {
        mIntroduction.findViewById(R.id.add_cart_button).performClick();
        // the magazine app prepares no cart: the answer is the cart error, nothing is bought
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30));
        assertEquals(CartManager.errorMessageWithNo(),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        assertFalse(mIntroduction.isFinishing());
    }

    @Test
    public void readFreeOpensTheFreeIssueAndClosesTheDetail() {
        // the issue's status is free (not pay FREE): read free opens its body, as read now does
        mIntroduction.findViewById(R.id.read_free_button).performClick();
        assertTrue(waitFor(mIntroduction::isFinishing, 30));
    }

    @Test
    public void buyNowIsAnsweredWithoutAPurchase() {
        mIntroduction.findViewById(R.id.buy_now_button).performClick();
        // the cart page never loads here (Robolectric's WebView runs no page): after the cart's own
        // time-out the answer is the cart error, nothing is bought and the detail stays
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 60));
        assertEquals(CartManager.errorMessageWithNo(),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        assertFalse(mIntroduction.isFinishing());
    }

    @Test
    public void previewOpensTheIssueAndClosesTheDetail() {
        mIntroduction.findViewById(R.id.read_preview_button).performClick();
        assertTrue(waitFor(mIntroduction::isFinishing, 30));
    }

    @Test
    public void shareOpensTheShareDialog() {
        mIntroduction.findViewById(R.id.sns).performClick();
        assertTrue(waitFor(() -> find(com.ixvano.dmagazine.dialog.SnsDialogFragment.class) != null
                && find(com.ixvano.dmagazine.dialog.SnsDialogFragment.class).isResumed(), 30));
    }

    @Test
    public void favouriteKeepsTheMagazine() {
        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct);
        assertFalse(FavoriteManager.hasData(seriesTagId));
        // the favourite star of the detail's action bar
        ToggleButton favourite = mIntroduction.getSupportActionBar().getCustomView().findViewById(R.id.magazine_list_favorite);
        assertTrue(favourite.isShown());
        favourite.performClick();
        assertTrue(waitFor(() -> FavoriteManager.hasData(seriesTagId) && favourite.isChecked(), 30));

        // and off again (the account server keeps favourites: leave it as it was)
        idle(1000);
        favourite.performClick();
        assertTrue(waitFor(() -> !FavoriteManager.hasData(seriesTagId), 30));
    }

    @Test
    public void interestRegistersTheIssue() {
        MaterialButton interest = mIntroduction.findViewById(R.id.interest_button);
        assertFalse(interest.isChecked());
        interest.performClick();
        // the issue is kept in the account's interest list and the button shows it
        assertTrue(waitFor(() -> InterestManager.hasData(mProduct) && interest.isChecked(), 30));
    }

    @Test
    public void bulkPurchaseOfTheSelectedIssuesIsAnsweredWithoutAPurchase() {
        mIntroduction.findViewById(R.id.buy_in_bulk_button).performClick();
        assertTrue(waitFor(() -> screen(mIntroduction) instanceof com.ixvano.dmagazine.introduction.bulkpurchase.BulkPurchaseFragment, 30));
        // the issues of the title not yet owned are listed and selected; adding them to the cart
        // is answered with the cart error of the magazine app, and nothing is bought
        View addSelected = screen(mIntroduction).requireView().findViewById(R.id.selected_add_cart_button);
        assertTrue(waitFor(addSelected::isEnabled, 30));
        addSelected.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30));
        assertEquals(CartManager.errorMessageWithNo(),
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
    }

    private androidx.fragment.app.Fragment find(Class<? extends androidx.fragment.app.Fragment> type) {
        for (androidx.fragment.app.Fragment f : mIntroduction.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void ellipsisOpensTheActionSheet() {
        mIntroduction.findViewById(R.id.vertical_ellipsis).performClick();
        assertTrue(waitFor(() -> TopMenuMagazineListTest.sheet(mIntroduction) != null, 30));
        assertTrue(waitFor(() -> TopMenuMagazineListTest.sheet(mIntroduction).isResumed(), 30));
    }
}
