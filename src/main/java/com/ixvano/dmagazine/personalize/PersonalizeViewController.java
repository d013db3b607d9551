/*
 * Runs a personalization wizard that moves through gender, category, genre and sub-genre screens.
 * It keeps a stack of screens, and each screen holds recycler items whose selection flags are
 * changed in place. next() builds the following screen from the current screen's selections, and
 * back() removes or resets screens. skip() and savePersonalize() merge the whole stack into a
 * PersonalizeSelectedInfo, save it locally for the main account and register it to the server. In
 * RESETTING layout, rows are preselected from the selection loaded at construction. next() must be
 * called once before getCurrentScreenItem() returns anything, and next(), back() and the stack
 * lookup all synchronize on one static lock.
 */
package com.ixvano.dmagazine.personalize;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.personalize.PersonalizeManager;
import jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedGenre;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedGenreItem;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoMagazineGenre;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoMagazineGenreItem;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoPersonalizeSetting;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

public class PersonalizeViewController {
    /**
     * Static, so every controller instance synchronizes on the same monitor; getScreenStackItem
     * re-enters it from next() and back(), which works because Java monitors are reentrant.
     */
    private static final Object LOCK = new Object();
    private final PersonalizeFragment.LayoutType mLayoutType;
    /**
     * Loaded once in the constructor and may be null; it is only read to preselect rows in
     * RESETTING layout, so a later savePersonalize() does not refresh it.
     */
    private final PersonalizeSelectedInfo mPersonalizeSelectedInfo;

    /**
     * Screens in display order. Once started, index 0 is the gender screen, and entries after
     * mCurrentScreenIndex are sub-genre screens already built but not yet shown.
     */
    private final List<ScreenItem> mScreenStack = new ArrayList<>();
    /**
     * Starts at 0 while the stack is still empty, so lookups return null until the first next()
     * builds the gender screen.
     */
    private int mCurrentScreenIndex = 0;

    public PersonalizeViewController(@NonNull PersonalizeFragment.LayoutType layoutType) {
        mLayoutType = layoutType;
        mPersonalizeSelectedInfo = getPersonalizeSelectedInfo();
    }

    @Nullable
    public ScreenItem getCurrentScreenItem() {
        // Returns null before the first next() or when the index is outside the stack.
        return getScreenStackItem(mCurrentScreenIndex);
    }

