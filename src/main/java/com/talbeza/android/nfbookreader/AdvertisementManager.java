/*
 * Reads a JSON deployment list of advertisement IDs and the page each follows, and keeps each
 * entry as an Advertisement record. It also manages each record's Android View inside a
 * FrameLayout. Renderers report the sheets they drew through the notify methods. Those post work
 * to a Handler, which attaches a provider-made view to each advertisement whose mLayoutPage
 * matches a drawn sheet and detaches views from advertisements that no longer appear. Each draw
 * pass calls onDrawBegin, then onDraw for each advertisement drawn, then onDrawEnd, which shows
 * the drawn views and hides the rest. The class also stores a map from real page numbers to page
 * numbers that skip advertisement pages.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementManager {
    public static final String ADVERTISEMENT_URL = "advertisement-";

    private int mVersion;
    private ArrayList<Advertisement> mAdvertisements;
    private FrameLayout mFrameLayout;
    private Handler mHandler;
    /**
     * The last non-empty size passed to setViewSize, or null until one arrives.
     */
    private Rect mViewSize;
    private int mPageCountWithoutAdvertisement; // 最後の広告ページ以外のページ数
    private TreeMap <Integer, Integer> mPageNoWithoutAdvertisementPage; // 実際のページ番号から広告ページを除いたページ番号へのマップ

    /**
     * Mutable record for one deployment entry. Manager methods and code posted to the handler
     * thread both read and write its fields.
     */
    public class Advertisement {
        public String mID;          // 広告ID
        public int mAfterPage;      // ページ番号
        public View mView;          // 広告用画面View
        public Rect mViewSize;      // 広告用画面サイズ
        private boolean mDrawFinished;      // 描画終了？
        private boolean mIsRendered;        // ページが描画された？

        public int mLayoutPage;     // レイアウト済みのページ(どの位置のレイアウトページで表示？)

        /**
         * mLayoutPage starts at Integer.MIN_VALUE and nothing in this class assigns it, so the
         * record matches no layout page until a caller sets it.
         */
        public Advertisement(String ID, int afterPage) {
            mID = ID;
            mAfterPage = afterPage;
            mView = null;
            mViewSize = null;
            mDrawFinished = false;
            mLayoutPage = Integer.MIN_VALUE;
        }
        public void setView(View view){
            mView = view;
        }
        public void setViewSize(Rect rect) {
            mViewSize = rect;
        }

    }

    /**
     * Integer.MIN_VALUE marks the page count as not yet set.
     */
    public AdvertisementManager() {
        mAdvertisements = new ArrayList<Advertisement> ();
        mPageCountWithoutAdvertisement = Integer.MIN_VALUE;
        mPageNoWithoutAdvertisementPage = new TreeMap <Integer, Integer> ();
    }

    /**
     * The Handler is built with the no-argument constructor, so it posts to the Looper of the
     * calling thread, which must have one. Passing null turns off all later posting and view
     * creation.
     */
    public void setFrameLayout(FrameLayout frameLayout) {
        if (frameLayout == null) {
            mFrameLayout = null;
            mHandler = null;
        } else {
            mFrameLayout = frameLayout;
            mHandler = new Handler();
        }
    }

    /**
     * Expects {"version": n, "advertisements": [{"ID": s, "afterPage": n}, ...]}. Null input
     * leaves the list empty and returns true. On a JSONException it returns false, but entries
     * parsed before the bad one stay. For example, if element 2 lacks "afterPage", elements 0 and
     * 1 are kept.
     */
    public synchronized boolean loadAdvertisementDeployments(String deployments) {
        // This must run before the clear, because it walks mAdvertisements to take each view out
        // of the layout; after the clear those views would stay in the layout with no record left.
        removeAdvertisementView();
        mAdvertisements.clear();
        mPageNoWithoutAdvertisementPage.clear();

        if (deployments == null) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(deployments);

            mVersion = jsonObject.getInt("version");
            JSONArray jsonArray = jsonObject.getJSONArray("advertisements");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject setting = jsonArray.getJSONObject(i);

                String ID = setting.getString("ID");
                int afterPage = setting.getInt("afterPage");
                Advertisement advertisement = new Advertisement(ID, afterPage);
                mAdvertisements.add(advertisement);
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Linear search that returns the first record whose ID matches exactly (compareTo == 0); a
     * null ID gives null.
     */
    public synchronized Advertisement getAdvertisement(String ID) {
        if (mAdvertisements == null) {
            return null;
        }
        if (ID == null) {
            return null;
        }

        for (Advertisement advertisement : mAdvertisements) {
            if (ID.compareTo(advertisement.mID) == 0) {
                return advertisement;
            }
        }
        return null;
    }

    /**
     * Returns the first record whose mLayoutPage equals the argument. Records never assigned a
     * layout page hold Integer.MIN_VALUE, so that value matches them.
     */
    public synchronized Advertisement getAdvertisement(int layoutPage) {
        if (mAdvertisements == null) {
            return null;
        }

        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mLayoutPage == layoutPage) {
                return advertisement;
            }
        }
        return null;
    }

    /**
     * Drops advertisements whose afterPage is at or past the limit. With pdtpMaxPage 10, afterPage
     * 9 is kept, 10 and 12 are dropped, and -1 is kept. The views of dropped records are only set
     * invisible, via the handler, and stay in the frame layout.
     */
    public synchronized void setMaxPageNo(int pdtpMaxPage) {
        if (mAdvertisements == null) {
            return;
        }
        if (mAdvertisements.size() == 0) {
            return;
        }

        // 最大ページ数以降に配置される広告はremove
        final ArrayList<Advertisement> removeArray = new ArrayList<Advertisement> ();
        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mAfterPage >= pdtpMaxPage) {
                removeArray.add(advertisement);
            }
        }
        for (final Advertisement advertisement : removeArray) {
            mAdvertisements.remove(advertisement);

            if (mFrameLayout != null && advertisement.mView != null && mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        advertisement.mView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    public synchronized int size() {
        return mAdvertisements.size();
    }

    public Advertisement[] getTopAdvertisements() {
        return getAdvertisements(0);
    }

    /**
     * Same as getAdvertisements(-1); setMaxPageNo never drops a negative afterPage.
     */
    public Advertisement[] getLastAdvertisements(){
        return getAdvertisements(-1);
    }

    /**
     * Exact match on afterPage, in list order. The list is always allocated, so the result is an
     * empty array, not null, when nothing matches.
     */
    public synchronized Advertisement[] getAdvertisements(int afterPage) {
        if (mAdvertisements == null) {
            return null;
        }

        ArrayList<Advertisement> advertisementArray = new ArrayList<Advertisement> ();
        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mAfterPage == afterPage) {
                advertisementArray.add(advertisement);
            }
        }
        Advertisement[] advertisements = advertisementArray.toArray(new Advertisement[0]);
        return advertisements;
    }

    /**
     * Copies only id and afterPage of each record, in list order, into new deployment objects;
     * view and layout state are left out.
     */
    public synchronized EPUBAdvertisementDeployment[] getAdvertisementDeployments() {
        if (mAdvertisements == null) {
            return null;
        }

        ArrayList<EPUBAdvertisementDeployment> advertisementDeploymentArray =
            new ArrayList<EPUBAdvertisementDeployment> ();
        for (Advertisement advertisement : mAdvertisements) {
            addAdvertisementArray(advertisementDeploymentArray, advertisement);
        }
        EPUBAdvertisementDeployment[] deployments =
            advertisementDeploymentArray.toArray(new EPUBAdvertisementDeployment[0]);
        return deployments;
    }

    private void addAdvertisementArray(ArrayList<EPUBAdvertisementDeployment> advertisementDeploymentArray,
            Advertisement advertisement) {
        EPUBAdvertisementDeployment advertisementDeployment = new EPUBAdvertisementDeployment();
        advertisementDeployment.id = advertisement.mID;
        advertisementDeployment.afterPage = advertisement.mAfterPage;
        advertisementDeploymentArray.add(advertisementDeployment);
    }

    public void setPageCountWithoutAdvertisementPage(int pageCountWithoutAdvertisement) {
        mPageCountWithoutAdvertisement = pageCountWithoutAdvertisement;
    }

    public int getPageCountWithoutAdvertisement() {
        return mPageCountWithoutAdvertisement;
    }

    /**
     * The arguments are in reverse order to the map: the real page number is the key. For example,
     * (3, 4) maps page 4 to 3.
     */
    public void setPageNoWithoutAdvertisementPage(int pageNoWithoutAdvertisementPage,
            int pageNo) {
        mPageNoWithoutAdvertisementPage.put(pageNo, pageNoWithoutAdvertisementPage);
    }

    /**
     * Returns Integer.MIN_VALUE for an unmapped page. The containsKey check keeps a null Integer
     * from being unboxed.
     */
    public int getPageNumberWithoutAdvertisement(int pageNo) {
        if (mPageNoWithoutAdvertisementPage.containsKey(pageNo) == false) {
            return Integer.MIN_VALUE;
        }

        return mPageNoWithoutAdvertisementPage.get(pageNo);
    }

    /**
     * Runs on the handler thread. A sheet counts only if it and its sheetImage are non-null, and
     * its minPageNo is matched against mLayoutPage. A view is created from the record's mViewSize,
     * so setViewSize must have stored a size first.
     */
    private void postHandlerRequestAdvertisementDeploymentPages(
            AdvertisementViewProvider provider,
            RenderedSheet[] renderedSheetArray) {
        if (provider == null) {
            return;
        }

        if (mAdvertisements == null) {
            return;
        }
        if (mFrameLayout == null) {
            return;
        }

        // Marks are cleared first so that after the loop, only records on a current sheet are
        // marked rendered.
        for (Advertisement advertisement : mAdvertisements) {
            advertisement.mIsRendered = false;
        }

        boolean invalidate = false;
        RenderedSheet renderedSheet;
        for (int pageIndex = 0; pageIndex < renderedSheetArray.length; pageIndex++) {
            renderedSheet = renderedSheetArray[pageIndex];
            if (renderedSheet == null) {
                continue;
            }
            if (renderedSheet.sheetImage == null) {
                continue;
            }
            int pageNo = renderedSheet.minPageNo;

            Advertisement advertisement = getAdvertisement(pageNo);
            if (advertisement == null) {
                continue;
            }

            final View view = advertisement.mView;
            advertisement.mIsRendered = true;
            if (view == null) {
                View advertisementView = provider.getAdvertisementView(advertisement.mID,
                        advertisement.mViewSize.width(), advertisement.mViewSize.height());
                advertisement.setView(advertisementView);
                // A new view starts invisible; onDraw or onDrawEnd later makes it visible.
                advertisementView.setVisibility(View.INVISIBLE);
                mFrameLayout.addView(advertisementView);
                invalidate = true;
            }
        }

        // Second pass: records matched by no sheet lose their view, so the provider builds a fresh
        // one the next time they appear.
        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mIsRendered == false) {
                if (advertisement.mView != null) {
                    Log.d("AdvertisementManager::removeView() id=" +
                            advertisement.mID);
                    mFrameLayout.removeView(advertisement.mView);
                    advertisement.setView(null);
                    invalidate = true;
                }
            }
        }

        if (invalidate) {
            // Only the layout's first child is invalidated, and only when a view was added or
            // removed.
            View view = mFrameLayout.getChildAt(0);
            if (view != null) {
                view.invalidate();
            }
        }

    }

    /**
     * Defers the work to the handler thread. Nothing happens before setFrameLayout has supplied a
     * Handler. The array is read when the task runs, so its contents at that time are what count.
     */
    public synchronized void notifyRequestAdvertisementDeploymentPages(
            final AdvertisementViewProvider listener,
            final RenderedSheet[] renderedSheetArray) {
        if (listener == null) {
            return;
        }

        if (mAdvertisements == null) {
            return;
        }

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    postHandlerRequestAdvertisementDeploymentPages(listener, renderedSheetArray);
                }
            });
        }
    }
    public synchronized void notifyRequestAdvertisementDeploymentPages(
            final AdvertisementViewProvider listener,
            final RenderedSheet renderedSheet0,
            final RenderedSheet renderedSheet1,
            final RenderedSheet renderedSheet2) {
        if (listener == null) {
            return;
        }

        if (mAdvertisements == null) {
            return;
        }

        // Null entries are allowed; the posted pass skips them.
        final RenderedSheet[] renderedSheetArray = new RenderedSheet[3];
        renderedSheetArray[0] = renderedSheet0;
        renderedSheetArray[1] = renderedSheet1;
        renderedSheetArray[2] = renderedSheet2;

        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    postHandlerRequestAdvertisementDeploymentPages(listener, renderedSheetArray);
                }
            });
        }
    }

    public synchronized void setViewSize(Rect viewSize) {
        if (mAdvertisements == null) {
            return;
        }

        // A zero width or height is ignored and the previous size is kept.
        if (viewSize.width() == 0 || viewSize.height() == 0) {
            return;
        }

        mViewSize = viewSize;
        for (Advertisement advertisement : mAdvertisements) {
            final View view = advertisement.mView;
            if (view != null) {
                // A view already at the new size ends the whole method at once, so later records
                // keep their current view and size.
                if (view.getWidth() == viewSize.width() &&
                    view.getHeight() == viewSize.height()) {
                    return;
                }

                Log.d("AdvertisementManager::removeView() id=" +
                        advertisement.mID);
                // The view is removed on the calling thread, and the new size is stored so the
                // next render pass recreates the view at that size.
                mFrameLayout.removeView(view);
                advertisement.setView(null);
                advertisement.setViewSize(viewSize);
            } else {
                advertisement.setViewSize(viewSize);
            }
        }
    }


    public synchronized void removeAdvertisementView() {
        if (mFrameLayout == null) {
            return;
        }
        if (mAdvertisements == null) {
            return;
        }

        // Clears views on the calling thread; the records themselves stay in the list.
        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mView != null) {
                Log.d("AdvertisementManager::removeView() id=" +
                        advertisement.mID);
                mFrameLayout.removeView(advertisement.mView);
                advertisement.setView(null);
            }
        }

    }

    // -----------------------------------------------
    //! 描画終了フラグをクリア
    // -----------------------------------------------
    public synchronized void onDrawBegin() {
        // With every flag cleared, only advertisements passed to onDraw before onDrawEnd stay
        // visible.
        if (mAdvertisements == null) {
            return;
        }

        for (Advertisement advertisement : mAdvertisements) {
            advertisement.mDrawFinished = false;
        }
    }

    // -----------------------------------------------
    //! advertisementの描画終了フラグを立て、Viewを表示する
    // -----------------------------------------------
    public void onDraw(Advertisement advertisement) {
        if (advertisement == null) {
            return;
        }

        // Not synchronized; the view is shown at once, before onDrawEnd checks the flag.
        advertisement.mDrawFinished = true;

        if (advertisement.mView != null) {
            advertisement.mView.setVisibility(View.VISIBLE);
        }
    }

    // -----------------------------------------------
    //! 描画終了していない広告を非表示にする
    // -----------------------------------------------
    public synchronized void onDrawEnd() {
        if (mAdvertisements == null) {
            return;
        }

        for (Advertisement advertisement : mAdvertisements) {
            if (advertisement.mView == null) {
                continue;
            }
            // A view whose record was not drawn this pass is hidden but kept in the layout.
            if (advertisement.mDrawFinished) {
                advertisement.mView.setVisibility(View.VISIBLE);
            } else {
                advertisement.mView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Null until setViewSize accepts a non-empty size.
     */
    public synchronized Rect getViewSize(){
        return mViewSize;
    }
}
