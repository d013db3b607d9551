/*
 * Keeps advertisement placements parsed from JSON and shows one view per placement over the book
 * pages inside a FrameLayout. Load placements first. Each later updateAdvertisementPages call
 * matches page keys to placements, attaches missing views from the provider, scales and positions
 * them to the page, and detaches views whose pages were not passed in. This class sets a
 * placement's view field only while it has that view added to the container.
 */
package com.talbeza.bookreader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.welvimex.android.chogazo.core.BookView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdvertisementManager {
    private final FrameLayout mViewContainer;
    private final ArrayList<Advertisement> mAdvertisements = new ArrayList<>();

    AdvertisementManager(FrameLayout viewContainer) {
        mViewContainer = viewContainer;
    }

    void removeAllAdvertisementViews() {
        for (Advertisement d : mAdvertisements) {
            if (d.mView != null) {
                mViewContainer.removeView(d.mView);
                d.mView = null;
            }
        }
    }

    boolean loadAdvertisementDeployments(String json) {
        // Views go first: once the list is cleared, the placements holding attached views are gone
        // and those views could no longer be removed.
        removeAllAdvertisementViews();
        mAdvertisements.clear();
        // A null string means no advertisements: the list stays empty and loading counts as
        // success.
        if (json == null) {
            return true;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray advertisements = root.getJSONArray("advertisements");
            for (int i = 0; i < advertisements.length(); i++) {
                JSONObject ad = advertisements.getJSONObject(i);
                mAdvertisements.add(new Advertisement(ad.getString("ID"), ad.getInt("afterPage")));
            }
        } catch (JSONException e) {
            // Placements parsed before the failing entry stay in the list, so a false result can
            // still leave a partial set.
            return false;
        }
        return true;
    }

    AdvertisementDeployment[] getAdvertisementDeployments() {
        // The array is new, but its elements are the live placements, typed as their base class.
        return mAdvertisements.toArray(new AdvertisementDeployment[0]);
    }

    void updateAdvertisementPages(AdvertisementViewProvider provider, List<BookView.PageStatus> pages) {
        Set<Advertisement> existingAdvertisements = new HashSet<>();
        for (BookView.PageStatus page : pages) {
            Advertisement ad = getAdvertisement(page.getKey());
            if (ad == null) {
                continue;
            }
            // A page whose size differs from the container is skipped. For example, a 1080x1800
            // page in a 1080x1920 container gets no view, and the loop below removes any view it
            // had.
            if (mViewContainer.getWidth() != page.getSize().width || mViewContainer.getHeight() != page.getSize().height) {
                continue;
            }

            existingAdvertisements.add(ad);
            // Each view is built once per placement and reused on later calls until its page drops
            // out of the list.
            if (ad.mView == null) {
                View adView = provider.getAdvertisementView(ad, page.getSize().width, page.getSize().height);
                ad.mView = adView;
                mViewContainer.addView(adView, new ViewGroup.LayoutParams(page.getSize().width, page.getSize().height));
            }
            updateAdvertisementPage(ad, page);
        }

        for (Advertisement d : mAdvertisements) {
            if (d.mView != null && !existingAdvertisements.contains(d)) {
                mViewContainer.removeView(d.mView);
                d.mView = null;
            }
        }
    }

    Advertisement getAdvertisement(int afterPage) {
        // With duplicate afterPage values, the first placement in JSON order wins.
        for (Advertisement d : mAdvertisements) {
            if (d.afterPage == afterPage) {
                return d;
            }
        }
        return null;
    }

    private void updateAdvertisementPage(Advertisement advertisement, BookView.PageStatus page) {
        View adView = advertisement.mView;
        if (adView == null) {
            return;
        }
        // The pivot sits at the top-left so scaling stays anchored to the corner that the
        // translation moves. With scale 0.5 and an area left of 100, the view is drawn at half
        // size from x = 100.
        adView.setPivotX(0);
        adView.setPivotY(0);
        adView.setScaleX(page.getScale());
        adView.setScaleY(page.getScale());
        adView.setTranslationX(page.getDrawingArea().left);
        adView.setTranslationY(page.getDrawingArea().top);
        adView.setVisibility(View.VISIBLE);
    }

    private Advertisement getAdvertisement(String key) {
        if (!key.startsWith("advertisement-")) {
            return null;
        }
        // For example, the key "advertisement-a1" becomes "a1". The length check plus startsWith
        // below amounts to an exact ID match.
        key = key.substring("advertisement-".length());

        for (Advertisement d : mAdvertisements) {
            if (d.id.length() == key.length() && key.startsWith(d.id)) {
                return d;
            }
        }
        return null;
    }

    static class Advertisement extends AdvertisementDeployment {
        /**
         * 広告描画のためのView。
         */
        private View mView = null;

        private Advertisement(String id, int afterPage) {
            super(id, afterPage);
        }
    }
}
