/*
 * Adapter for a personalization list of title, gender, category, genre, sub-genre and end rows,
 * where each Item class maps to one view type and one holder. getItemViewType picks the type by
 * the item's class, onCreateViewHolder inflates the matching binding, and onBindViewHolder passes
 * the item, its position and the adapter to the holder's setItemData, so holders can read and
 * change adapter state. Selection lives in each item's mSelected flag. Gender rows are
 * single-choice through mGenderCheckedPosition, and sub-genre rows keep a select-all entry
 * exclusive with the rest through clickSubGenre. Each user selection ends by calling the
 * OnItemSelectedListener, and reads and writes of mItemList are guarded by the static LOCK.
 */
package com.ixvano.dmagazine.personalize;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderPersonalizeCategoryBinding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderPersonalizeEndBinding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderPersonalizeGenderBinding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderPersonalizeGenreBinding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderPersonalizeTitleBinding;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoMagazineGenre;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoMagazineGenreItem;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoPersonalizeSetting;

import timber.log.Timber;

public class RecyclerAdapterPersonalize extends RecyclerView.Adapter<RecyclerAdapterPersonalize.BaseViewHolder<? extends RecyclerAdapterPersonalize.Item>> {

    // 各種ViewHolder Type.
    private static final int VIEW_TYPE_NONE = 0;
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; VIEW_TYPE_NONE (0)
     * gives a holder with a blank View.
     */
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_GENRE = 2;
    private static final int VIEW_TYPE_SUB_GENRE = 3;
    private static final int VIEW_TYPE_GENDER = 4;
    private static final int VIEW_TYPE_CATEGORY = 5;
    private static final int VIEW_TYPE_END = 6;

    // Viewがbindされる間は編集させない.
    private static final Object LOCK = new Object();

    /**
     * Used here only to build the blank View for unknown view types.
     */
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * The constructor fills this with its own copy of the given list, but initialize assigns the
     * caller's list object itself.
     */
    private List<Item> mItemList = new ArrayList<>();
    private final OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Adapter position of the checked gender row, where 0 means "not set yet": the first selected
     * gender row bound while it is 0 claims it.
     */
    private int mGenderCheckedPosition = 0;

    /**
     * Invoked after gender, category and genre clicks and at the end of clickSubGenre, so the host
     * can re-check isSelectedItems.
     */
    interface OnItemSelectedListener {
        void onItemSelectedChanged();
    }

    /**
     * U is the item type the holder's setItemData accepts; this base class binds nothing, so it
     * also serves the VIEW_TYPE_NONE blank row.
     */
    static class BaseViewHolder<U extends Item> extends RecyclerView.ViewHolder {

        BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Keeps the checked state and the bold typeface in step; a null target is ignored.
         */
        public void setSelectedStyle(@Nullable CompoundButton target, boolean isChecked) {
            if (target == null) {
                return;
            }

            target.setChecked(isChecked);
            if (isChecked) {
                target.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                target.setTypeface(Typeface.DEFAULT);
            }
        }

        /**
         * Default does nothing; subclasses call it first, then bind their own fields.
         */
        public void setItemData(@NonNull U item, int position, @NonNull RecyclerAdapterPersonalize adapter) {
        }
    }

    static class TitleViewHolder extends BaseViewHolder<TitleItem> {

        RecyclerviewHolderPersonalizeTitleBinding mBinding;

        TitleViewHolder(RecyclerviewHolderPersonalizeTitleBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull TitleItem item, int position, @NonNull RecyclerAdapterPersonalize adapter) {
            super.setItemData(item, position, adapter);
            if (mBinding == null) {
                return;
            }

            // CATEGORY and GENRE share both texts, while SUB_GENRE keeps the genre title with its
            // own subtitle.
            switch (item.mScreenType) {
                case GENDER:
                    mBinding.title.setText(R.string.personalize_gender_title);
                    mBinding.subTitle.setText(R.string.personalize_gender_sub_title);
                    break;
                case CATEGORY:
                case GENRE:
                    mBinding.title.setText(R.string.personalize_genre_title);
                    mBinding.subTitle.setText(R.string.personalize_genre_sub_title);
                    break;
                case SUB_GENRE:
                    mBinding.title.setText(R.string.personalize_genre_title);
                    mBinding.subTitle.setText(R.string.personalize_subgenre_sub_title);
                    break;
            }
        }
    }

