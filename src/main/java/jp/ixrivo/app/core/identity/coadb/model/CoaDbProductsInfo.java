/*
 * Read-only typed view over a product record map, with each getter looking up one fixed key
 * through CoaDbUtility. Most fields come back as strings via getStrValue, including times, flags
 * and file sizes. The nested "product_info" map is wrapped in ProductInfo. ProductInfo in turn
 * turns its "file_sizes", "tags" and "creators" lists of maps into lists of FileSize, Tag and
 * Creator wrappers. A list getter returns null when its key yields null, so callers must tell
 * "missing" apart from "empty".
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbProductsInfo extends CoaDbBaseModel {

    /**
     * Snake-case keys of the product record; each constant is passed unchanged to CoaDbUtility as
     * the lookup field.
     */
    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key";
    public static final String FIELD_ACCOUNT_ID = "account_id";
    public static final String FIELD_PRODUCT_FP = "product_fp";
    public static final String FIELD_PRODUCT_ID = "product_id";
    public static final String FIELD_CONTENT_CODE = "content_code";
    public static final String FIELD_PRODUCT_INFO = "product_info";
    public static final String FIELD_FRAGMENT_KEY = "fragment_key";
    public static final String FIELD_CREATE_TIME = "create_time";
    public static final String FIELD_UPDATE_TIME = "update_time";
    public static final String FIELD_DELETE_FLAG = "delete_flag";
    public static final String FIELD_ARCHIVE_FLAG = "archive_flag";

    public CoaDbProductsInfo(Map<String, Object> value) {
        super(value);
    }

    /**
     * Unchecked cast: the element type is not verified, so a non-String element only fails where a
     * caller reads it as a String.
     */
    public List<String> getCoadbUniqueKey() {

        @SuppressWarnings("unchecked")
        List<String> uniqueKey = (List<String>) CoaDbUtility.getValue(mData, FIELD_COADB_UNIQUE_KEY);
        return uniqueKey;
    }

    public String getAccountId() {

        return CoaDbUtility.getStrValue(mData, FIELD_ACCOUNT_ID);
    }

    /**
     * Reads the "product_fp" field as a string.
     */
    public String getProducFp() {

        return CoaDbUtility.getStrValue(mData, FIELD_PRODUCT_FP);
    }

    public String getProductId() {

        return CoaDbUtility.getStrValue(mData, FIELD_PRODUCT_ID);
    }

    public String getContentCode() {

        return CoaDbUtility.getStrValue(mData, FIELD_CONTENT_CODE);
    }

    public String getFragmentKey() {

        return CoaDbUtility.getStrValue(mData, FIELD_FRAGMENT_KEY);
    }

    public String getCreateTime() {

        return CoaDbUtility.getStrValue(mData, FIELD_CREATE_TIME);
    }

    public String getUpdateTime() {

        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    /**
     * Flags are returned as raw strings; no boolean conversion is done here.
     */
    public String getDeleteFlag() {

        return CoaDbUtility.getStrValue(mData, FIELD_DELETE_FLAG);
    }

    public String getArchiveFlag() {

        return CoaDbUtility.getStrValue(mData, FIELD_ARCHIVE_FLAG);
    }

    /**
     * Returns null when the nested map is missing. A value that is not a Map throws
     * ClassCastException from the cast, since nothing catches it here.
     */
    public ProductInfo getProductInfo() {
        Map<String, Object> productInfo = (Map<String, Object>) CoaDbUtility.getValue(mData, FIELD_PRODUCT_INFO);
        if (productInfo == null) {
            return null;
        }

        // Each call builds a new wrapper over the same nested map.
        return new ProductInfo(productInfo);
    }

    @Override
    public String toString() {

        return "CoaDbProductsInfo=" + mData;
    }

    public static class ProductInfo extends CoaDbBaseModel {

        public static final String FIELD_SALE_START_TIME = "sale_start_time";
        public static final String FIELD_SALE_STOP_TIME = "sale_stop_time";
        public static final String FIELD_CONTENT_NAME = "content_name";
        public static final String FIELD_SERIES_SORT = "series_sort";
        public static final String FIELD_TAGS = "tags";
        public static final String FIELD_CREATORS = "creators";
        public static final String FIELD_FILE_SIZES = "file_sizes";

        public ProductInfo(Map<String, Object> data) {
            super(data);
        }

        /**
         * Converts each map in "file_sizes" to a FileSize, keeping list order. Returns null when
         * the field is absent, and an empty list when it is present but empty.
         */
        public List<FileSize> getFileSizes() {
            List<Map<String, Object>> objectList = (List<Map<String, Object>>) CoaDbUtility.getValue(mData, FIELD_FILE_SIZES);
            if (objectList == null) {
                return null;
            }

            List<FileSize> result = new ArrayList<>();
            // Every element is cast to Map by the loop, so a non-map element throws
            // ClassCastException during iteration.
            for(Map<String, Object> data : objectList) {
                result.add(new FileSize(data));
            }
            return result;
        }

        public String getSaleStartTime() {
            return CoaDbUtility.getStrValue(mData, FIELD_SALE_START_TIME);
        }

        public String getSaleStopTime() {
            return CoaDbUtility.getStrValue(mData, FIELD_SALE_STOP_TIME);
        }

        public String getContentName() {
            return CoaDbUtility.getStrValue(mData, FIELD_CONTENT_NAME);
        }

        public String getSeriesSort() {
            return CoaDbUtility.getStrValue(mData, FIELD_SERIES_SORT);
        }

        /**
         * Same pattern as getFileSizes: null for a missing "tags" field, otherwise one Tag per map
         * in order.
         */
        public List<Tag> getTags() {
            List<Map<String, Object>> tags = (List<Map<String, Object>>) CoaDbUtility.getValue(mData, FIELD_TAGS);
            if (tags == null) {
                return null;
            }

            List<Tag> result = new ArrayList<>();
            for (Map<String, Object> tag : tags) {
                result.add(new Tag(tag));
            }
            return result;
        }

        /**
         * Same pattern for "creators": null when missing, otherwise one Creator per map in order.
         */
        public List<Creator> getCreators() {
            List<Map<String, Object>> creators = (List<Map<String, Object>>) CoaDbUtility.getValue(mData, FIELD_CREATORS);
            if (creators == null) {
                return null;
            }

            List<Creator> result = new ArrayList<>();
            for (Map<String, Object> creator : creators) {
                result.add(new Creator(creator));
            }
            return result;
        }

        /**
         * One entry of "file_sizes", pairing an EPUB type with its size, both read as strings.
         */
        public static class FileSize extends CoaDbBaseModel {
            public static final String FIELD_EPUB_TYPE = "epub_type";
            public static final String FIELD_FILE_SIZE = "file_size";

            public FileSize(Map<String, Object> data) {
                super(data);
            }

            public String getEpubType() {
                return CoaDbUtility.getStrValue(mData, FIELD_EPUB_TYPE);
            }

            /**
             * Size comes back as a string; callers do any numeric parsing.
             */
            public String getFileSize() {
                return CoaDbUtility.getStrValue(mData, FIELD_FILE_SIZE);
            }
        }

        /**
         * One tag entry from "tags", holding an id, a code and a display name.
         */
        public static class Tag extends CoaDbBaseModel {
            public static final String FIELD_TAG_ID = "tag_id";
            public static final String FIELD_TAG_CODE = "tag_code";
            public static final String FIELD_NAME = "name";

            public Tag(Map<String, Object> data) {
                super(data);
            }

            public String getTagId() {
                return CoaDbUtility.getStrValue(mData, FIELD_TAG_ID);
            }

            public String getTagCode() {
                return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
            }

            public String getName() {
                return CoaDbUtility.getStrValue(mData, FIELD_NAME);
            }
        }

        /**
         * One creator entry from "creators". It uses the same "tag_code" and "name" keys as Tag,
         * plus "creator_id".
         */
        public static class Creator extends CoaDbBaseModel {
            public static final String FIELD_CREATOR_ID = "creator_id";
            public static final String FIELD_TAG_CODE = "tag_code";
            public static final String FIELD_NAME = "name";

            public Creator(Map<String, Object> data) {
                super(data);
            }

            public String getCreatorId() {
                return CoaDbUtility.getStrValue(mData, FIELD_CREATOR_ID);
            }

            public String getTagCode() {
                return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
            }

            public String getName() {
                return CoaDbUtility.getStrValue(mData, FIELD_NAME);
            }
        }
    }
}
