/*
 * Reads a personalization record from a string-keyed map: sex_type and personalized_date as
 * strings, and the "ids" list as a tree of genre entries. Each top-level entry becomes a Genre,
 * which carries tag_code and tag_id plus its own "child_ids" list of plain GenreItem entries, so
 * this API reads two levels. Lists are rebuilt on every call.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

import timber.log.Timber;

public class CoaDbPersonalizeInfo extends CoaDbBaseModel {
    public static final String FIELD_IDS = "ids";
    public static final String FIELD_PERSONALIZED_DATE = "personalized_date";
    public static final String FIELD_SEX_TYPE = "sex_type";

    public CoaDbPersonalizeInfo(Map<String, Object> data) {
        super(data);
    }

    public String getSexType () {
        return CoaDbUtility.getStrValue(mData, FIELD_SEX_TYPE);
    }

    public String getPersonalizedDate() {
        return CoaDbUtility.getStrValue(mData, FIELD_PERSONALIZED_DATE);
    }

    /**
     * If "ids" is present but not a list, the failed cast is logged and an empty list is returned.
     * An absent or empty entry also yields an empty list. Elements must be maps, since each one is
     * cast to build a Genre.
     */
    public List<Genre> getIds() {
        List values = null;
        try {
            values = (List) CoaDbUtility.getValue(mData, FIELD_IDS);
        } catch (ClassCastException e) {
            Timber.e(e, "ReviewInfo class cast exception.");
        }
        List<Genre> itemList = new ArrayList<>();
        if (CollectionUtility.isEmpty(values)) {
            // empty
        } else {
            for (Object item : values) {
                Genre genre = new Genre((Map<String, Object>)item);
                itemList.add(genre);
            }
        }
        return itemList;
    }

    /**
     * Extends GenreItem so that a top-level genre has the same tag fields as its children.
     */
    public static class Genre extends GenreItem {
        public static final String FIELD_CHILD_IDS = "child_ids";

        public Genre(Map<String, Object> data) {
            super(data);
        }

        /**
         * Handles child_ids the same way getIds handles ids: a non-list value is logged and gives
         * an empty list. Children are built as GenreItem, not Genre, so their own child_ids are
         * never read.
         */
        public List<GenreItem> getChildIds() {
            List values = null;
            try {
                values = (List) CoaDbUtility.getValue(mData, FIELD_CHILD_IDS);
            } catch (ClassCastException e) {
                Timber.e(e, "ReviewInfo class cast exception.");
            }
            List<GenreItem> itemList = new ArrayList<>();
            if (CollectionUtility.isEmpty(values)) {
                // empty
            } else {
                for (Object item : values) {
                    GenreItem genreItem = new GenreItem((Map<String, Object>)item);
                    itemList.add(genreItem);
                }
            }
            return itemList;
        }
    }

    public static class GenreItem extends CoaDbBaseModel {
        public static final String FIELD_TAG_CODE = "tag_code";
        public static final String FIELD_TAG_ID = "tag_id";

        public GenreItem(Map<String, Object> data) {
            super(data);
        }

        public String getTagCode() {
            return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
        }

        public String getTagId() {
            return CoaDbUtility.getStrValue(mData, FIELD_TAG_ID);
        }
    }
}