    /**
     * Single-choice row: the shown state comes from the adapter's mGenderCheckedPosition, not only
     * from the item.
     */
    static class GenderViewHolder extends BaseViewHolder<GenderItem> {

        RecyclerviewHolderPersonalizeGenderBinding mBinding;

        GenderViewHolder(RecyclerviewHolderPersonalizeGenderBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull GenderItem item, int position, @NonNull RecyclerAdapterPersonalize adapter) {
            super.setItemData(item, position, adapter);
            if (mBinding == null) {
                return;
            }
            mBinding.selectGender.setOnClickListener(null);

            if (item.mSexType != null) {
                switch (item.mSexType) {
                    case MALE:
                        mBinding.selectGender.setText(R.string.personalize_male);
                        break;
                    case FEMALE:
                        mBinding.selectGender.setText(R.string.personalize_female);
                        break;
                    case NOT_APPLICABLE:
                        mBinding.selectGender.setText(R.string.personalize_not_applicable);
                        break;
                    case UNKNOWN:
                        mBinding.selectGender.setText(R.string.personalize_unknown);
                        break;
                }
            }

            // Seeds the checked position from data, e.g. for [Title, Male(false), Female(true)],
            // binding Female at 2 sets it to 2, and later binds mark Male unselected.
            if (adapter.mGenderCheckedPosition == 0 && item.mSelected) {
                adapter.mGenderCheckedPosition = position;
            }

            // Overwrites the item flag from the position, so only the row at
            // mGenderCheckedPosition shows as checked.
            item.mSelected = position == adapter.mGenderCheckedPosition;
            setSelectedStyle(mBinding.selectGender, item.mSelected);

            // The lambda captures the bind-time position; on a new row it moves the checked
            // position and notifies the old row, whose rebind then clears that item's flag through
            // the comparison above.
            mBinding.selectGender.setOnClickListener(view -> {
                if (adapter.mGenderCheckedPosition != position) {
                    int beforeCheckedPosition = adapter.mGenderCheckedPosition;
                    adapter.mGenderCheckedPosition = position;
                    item.mSelected = true;

                    adapter.notifyItemChanged(beforeCheckedPosition);
                }

                // Tapping the already checked row lets the button toggle itself off, and
                // re-applying item.mSelected (still true) forces it back on.
                setSelectedStyle(mBinding.selectGender, item.mSelected);
                adapter.mOnItemSelectedListener.onItemSelectedChanged();
            });
        }
    }

    /**
     * Multi-select toggle: the item flag follows the button's checked state after the click has
     * toggled it.
     */
    static class CategoryViewHolder extends BaseViewHolder<CategoryItem> {

        RecyclerviewHolderPersonalizeCategoryBinding mBinding;

        CategoryViewHolder(RecyclerviewHolderPersonalizeCategoryBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull CategoryItem item, int position, @NonNull RecyclerAdapterPersonalize adapter) {
            super.setItemData(item, position, adapter);
            if (mBinding == null) {
                return;
            }

            if (item.mPersonalizeSetting != null) {
                // Text, textOn and textOff get the same name so the label stays fixed whether
                // checked or not.
                mBinding.selectCategory.setText(item.mPersonalizeSetting.getName());
                mBinding.selectCategory.setTextOn(item.mPersonalizeSetting.getName());
                mBinding.selectCategory.setTextOff(item.mPersonalizeSetting.getName());
            }

            setSelectedStyle(mBinding.selectCategory, item.mSelected);

            // The previous item's handler is dropped before the new one is set for this recycled
            // view.
            mBinding.selectCategory.setOnClickListener(null);
            mBinding.selectCategory.setOnClickListener(view -> {
                item.mSelected = mBinding.selectCategory.isChecked();

                setSelectedStyle(mBinding.selectCategory, item.mSelected);
                adapter.mOnItemSelectedListener.onItemSelectedChanged();
            });
        }
    }

