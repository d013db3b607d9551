/*
 * Drives a settings-style RecyclerView list of download options: each Item subclass carries the
 * data and callback for one row, getItemViewType maps the item's class to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands the item
 * to that holder's setItemData. A row tap goes from the itemView listener through onItemClick to
 * the holder's onClicked and then to the item's listener. Element lookups and the size of the
 * caller's list are read under the static LOCK. MemoryLimitItem turns the internal storage size
 * into a power-of-two GB scale for a SeekBar, and its holder asks for confirmation in a dialog
 * when downloaded data exceeds a newly chosen limit.
 */
package com.ixvano.dmagazine.top;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownload1Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownload2Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownload3Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownload4Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownload5Binding;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownload6Binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

public class RecyclerAdapterDF extends RecyclerView.Adapter<RecyclerAdapterDF.ViewHolder> {
    /**
     * Shared by every RadioButtonDescriptionItem and its holder: each constructor replaces it, so
     * the description shown for any radio row comes from the list passed to the most recently
     * constructed item, indexed by the selected button.
     */
    private static List<String> sRadioButtonDescriptionList =null;
    /**
     * Static monitor around the mDataList lookups in onBindViewHolder, getItemCount and
     * getItemViewType; being static, it is shared by all adapter instances.
     */
    private static final Object LOCK = new Object();

    // ViewType
    private static final int VIEWTYPE_HEADER = 1;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; an
     * unknown code there falls back to the header layout.
     */
    private static final int VIEWTYPE_FOOTER = 2;
    private static final int VIEWTYPE_CELL_LINK_DESCRIPTION = 3;
    private static final int VIEWTYPE_CELL_SWITCH_DESCRIPTION = 4;
    private static final int VIEWTYPE_CELL_MEMORY_INFO = 5;
    private static final int VIEWTYPE_CELL_MEMORY_LIMIT = 6;
    private static final int VIEWTYPE_CELL_RADIO_BUTTON_DESCRIPTION = 7;
    private static final int VIEWTYPE_CELL_CACHE_STORAGE = 8;

    /**
     * Base callback for a row tap; Item.onClicked forwards to it, and each more specific listener
     * below extends it so one object serves both the tap and the row's own event.
     */
    public interface OnItemClickListener {
        void onItemClicked(View view);
    }

    // callback
    public interface OnSwItemClickListener extends OnItemClickListener {
        /**
         * Called from SwitchDescriptionItem.onChecked when the toggle's checked state changes
         * while the holder's listener is attached, including changes caused by tapping the row.
         */
        void onSwChecked(View view, boolean isOn);
    }

   public interface RadioButtonListener extends OnItemClickListener {
       /**
        * Receives the position of the checked button among the RadioGroup's children, e.g. 0 for
        * the first button.
        */
       void onValueChange(int index);
   }

    public interface OnMemoryLimitListener extends OnItemClickListener {
        /**
         * Receives the stored limit in GB from MemoryLimitItem.setMemLimitGb, with -1 meaning no
         * limit; a non-null listener is also notified once during MemoryLimitItem construction.
         */
        void onMemoryLimitChanged(int memoryLimitGb);
    }

    // header
    public static class HeaderItem extends Item {
        public HeaderItem(String text, OnItemClickListener listener) {
            super(text, listener);
        }
    }

    // footer
    public static class FooterItem extends Item {
        public FooterItem(String text, OnItemClickListener listener) {
            super(text, listener);
        }
    }

    // ListItem
    public static class Item {
        /**
         * Text shown by the header, footer and description holders; items that pass an empty
         * string do not display it.
         */
        public String   _itemName;
        protected OnItemClickListener _listener;

        public Item(String name, OnItemClickListener listener) {
            _itemName = name;
            _listener = listener;
        }

        /**
         * A null listener makes the tap a no-op.
         */
        public void onClicked(View v) {
            if (_listener != null) {
                _listener.onItemClicked(v);
            }
        }
    }

    // LinkListItem
    public static class LinkItem extends Item {
        /**
         * getItemViewType has no branch for LinkItem, so it gets VIEWTYPE_HEADER, and binding it
         * to a HeaderViewHolder throws ClassCastException, which onBindViewHolder catches and
         * logs.
         */
        public LinkItem(String text, OnItemClickListener listener) {
            super(text, listener);
        }
    }

    public static class LinkDescriptionItem extends Item {
        public String   _descript;
        /**
         * The description is shown under the title by CustomLinkDescriptionViewHolder.
         */
        public LinkDescriptionItem(String text, String descript,OnItemClickListener listener) {
            super(text, listener);
            _descript = descript;
        }
    }

