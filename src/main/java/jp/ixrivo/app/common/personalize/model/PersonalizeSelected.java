/*
 * Holds a sex type string and a list of selected genres. clone returns a copy with a fresh genre
 * list of cloned genres, while the strings are shared. The getter exposes the list read-only, but
 * setIds keeps the caller's list object itself.
 */
package jp.ixrivo.app.common.personalize.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalizeSelected implements Cloneable {

    private String mSexType;
    private List<PersonalizeSelectedGenre> mIds;

    public String getSexType() {
        return mSexType;
    }

    public void setSexType(final String sexType) {
        mSexType = sexType;
    }

    /**
     * Returns a read-only view rather than a copy, so later changes to the stored list show
     * through.
     */
    public List<PersonalizeSelectedGenre> getIds() {
        if (mIds == null) {
            return null;
        }
        return Collections.unmodifiableList(mIds);
    }

    public void setIds(final List<PersonalizeSelectedGenre> ids) {
        mIds = ids;
    }

    @SuppressWarnings({"checkstyle:MemberName", "checkstyle:LocalFinalVariableName"})
    @Override
    public PersonalizeSelected clone() {

        try {
            PersonalizeSelected personalizeSelectedClone = (PersonalizeSelected) super.clone();

            if (mIds != null) {
                List<PersonalizeSelectedGenre> idsClone = new ArrayList<>();
                for (PersonalizeSelectedGenre personalizeSelectedGenre : mIds) {
                    idsClone.add(personalizeSelectedGenre.clone());
                }
                personalizeSelectedClone.setIds(idsClone);
            }

            return personalizeSelectedClone;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that are not Cloneable, and this one is,
            // so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