    /**
     * Same multi-select toggle behaviour as the category row, bound from a genre name.
     */
    static class GenreViewHolder extends BaseViewHolder<GenreItem> {

        RecyclerviewHolderPersonalizeGenreBinding mBinding;

        GenreViewHolder(RecyclerviewHolderPersonalizeGenreBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull GenreItem item, int position, @NonNull RecyclerAdapterPersonalize adapter) {
            super.setItemData(item, position, adapter);
            if (mBinding == null) {
                return;
            }

            if (item.mGenre != null) {
                mBinding.selectGenre.setText(item.mGenre.getName());
                mBinding.selectGenre.setTextOn(item.mGenre.getName());
                mBinding.selectGenre.setTextOff(item.mGenre.getName());
            }
            setSelectedStyle(mBinding.selectGenre, item.mSelected);

            mBinding.selectGenre.setOnClickListener(null);
            mBinding.selectGenre.setOnClickListener(view -> {
                item.mSelected = mBinding.selectGenre.isChecked();
                setSelectedStyle(mBinding.selectGenre, item.mSelected);

                adapter.mOnItemSelectedListener.onItemSelectedChanged();

            });
        }
    }

    /**
     * Sub-genre toggle; the entry whose tag id passes isTagIdAll is the select-all entry and uses
     * the select-all label.
     */
    static class SubGenreViewHolder extends BaseViewHolder<SubGenreItem> {

        RecyclerviewHolderPersonalizeGenreBinding mBinding;

        SubGenreViewHolder(RecyclerviewHolderPersonalizeGenreBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(@NonNull SubGenreItem item, int position, @NonNull RecyclerAdapterPersonalize adapter) {
            super.setItemData(item, position, adapter);
            if (mBinding == null) {
                return;
            }

            if (item.mGenre != null) {
                final String genreName;

                if (PersonalizeViewController.isTagIdAll(item.mGenre.getTagId())) {
                    genreName = ResourceUtility.getString(R.string.personalize_select_all);
                } else {
                    genreName = item.mGenre.getName();
                }

                mBinding.selectGenre.setText(genreName);
                mBinding.selectGenre.setTextOn(genreName);
                mBinding.selectGenre.setTextOff(genreName);
            }
            setSelectedStyle(mBinding.selectGenre, item.mSelected);

            mBinding.selectGenre.setOnClickListener(null);
            mBinding.selectGenre.setOnClickListener(view -> {
                // Tapping select-all always leaves it selected, and clickSubGenre(true) then
                // deselects the other sub-genres; other entries follow the toggle and let
                // clickSubGenre(false) update the select-all entry.
                if (PersonalizeViewController.isTagIdAll(item.mGenre.getTagId())) {
                    item.mSelected = true;

                    adapter.clickSubGenre(true);
                } else {
                    item.mSelected = mBinding.selectGenre.isChecked();

                    adapter.clickSubGenre(false);
                }

                // Applied after clickSubGenre so a toggle that unchecked the select-all button is
                // turned back on.
                setSelectedStyle(mBinding.selectGenre, item.mSelected);
            });
        }
    }

    /**
     * Footer row with no data to bind.
     */
    static class EndViewHolder extends BaseViewHolder<EndItem> {
        EndViewHolder(RecyclerviewHolderPersonalizeEndBinding binding) {
            super(binding.getRoot());
        }
    }

    /**
     * Marker type; getItemViewType chooses the row layout from the implementing class.
     */
    interface Item {
    }

    static class TitleItem implements Item {
        PersonalizeViewController.ScreenType mScreenType;

        TitleItem(@NonNull PersonalizeViewController.ScreenType screenType) {
            mScreenType = screenType;
        }
    }

    /**
     * mSelected is the flag isSelectedItems scans and that the selectable holders read and write.
     */
    static class SelectItem implements Item {
        boolean mSelected = false;
    }

    /**
     * 性別.
     */
    static class GenderItem extends SelectItem {
        JsonQualifiedInfoIds.SexType mSexType;

