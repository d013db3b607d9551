package com.talbeza.bookreader;

import android.view.View;

/**
 * 広告ページに置くViewを作る.
 */
public interface AdvertisementViewProvider {
    /**
     * @param advertisement 広告の配置情報
     * @param width ページの幅
     * @param height ページの高さ
     * @return 広告を表示するView
     */
    View getAdvertisementView(AdvertisementDeployment advertisement, int width, int height);
}
