/*
 * Pager adapter that shows one drawable resource per page, scaled to fit the page. Each page is a
 * new ImageView added to the container and removed in destroyItem, and that view also serves as
 * the page's key object.
 */
package com.ixvano.dmagazine.startup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

public class ImagePageAdapter extends PagerAdapter {

    private int[] mImageIds;

    public ImagePageAdapter(int[] imageIds) {
        mImageIds = imageIds;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The bitmap is decoded again every time a page is created, and nothing is cached between
        // pages.
        Bitmap bitmap = BitmapFactory.decodeResource(container.getResources(), mImageIds[position]);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count equals the number of resource ids passed to the constructor.
        return mImageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's key object is its view, so they match only when they are the same view.
        return view.equals(object);
    }
}
