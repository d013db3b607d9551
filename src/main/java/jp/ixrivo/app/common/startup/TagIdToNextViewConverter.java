/*
 * Ties three fixed tag ids to a magazine-list view type and a string resource for its title.
 * Static methods convert between tag id, view type, converter and display name by scanning the
 * constants in declaration order and returning the first match. Unmatched lookups give null,
 * except convertTagIdToName, which gives an empty string. isPossibleViewType adds an account check
 * for the hidden-magazine view.
 */
package jp.ixrivo.app.common.startup;

import android.text.TextUtils;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public enum TagIdToNextViewConverter {

    /**
     * Tag ids are compared with exact string equality, so each must match the incoming tag id
     * character for character.
     */
    MAGAZINES(     "d8a8256ec4ce6ad08d6ee35e8ddb4561d11acd070dff08a413e90e3ff00d4c8e", NextViewType.NEXTVIEW_MAGAZINES,      R.string.participanting_magazine_list    ),
    MOOKS(         "55a35b29e26d4d4477c72276aab99ce8ce7f061a7665f0c8fd7883a3cedf74e1", NextViewType.NEXTVIEW_MAGAZINE_MOOKS,  R.string.participanting_mook_list    ),
    HIDE_MAGAZINES("1baf03133fd582b44e40f3056ae26327f79824efca7d41d8ebbfd524fcedc396", NextViewType.NEXTVIEW_HIDE_MAGAZINES,  R.string.participanting_magzine_hide_list    ),
    ;

    private final String mTagId;
    private final NextViewType mNextViewType;
    private final int mNameId;

    TagIdToNextViewConverter(String tagId, NextViewType nextViewType, int nameId) {
        mTagId = tagId;
        mNextViewType = nextViewType;
        mNameId = nameId;
    }

    public String getTagId() { return mTagId; }

    /**
     * Returns null for any view type without a converter, for example NEXTVIEW_TOPVIEW.
     */
    public static String convertViewTypeToTagId(NextViewType viewType) {

        TagIdToNextViewConverter[] converters = TagIdToNextViewConverter.class.getEnumConstants();
        if (converters == null) {
            Timber.e("enumConstants is null.");
            return null;
        }

        for (TagIdToNextViewConverter converter : converters) {
            if (converter.mNextViewType == viewType) {
                return converter.mTagId;
            }
        }

        return null;
    }

    public static NextViewType convertTagIdToViewType(String tagId) {
        TagIdToNextViewConverter converter = convertTagIdToConverter(tagId);
        if (converter != null) {
            return converter.mNextViewType;
        }
        return null;
    }

    /**
     * Resolves the resource through ContextUtility's context; an unknown tag id gives an empty
     * string rather than null.
     */
    public static String convertTagIdToName(String tagId) {
        TagIdToNextViewConverter converter = convertTagIdToConverter(tagId);
        if (converter != null) {
            return ContextUtility.getContext().getString(converter.mNameId);
        }
        return "";
    }

    /**
     * Every mTagId is non-null, so a null tagId matches no converter and gives null.
     */
    public static TagIdToNextViewConverter convertTagIdToConverter(String tagId) {

        TagIdToNextViewConverter[] converters = TagIdToNextViewConverter.class.getEnumConstants();
        if (converters == null) {
            Timber.e("enumConstants is null.");
            return null;
        }

        for (TagIdToNextViewConverter converter : converters) {
            if (TextUtils.equals(converter.mTagId, tagId)) {
                return converter;
            }
        }
        return null;
    }

    /**
     * Example: NEXTVIEW_MAGAZINES gives true and NEXTVIEW_VIEWER gives false;
     * NEXTVIEW_HIDE_MAGAZINES gives true only when the main account is logged in and is not a biz
     * account.
     */
    public static boolean isPossibleViewType(NextViewType viewType) {

        String tagId = convertViewTypeToTagId(viewType);
        ServiceManager serviceManager = ServiceManager.getInstance();
        // Short-circuit evaluation means the ServiceManager checks run only for the
        // hidden-magazine tag id.
        if (TextUtils.equals(tagId, HIDE_MAGAZINES.mTagId)
                && (serviceManager.isNotLoggedIn(AccountType.MAIN)
                || serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.MAIN)))) {
            return false;
        }

        return (tagId != null);
    }

    /**
     * True exactly when the tag id belongs to one of the three converters.
     */
    public static boolean isIncludeTagId(String tagId) {
        return convertTagIdToViewType(tagId) != null;
    }

    public static boolean isMagazines(String tagId) {
        return TextUtils.equals(tagId, MAGAZINES.mTagId);
    }

    public static boolean isMooks(String tagId) {
        return TextUtils.equals(tagId, MOOKS.mTagId);
    }

    public static boolean isHideMagazines(String tagId) {
        return TextUtils.equals(tagId, HIDE_MAGAZINES.mTagId);
    }

}
