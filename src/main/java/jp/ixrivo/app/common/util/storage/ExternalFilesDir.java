/*
 * Models the app's files directory on one external storage volume and the folder layout beneath
 * it. The static factories hand off to a single Provider, which reads the volume list from the
 * application context and builds instances through package-private constructors. From a root,
 * ProductRoot, ClippingRoot and CoversRoot give fixed subfolders, and their getters append
 * per-item path segments. Each of these is built with an MwFile parent, so any storage type
 * already cached on the root is copied down. Paths are computed, not created, and are returned
 * whether or not they exist.
 */
package jp.ixrivo.app.common.util.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 外部ストレージ（大容量ストレージ、SDカード等）のファイルディレクトリ。アプリのパッケージの削除やアプリのデータを消去すると同時に
 * 削除される。
 *
 */
public class ExternalFilesDir extends MwFile {

    /*
     * Directly instantiating is prohibited.
     */
    ExternalFilesDir(@NonNull String path) {
        super(path);
    }

    /*
     * Directly instantiating is prohibited.
     */
    ExternalFilesDir(@NonNull String path, @NonNull String child) {
        super(path, child);
    }

    /*
     * Directly instantiating is prohibited. parent はディレクトリでなくてもよい
     */
    ExternalFilesDir(@NonNull File parent, @NonNull String child) {
        super(parent, child);
    }

    /*
     * Directly instantiating is prohibited.
     */
    ExternalFilesDir(@NonNull String path, @Nullable StorageType storageType) {
        super(path, storageType);
    }


    /**
     * 外部ストレージの MW-Product ディレクトリを返す。
     *
     * @return 外部ストレージの MW-Product ディレクトリ
     * @see Product
     */
    @NonNull
    public ProductRoot getProductRoot() {
        return new ProductRoot(this);
    }

    /**
     * 指定の雑誌、号、本、または記事の、外部ストレージ上のディレクトリを返す。利用可能でなくても返す。
     *
     * @param product 雑誌、号、本、または記事
     * @return 外部ストレージ上のディレクトリ
     * @see Product
     * @see #getClippingDir(String)
     */
    @NonNull
    public MwFile getProductDir(@NonNull Product product) {
        // Defaults to never choosing a legacy folder.
        return getProductDir(product, false);
    }

    @NonNull
    public MwFile getProductDir(@NonNull Product product, boolean legacyCacheAvailable) {
        // Clippings skip the product layout and go to the clipping root, keyed by the product ID.
        if (product.isClipping()) {
            return getClippingRoot().getClippingDir(product.getProductId());
        }

        return getProductRoot().getProductDir(product, legacyCacheAvailable);
    }

    /**
     * 外部ストレージの ${MW-Product}/CLIP ディレクトリを返す。
     *
     * @return 外部ストレージ
     * @see Product
     * @see #getClippingDir(String)
     */
    @NonNull
    public ClippingRoot getClippingRoot() {
        return new ClippingRoot(this);
    }

    /**
     * 指定されたクリッピングの、外部ストレージ上のディレクトリを返す。利用可能でなくても返す。
     *
     * @param clippingId クリッピングのID
     * @return 外部ストレージ上のディレクトリ
     * @see Product
     * @see #getProductDir(Product)
     */
    @NonNull
    public MwFile getClippingDir(@NonNull String clippingId) {
        return getClippingRoot().getClippingDir(clippingId);
    }

    /**
     * コンテキストにより端末上の内部メモリ上のフォルダを返す。
     *
     * @return 内部メモリ上のフォルダ
     * @see #getDirOfDevicePreferred()
     * @see #getStorageList()
     * @see #getPreferredStorageList()
     */
    public static ExternalFilesDir ofInternal() {
        // Can return null when neither a non-removable volume nor the primary directory is
        // available, even though it carries no nullable marker.
        return Provider.getInstance().getDirOfInternal();
    }

