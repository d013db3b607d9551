/*
 * Holds the access_date string returned in a personalize setting response and supports clone() so
 * holders can hand out separate instances.
 */
package jp.ixrivo.app.common.personalize.model;

public class PersonalizeSettingResponseData implements Cloneable {
    private String mAccessDate;

    public String getAccessDate() {
        return mAccessDate;
    }

    public void setAccessDate(String accessDate) {
        mAccessDate = accessDate;
    }

    @Override
    public PersonalizeSettingResponseData clone() {
        // Object.clone copies the single String field, and since a String cannot be changed the
        // clone shares nothing that can be changed.
        try {
            return (PersonalizeSettingResponseData) super.clone();
        } catch (CloneNotSupportedException e) {
            // クローン可能オブジェクトであるので、CloneNotSupportedException は発生しない。
            throw new AssertionError();
        }
    }
}