    public static class SwitchDescriptionItem extends Item {
        public String   _descript;
        public boolean  _isSwitch;
        private OnSwItemClickListener _Swlistener;
        /**
         * The same listener is stored twice, as the base tap listener and as _Swlistener for
         * toggle changes; _isSwitch is the toggle state applied at each bind.
         */
        public SwitchDescriptionItem(String text, String descript, boolean flag,OnSwItemClickListener listener) {
            super(text, listener);
            _isSwitch = flag;
            _descript = descript;
            _Swlistener = listener;
        }
        /**
         * Forwards toggle changes only; _isSwitch is not written here, so a rebind shows whatever
         * that field holds.
         */
        public void onChecked(View v, boolean isChecked) {
            if (_Swlistener != null) {
                _Swlistener.onSwChecked(v,isChecked);
            }
        }
    }

   public static class RadioButtonDescriptionItem extends Item {

       /**
        * Button ids in display order; mIndex picks the one checked at bind, so it must be 0 to 2
        * and also a valid index into sRadioButtonDescriptionList.
        */
       List<Integer> mRadioButtonIdList = Arrays.asList(R.id.radiobutton_download_select1, R.id.radiobutton_download_select2,R.id.radiobutton_download_select3);
       int           mIndex;

        private RadioButtonListener mSListener;
        RadioButtonDescriptionItem(String text, List<String> descriptList, int index,RadioButtonListener listener) {
            super(text, listener);
            // Overwrites the shared static list for all radio rows.
            sRadioButtonDescriptionList = descriptList;
            mIndex = index;
            mSListener = listener;
        }
        /**
         * Called by the holder's RadioGroup listener with the child index of the checked button.
         */
        public void onValueChange(int value) {
            if (mSListener != null) {
                mSListener.onValueChange(value);
            }
        }
    }

    public static class CacheStorageItem extends Item {

        /**
         * The holder's listener reports the child index, so the group's child order must match
         * this list for index 0 to mean internal and 1 external.
         */
        List<Integer> mRadioButtonIdList = Arrays.asList(R.id.radiobutton_internal, R.id.radiobutton_external);
        int           mIndex;                              // select index (0:Internal, 1:External)
        boolean       mIsEnabled;                          // If false, External is gray out

        private RadioButtonListener mListener;

        /**
         * mIndex is the initial selection; when isEnabled is false the holder forces it to 0 at
         * bind time.
         */
        public CacheStorageItem(boolean isEnabled, int index, RadioButtonListener listener) {
            super("", listener);    // Not use _itemName
            mIndex = index;
            mIsEnabled = isEnabled;
            mListener = listener;
        }

        /**
         * Only changes the flag; the external button reflects it when the row is next bound.
         */
        public void setEnabled(boolean isEnabled) {
            mIsEnabled = isEnabled;
        }

        public void onValueChange(int value) {
            if (mListener != null) {
                mListener.onValueChange(value);
            }
        }
    }

    public static class MemoryInfoItem extends Item {
        String mInternalTotalSpace;
        String mInternalUsableSpace;
        String mInternalAppUsedSize;

        String mRemovableTotalSpace;
        String mRemovableUsableSpace;
        String mRemovableAppUsedSize;

        boolean mRemovableEnabled;

        /**
         * Internal-only variant: the app used size starts as -1, so its text is the default string
         * until setInternalValues gets a real size, and the removable section is hidden.
         */
        public MemoryInfoItem(long internalTotalSpace, long internalUsableSpace, OnItemClickListener listener) {
            super("", listener);    // Not use _itemName
            setInternalValues(internalTotalSpace, internalUsableSpace, -1);
            mRemovableEnabled = false;
        }

        public MemoryInfoItem(long internalTotalSpace, long internalUsableSpace,
                              long removableTotalSpace, long removableUsableSpace, OnItemClickListener listener) {
            super("", listener);    // Not use _itemName
            setInternalValues(internalTotalSpace, internalUsableSpace, -1);
            setRemovableValues(removableTotalSpace, removableUsableSpace, -1);
            mRemovableEnabled = true;
        }

        /**
         * Each negative argument selects the default resource string instead of a formatted size;
         * e.g. (64 GB in bytes, 10 GB in bytes, -1) formats two sizes and leaves the app used text
         * at its default. The view shows the new strings only when the row is next bound.
         */
        public void setInternalValues(long totalSpace, long usableSpace, long appUsedSize) {
            Timber.v("(%s, %s, %s)", totalSpace, usableSpace, appUsedSize);

            mInternalTotalSpace = (totalSpace >= 0) ? StorageUtility.getMemorySizeString(totalSpace)
                    : ResourceUtility.getString(R.string.layout_holder_download_total_space_default);

            mInternalUsableSpace = (usableSpace >= 0) ? StorageUtility.getMemorySizeString(usableSpace)
                    : ResourceUtility.getString(R.string.layout_holder_download_usable_space_default);  // default value

            mInternalAppUsedSize = (appUsedSize >= 0) ? StorageUtility.getMemorySizeString(appUsedSize)
                    : ResourceUtility.getString(R.string.layout_holder_download_app_used_size_default);  // default value
        }