    /**
     * Next operations.
     */
    @NonNull
    public MoveType next() {
        synchronized (LOCK) {
            // A missing current screen means the wizard has not started, so the stack is rebuilt
            // from the gender screen.
            final ScreenItem currentScreenItem = getScreenStackItem(mCurrentScreenIndex);
            if (currentScreenItem == null || currentScreenItem.mScreenType == null) {
                mScreenStack.clear();

                final List<RecyclerAdapterPersonalize.Item> items = createGenderRecyclerItems();
                mScreenStack.add(0, new ScreenItem(ScreenType.GENDER, items));
                mCurrentScreenIndex = 0;
            } else {
                // Each case inserts the following screen at ++mCurrentScreenIndex; back() removes
                // later screens before CATEGORY or GENRE is re-entered, so this insertion lands at
                // the end of the stack.
                switch (currentScreenItem.mScreenType) {
                    case GENDER:
                        final List<RecyclerAdapterPersonalize.Item> items = createCategoryRecyclerItems();
                        mScreenStack.add(++mCurrentScreenIndex, new ScreenItem(ScreenType.CATEGORY, items));
                        break;
                    case CATEGORY:
                        // Only the categories ticked on the current screen feed the genre list.
                        final List<JsonQualifiedInfoPersonalizeSetting> selectedCategory = selectedCategory(currentScreenItem);
                        final List<RecyclerAdapterPersonalize.Item> items2 = createGenreRecyclerItems(selectedCategory);
                        mScreenStack.add(++mCurrentScreenIndex, new ScreenItem(ScreenType.GENRE, items2));
                        break;
                    case GENRE:
                        final List<JsonQualifiedInfoMagazineGenre> selectedGenre = selectedGenre(currentScreenItem);
                        // Yields one list per selected genre that has sub-genres; genres without
                        // children produce no screen.
                        final List<List<RecyclerAdapterPersonalize.Item>> subGenreItemsList = createSubGenreRecyclerItemsList(selectedGenre);
                        if (CollectionUtility.isEmpty(subGenreItemsList)) {
                            // The index stays on the GENRE screen, so a later back() still works
                            // from here.
                            return MoveType.COMPLETED; // # No more next actions, completed.
                        }
                        // Inserts every sub-genre screen at once, right after the genre screen.
                        // Example: genre screen at index 2, selected genres A (two children), B
                        // (none) and C (three children) gives SUB_GENRE screens at 3 and 4, and
                        // the one at 4 carries the EndItem.
                        mCurrentScreenIndex++;
                        int screenStackIndex = mCurrentScreenIndex;
                        for (final List<RecyclerAdapterPersonalize.Item> itemSubGenre : subGenreItemsList) {
                            mScreenStack.add(screenStackIndex, new ScreenItem(ScreenType.SUB_GENRE, itemSubGenre));
                            screenStackIndex++;
                        }
                        break;
                    case SUB_GENRE:
                        // The current screen is the last prebuilt sub-genre screen, so the wizard
                        // is done.
                        if (mCurrentScreenIndex + 1 >= mScreenStack.size()) {
                            return MoveType.COMPLETED;
                        }

                        // Moves onto a sub-genre screen that already exists; it is not rebuilt, so
                        // its earlier selection state is reused.
                        mCurrentScreenIndex++;
                        // # In resetting mode, restore the previously saved selection.
                        if (mLayoutType == PersonalizeFragment.LayoutType.RESETTING) {
                            final ScreenItem screenItem = getCurrentScreenItem();
                            if (screenItem != null) {
                                // back() reverts a kept sub-genre screen to "All" only, so this
                                // reapplies the saved selection when the screen is shown again.
                                resettingSubGenreSelected(screenItem.mPersonalizeItems);
                            }
                        }
                        break;
                    default:
                        // Nothing to do.
                        break;
                }
            }
            // Reached by every path that did not complete, including the default case.
            return MoveType.VIEW;
        }
    }

    /**
     * Back operations.
     */
    @NonNull
    public MoveType back() {
        synchronized (LOCK) {
            final ScreenItem currentScreenItem = getScreenStackItem(mCurrentScreenIndex);
            if (currentScreenItem == null || currentScreenItem.mScreenType == null) {
                // back() before the wizard started leaves the flow, the same as backing out of the
                // gender screen.
                return MoveType.BACK_TOP;
            }

            switch (currentScreenItem.mScreenType) {
                case GENDER:
                    return MoveType.BACK_TOP;
                case CATEGORY:
                case GENRE:
                    // Removes the current screen and everything after it, so the next call to
                    // next() rebuilds it from the parent's current selections.
                    mScreenStack.subList(mCurrentScreenIndex, mScreenStack.size()).clear();
                    mCurrentScreenIndex--;
                    break;
                case SUB_GENRE:
                    // Check parent screen type.
                    final ScreenItem parentScreenItem = getScreenStackItem(mCurrentScreenIndex - 1);
                    if (parentScreenItem != null && parentScreenItem.mScreenType != null) {
                        // Leaving the first sub-genre screen removes all of the sub-genre screens,
                        // because they were built from the genre selection, which may change.
                        if (parentScreenItem.mScreenType == ScreenType.GENRE) {
                            // # SUB Genre screen stack is multiple, so clear it.
                            mScreenStack.subList(mCurrentScreenIndex, mScreenStack.size()).clear();
                        } else if (parentScreenItem.mScreenType == ScreenType.SUB_GENRE) {
                            // # Keep the SUB Genre screen, but revert its selection to only "All".
                            final ScreenItem currScreenItem = getScreenStackItem(mCurrentScreenIndex);
                            // Later sub-genre screens stay in the stack so next() can step back
                            // onto them, but with only "All" selected.
                            if (currScreenItem != null) {
                                defaultGenreSelected(currScreenItem.mPersonalizeItems);
                            }
                        }
                    }
                    // The index moves back in every SUB_GENRE case, even when the parent lookup
                    // found nothing.
                    mCurrentScreenIndex--;
                    break;
                default:
                    // Nothing to do.
                    break;
            }
            return MoveType.VIEW;
        }
    }

