/*
 * A selection plus the time it was made. It can be built empty with the current time, from another
 * selection with the current time, or from a CoaDbPersonalizeInfo record with the record's stored
 * date. The record form copies each genre and child into new objects.
 */
package jp.ixrivo.app.common.personalize.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbPersonalizeInfo;

public class PersonalizeSelectedInfo extends PersonalizeSelected implements Cloneable {

    private String mPersonalizeDate;

    public PersonalizeSelectedInfo() {
        mPersonalizeDate = nowDateString();
    }

    public PersonalizeSelectedInfo(PersonalizeSelected other) {
        // Stamps the current time before copying the other selection's fields.
        this();
        setSexType(other.getSexType());
        // Stores the view that getIds returns, so the list and its genre objects are shared with
        // other; clone gives this instance an independent copy.
        setIds(other.getIds());
    }

    /**
     * This constructor makes no this() call, so the date comes only from the record and is never
     * stamped with the current time.
     */
    public PersonalizeSelectedInfo(CoaDbPersonalizeInfo coaDbPersonalizeInfo) {
        setSexType(coaDbPersonalizeInfo.getSexType());
        setPersonalizeDate(coaDbPersonalizeInfo.getPersonalizedDate());

        // ids is always a list, possibly empty, so a record without genres serializes as "ids":[]
        // instead of leaving the key out; each genre's child list is likewise never null.
        List<PersonalizeSelectedGenre> ids = new ArrayList<>();
        if (!CollectionUtility.isEmpty(coaDbPersonalizeInfo.getIds())) {
            for (CoaDbPersonalizeInfo.Genre genre : coaDbPersonalizeInfo.getIds()) {
                PersonalizeSelectedGenre genreClone = new PersonalizeSelectedGenre();

                genreClone.setTagCode(genre.getTagCode());
                genreClone.setTagId(genre.getTagId());

                List<PersonalizeSelectedGenreItem> childIds = new ArrayList<>();
                if (!CollectionUtility.isEmpty(genre.getChildIds())) {
                    for (CoaDbPersonalizeInfo.GenreItem genreItem : genre.getChildIds()) {
                        PersonalizeSelectedGenreItem childrenIdClone = new PersonalizeSelectedGenreItem();
                        childrenIdClone.setTagCode(genreItem.getTagCode());
                        childrenIdClone.setTagId(genreItem.getTagId());
                        childIds.add(childrenIdClone);
                    }
                }
                genreClone.setChildIds(childIds);

                ids.add(genreClone);
            }
        }
        setIds(ids);
    }

    public String getPersonalizeDate() {
        return mPersonalizeDate;
    }

    public void setPersonalizeDate(String personalizeDate) {
        mPersonalizeDate = personalizeDate;
    }

    private String nowDateString() {
        return DateUtility.toString(new Date(), "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    }

    /**
     * Deep-copies ids through PersonalizeSelected.clone; the date string is shared, and strings
     * are immutable.
     */
    @Override
    public PersonalizeSelectedInfo clone() {

        return (PersonalizeSelectedInfo) super.clone();
    }
}