    /**
     * コンテキストによりリムーバブルストレージ（外付け可能なストレージ、SDカード等）上のフォルダを返す。
     *
     * @return リムーバブルストレージ上のフォルダ
     * @see #getStorageList()
     * @see #getPreferredStorageList()
     */
    @Nullable
    public static ExternalFilesDir ofRemovable() {
        return Provider.getInstance().getDirOfRemovable();
    }

    /**
     * 端末の標準的な外部ストレージ上の、コンテキストによるフォルダを返す。
     *
     * @return 端末の標準的な外部ストレージ上の、コンテキストによるフォルダ
     * @see #ofInternal()
     * @see #getStorageList()
     * @see #getPreferredStorageList()
     */
    public static ExternalFilesDir ofDevicePreferred() {
        // Null when the primary directory is unavailable.
        return Provider.getInstance().getDirOfDevicePreferred();
    }

    /**
     * コンテキストにより、指定のストレージ種別を持つストレージ上のフォルダを返す。
     *
     * @param  storageType ストレージ種別
     * @return ストレージ上のフォルダ
     */
    @Nullable
    public static ExternalFilesDir of(@NonNull StorageType storageType) {
        return Provider.getInstance().getDirOf(storageType);
    }

    /**
     * 利用可能な外部ストレージのルートフォルダの一覧を返す。
     *
     * @return 利用可能な外部ストレージのルートフォルダの一覧
     * @see #getPreferredStorageList()
     */
    @NonNull
    public static List<ExternalFilesDir> getStorageList() {
        return Provider.getInstance().getStorageList();
    }

    /**
     * 現在のストレージの設定に合致する外部ストレージから優先順に従って、利用可能な外部ストレージのルートフォルダの
     * 一覧を返す。
     *
     * @return 利用可能な外部ストレージのルートフォルダの一覧
     * @see #getStorageList()
     */
    @NonNull
    public static List<ExternalFilesDir> getPreferredStorageList() {
        return Provider.getInstance().getPreferredStorageList();
    }

    @NonNull
    public CoversRoot getCoversRoot() {
        // The path is the root plus "covers", and getCoversDir adds the given ID as one more
        // level.
        return new CoversRoot(this);
    }

    @NonNull
    public MwFile getCoversDir(String productId) {
        return getCoversRoot().getCoversDir(productId);
    }

    //
    // ---------------------------------------------------------------------------- 内部クラス ----
    //

    public static class ProductRoot extends MwFile {

        /**
         * Fixed folder name under the storage root. The two-argument form lets ClippingRoot reuse
         * this class with a different name.
         */
        ProductRoot(@NonNull ExternalFilesDir dir) {
            this(dir, "MW-Product");
        }

        ProductRoot(@NonNull ExternalFilesDir dir, @NonNull String name) {
            super(dir, name);
        }

        /**
         * 外部メモリ上の雑誌、号/記事の親フォルダを返す。<br>
         *
         * 雑誌、号/記事のフォルダ構成は以下の通り。<br>
         * {@code ${MW-Product}/${ProductId}/${ContentCode}}<br>
         *
         * レガシーフォルダの構成は以下の通り。<br>
         * {@code ${MW-Product}/${ContentType}/${ProductId}}
         *
         * @param product 雑誌、号/記事
         * @param legacyCacheAvailable レガシーキャッシュフォルダが存在する場合、
         *                             強制的にそれを参照するなら <i>true</i>
         * @return 外部メモリ上の雑誌、号/記事の親フォルダ
         */
        @NonNull
        public MwFile getProductDir(@NonNull Product product, boolean legacyCacheAvailable) {
            // The legacy folder is used only when the caller asks for it and the non-operation
            // legacy folder exists. In operation mode the OPS subfolder beneath it is returned
            // instead, although only its parent was checked.
            if (legacyCacheAvailable && hasLegacyProductCache(product)) {
                if (ServiceManager.getInstance().isOperation()) {
                    return getLegacyProductDirForOperation(product);
                } else {
                    return getLegacyProductDir(product);
                }
            }

            // Current layout is product ID then content code: ID "P1" and code "C2" give
            // MW-Product/P1/C2.
            String child = String.format(Locale.US, "%s/%s", product.getProductId(),
                                                             product.getContentCode());
            return new MwFile(this, child);
        }

