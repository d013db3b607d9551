/*
 * Parses a list identifier string into typed parts and records whether it is valid. set() matches
 * the whole string against one regex with two alternatives: a list form (group number, type and
 * four list numbers) and a tag form (group number, type and a five-digit tag number). Each
 * captured piece is converted by its enum's lookup, and any INVALID result makes the id invalid.
 * Equality, hashing and toString use only the raw string.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class ListId {
    /**
     * Capture group indexes into LIST_ID_PATTERN: groups 1 to 6 belong to the list alternative and
     * groups 7 to 9 to the tag alternative, so after a match only one set is non-null.
     */
    private static final int GROUP_LIST_GROUP_NO = 1;
    private static final int GROUP_LIST_TYPE_LIST = 2;
    private static final int GROUP_LIST_NO_1 = 3;
    private static final int GROUP_LIST_NO_2 = 4;
    private static final int GROUP_LIST_NO_3 = 5;
    private static final int GROUP_LIST_NO_4 = 6;
    private static final int GROUP_TAG_GROUP_NO = 7;
    private static final int GROUP_TAG_TYPE_LIST = 8;
    private static final int GROUP_TAG_NO = 9;

    // list form: group no, type "0", list no 1-4; tag form: group no, type "1", five-digit tag no
    private static final Pattern LIST_ID_PATTERN = Pattern.compile(
            "(\\d0)_" + "(0)(\\d)([0-2])([0-5])([0-2]0)" + "|" +
             "(\\d[1-9])_" + "(1)(\\d{5})");

    private String mListId = "";
    private ListGroupNo mListGroupNo = ListGroupNo.INVALID;
    private ListType mListType = ListType.INVALID;
    private ListNo1 mListNo1 = ListNo1.INVALID;
    private ListNo2 mListNo2 = ListNo2.INVALID;
    private ListNo3 mListNo3 = ListNo3.INVALID;
    private ListNo4 mListNo4 = ListNo4.INVALID;
    private String mTagNo = "";
    private boolean mIsValid = false;


    /**
     * Never throws on bad input, so callers check isValid() afterwards.
     */
    public ListId(String listId) {
        set(listId);
        Timber.d("%s -> %s,%s,[%s,%s,%s,%s][%s] isValid=%s", listId, mListGroupNo, mListType, mListNo1, mListNo2, mListNo3, mListNo4, mTagNo, mIsValid);
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Resets every field before parsing, so a reused instance keeps nothing from an earlier id.
     * Example: "10_031210" takes the list branch with list numbers "3", "1", "2" and "10";
     * "11_112345" takes the tag branch with tag number "12345".
     */
    public boolean set(String listId) {
        mListId = "";

        mListGroupNo = ListGroupNo.INVALID;
        mListType = ListType.INVALID;
        mListNo1 = ListNo1.INVALID;
        mListNo2 = ListNo2.INVALID;
        mListNo3 = ListNo3.INVALID;
        mListNo4 = ListNo4.INVALID;
        mTagNo = "";

        mIsValid = false;

        if (listId == null) {
            return false;
        }

        // The raw text is kept even if parsing then fails, so getListId(), equals() and toString()
        // still reflect the input.
        mListId = listId;

        Matcher m = LIST_ID_PATTERN.matcher(listId);
        if (!m.matches()) {
            return false;
        }

        String listGroupNoStr = m.group(GROUP_LIST_GROUP_NO);
        String tagGroupNoStr = m.group(GROUP_TAG_GROUP_NO);
        // Group 1 is non-null only when the list alternative matched. The regex lets the first
        // list digit be 6 to 9, which ListNo1 maps to INVALID, so the id is rejected here.
        if (listGroupNoStr != null) {
            mListGroupNo = ListGroupNo.toListGroupNo(listGroupNoStr);
            mListType = ListType.toListType(m.group(GROUP_LIST_TYPE_LIST));
            mListNo1 = ListNo1.toListNo1(m.group(GROUP_LIST_NO_1));
            mListNo2 = ListNo2.toListNo2(m.group(GROUP_LIST_NO_2));
            mListNo3 = ListNo3.toListNo3(m.group(GROUP_LIST_NO_3));
            mListNo4 = ListNo4.toListNo4(m.group(GROUP_LIST_NO_4));
            if (mListGroupNo == ListGroupNo.INVALID ||
                    mListType == ListType.INVALID ||
                    mListNo1 == ListNo1.INVALID ||
                    mListNo2 == ListNo2.INVALID ||
                    mListNo3 == ListNo3.INVALID ||
                    mListNo4 == ListNo4.INVALID) {
                return false;
            }
        } else {
            // In the tag form the four list numbers stay INVALID and only the tag number is
            // filled.
            mListGroupNo = ListGroupNo.toListGroupNo(tagGroupNoStr);
            mListType = ListType.toListType(m.group(GROUP_TAG_TYPE_LIST));
            mTagNo = m.group(GROUP_TAG_NO);
            if (mListGroupNo == ListGroupNo.INVALID ||
                    mListType == ListType.INVALID) {
                return false;
            }
        }
        mIsValid = true;

        return true;
    }

    public ListGroupNo getListGroupNo() {
        return mListGroupNo;
    }

    public ListType getListType() {
        return mListType;
    }

    public ListNo1 getListNo1() {
        return mListNo1;
    }

    public ListNo2 getListNo2() {
        return mListNo2;
    }

    public ListNo3 getListNo3() {
        return mListNo3;
    }

    public ListNo4 getListNo4() {
        return mListNo4;
    }

    public String getTagNo() {
        return mTagNo;
    }

    public String getListId() {
        return mListId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ListId listId = (ListId) o;

        // Compares only the raw text, so two ids with the same string are equal whether or not
        // they parsed as valid.
        return mListId != null ? mListId.equals(listId.mListId) : listId.mListId == null;
    }

    @Override
    public int hashCode() {
        return mListId != null ? mListId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return mListId;
    }
}