        /**
         * Same conversion as setInternalValues for the removable storage fields, which are
         * displayed only while mRemovableEnabled is true.
         */
        public void setRemovableValues(long totalSpace, long usableSpace, long appUsedSize) {
            Timber.v("(%s, %s, %s)", totalSpace, usableSpace, appUsedSize);

            mRemovableTotalSpace = (totalSpace >= 0) ? StorageUtility.getMemorySizeString(totalSpace)
                    : ResourceUtility.getString(R.string.layout_holder_download_total_space_default);

            mRemovableUsableSpace = (usableSpace >= 0) ? StorageUtility.getMemorySizeString(usableSpace)
                    : ResourceUtility.getString(R.string.layout_holder_download_usable_space_default);   // default value

            mRemovableAppUsedSize = (appUsedSize >= 0) ? StorageUtility.getMemorySizeString(appUsedSize)
                    : ResourceUtility.getString(R.string.layout_holder_download_app_used_size_default);   // default value
        }

        /**
         * Decides at the next bind whether the holder shows or hides the removable layer.
         */
        public void setRemovableEnabled(boolean isEnabled) {
            mRemovableEnabled = isEnabled;
        }
    }

    public static class MemoryLimitItem extends Item {
        /**
         * Indexed by SeekBar progress 0.._maxProgress; entries at the top end hold -1 for no
         * limit.
         */
        public int[]    _memLimitGbArray;               // index(progress) to memoryLimit(GB)
        public int      _memLimitGb;                    // set memoryLimit value(GB)
        public int      _maxProgress;                   // SeekBar maxProgress
        public int      _progress;                      // SeekBar Progress (index of memLimitGbArray)

        /**
         * Each power of two in GB spans 2^(_scalePow+1) progress steps, so a larger _scalePow
         * gives a finer SeekBar over the same range.
         */
        private int _scalePow;                      // _memLimitGbArray[i] = 1 << (((i >> _scalePow) + 1) >> 1);
        private OnMemoryLimitListener _MemoryLimitListener;

        /**
         * Downloaded data size in bytes, compared with the new limit when the user releases the
         * SeekBar.
         */
        long    mAppUsedSize;
        /**
         * Read by the holder's updateSeekBar at bind time.
         */
        boolean mSeekBarEnabled;

        /**
         * Minimum pixel width per progress step that calcScalePow aims for.
         */
        private static final int PX_PER_PROGRESS = 2;

        // コンストラクタ
        public MemoryLimitItem(long totalSpace, long usableSpace, int memLimitGb, OnMemoryLimitListener listener) {
            // Worked example with 64 GB internal storage and _scalePow 6: _maxProgress is
            // memLimitGbToProgress(128) = 7 << 7 = 896, the array has 897 entries, indexes below
            // 832 hold powers of two from 1 to 64 GB, and 832..896 hold -1. The listener is stored
            // before setMemLimitGb runs at the end, so it is notified during construction.
            super("", listener);  // Not use _itemName
            _MemoryLimitListener = listener;

            // _scalePowの計算
            int totalSpaceGb = (int)(totalSpace >> 30);
            // totalSpace is truncated to whole GB by dropping 30 bits, so a size under 1 GB gives
            // 0.
            _scalePow = calcScalePow(totalSpaceGb);

            // SeekBarのmaxProgress値の設定
            // totalSpaceGb(for internal storage)を2倍したものが限界までの値に相当する
            _maxProgress = memLimitGbToProgress(totalSpaceGb << 1);

            // _memLimitGbArrayの設定
            _memLimitGbArray = new int[_maxProgress + 1];
            // _maxProgress was computed above while the field was still 0, so a totalSpaceGb of 0
            // yields 0 there. The last 2^_scalePow steps become the no-limit zone; with
            // _maxProgress 896 and _scalePow 6 that is 832..896.
            int boundaryProgress = _maxProgress - (1 << _scalePow); // この値未満は独自関数で設定
            for (int p = 0; p < boundaryProgress; p++) {
                // Values switch halfway between the points memLimitGbToProgress returns, so a
                // released thumb snaps to the nearest power of two: with _scalePow 6, p 0..63
                // gives 1 GB, 64..191 gives 2 GB and 192..319 gives 4 GB, while
                // memLimitGbToProgress(2) is 128 and memLimitGbToProgress(4) is 256.
                _memLimitGbArray[p] = 1 << (((p >> _scalePow) + 1) >> 1);
            }
            for (int p = boundaryProgress; p <= _maxProgress; p++) {
                _memLimitGbArray[p] = -1;       // "以上"
            }

            // _progressの設定
            _progress = memLimitGbToProgress(memLimitGb);
            // A limit whose position lies beyond the scale, e.g. 1000 GB giving 9 << 7 = 1152
            // against 896, becomes no limit. The array lookup below also rounds down: 5 GB maps to
            // progress 256, so 4 GB is stored.
            if (_progress < 0 || _progress > _maxProgress) {
                _progress = _maxProgress;
            }

            // _memLimitGbの設定
            setMemLimitGb(_memLimitGbArray[_progress]);

            // ログ表示
            Timber.d("MemoryLimitItem(): totalSpaceGb=%d, memLimitGb=%d, maxProgress=%d, progress=%d", totalSpaceGb, memLimitGb, _maxProgress, _progress);
        }

