/*
 * Adapter that shows a list of products as clickable cover images, plus a factory for edge effects
 * that make the visible cards slide and spring back instead of only showing the standard
 * overscroll. The constructor wraps each Product in a ContentItem. onBindViewHolder looks the item
 * up and hands it to ContentViewHolder.setItemData. setItemData wires the cover click to
 * ViewerFinishedModalEventHandler, shows a loading image and requests the cover bytes
 * asynchronously. The decoded bitmap is posted to the main thread only if the holder still shows
 * the position it was bound for. The edge effects move every visible ContentViewHolder's
 * translationX while the user pulls, and start each holder's spring to return it to 0 on release
 * or fling.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EdgeEffect;

import androidx.annotation.NonNull;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.databinding.RecyclerviewHolderViewerFinishedListBinding;
import com.ixvano.dmagazine.utils.BitmapUtility;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class RecyclerAdapterList extends RecyclerView.Adapter<RecyclerAdapterList.ContentViewHolder> {

    /**
     * Fraction of a pull's pixel distance applied as card translation; OVER_FLICK_COEF is the
     * fraction of an edge fling's velocity given to the springs.
     */
    private static final float OVER_SCROLL_COEF = 0.3f;
    private static final float OVER_FLICK_COEF = 0.3f;
    /**
     * Static, so one lock is shared by every instance of this adapter; it guards list reads during
     * binding.
     */
    private static final Object LOCK = new Object();
    /**
     * Filled only in the constructor, so getItemCount stays constant for the adapter's lifetime.
     */
    private final List<ContentItem> mContentItemList = new ArrayList<>();
    private final LayoutInflater mInflater;

    public RecyclerAdapterList(@NonNull Context context, @NonNull List<Product> list) {
        mInflater = LayoutInflater.from(context);
        for (Product product: list) {
            mContentItemList.add(new ContentItem(product));
        }
    }

    @NonNull
    @Override
    public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Timber.d("start.");
        RecyclerviewHolderViewerFinishedListBinding adapterBinding =
                RecyclerviewHolderViewerFinishedListBinding.inflate(mInflater, parent, false);
        return new ContentViewHolder(adapterBinding);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);
        // The holder's binding adapter position is used instead of the position argument. When
        // CollectionUtility.checkPosition rejects it, binding is skipped and the holder keeps
        // whatever it showed before.
        int bindingAdapterPosition = holder.getBindingAdapterPosition();
        if (!CollectionUtility.checkPosition(mContentItemList, bindingAdapterPosition)) {
            return;
        }
        synchronized (LOCK) {
            ContentItem item = mContentItemList.get(bindingAdapterPosition);
            try {
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mContentItemList.size();
    }

    /**
     * Static and stateless, so it can be called once per adapter installation, as ContentsListView
     * does. Each EdgeEffect it creates captures its RecyclerView and edge direction.
     */
    static public RecyclerView.EdgeEffectFactory createEdgeEffectFactory() {
        return new RecyclerView.EdgeEffectFactory() {
            @NonNull
            @Override
            protected EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
                return new EdgeEffect(view.getContext()) {
                    @Override
                    public void onPull(float deltaDistance) {
                        super.onPull(deltaDistance);
                        handlePull(deltaDistance);
                    }

                    @Override
                    public void onPull(float deltaDistance, float displacement) {
                        super.onPull(deltaDistance, displacement);
                        handlePull(deltaDistance);
                    }

                    private void handlePull(float deltaDistance) {
                        // Converts the pull fraction into pixels of the view width, negated for
                        // the right edge. For example, deltaDistance 0.1 on a 1000 px wide list at
                        // the right edge gives -100, which becomes -30 after the coefficient; at
                        // the left edge it gives +30.
                        float translationXDelta = deltaDistance * view.getWidth()
                                * (direction == RecyclerView.EdgeEffectFactory.DIRECTION_RIGHT ? -1 : 1);
                        translationXDelta *= OVER_SCROLL_COEF;
                        for (int i = 0; i < view.getChildCount(); i++) {
                            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
                            if (holder instanceof ContentViewHolder) {
                                ((ContentViewHolder) holder).mSpringAnimation.cancel();
                                view.getChildAt(i).setTranslationX(view.getChildAt(i).getTranslationX() + translationXDelta);
                            }
                        }
                    }

                    @Override
                    public void onRelease() {
                        // Starting each spring pulls the card from its current translation back to
                        // final position 0.
                        super.onRelease();
                        for (int i = 0; i < view.getChildCount(); i++) {
                            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
                            if (holder instanceof ContentViewHolder) {
                                ((ContentViewHolder) holder).mSpringAnimation.start();
                            }
                        }
                    }

                    @Override
                    public void onAbsorb(int velocity) {
                        super.onAbsorb(velocity);
                        // The absorbed velocity is scaled and signed like a pull. For example,
                        // 2000 at the right edge gives a start velocity of -600, after which the
                        // spring settles back to 0.
                        float translationVelocity = velocity * OVER_FLICK_COEF
                                * (direction == RecyclerView.EdgeEffectFactory.DIRECTION_RIGHT ? -1 : 1);
                        for (int i = 0; i < view.getChildCount(); i++) {
                            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
                            if (holder instanceof ContentViewHolder) {
                                ((ContentViewHolder) holder).mSpringAnimation.setStartVelocity(translationVelocity).start();
                            }
                        }
                    }
                };
            }
        };
    }

    /**
     * Inner rather than static, so it can check positions against the enclosing adapter's
     * mContentItemList.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {

        RecyclerviewHolderViewerFinishedListBinding mBinding;
        SpringAnimation mSpringAnimation;

        ContentViewHolder(@NonNull RecyclerviewHolderViewerFinishedListBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
            // The spring drives the root view's translationX toward 0. Damping ratio 0.75 is under
            // 1, so it overshoots slightly, and stiffness 50 makes the return slow.
            mSpringAnimation = new SpringAnimation(binding.getRoot(), SpringAnimation.TRANSLATION_X);
            mSpringAnimation.setSpring(new SpringForce()
                    .setFinalPosition(0)
                    .setDampingRatio(0.75f)
                    .setStiffness(50f));
        }

        public void setItemData(@NonNull final ContentItem contentItem) {
            // コンテンツカバーにコンテンツ画像を表示する
            mBinding.contentCover.setOnClickListener(view -> {
                // The cover is disabled to block repeat taps while opening. Both onFinished,
                // whatever bSuccess is, and onLoginView re-enable it on the main thread.
                mBinding.contentCover.setEnabled(false);
                ViewerFinishedModalEventHandler mEventHandler =
                        ViewerFinishedModalEventHandler.getInstance();
                mEventHandler.notifyOpenContent(contentItem.mProduct, new ViewerManager.OpenContentCallback() {
                    @Override
                    public void onFinished(boolean bSuccess) {
                        updateContentCoverEnable();
                    }

                    @Override
                    public void onLoginView() {
                        updateContentCoverEnable();
                    }

                    private void updateContentCoverEnable() {
                        MainHandler.post(() -> {
                            if (mBinding == null) {
                                Timber.d("binding is null.");
                                return;
                            }
                            mBinding.contentCover.setEnabled(true);
                        });
                    }
                });
            });
            // The placeholder is set first so a recycled holder never shows the previous product's
            // cover while the new one loads.
            mBinding.contentCover.setImageBitmap(BitmapUtility.getLoadingImage());
            // Records the position at bind time; both later checks pass it with the current
            // position to CollectionUtility.checkPosition, so an image arriving after the holder
            // was rebound can be dropped.
            int lastPosition = getBindingAdapterPosition();
            if (!CollectionUtility.checkPosition(mContentItemList, lastPosition)) {
                return;
            }
            ContentUtility.getCoverImage(
                    contentItem.mProduct,
                    new ContentUtility.CacheDataCallback() {
                        @Override
                        public void onGetData(byte[] byteArray, boolean bCallback) {
                            // When bCallback is false the failure is only logged and the loading
                            // image stays.
                            if (bCallback) {
                                if (mBinding == null) {
                                    Timber.w("binding is null.");
                                    return;
                                }
                                if (!CollectionUtility.checkPosition(
                                        mContentItemList, getBindingAdapterPosition(), lastPosition)) {
                                    return;
                                }
                                // Bitmapをセットする際、実際に画像が表示される箇所のサイズに合わせたBitmapを作成する
                                Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromByteArray(
                                        byteArray,
                                        mBinding.contentCover.getLayoutParams().width,
                                        mBinding.contentCover.getLayoutParams().height);
                                MainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mBinding == null) {
                                            Timber.w("binding is null.");
                                            return;
                                        }
                                        // Repeated because the holder may have been rebound
                                        // between decoding and this runnable running on the main
                                        // thread.
                                        if (!CollectionUtility.checkPosition(
                                                mContentItemList, getBindingAdapterPosition(), lastPosition)) {
                                            return;
                                        }
                                        // A null result from decoding falls back to the loading
                                        // image.
                                        if (bitmap == null) {
                                            mBinding.contentCover.setImageBitmap(BitmapUtility.getLoadingImage());
                                        } else {
                                            mBinding.contentCover.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            } else {
                                Timber.d("thumbnail load error.");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Holds the result of product.clone() rather than the caller's instance.
     */
    public static class ContentItem {
        Product mProduct;

        public ContentItem(Product product) {
            mProduct = product.clone();
        }
    }

}
