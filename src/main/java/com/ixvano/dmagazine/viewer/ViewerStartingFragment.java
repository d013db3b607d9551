/*
 * Shows a product's cover image while the viewer starts and, for reflow content, a download
 * progress bar and a back button. onCreateView asks ContentUtility for the cover bytes and decodes
 * them, falling back to the loading image. For REFLOW it registers two download listeners that
 * filter events by path and drive the progress bar; onDestroyView unregisters them. Every UI
 * change goes through post and rechecks mBinding, because callbacks can arrive after the view is
 * gone. The hosting context must implement Listener, which is told when the back button is
 * pressed.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentViewerStartingBinding;
import com.ixvano.dmagazine.utils.BitmapUtility;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.DownloadEventAdapter;
import jp.ixrivo.app.common.util.http.DownloadEventHandler;
import jp.ixrivo.app.common.util.http.DownloadEventListener;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadEventAdapter;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.ContentDownloadEventListener;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import okhttp3.HttpUrl;

import timber.log.Timber;

/**
 * 表紙画像を表示するクラス.
 */
public class ViewerStartingFragment extends BaseFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so a null value means there is no view to
     * update.
     */
    private FragmentViewerStartingBinding mBinding;

    private static final String ARG_PARAM_PRODUCT = "Product";

    private static final String ARG_EPUB_TYPE = "epubType";

    /**
     * Rebuilt from the JSON argument in onCreate; the listeners and the cover request read it
     * later, so it must be set before onCreateView.
     */
    private Product mProduct;

    private ServiceManager.EpubType mEpubType;

    /**
     * Non-null only while registered with ContentDownloadEventHandler (REFLOW only); onDestroyView
     * uses it to unregister.
     */
    private ContentDownloadEventListener mReflowDataDownloadEventListener;

    /**
     * Same lifecycle as mReflowDataDownloadEventListener, but registered with DownloadEventHandler
     * for the font file.
     */
    private DownloadEventListener mFontDownloadEventListener;

    /**
     * The attached context cast in onAttach and cleared in onDetach, so the back button does
     * nothing while detached.
     */
    private Listener mListener;

    /**
     * The product travels as its JSON string and the epub type as a Serializable, because onCreate
     * reads them back in those forms; product must be non-null since toJson is called on it.
     */
    public static ViewerStartingFragment newInstance(Product product, ServiceManager.EpubType epubType) {
        ViewerStartingFragment fragment = new ViewerStartingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_PRODUCT, product.toJson());
        args.putSerializable(ARG_EPUB_TYPE, epubType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onCreateView then reads mProduct directly.
        if (getArguments() != null) {
            mProduct =  Product.fromJson(getArguments().getString(ARG_PARAM_PRODUCT));
            // API 33 and later use the typed getSerializable overload; older versions need the
            // untyped call and a cast.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mEpubType =  getArguments().getSerializable(ARG_EPUB_TYPE, ServiceManager.EpubType.class);
            } else {
                mEpubType = (ServiceManager.EpubType) getArguments().getSerializable(ARG_EPUB_TYPE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.v("start");
        mBinding = FragmentViewerStartingBinding.inflate(inflater, container, false);

        mBinding.backButton.setOnClickListener(view -> onBackButtonClicked());

        // 表紙画像を取得して表示
        ContentUtility.getCoverImage(
                new Product(mProduct.getProductId(), mProduct.getContentType(), mProduct.getSegmentNo()),
                new ContentUtility.CacheDataCallback() {
                    // Both failure cases, a failed fetch and bytes that cannot be decoded, show
                    // the loading image; only a decoded bitmap replaces it.
                    @Override
                    public void onGetData(byte[] data, boolean isSuccessful) {
                        // 既にFragmentが破棄されている場合は終了
                        if (getView() == null) {
                            Timber.d("View has been destroyed.");
                            return;
                        }

                        if (!isSuccessful) {
                            Timber.d("thumbnail load error.");
                            post(() -> {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }
                                mBinding.imageView.setImageBitmap(BitmapUtility.getLoadingImage());
                            });
                            return;
                        }

                        // decodeByteArray returns null for data that is not an image, which the
                        // next check catches; this line relies on data being non-null once
                        // isSuccessful is true.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            Timber.d("thumbnail decode error.");
                            post(() -> {
                                if (mBinding == null) {
                                    Timber.w("mBinding is null.");
                                    return;
                                }
                                mBinding.imageView.setImageBitmap(BitmapUtility.getLoadingImage());
                            });
                            return;
                        }
                        Timber.d("Show cover image");
                        post(() -> {
                            if (mBinding == null) {
                                Timber.w("mBinding is null.");
                                return;
                            }
                            mBinding.imageView.setImageBitmap(bitmap);
                        });
                    }
                });

        // Only reflow content shows the back button and tracks the font and text downloads; other
        // types keep the layout's default back-button visibility and never see the progress bar.
        if(mEpubType == ServiceManager.EpubType.REFLOW) {
            mBinding.backButton.setVisibility(View.VISIBLE);
            // フォントファイルダウンロード進捗検知用リスナー登録
            mFontDownloadEventListener = new FontDownloadEventListenerImpl();
            DownloadEventHandler.getInstance().registerListener(mFontDownloadEventListener);
            // リフロー本文ファイルダウンロード進捗検知用リスナー登録
            mReflowDataDownloadEventListener = new ReflowDataDownloadEventListenerImpl();
            ContentDownloadEventHandler.getInstance().registerListener(mReflowDataDownloadEventListener);
        }

        Timber.v("end");

        return mBinding.getRoot();
    }
    
    /**
     * Despite its name, this hides the cover image view, not the progress bar; it does nothing
     * once the binding or view is gone.
     */
    public void invisibleProgress() {
        Timber.d("mBinding.imageView.setVisibility(View.INVISIBLE);");

        if (mBinding == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        mBinding.imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement Listener; any other context fails at attach time with a
        // ClassCastException.
        try {
            mListener = (ViewerStartingFragment.Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding first makes any post tasks still queued for the progress bar or
        // cover return early.
        mBinding = null;

        if (mReflowDataDownloadEventListener != null) {
            ContentDownloadEventHandler.getInstance().unregisterListener(mReflowDataDownloadEventListener);
            mReflowDataDownloadEventListener = null;
        }
        if (mFontDownloadEventListener != null) {
            DownloadEventHandler.getInstance().unregisterListener(mFontDownloadEventListener);
            mFontDownloadEventListener = null;
        }
    }

    private void onBackButtonClicked() {
        Timber.v("called.");
        if(mListener != null){
            mListener.onStartingFragmentClosed();
        }
    }

    /**
     * showProgressBar, updateProgressBar and hideProgressBar all post their change and skip it
     * when the view has been destroyed in the meantime.
     */
    private void showProgressBar() {
        Timber.v("called.");
        post(() -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            mBinding.downloadProgress.setVisibility(View.VISIBLE);
        });
    }

    private void updateProgressBar(int progress) {
        Timber.v("called. (%s)", progress);
        post(() -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            mBinding.downloadProgress.setProgress(progress);
        });
    }

    private void hideProgressBar() {
        Timber.v("called.");
        post(() -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            mBinding.downloadProgress.setVisibility(View.GONE);
        });
    }

    public interface Listener {
        void onStartingFragmentClosed();
    }

    /**
     * フォントファイルダウンロード進捗検知用.
     */
    class FontDownloadEventListenerImpl extends DownloadEventAdapter{
        /**
         * Computed once when the listener is built in onCreateView; only events whose path equals
         * the encoded path of the font CDN URL move the progress bar.
         */
        private final String mFontPath = HttpUrl.parse(ServerManager.getInstance().getCdnUrlForFontFile()).encodedPath();

        @Override
        public void onDownloadStarted(String path) {
            if(mFontPath.equals(path)) {
                // Resetting to 0 before showing keeps a previous download's value from appearing
                // first.
                updateProgressBar(0);
                showProgressBar();
            }
        }

        @Override
        public void onProgressChanged(String path, int progress) {
            if(mFontPath.equals(path)) {
                updateProgressBar(progress);
            }
        }

        @Override
        public void onDownloadFinished(String path, MwException e) {
            // The bar is hidden whether or not e reports an error.
            if(mFontPath.equals(path)) {
                hideProgressBar();
            }
        }
    }

    /**
     * リフロー本文ダウンロード進捗検知用.
     */
    class ReflowDataDownloadEventListenerImpl extends ContentDownloadEventAdapter{
        /**
         * Reads the outer mProduct when the listener is created, so the product must already be
         * restored; events for other content paths are ignored.
         */
        private final String mReflowDataPath = ContentUtility.getReflowDataName(mProduct.getContentCode());

        @Override
        public void onDownloadStarted(DownloadRequest request) {
            if(mReflowDataPath.equals(request.getPath())) {
                updateProgressBar(0);
                showProgressBar();
            }
        }

        @Override
        public void onProgressChanged(DownloadRequest request, int progress) {
            if(mReflowDataPath.equals(request.getPath())) {
                updateProgressBar(progress);
            }
        }

        @Override
        public void onDownloadFinished(DownloadRequest request, DownloadRequest.Result result) {
            // Hidden on finish whatever the result is, so a failed download also removes the bar.
            if(mReflowDataPath.equals(request.getPath())) {
                hideProgressBar();
            }
        }
    }

}