    /**
     * Skip action is from any screen.
     */
    @NonNull
    public MoveType skip() {
        // # All displayed genres are saved without SUB Genre selection.
        savePersonalize(true);
        // The stack is left as it is and COMPLETED is always returned; if the genre screen was
        // never reached, the saved selection has no genres.
        return MoveType.COMPLETED;
    }

    @Nullable
    private ScreenItem getScreenStackItem(final int screenIndex) {
        synchronized (LOCK) {
            try {
                // Negative or past-the-end indices (for example -1 when looking up the parent of
                // index 0) are caught and turned into a null result.
                return mScreenStack.get(screenIndex);
            } catch (IndexOutOfBoundsException e) {
                Timber.d("index out of bounds");
            }
            return null;
        }
    }

    @Nullable
    private JsonQualifiedInfoIds.SexType selectedGender(@NonNull ScreenItem screenGender) {
        // The first selected gender row wins; the result is null when no gender row is selected.
        JsonQualifiedInfoIds.SexType selectedSexType = null;
        for (final RecyclerAdapterPersonalize.Item item : screenGender.mPersonalizeItems) {
            if (item instanceof RecyclerAdapterPersonalize.GenderItem) {
                if (((RecyclerAdapterPersonalize.GenderItem) item).mSelected) {
                    selectedSexType = ((RecyclerAdapterPersonalize.GenderItem) item).mSexType;
                    break;
                }
            }
        }
        return selectedSexType;
    }

    @NonNull
    private List<JsonQualifiedInfoPersonalizeSetting> selectedCategory(@NonNull ScreenItem screenCategory) {
        // Keeps the screen's row order; title rows and other non-category rows are ignored.
        final List<JsonQualifiedInfoPersonalizeSetting> selectedCategory = new ArrayList<>();
        for (final RecyclerAdapterPersonalize.Item item : screenCategory.mPersonalizeItems) {
            if (item instanceof RecyclerAdapterPersonalize.CategoryItem) {
                if (((RecyclerAdapterPersonalize.CategoryItem) item).mSelected) {
                    selectedCategory.add(((RecyclerAdapterPersonalize.CategoryItem) item).mPersonalizeSetting);
                }
            }
        }
        return selectedCategory;
    }

    @NonNull
    private List<JsonQualifiedInfoMagazineGenre> selectedGenre(@NonNull ScreenItem screenGenre) {
        final List<JsonQualifiedInfoMagazineGenre> selectedGenre = new ArrayList<>();
        for (final RecyclerAdapterPersonalize.Item item : screenGenre.mPersonalizeItems) {
            if (item instanceof RecyclerAdapterPersonalize.GenreItem) {
                if (((RecyclerAdapterPersonalize.GenreItem) item).mSelected) {
                    selectedGenre.add(((RecyclerAdapterPersonalize.GenreItem) item).mGenre);
                }
            }
        }
        return selectedGenre;
    }