        @NonNull
        private MwFile getLegacyProductDir(@NonNull Product product) {
            // Legacy layout puts the numeric content type first: type 3 and ID "P1" give
            // MW-Product/3/P1.
            String child = String.format(Locale.US, "%01d/%s",
                                         product.getContentType().toInt(), product.getProductId());
            return new MwFile(this, child);
        }

        @NonNull
        private MwFile getLegacyProductDirForOperation(@NonNull Product product) {
            // Same legacy path with an OPS level appended, for example MW-Product/3/P1/OPS.
            String child = String.format(Locale.US, "%01d/%s/OPS",
                    product.getContentType().toInt(), product.getProductId());
            return new MwFile(this, child);
        }

        /**
         * The cheap conditions come first. Removable volumes and non-magazine apps never report a
         * legacy cache, so the file system is checked only on other volumes in magazine apps.
         * getStorageType may resolve and cache the type here.
         */
        public boolean hasLegacyProductCache(@NonNull Product product) {
            // リムーバブルストレージではレガシーキャッシュを扱わない
            if (super.getStorageType() == StorageType.REMOVABLE) {
                return false;
            }
            // レガシーキャッシュの対応は雑マガのみ。その他のアプリでは行わない
            if (!ServiceManager.getInstance().isAppTypeMagazine()) {
                return false;
            }

            MwFile dir = getLegacyProductDir(product);
            boolean ret = dir.exists();
            if (ret) {
                Timber.d("Legacy product cache exists: %s", dir);
            }
            return ret;
        }
    }

    // クリッピングのルート (${MW-Product}/CLIP)
    public static class ClippingRoot extends ProductRoot {

        ClippingRoot(@NonNull ExternalFilesDir dir) {
            // Passes the storage root itself as parent, not a ProductRoot, so this folder sits
            // directly under the root beside MW-Product. Each clipping ID becomes one level below
            // it.
            super(dir, "CLIP");
        }

        @NonNull
        public MwFile getClippingDir(@NonNull String clippingId) {
            return new MwFile(this, clippingId);
        }

    }

    //
    // --------------------------------------------------------------------- 外部ストレージの提供者 ----
    //

    static class Provider extends ExternalDirProvider<ExternalFilesDir> {

        /**
         * Created once when the class initializes; the context taken at that moment is reused for
         * every lookup.
         */
        private static final Provider INSTANCE = new Provider();

        static Provider getInstance() {
            return INSTANCE;
        }

        @NonNull
        @Override
        protected ExternalFilesDir getDir(@NonNull String path) {
            return new ExternalFilesDir(path);
        }

        @NonNull
        @Override
        protected ExternalFilesDir getDir(@NonNull String parent, @NonNull String child) {
            // Built from plain string paths, so no storage type is set on the result.
            return new ExternalFilesDir(parent, child);
        }

        @NonNull
        @Override
        protected ExternalFilesDir getDir(@NonNull String path, @Nullable StorageType storageType) {
            return new ExternalFilesDir(path, storageType);
        }

        @Nullable
        @Override
        protected File getContextDir() {
            // Primary external files directory from the platform, or null when that storage is not
            // currently available.
            return mContext.getExternalFilesDir(null);
        }

        @Nullable
        @Override
        protected File[] getContextDirs() {
            // One entry per volume with the primary volume first; an entry is null when its volume
            // cannot be used now.
            return mContext.getExternalFilesDirs(null);
        }

    }



    public static class CoversRoot extends MwFile {

        CoversRoot(@NonNull ExternalFilesDir dir) {
            super(dir, "covers");
        }

        @NonNull
        public MwFile getCoversDir(@NonNull String contentId) {
            return new MwFile(this, contentId);
        }

    }
}