        GenderItem(@NonNull JsonQualifiedInfoIds.SexType sexType, boolean selected) {
            mSexType = sexType;
            mSelected = selected;
        }
    }

    static class CategoryItem extends SelectItem {
        JsonQualifiedInfoPersonalizeSetting mPersonalizeSetting;

        CategoryItem(@NonNull JsonQualifiedInfoPersonalizeSetting category, boolean selected) {
            this.mPersonalizeSetting = category;
            this.mSelected = selected;
        }
    }

    static class GenreItem extends SelectItem {
        JsonQualifiedInfoMagazineGenre mGenre;

        GenreItem(@NonNull JsonQualifiedInfoMagazineGenre genre, boolean selected) {
            this.mGenre = genre;
            this.mSelected = selected;
        }
    }

    /**
     * Holds one sub-genre choice together with the tag id of its parent genre.
     */
    static class SubGenreItem extends SelectItem {
        JsonQualifiedInfoMagazineGenreItem mGenre;
        String mParentGenreTagId;

        /**
         * This form leaves mSelected at its default of false.
         */
        SubGenreItem(@NonNull JsonQualifiedInfoMagazineGenreItem genre, @NonNull String parentGenreTagId) {
            this.mGenre = genre;
            this.mParentGenreTagId = parentGenreTagId;
        }

        SubGenreItem(@NonNull JsonQualifiedInfoMagazineGenreItem genre, @NonNull String parentGenreTagId, boolean selected) {
            this(genre, parentGenreTagId);
            this.mSelected = selected;
        }
    }

    static class EndItem implements Item {
    }

    /**
     * Items are added to this adapter's own list, so later changes to the passed list's size do
     * not affect it.
     */
    public RecyclerAdapterPersonalize(@NonNull Context context, @NonNull List<Item> itemList,
                                      @NonNull OnItemSelectedListener onItemSelectedListener) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mItemList.addAll(itemList);
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * ViewHolder作成.
     */
    @NonNull
    @Override
    public BaseViewHolder<? extends Item> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Timber.d("start.");

        BaseViewHolder<? extends Item> holder = null;