    @NonNull
    private Map<String, List<JsonQualifiedInfoMagazineGenreItem>> selectedSubGenre(@NonNull List<ScreenItem> screenListSubGenre) {
        // Keyed by parent genre tag id and gathered across all sub-genre screens. The synthetic
        // "All" rows are included, which mergePersonalizeSelected relies on to detect "All".
        final Map<String, List<JsonQualifiedInfoMagazineGenreItem>> selectedSubGenreMap = new HashMap<>();
        for (final ScreenItem screenSubGenre :screenListSubGenre) {
            for (final RecyclerAdapterPersonalize.Item item : screenSubGenre.mPersonalizeItems) {
                if (item instanceof RecyclerAdapterPersonalize.SubGenreItem) {
                    if (((RecyclerAdapterPersonalize.SubGenreItem) item).mSelected) {
                        final String parentTagId = ((RecyclerAdapterPersonalize.SubGenreItem) item).mParentGenreTagId;
                        // Gets or creates the list for this parent; the put stores a newly created
                        // list and just rewrites an existing one.
                        List<JsonQualifiedInfoMagazineGenreItem> selectedSubGenre = selectedSubGenreMap.get(parentTagId);
                        if (selectedSubGenre == null) {
                            selectedSubGenre = new ArrayList<>();
                        }

                        selectedSubGenre.add(((RecyclerAdapterPersonalize.SubGenreItem) item).mGenre);
                        selectedSubGenreMap.put(parentTagId, selectedSubGenre);
                    }
                }
            }
        }
        return selectedSubGenreMap;
    }

    @Nullable
    private PersonalizeSelectedInfo getPersonalizeSelectedInfo() {
        // The selection is stored per main account id, the same key savePersonalize() writes with.
        final String mainAccountId = SessionManager.getInstance()
                .getAccountId(AccountType.MAIN);
        final PersonalizeSelectedInfo personalizeSelectedInfo = PersonalizeSelectedHolder
                .getInstance(mainAccountId)
                .get();
        return personalizeSelectedInfo;
    }

    @NonNull
    private List<RecyclerAdapterPersonalize.Item> createGenderRecyclerItems() {
        final List<RecyclerAdapterPersonalize.Item> recyclerItems = new ArrayList<>();
        // Every create method starts its list with a title row for its screen type.
        recyclerItems.add(new RecyclerAdapterPersonalize.TitleItem(ScreenType.GENDER));

        // Sex
        for (final JsonQualifiedInfoIds.SexType sexType : JsonQualifiedInfoIds.SexType.values()) {
            // # For reset
            boolean isSelected = false;
            if (mLayoutType == PersonalizeFragment.LayoutType.RESETTING) {
                // Compared by toString(), the same form mergePersonalizeSelected stores with
                // setSexType.
                isSelected = isMatchPersonalizeSexType(sexType.toString());
            }
            recyclerItems.add(new RecyclerAdapterPersonalize
                    .GenderItem(sexType, isSelected));
        }
        return recyclerItems;
    }

    /**
     * Check selected gender is personalized or not.
     * @param selectedSexType JsonQualifiedInfoIds.SexType#toString
     * @return true : personalized, false : not personalized
     */
    private boolean isMatchPersonalizeSexType(@Nullable String selectedSexType) {
        // With no saved info, null is compared with the string, which is false for any non-null
        // sex type.
        final String args = mPersonalizeSelectedInfo != null ?
                mPersonalizeSelectedInfo.getSexType() : null;
        return TextUtils.equals(args, selectedSexType);
    }

    @NonNull
    private List<RecyclerAdapterPersonalize.Item> createCategoryRecyclerItems() {
        final List<RecyclerAdapterPersonalize.Item> recyclerItems = new ArrayList<>();
        recyclerItems.add(new RecyclerAdapterPersonalize.TitleItem(ScreenType.CATEGORY));

        // Category
        final List<JsonQualifiedInfoPersonalizeSetting> personalizeSettingList =
                MetadataWrapper.getPersonalizeSettingList(ServiceSelect.SUB);
        // Categories come from the SUB service metadata and always start unselected, even in
        // RESETTING layout.
        for (final JsonQualifiedInfoPersonalizeSetting item : personalizeSettingList) {
            recyclerItems.add(new RecyclerAdapterPersonalize
                    .CategoryItem(item, false));
        }
        return recyclerItems;
    }