        /**
         * _memLimitGbArray を設定するための _scalePow を計算
         * @param totalSpaceGb 内部ストレージ容量[GB]
         * @return _scalePow 値
         */
        private int calcScalePow(int totalSpaceGb) {
            // tmpPow is twice the count of bit positions up to totalSpaceGb's highest set bit; for
            // 64 GB, highestOneBit is 64, its trailing zeros 6, so tmpPow is 2 * 7 = 14.
            final int tmpPow = 2 * (1 + Integer.numberOfTrailingZeros(Integer.highestOneBit(totalSpaceGb)));

            // 画面幅を取得
            Point displaySize = DeviceUtility.getDisplaySize();
            int w = Math.max(displaySize.x, displaySize.y);     // 常に幅を大きい方に

            // Example: w 2400 gives tmpScale 2400 / (2 * 14) = 85, whose highest bit 64 yields
            // scalePow 6; a tmpScale of 1 or less gives 0.
            final int tmpScale = w / (PX_PER_PROGRESS * tmpPow);
            int scalePow = (tmpScale <= 1) ? 0 : Integer.numberOfTrailingZeros(Integer.highestOneBit(tmpScale));
            int scale = 1 << scalePow;            // tmpScale以下の2のべき乗の値
            // Logged only; with the numbers above it is 2400 / 14 / 64, about 2.68 px per step.
            double pxPerProgress = w / (double)tmpPow / scale;  // 実際の1progressに相当するpx値
            Timber.d("calcScalePow(%d): largestWidth=%d, progressCount=%d, tmpScale=%d", totalSpaceGb, w, tmpPow, tmpScale);
            Timber.d("calcScalePow() -> %d (scale=%d, actualPxPerProgress=%f)",  scalePow, scale, pxPerProgress);
            return scalePow;
        }

        /**
         * Notifies the listener, if one was given, with the limit in GB.
         */
        public void onMemoryLimitChanged(int memoryLimitGb) {
            if (_MemoryLimitListener != null) {
                _MemoryLimitListener.onMemoryLimitChanged(memoryLimitGb);
            }
        }

        /**
         * MemoryLimit変更を行う
         * @param memoryLimitGb セットするメモリ容量(GB)
         * @return セット成功時はtrue
         */
        public boolean setMemLimitGb(int memoryLimitGb) {
            // Stores the value, recomputes the matching progress (-1 maps to _maxProgress) and
            // notifies the listener; the result is true for every input.
            _memLimitGb = memoryLimitGb;
            _progress = memLimitGbToProgress(memoryLimitGb);
            onMemoryLimitChanged(memoryLimitGb);
            return true;
        }

        /**
         * MemoryLimit(GB)をProgress(index of memLimitGbArray)に変換
         * @param memoryLimitGb 変換したいMemoryLimitのGB数値
         * @return 変換したProgress値
         */
        public int memLimitGbToProgress(int memoryLimitGb) {
            // Takes log2 of the highest set bit shifted left by _scalePow + 1, so other values
            // round down: with _scalePow 6, both 4 and 5 GB give 2 << 7 = 256. The result is not
            // clamped to _maxProgress; the constructor does that check.
            int progress = (memoryLimitGb <= 0) ? _maxProgress :
                    Integer.numberOfTrailingZeros(Integer.highestOneBit(memoryLimitGb)) << (_scalePow + 1);
            Timber.d("memLimitGbToProgress(%d) -> %d", memoryLimitGb, progress);
            return progress;
        }

        /**
         * SeekBarの有効/無効をセット
         * @param enabled Seekbarを有効にする場合はtrue
         */
        public void setSeekBarEnabled(boolean enabled) {
            // Takes effect when the holder next binds and calls updateSeekBar.
            mSeekBarEnabled = enabled;
        }

        /**
         * ダウンロード済みデータ容量をセット
         * @param entireSize エントリ全体のサイズ(byte)
         */
        public void setAppUsedSize(long entireSize) {
            // Bytes, compared against the limit shifted left by 30 in onStopTrackingTouch.
            mAppUsedSize = entireSize;
        }
    }

    // ViewHolder
    class ViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        /**
         * Item from the last setItemData; null before the first bind, so onClicked ignores taps
         * until then.
         */
        protected U _item;

        public ViewHolder(View v) {
            super(v);
        }
        public ViewHolder(View v, int num) {
            super(v);
        }
        public ViewHolder(View v, int num, int num2) {
            super(v);
        }
        public void setOnClickListner(int num){}
        /**
         * Subclasses override this with a narrower parameter type; the adapter calls it through
         * the raw type, so an item of the wrong class makes the override's implicit cast throw
         * ClassCastException.
         */
        public void setItemData(U item) {
            _item = item;
        }