        // SUB_GENRE reuses the genre layout with a different holder, and any unmatched type falls
        // back to an empty View.
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                holder = new RecyclerAdapterPersonalize.TitleViewHolder(RecyclerviewHolderPersonalizeTitleBinding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEW_TYPE_GENDER:
                holder = new RecyclerAdapterPersonalize.GenderViewHolder(RecyclerviewHolderPersonalizeGenderBinding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEW_TYPE_CATEGORY:
                holder = new RecyclerAdapterPersonalize.CategoryViewHolder(RecyclerviewHolderPersonalizeCategoryBinding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEW_TYPE_GENRE:
                holder = new RecyclerAdapterPersonalize.GenreViewHolder(RecyclerviewHolderPersonalizeGenreBinding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEW_TYPE_SUB_GENRE:
                holder = new RecyclerAdapterPersonalize.SubGenreViewHolder(RecyclerviewHolderPersonalizeGenreBinding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEW_TYPE_END:
                holder = new RecyclerAdapterPersonalize.EndViewHolder(RecyclerviewHolderPersonalizeEndBinding.inflate(mLayoutInflater, parent, false));
                break;
            case VIEW_TYPE_NONE:
            default:
                holder = new RecyclerAdapterPersonalize.BaseViewHolder<>(new View(mContext));
                break;
        }
        return holder;
    }

    /**
     * The raw holder type lets any Item reach setItemData; a mismatch throws ClassCastException
     * from the typed override, which is logged and the row is left unbound.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerAdapterPersonalize.BaseViewHolder holder, int position) {
        Timber.v("start (%s, %s)", holder, position);

        // The item is looked up by the binding adapter position, while the position argument is
        // what the holder stores (the gender handler keeps it).
        int bindingAdapterPosition = holder.getBindingAdapterPosition();

        if (CollectionUtility.checkPosition(mItemList, bindingAdapterPosition)) {
            // LOCK is static, so binding is serialized with list edits across every instance of
            // this adapter.
            synchronized (LOCK) {
                final Item item = mItemList.get(bindingAdapterPosition);
                try {
                    holder.setItemData(item, position, this);
                } catch (ClassCastException e) {
                    Timber.e("Failed to cast %s", item);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * The GenderItem, CategoryItem, GenreItem and SubGenreItem classes do not extend one another,
     * so the test order does not change the result; a plain SelectItem or any other Item maps to
     * VIEW_TYPE_NONE.
     */
    @Override
    public int getItemViewType(int position) {
        if (!CollectionUtility.checkPosition(mItemList, position)) {
            Timber.w("not exist element of position");
            return VIEW_TYPE_NONE;
        }
        synchronized (LOCK) {
            final Item item = mItemList.get(position);

            if (item instanceof TitleItem) {
                return VIEW_TYPE_TITLE;
            }
            if (item instanceof GenderItem) {
                return VIEW_TYPE_GENDER;
            }
            if (item instanceof CategoryItem) {
                return VIEW_TYPE_CATEGORY;
            }
            if (item instanceof GenreItem) {
                return VIEW_TYPE_GENRE;
            }
            if (item instanceof SubGenreItem) {
                return VIEW_TYPE_SUB_GENRE;
            }
            if (item instanceof EndItem) {
                return VIEW_TYPE_END;
            }
        }
        return VIEW_TYPE_NONE;
    }

    /**
     * リストアイテム set.
     */
    public void initialize(@NonNull List<Item> itemList) {
        synchronized (LOCK) {
            mGenderCheckedPosition = 0;
            mItemList = itemList;
        }
    }

    /**
     * True when any selectable item is flagged; title and end rows are ignored, and an empty list
     * gives false.
     */
    public boolean isSelectedItems() {
        synchronized (LOCK) {
            for (Item item : mItemList) {
                if (item instanceof SelectItem && ((SelectItem)item).mSelected) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The caller has already updated the tapped item's flag before this runs, and the indices used
     * for notifyItemChanged count every row, titles included.
     */
    private void clickSubGenre(boolean isAll) {
        synchronized (LOCK) {
            if (isAll) {
                // Select-all branch: every other selected sub-genre is cleared and redrawn.
                int index = 0;
                for (Item item : mItemList) {
                    if (item instanceof SubGenreItem) {
                        SubGenreItem subGenreItem = (SubGenreItem)item;
                        if (!PersonalizeViewController.isTagIdAll(subGenreItem.mGenre.getTagId())) {
                            if (subGenreItem.mSelected) {
                                subGenreItem.mSelected = false;
                                notifyItemChanged(index);
                            }
                        }
                    }
                    index++;
                }
            } else {
                // Example: for [Title, All(true), A, B], tapping A on sets A true, the loop finds
                // allIndex 1 and a selection, so All is cleared; tapping A off again leaves none
                // selected, so All is set back on.
                int allIndex = 0;
                boolean isAllNotSelected = true;
                int index = 0;

                // find the select-all item and check whether any sub genre is selected.
                for (Item item : mItemList) {
                    if (item instanceof SubGenreItem) {
                        SubGenreItem subGenreItem = (SubGenreItem)item;
                        if (PersonalizeViewController.isTagIdAll(subGenreItem.mGenre.getTagId())) {
                            // If several entries pass isTagIdAll, the last one wins.
                            allIndex = index;
                        }
                        if (subGenreItem.mSelected) {
                            isAllNotSelected = false;
                        }
                    }
                    index++;
                }

                // With no select-all entry allIndex stays 0, and the item there changes only if it
                // is a SubGenreItem.
                Item item = mItemList.get(allIndex);
                if (item instanceof SubGenreItem) {
                    SubGenreItem subGenreItem = (SubGenreItem)item;
                    if (isAllNotSelected) {
                        subGenreItem.mSelected = true;

                        notifyItemChanged(allIndex);
                    } else if (subGenreItem.mSelected) {
                        subGenreItem.mSelected = false;

                        notifyItemChanged(allIndex);
                    }
                }
            }
        }

        // Called outside the lock, after either branch has finished updating flags.
        mOnItemSelectedListener.onItemSelectedChanged();
    }
}