    @NonNull
    private List<RecyclerAdapterPersonalize.Item> createGenreRecyclerItems(
            @NonNull final List<JsonQualifiedInfoPersonalizeSetting> personalize) {
        final List<RecyclerAdapterPersonalize.Item> recyclerItems = new ArrayList<>();
        recyclerItems.add(new RecyclerAdapterPersonalize.TitleItem(ScreenType.GENRE));

        // Genre
        final Set<String> noDuplicateIds = new HashSet<>();
        for (final JsonQualifiedInfoPersonalizeSetting item : personalize) {
            for (final JsonQualifiedInfoMagazineGenre genre : item.getIds()) {
                // Rows missing a tag id or tag code are dropped, and they are not recorded in
                // noDuplicateIds, so they never block a later valid genre.
                if (TextUtils.isEmpty(genre.getTagId()) || TextUtils.isEmpty(genre.getTagCode())) {
                    // Defensive programming
                    Timber.d("Genre tag_id and tag_code are empty.");
                    continue;
                }

                // # Skip duplicates
                if (noDuplicateIds.contains(genre.getTagId())) {
                    continue;
                }

                // # For reset
                boolean isSelected = false;
                if (mLayoutType == PersonalizeFragment.LayoutType.RESETTING) {
                    isSelected = isMatchPersonalizeGenre(genre.getTagId());
                }

                recyclerItems.add(new RecyclerAdapterPersonalize
                        .GenreItem(genre, isSelected));
                // Recorded only after the row is added.
                noDuplicateIds.add(genre.getTagId());
            }
        }
        return recyclerItems;
    }