        public void onClicked(View v) {
            if (_item != null) {
                _item.onClicked(v);
            }
        }
    }

    // List Adapter用
    private LayoutInflater  mLayoutInflater;
    /**
     * Stored by reference from the constructor, so changes the caller makes to it are what the
     * adapter reads.
     */
    private ArrayList<Item> mDataList;
    private OnRecyclerListener  mListener;
    private String packageName;

    private Context mContext;

    /**
     * mContext is later used as the dialog context in the memory limit holder.
     */
    public RecyclerAdapterDF(Context context, ArrayList<Item> dataList, OnRecyclerListener listener) {
        packageName = context.getPackageName();
        mLayoutInflater = LayoutInflater.from(context);
        mListener = listener;

        mContext = context;
        mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each case inflates a layout or binding without attaching it to the parent and wraps it
        // in the matching holder; the default branch shares the header layout, which is also what
        // getItemViewType returns for unknown items.
        final ViewHolder holder;
        switch(viewType) {
            case VIEWTYPE_HEADER:
            default:
                holder = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
                break;
            case VIEWTYPE_FOOTER:
                holder = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
                break;
            case VIEWTYPE_CELL_LINK_DESCRIPTION:
                RecyclerviewHolderDownload1Binding Dbinding = RecyclerviewHolderDownload1Binding.inflate(mLayoutInflater, parent, false);
                holder =  new CustomLinkDescriptionViewHolder(Dbinding);
                break;
            case VIEWTYPE_CELL_SWITCH_DESCRIPTION:
                RecyclerviewHolderDownload2Binding Dbinding2 = RecyclerviewHolderDownload2Binding.inflate(mLayoutInflater, parent, false);
                holder =  new CustomSwitchDescriptionViewHolder(Dbinding2);
                break;
            case VIEWTYPE_CELL_MEMORY_INFO:
                RecyclerviewHolderDownload3Binding Dbinding3 = RecyclerviewHolderDownload3Binding.inflate(mLayoutInflater, parent, false);
                holder =  new CustomMemoryInfoViewHolder(Dbinding3);
                break;
            case VIEWTYPE_CELL_MEMORY_LIMIT:
                RecyclerviewHolderDownload4Binding Dbinding4 = RecyclerviewHolderDownload4Binding.inflate(mLayoutInflater, parent, false);
                holder =  new CustomMemoryLimitViewHolder(Dbinding4);
                break;
            case VIEWTYPE_CELL_RADIO_BUTTON_DESCRIPTION:
                RecyclerviewHolderDownload5Binding Dbinding5 = RecyclerviewHolderDownload5Binding.inflate(mLayoutInflater, parent, false);
                holder =  new CustomRadioButtonDescriptionViewHolder(Dbinding5);
                break;
            case VIEWTYPE_CELL_CACHE_STORAGE: {
                RecyclerviewHolderDownload6Binding dataBinding = RecyclerviewHolderDownload6Binding.inflate(mLayoutInflater, parent, false);
                holder =  new CustomCacheStorageViewHolder(dataBinding);
                break;
            }

        }

        // アイテムにクリックリスナーを設定
        final ViewHolder clickedHolder = holder;
        // Set once per holder; the position is read at tap time because the holder may since have
        // been rebound or moved, and it is passed to checkPosition before any dispatch.
        holder.itemView.setOnClickListener(view -> {
            int position = clickedHolder.getBindingAdapterPosition();
            if (CollectionUtility.checkPosition(mDataList, position)) {
                onItemClick(clickedHolder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    	// The binding position replaces the position argument; a position rejected by
    	// checkPosition skips the bind.
    	position = holder.getBindingAdapterPosition();
    	if(!CollectionUtility.checkPosition(mDataList, position)){
    		return;
    	}

        synchronized(LOCK) {
            Item item = mDataList.get(position);
            try {
                // When getItemViewType chose a holder whose type does not match the item, such as
                // a LinkItem on the header layout, the exception is logged and the row keeps its
                // previous content.
                holder.setItemData(item);
            } catch (ClassCastException e) {
                Timber.e("Failed to cast %s", item);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size under the same lock as the item lookups.
        synchronized(LOCK) {
            return mDataList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position rejected by checkPosition is logged and given the header type.
        if(CollectionUtility.checkPosition(mDataList, position) == false) {
            Timber.w("not exist element of position");
            return VIEWTYPE_HEADER;
        }

        synchronized(LOCK) {
            Item item = mDataList.get(position);

            if (item instanceof HeaderItem) {
                return VIEWTYPE_HEADER;
            }
            if (item instanceof FooterItem) {
                return VIEWTYPE_FOOTER;
            }
            if (item instanceof LinkDescriptionItem) {
                return VIEWTYPE_CELL_LINK_DESCRIPTION;
            }
            if (item instanceof SwitchDescriptionItem) {
                return VIEWTYPE_CELL_SWITCH_DESCRIPTION;
            }
            // The classes tested here all extend Item directly, so the order of these checks does
            // not change the result.
            if (item instanceof CacheStorageItem) {
                return VIEWTYPE_CELL_CACHE_STORAGE;
            }
            if (item instanceof MemoryInfoItem) {
                return VIEWTYPE_CELL_MEMORY_INFO;
            }
            if (item instanceof MemoryLimitItem) {
                return VIEWTYPE_CELL_MEMORY_LIMIT;
            }
            if (item instanceof RadioButtonDescriptionItem) {
                return VIEWTYPE_CELL_RADIO_BUTTON_DESCRIPTION;
            }
            // Plain Item and LinkItem reach this fallback.
            return VIEWTYPE_HEADER;
        }
    }

    /**
     * Delegates to the holder so subclasses such as the switch holder can change what a tap does;
     * position is not used.
     */
    public  void  onItemClick(ViewHolder holder,int position){
        holder.onClicked(holder.itemView);
    }

    /**
     * Shows only the item name; it is also the holder for the default view type.
     */
    class HeaderViewHolder extends ViewHolder<HeaderItem> {
        private TextView _text;

        // コンストラクタ
        public HeaderViewHolder(View v) {
            super(v);
            _text = v.findViewById(R.id.list_item_header_text01);
        }
        @Override
        public void setItemData(HeaderItem item) {
            super.setItemData(item);
            _text.setText(item._itemName);
        }
    }

    class FooterViewHolder extends ViewHolder<FooterItem> {
        private TextView _text;

        // コンストラクタ
        public FooterViewHolder(View v) {
            super(v);
            _text = v.findViewById(R.id.list_item_footer_text01);
        }
        @Override
        public void setItemData(FooterItem item) {
            super.setItemData(item);
            _text.setText(item._itemName);
        }
    }

    class CustomLinkDescriptionViewHolder extends ViewHolder<LinkDescriptionItem> {
        RecyclerviewHolderDownload1Binding mBinding;

        // コンストラクタ
        CustomLinkDescriptionViewHolder(RecyclerviewHolderDownload1Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
            // Marks the root clickable so taps reach the itemView listener set in
            // onCreateViewHolder.
            binding.getRoot().setClickable(true);
        }
        @Override
        public void setItemData(LinkDescriptionItem item) {
            super.setItemData(item);
            mBinding.holderDownloadTitle.setText(item._itemName);
            mBinding.holderDownloadDescription.setText(item._descript);
        }
    }

    /**
     * Toggle changes reach the item through onCheckedChanged, whether they come from the switch
     * itself or from a row tap.
     */
    class CustomSwitchDescriptionViewHolder extends ViewHolder<SwitchDescriptionItem>  implements CompoundButton.OnCheckedChangeListener {
        RecyclerviewHolderDownload2Binding mBinding;

        // コンストラクタ
        CustomSwitchDescriptionViewHolder(RecyclerviewHolderDownload2Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
            binding.getRoot().setClickable(true);
        }
        @Override
        public void setItemData(SwitchDescriptionItem item) {
            super.setItemData(item);
            mBinding.holderDownloadTitle.setText(item._itemName);
            mBinding.holderDownloadDescription.setText(item._descript);
            mBinding.holderDownloadToggle.setOnCheckedChangeListener(null);
            mBinding.holderDownloadToggle.setChecked(item._isSwitch);

            // The listener is detached before setChecked and attached after it, so no bind
            // reports the state.
            mBinding.holderDownloadToggle.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClicked(View v) {
            // Flipping the switch fires onCheckedChanged first, so the item's onSwChecked runs
            // before its tap listener.
            boolean isChecked = mBinding.holderDownloadToggle.isChecked();
            mBinding.holderDownloadToggle.setChecked(!isChecked); // rv cell click event listener(背景部分)でスイッチを切り替えた場合も、OnCheckedChangeListener() を実行

            if (_item != null) {
                _item.onClicked(v); // スイッチの on/off 状態に関わらず、項目をクリックした際の通知
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads _item at event time, so after a rebind the new item receives the change.
            final SwitchDescriptionItem item = _item;
            if (item != null) {
                item.onChecked(buttonView, isChecked);
            }
        }
    }

   class CustomRadioButtonDescriptionViewHolder extends ViewHolder<RadioButtonDescriptionItem> {
       RecyclerviewHolderDownload5Binding mBinding;

       // コンストラクタ
       CustomRadioButtonDescriptionViewHolder(RecyclerviewHolderDownload5Binding binding) {
           super(binding.getRoot());
           mBinding = binding;
       }
       @Override
       public void setItemData(RadioButtonDescriptionItem item) {
           super.setItemData(item);
           mBinding.holderDownloadTitle.setText(item._itemName);
           // Title from the item, description from the shared static list at mIndex; e.g. mIndex 1
           // shows the second description.
           mBinding.holderDownloadDescription.setText(sRadioButtonDescriptionList.get(item.mIndex));

           // 各状態の処理設定
           mBinding.holderDownloadRadioGroup.check(item.mRadioButtonIdList.get(item.mIndex));
           // A new listener is installed on every bind and reads _item when it fires, so it
           // reports to the currently bound item.
           mBinding.holderDownloadRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(RadioGroup group, int checkId) {
                   // 選択した項目に切替
                   View radioButton = group.findViewById(checkId);
                   // The index is the button's position among the group's children, so the
                   // children must be ordered like mRadioButtonIdList and the description list;
                   // checking the second button gives 1, which is both reported and used to pick
                   // the description.
                   int index = group.indexOfChild(radioButton);
                   // index = 選択した項目

                   _item.onValueChange(index);

                   mBinding.holderDownloadDescription.setText(sRadioButtonDescriptionList.get(index));
               }
           });
       }
   }

    class CustomMemoryInfoViewHolder extends ViewHolder<MemoryInfoItem> {
        RecyclerviewHolderDownload3Binding mBinding;

        // コンストラクタ
        CustomMemoryInfoViewHolder(RecyclerviewHolderDownload3Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
        @Override
        public void setItemData(MemoryInfoItem item) {
            super.setItemData(item);
            updateMemoryText();
        }
        /**
         * Copies the preformatted strings from _item, so it must run after setItemData has set
         * _item; the removable texts are written only when that section is visible.
         */
        void updateMemoryText() {
            // Memory消費量のテキスト入れ替え
            Timber.d("updateMemoryText()");
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }

            mBinding.internalTotalSpaceText.setText(_item.mInternalTotalSpace);
            mBinding.internalUsableSpaceText.setText(_item.mInternalUsableSpace);
            mBinding.internalAppUsedSizeText.setText(_item.mInternalAppUsedSize);

            // Show/Hide removable layout
            if (_item.mRemovableEnabled) {
                mBinding.removableLayer.setVisibility(View.VISIBLE);
                mBinding.removableTotalSpaceText.setText(_item.mRemovableTotalSpace);
                mBinding.removableUsableSpaceText.setText(_item.mRemovableUsableSpace);
                mBinding.removableAppUsedSizeText.setText(_item.mRemovableAppUsedSize);
            } else {
                mBinding.removableLayer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * mTempMemLimitGb follows the thumb while dragging and is what gets stored on release;
     * mShowCacheDeleteDialogFlag stays true from showing the delete dialog until either button is
     * pressed, and both SeekBar callbacks ignore events meanwhile.
     */
    class CustomMemoryLimitViewHolder extends ViewHolder<MemoryLimitItem> {
        private int mTempMemLimitGb;        // MemoryLimitの暫定的な値[GB]
        private boolean mShowCacheDeleteDialogFlag; // 「キャッシュを削除しますか」のダイアログ表示フラグ (trueの間はSeekBar無効化)

        RecyclerviewHolderDownload4Binding mBinding;

        // コンストラクタ
        CustomMemoryLimitViewHolder(RecyclerviewHolderDownload4Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
        @Override
        public void setItemData(final MemoryLimitItem dataItem) {
            // Enables or disables the bar from the item, then resets the tentative value and text
            // from the stored limit.
            super.setItemData(dataItem);
            updateSeekBar(); // rebind の際などに適切に SeekBar有効/無効 を切り替え

            // 初期値のセット
            mTempMemLimitGb = dataItem._memLimitGb;
            updateLimitText();
            // Cleared before setMax and setProgress so restoring the saved position does not run
            // the previous bind's listener, which holds a different item.
            mBinding.holderDownloadLimitSeekbar.setOnSeekBarChangeListener(null);
            mBinding.holderDownloadLimitSeekbar.setMax(dataItem._maxProgress);
            mBinding.holderDownloadLimitSeekbar.setProgress(dataItem._progress);

            mBinding.holderDownloadLimitSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Note: fromUser が false の場合に "キャッシュを削除しますか" ダイアログが二重に出ないようにするために mShowCacheDeleteDialogFlag で対応している
                    if (mShowCacheDeleteDialogFlag) {
                        Timber.d("onProgressChanged(%d, %s): Ignore event.", progress, fromUser);
                        return;
                    }

                    // progress stays within 0.._maxProgress because setMax used that value, so the
                    // array lookup is in range.
                    int memoryLimitGb = dataItem._memLimitGbArray[progress];

                    // SeekBarの値に変化があった時のみ、テキストを変更
                    if (mTempMemLimitGb != memoryLimitGb) {
                        // Text is redrawn only when the GB value crosses into another band, not on
                        // every step.
                        mTempMemLimitGb =  memoryLimitGb;
                        updateLimitText();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    Timber.v("onStartTrackingTouch()");
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    int progress = seekBar.getProgress();
                    // Note: ダイアログ表示が二重に出ないようにするために mShowCacheDeleteDialogFlag で対応している
                    if (mShowCacheDeleteDialogFlag) {
                        Timber.d("onStopTrackingTouch(%d): Ignore event.", progress);
                        return;
                    }
                    Timber.v("onStopTrackingTouch(%d)", progress);

                    int memoryLimitGb = dataItem._memLimitGbArray[progress];
                    // Snaps the thumb to the centre of the released value's band: with _scalePow
                    // 6, releasing at 300 reads 4 GB and animates to 256; in the no-limit zone, -1
                    // animates to _maxProgress.
                    updateProgress(seekBar, dataItem.memLimitGbToProgress(memoryLimitGb));

                    // Example: a 4 GB limit is 4 << 30 = 4294967296 bytes, so 5 GB of downloaded
                    // data triggers the dialog; -1 shifts to a negative number, so choosing no
                    // limit never asks.
                    long memoryLimitBytes = (long)memoryLimitGb << 30;
                    boolean isDataItemDeleted = memoryLimitBytes > 0 && dataItem.mAppUsedSize > memoryLimitBytes;   // データ削除が必要である場合は true
                    if (isDataItemDeleted) {
                        // Set before the dialog so the snap animation's events and further drags
                        // are ignored until the user answers.
                        mShowCacheDeleteDialogFlag = true; // ダイアログ表示フラグを有効化
                        CommonDialogBuilder.instance(mContext)
                                .setMessage(R.string.layout_holder_download_capacity_over_memlimit)
                                //完了（OK)
                                .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        mShowCacheDeleteDialogFlag = false; // ダイアログ表示フラグを無効化
                                        // Stores the value chosen on release, which
                                        // onProgressChanged could not change while the flag was
                                        // set.
                                        dataItem.setMemLimitGb(mTempMemLimitGb);
                                    }
                                })
                                //完了（Canclel)
                                .setNegativeButton(jp.ixrivo.app.R.string.btn_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The flag is cleared before the bar animates back, so the
                                        // animation's onProgressChanged calls restore
                                        // mTempMemLimitGb and the text to the stored limit.
                                        mShowCacheDeleteDialogFlag = false; // ダイアログ表示フラグを無効化

                                        // 引数で受け取った SeekBar を元の progress に戻す
                                        updateProgress(seekBar, dataItem._progress);
                                    }
                                })
                                .setCancelable(false)  // ダイアログの表示時、背面キーを無効にする
                                .show();
                    } else {
                        // The downloaded data fits the new limit, so it is stored without asking;
                        // the listener is notified even if the value is unchanged.
                        dataItem.setMemLimitGb(mTempMemLimitGb);
                    }
                }
            });
        }

        // 「保存容量」テキストの表示更新
        void updateLimitText() {
            // Positive values show as whole GB with two zero decimals, e.g. 4 becomes 4.00 GB; 0
            // or -1 shows the unlimited string.
            String text = (mTempMemLimitGb > 0) ?
                    mTempMemLimitGb + ".00 GB" : ContextUtility.getContext().getString(R.string.layout_holder_download_memlimit_unlimited);
            mBinding.holderDownloadLimitCount.setText(text);
            Timber.d("updateLimitText() -> %s", text);
        }

        // 「保存容量」のSeekBar有効/無効を切り替える
        void updateSeekBar() {
            if (mBinding != null) {
                // Reads _item, so it must be called after super.setItemData.
                mBinding.holderDownloadLimitSeekbar.setEnabled(_item.mSeekBarEnabled);
            }
        }

        // SeekBarにアニメーションをかけて progress値を変更
        private void updateProgress(SeekBar seekBar, int newProgress) {
            //noinspection ObjectAnimatorBinding
            ObjectAnimator progressBarAnimator =
                    ObjectAnimator.ofInt(seekBar, "progress", seekBar.getProgress(), newProgress);

            // Each intermediate value of this short animation goes through onProgressChanged with
            // fromUser false.
            progressBarAnimator.setDuration(50); //アニメーションの時間
            progressBarAnimator.setInterpolator(new DecelerateInterpolator()); //Interpolatorのセット
            progressBarAnimator.start();
        }
    }

    class CustomCacheStorageViewHolder extends ViewHolder<CacheStorageItem> {
        RecyclerviewHolderDownload6Binding mBinding;

        // コンストラクタ
        private CustomCacheStorageViewHolder(RecyclerviewHolderDownload6Binding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        @Override
        public void setItemData(CacheStorageItem item) {
            super.setItemData(item);
            // User changes never update mIndex, so each bind checks the button at mIndex, which is
            // forced to 0 whenever the external option is disabled.
            mBinding.radiobuttonExternal.setEnabled(item.mIsEnabled);   // Gray Out

            if (!item.mIsEnabled) {
                item.mIndex = 0;                        // Internalに固定
            }
            mBinding.holderDownloadRadioGroup.check(item.mRadioButtonIdList.get(item.mIndex));
            // 各状態の処理設定
            mBinding.holderDownloadRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkId) {
                    // 選択した項目に切替
                    View radioButton = group.findViewById(checkId);
                    // Reports the child index, 0 for internal and 1 for external when the group's
                    // children are in that order; the item's mIndex is left unchanged.
                    int index = group.indexOfChild(radioButton);
                    // index = 選択した項目

                    _item.onValueChange(index);
                }
            });
        }
    }
}
