/*
 * Each case opens a side-menu page screen by its Menu-ID in a signed-in Robolectric activity. It
 * then compares the address the screen's web view loaded, as recorded by Robolectric's WebView
 * shadow, with the local test server's address. pageOf does the shared steps: it checks the
 * fragment type, waits for a load and makes sure no dialog is showing. The inquiry and mail
 * screens and the app info screen are checked through their views instead.
 */
package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.personalize.PersonalizeFragment;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side-menu screens that show a page of the server (notices, search, help pages, terms, d point
 * settings, open-source licences) and the app info screen: each opens from its Menu-ID and asks for
 * its page on the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuPagesTest {

    @Before
    public void setUp() {
        MenuTestSupport.signIn();
    }

    /** Opens the screen, checks its fragment and returns the address its web view was given. */
    private static String pageOf(int menuId, Class<? extends Fragment> screenClass, int webViewId) {
        // A fresh activity is opened for each call, so successive calls in one case do not share
        // screens.
        TopMenuActivity activity = open(menuId);
        Fragment shown = screen(activity);
        assertTrue(String.valueOf(shown), screenClass.isInstance(shown));
        WebView page = activity.findViewById(webViewId);
        assertNotNull(page);
        // A null last-loaded URL means nothing was loaded yet; the case fails if no load arrives
        // within the wait.
        assertTrue(waitFor(() -> shadowOf(page).getLastLoadedUrl() != null, 30));
        // no "page could not be loaded" dialog
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void noticesShowTheNewsPage() {
        // The notice, search, help, FAQ and terms pages must match their full addresses exactly.
        assertEquals("https://localhost:18443/wfs4a/news/", pageOf(Setting.FRAGMENT_ID_NOTICE, NoticeFragment.class, R.id.notice_html));
    }

    @Test
    public void searchShowsTheSearchPageOfThePlan() {
        assertEquals("https://localhost:18443/1-0001/view/sp", pageOf(Setting.FRAGMENT_ID_SEARCH_VIEW, SearchViewFragment.class, R.id.search_view_html));
    }

    @Test
    public void howToUseShowsTheHelpPage() {
        assertEquals("https://localhost:18443/wfs4a/help/a/", pageOf(Setting.FRAGMENT_ID_HOW_TO_USE_APP, HowToUseAppFragment.class, R.id.how_to_use_html));
    }

    @Test
    public void faqShowsTheFaqPage() {
        assertEquals("https://localhost:18443/wfs4a/help/faq/", pageOf(Setting.FRAGMENT_ID_FAQ, FaqFragment.class, R.id.faq_html));
    }

    @Test
    public void termsShowTheTermsPage() {
        assertEquals("https://localhost:18443/wfs4a/info/terms/", pageOf(Setting.FRAGMENT_ID_VARIOUS_RULES, VariousRulesFragment.class, R.id.various_rules_html));
    }

    @Test
    public void dPointShowsTheDPointSettingsPage() {
        // Only the start of the d point address and the end of the licence address are compared.
        assertTrue(pageOf(Setting.FRAGMENT_ID_D_POINT_SETTING, DPointFragment.class, R.id.d_point_html).startsWith("https://localhost:18443/"));
    }

    @Test
    public void licencesShowTheLicencePage() {
        assertTrue(pageOf(Setting.FRAGMENT_ID_OPEN_SOURCE_LICENSE, OpenSourceLicenseFragment.class, R.id.open_source_license).endsWith("/license_android.html"));
    }

    @Test
    public void inquiryAndMailServiceOpenTheirPages() {
        // both post the account to their page (WebView.postUrl, which Robolectric does not record)
        TopMenuActivity inquiry = open(Setting.FRAGMENT_ID_INQUIRY);
        // Only the fragment type and the presence of each web view are checked, and the final
        // check covers dialogs left by both screens.
        assertTrue(screen(inquiry) instanceof InquiryFragment);
        assertNotNull(inquiry.findViewById(R.id.inquiry_html));
        TopMenuActivity mail = open(Setting.FRAGMENT_ID_MAIL_SERVICE_REGISTRATION);
        assertTrue(screen(mail) instanceof MailServiceRegistrationFragment);
        assertNotNull(mail.findViewById(R.id.mail_service_registration_html));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appInfoShowsTheVersionAndOpensTheLicences() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_APPLICATION_INFO);
        assertTrue(screen(activity) instanceof ApplicationInfoFragment);
        // The version text is compared with a fixed literal, so this must be changed along with
        // the app's version name.
        assertEquals("4.0.6", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        // This button switches the same activity to the licence fragment, and the activity must
        // stay open.
        activity.findViewById(R.id.button_fragment_application_info_2).performClick();
        MenuTestSupport.idle(300);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof OpenSourceLicenseFragment);
        assertFalse(activity.isFinishing());
    }
}
