/*
 * A genre is an item with a tag code and id that also owns a list of child items. Cloning copies
 * the inherited fields through the item's clone, then rebuilds the child list from cloned items.
 */
package jp.ixrivo.app.common.personalize.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalizeSelectedGenre extends PersonalizeSelectedGenreItem implements Cloneable {

    private List<PersonalizeSelectedGenreItem> mChildIds;

    /**
     * Null stays null; otherwise returns a read-only view over the stored list, not a copy.
     */
    public List<PersonalizeSelectedGenreItem> getChildIds() {
        if (mChildIds == null) {
            return null;
        }
        return Collections.unmodifiableList(mChildIds);
    }

    public void setChildIds(final List<PersonalizeSelectedGenreItem> childIds) {
        mChildIds = childIds;
    }

    @SuppressWarnings({"checkstyle:MemberName", "checkstyle:LocalFinalVariableName"})
    @Override
    public PersonalizeSelectedGenre clone() {

        // Object.clone keeps the runtime class, so the item's clone returns a
        // PersonalizeSelectedGenre and the cast holds.
        PersonalizeSelectedGenre personalizeSelectedGenreClone = (PersonalizeSelectedGenre) super.clone();

        if (mChildIds != null) {
            List<PersonalizeSelectedGenreItem> idsClone = new ArrayList<>();
            for (PersonalizeSelectedGenreItem personalizeSelectedGenreItem : mChildIds) {
                idsClone.add(personalizeSelectedGenreItem.clone());
            }
            personalizeSelectedGenreClone.setChildIds(idsClone);
        }

        return personalizeSelectedGenreClone;
    }
}