    /**
     * Check selected genre is personalized or not.
     * @param genreTagId tagId
     * @return true : personalized, false : not personalized
     */
    private boolean isMatchPersonalizeGenre(@Nullable String genreTagId) {
        // Linear search over the saved top-level genres by tag id; no saved info means no match.
        final List<PersonalizeSelectedGenre> genreList = mPersonalizeSelectedInfo != null ?
                mPersonalizeSelectedInfo.getIds() : null;
        if (genreList != null) {
            for (final PersonalizeSelectedGenre personalized : genreList) {
                if (TextUtils.equals(personalized.getTagId(), genreTagId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * There are multiple SUB Genres.
     */
    @NonNull
    private List<List<RecyclerAdapterPersonalize.Item>> createSubGenreRecyclerItemsList(
            @NonNull final List<JsonQualifiedInfoMagazineGenre> personalizeSubGenre) {
        // Holds one item list per sub-genre screen, in the order of the selected genres.
        final List<List<RecyclerAdapterPersonalize.Item>> recyclerItemsList = new ArrayList<>();

        for (final JsonQualifiedInfoMagazineGenre item : personalizeSubGenre) {
            final List<RecyclerAdapterPersonalize.Item> recyclerItemSubs = new ArrayList<>();
            // The title is added before the child check; a genre without children discards this
            // list through continue.
            recyclerItemSubs.add(new RecyclerAdapterPersonalize.TitleItem(ScreenType.SUB_GENRE));

            // SUB Genre
            if (CollectionUtility.isEmpty(item.getChildIds())) {
                continue;
            }

            // Synthetic "All" row with tag id TAG_ID_ALL, tied to the parent genre's tag id and
            // created with the flag true; in RESETTING layout its mSelected is recomputed below.
            final JsonQualifiedInfoMagazineGenreItem tagAll =
                    new JsonQualifiedInfoMagazineGenreItem();
            tagAll.setTagId(TAG_ID_ALL);
            recyclerItemSubs.add(new RecyclerAdapterPersonalize.SubGenreItem(tagAll, item.getTagId(), true));

            for (final JsonQualifiedInfoMagazineGenreItem sub : item.getChildIds()) {
                // Children missing an id or code are skipped; if all are skipped, the screen still
                // has its title and "All" rows.
                if (TextUtils.isEmpty(sub.getTagId()) || TextUtils.isEmpty(sub.getTagCode())) {
                    // Defensive programming
                    Timber.d("SubGenre tag_id and tag_code are empty.");
                    continue;
                }

                recyclerItemSubs.add(new RecyclerAdapterPersonalize
                        .SubGenreItem(sub, item.getTagId()));
            }

            // Always true here because the title row was added, so every genre with children gets
            // a screen.
            if (!CollectionUtility.isEmpty(recyclerItemSubs)) {
                // For reset
                if (mLayoutType == PersonalizeFragment.LayoutType.RESETTING) {
                    resettingSubGenreSelected(recyclerItemSubs);
                }
                recyclerItemsList.add(recyclerItemSubs);
            }
        }

        // Add End Item to the last list
        if (!CollectionUtility.isEmpty(recyclerItemsList)) {
            // Only the last sub-genre screen gets the EndItem.
            recyclerItemsList.get(recyclerItemsList.size() - 1)
                    .add(new RecyclerAdapterPersonalize.EndItem());
        }
        return recyclerItemsList;
    }

    /**
     * Check selected sub genre is personalized or not.
     * @param subGenreTagId tagId
     * @return true : personalized, false : not personalized
     */
    private boolean isMatchPersonalizeSubGenre(@Nullable String subGenreTagId) {
        // Searches the children of every saved genre, not only the row's parent, so a matching tag
        // id stored under another genre also counts.
        final List<PersonalizeSelectedGenre> genreList = mPersonalizeSelectedInfo != null ?
                mPersonalizeSelectedInfo.getIds() : null;
        if (genreList != null) {
            for (final PersonalizeSelectedGenre personalized : genreList) {
                for (final PersonalizeSelectedGenreItem subPersonalized
                        : personalized.getChildIds()) {
                    if (TextUtils.equals(subPersonalized.getTagId(), subGenreTagId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When resetting, select the saved sub genres; "All" stays selected only if none of them matched.
     */
    private void resettingSubGenreSelected(@NonNull final List<RecyclerAdapterPersonalize.Item> recyclerItemSubs) {
        // Only sets rows to selected and never clears them. Example: saved children {s2} and rows
        // [Title, All, s1, s2]: s2 becomes selected, isReset is true, and All ends unselected.
        // With no match, All is set selected.
        if (!CollectionUtility.isEmpty(recyclerItemSubs)) {
            boolean isReset = false;
            Integer tagAllPos = null;
            for (int i = 0; i < recyclerItemSubs.size(); i++) {
                final RecyclerAdapterPersonalize.Item itemSub = recyclerItemSubs.get(i);
                if (itemSub instanceof RecyclerAdapterPersonalize.SubGenreItem) {
                    final RecyclerAdapterPersonalize.SubGenreItem subGenreItem =
                            (RecyclerAdapterPersonalize.SubGenreItem) itemSub;
                    final String subGenreTagId = subGenreItem.mGenre.getTagId();
                    // The "All" row's position is remembered so its flag can be set after every
                    // other row has been checked.
                    if (isTagIdAll(subGenreTagId)) {
                        tagAllPos = i;
                    }

                    if (isMatchPersonalizeSubGenre(subGenreTagId)) {
                        subGenreItem.mSelected = true;
                        isReset = true;
                    }
                }
            }

            // "All" is set last so its state reflects whether any saved sub-genre matched.
            if (tagAllPos != null) {
                final RecyclerAdapterPersonalize.Item itemSub = recyclerItemSubs.get(tagAllPos);
                if (itemSub instanceof RecyclerAdapterPersonalize.SubGenreItem) {
                    ((RecyclerAdapterPersonalize.SubGenreItem) itemSub).mSelected = !isReset;
                }
            }
        }
    }

    /**
     * Revert the selection so that only the "All" item is selected.
     */
    private void defaultGenreSelected(@NonNull final List<RecyclerAdapterPersonalize.Item> list) {
        // Rows keep their selection only when their tag id is TAG_ID_ALL; title and end rows are
        // left as they are.
        if (CollectionUtility.isEmpty(list)) {
            return;
        }

        for (final RecyclerAdapterPersonalize.Item item : list) {
            if (item instanceof RecyclerAdapterPersonalize.GenreItem) {
                ((RecyclerAdapterPersonalize.GenreItem) item).mSelected = TextUtils.equals(((RecyclerAdapterPersonalize.GenreItem) item).mGenre.getTagId(), TAG_ID_ALL);
            } else if (item instanceof RecyclerAdapterPersonalize.SubGenreItem) {
                ((RecyclerAdapterPersonalize.SubGenreItem) item).mSelected = TextUtils.equals(((RecyclerAdapterPersonalize.SubGenreItem) item).mGenre.getTagId(), TAG_ID_ALL);
            }
        }
    }

    /**
     * Merge list when send screen.
     */
    private PersonalizeSelectedInfo mergePersonalizeSelected(boolean isSkip) {
        // Built fresh from the current stack on every save; the info loaded at construction is not
        // reused.
        PersonalizeSelectedInfo personalizeSelectedInfo = new PersonalizeSelectedInfo();

        ScreenItem screenGender = null;
        ScreenItem screenGenre = null;
        final List<ScreenItem> screenSubGenreList = new ArrayList<>();
        // The last GENDER and GENRE screens seen are kept; all SUB_GENRE screens are collected in
        // stack order.
        for (final ScreenItem screenItem : mScreenStack) {
            if (screenItem == null || screenItem.mScreenType == null) {
                continue;
            }
            switch (screenItem.mScreenType) {
                case GENDER:
                    screenGender = screenItem;
                    break;
                case GENRE:
                    screenGenre = screenItem;
                    break;
                case SUB_GENRE:
                    screenSubGenreList.add(screenItem);
                    break;
                default:
                    // Nothing to do.
                    break;
            }
        }

        if (screenGender != null) {
            // sex
            final JsonQualifiedInfoIds.SexType sexType = selectedGender(screenGender);
            // No selected gender leaves the sex type unset.
            if (sexType != null) {
                personalizeSelectedInfo.setSexType(sexType.toString());
            }
        }

        final List<PersonalizeSelectedGenre> personalizeGenres = new ArrayList<>();
        // Skip saves every genre row on the genre screen, selected or not, each with an empty
        // child list.
        if (isSkip) {
            // # Not selected SUB Genre.
            List<JsonQualifiedInfoMagazineGenre> allGenre = new ArrayList<>();
            if (screenGenre != null && !CollectionUtility.isEmpty(screenGenre.mPersonalizeItems)) {
                for (RecyclerAdapterPersonalize.Item item : screenGenre.mPersonalizeItems) {
                    if (item instanceof RecyclerAdapterPersonalize.GenreItem) {
                        allGenre.add(((RecyclerAdapterPersonalize.GenreItem) item).mGenre);
                    }
                }
            }

            for (final JsonQualifiedInfoMagazineGenre personalizeGenre : allGenre) {
                final PersonalizeSelectedGenre selectedGenre = new PersonalizeSelectedGenre();
                selectedGenre.setTagCode(personalizeGenre.getTagCode());
                selectedGenre.setTagId(personalizeGenre.getTagId());

                final List<PersonalizeSelectedGenreItem> subGenres = new ArrayList<>();
                selectedGenre.setChildIds(subGenres);
                personalizeGenres.add(selectedGenre);
            }
        } else {
            // # Selected SUB Genre.
            List<JsonQualifiedInfoMagazineGenre> selectedGenre = new ArrayList<>();
            // Without a genre screen the list stays empty, so no genres are saved.
            if (screenGenre != null) {
                selectedGenre = selectedGenre(screenGenre);
            }

            // Sub-genres are looked up by the genre's tag id, matching the parent id each
            // SubGenreItem was built with.
            final Map<String, List<JsonQualifiedInfoMagazineGenreItem>> selectedSubGenreMap =
                    selectedSubGenre(screenSubGenreList);
            for (final JsonQualifiedInfoMagazineGenre personalizeGenre : selectedGenre) {
                final PersonalizeSelectedGenre selectedGenreItem = new PersonalizeSelectedGenre();
                selectedGenreItem.setTagCode(personalizeGenre.getTagCode());
                selectedGenreItem.setTagId(personalizeGenre.getTagId());

                final List<PersonalizeSelectedGenreItem> selectedSubGenreItems = new ArrayList<>();
                selectedGenreItem.setChildIds(selectedSubGenreItems);

                // # Check that "All" of Sub Genre was selected.
                boolean isAllSubGenre = false;
                // Null when this genre had no sub-genre screen or none of its rows were selected.
                final List<JsonQualifiedInfoMagazineGenreItem> selectedSubGenres =
                        selectedSubGenreMap.get(personalizeGenre.getTagId());
                if (selectedSubGenres != null) {
                    for (final JsonQualifiedInfoMagazineGenreItem subGenre : selectedSubGenres) {
                        if (TextUtils.equals(subGenre.getTagId(), TAG_ID_ALL)) {
                            isAllSubGenre = true;
                            break;
                        }
                    }
                }

                // An empty child list is what gets stored when "All" is chosen for a genre.
                if (isAllSubGenre) {
                    // # In case of "All" was selected, the genre is sent without SUB Genres.
                    // Nothing to do because the list is empty by default.
                } else {
                    // # Add the selected SUB Genres if "All" was not selected.
                    if (CollectionUtility.isEmpty(personalizeGenre.getChildIds())
                            || CollectionUtility.isEmpty(selectedSubGenres)) {
                        // Defensive programming
                        selectedSubGenreItems.clear();
                    } else {
                        // Example: rows s1 and s3 selected and "All" not selected gives two items,
                        // each built from the row's tag code and tag id, in selection order.
                        for (final JsonQualifiedInfoMagazineGenreItem subGenre : selectedSubGenres) {
                            selectedSubGenreItems.add(
                                    new PersonalizeSelectedGenreItem(subGenre.getTagCode(), subGenre.getTagId()));
                        }
                    }
                }
                personalizeGenres.add(selectedGenreItem);
            }
        }

        // Set even when the list is empty, so the saved info always carries a genre list.
        personalizeSelectedInfo.setIds(personalizeGenres);
        return personalizeSelectedInfo;
    }

    public static boolean isTagIdAll(@Nullable final String tagId) {
        // A null tag id returns false.
        return TextUtils.equals(tagId, TAG_ID_ALL);
    }

    public void savePersonalize(boolean isSkip) {
        // Builds the selection from the whole screen stack, not just the screens visited so far.
        final PersonalizeSelectedInfo selectedInfo = mergePersonalizeSelected(isSkip);

        // For Main Account
        // Save locally
        final String mainAccountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // Saved locally before the server registration call, under the same main account id used
        // to load it.
        PersonalizeSelectedHolder.getInstance(mainAccountId).save(selectedInfo);
        // Register to the server
        PersonalizeManager.registerPersonalizeToServer(selectedInfo,
                mainAccountId, 3);
    }

    /**
     * Tells the caller what to do after next(), back() or skip(): leave the flow, show
     * getCurrentScreenItem(), or finish.
     */
    enum MoveType {
        /**
         * Do not have anything returning up (Finish)
         */
        BACK_TOP,
        /**
         * Show the current screen.
         */
        VIEW,
        /**
         * Completed.
         */
        COMPLETED,
    }

    /**
     * Declared in the order the wizard walks through its screens.
     */
    enum ScreenType {
        GENDER, CATEGORY, GENRE, SUB_GENRE,;
    }

    /**
     * Data of each screen.
     */
    static class ScreenItem {
        /**
         * The type is set once in the constructor; the item list is changed in place by the
         * selection helpers, and those flags are what mergePersonalizeSelected reads.
         */
        ScreenType mScreenType = null;
        List<RecyclerAdapterPersonalize.Item> mPersonalizeItems = null;

        ScreenItem(@NonNull ScreenType screenType,
                   @NonNull List<RecyclerAdapterPersonalize.Item> personalizeItems) {
            mScreenType = screenType;
            mPersonalizeItems = personalizeItems;
        }
    }

    /**
     * For Selected SUB genre.
     */
    public static final String TAG_ID_ALL = "ALL";
}
