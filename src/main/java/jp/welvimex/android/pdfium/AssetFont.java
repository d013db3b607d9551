/*
 * Pairs an AssetManager with a path, both fixed at construction, so a font stored in app assets
 * can be passed around as one value.
 */
package jp.welvimex.android.pdfium;

import android.content.res.AssetManager;

public class AssetFont {
    private final AssetManager mAssetManager;
    private final String mFilePath;

    public AssetFont(AssetManager assetManager, String filePath) {
        mAssetManager = assetManager;
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }
}
