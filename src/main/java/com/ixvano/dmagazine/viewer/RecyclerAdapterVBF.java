/*
 * Shows a viewer's bookmark list in a RecyclerView and lets each fixed row delete its bookmark.
 * getItemViewType picks a view type from the runtime class of each Item. onCreateViewHolder
 * inflates the matching holder and attaches a tap listener, and onBindViewHolder hands the Item to
 * the holder's setItemData. A row tap goes to ViewHolder.onClicked and then to the Item's
 * OnItemClickListener. A fixed row's delete button calls deleteBookmark, which records each
 * matching bookmark under DELETING_BOOKMARK in Configuration before deleting it through
 * BookmarkManager; only after it reports success is the row removed from mDataList under the
 * static LOCK.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.OnRecyclerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.bookmark.BookmarkInfo;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

public class RecyclerAdapterVBF extends RecyclerView.Adapter<RecyclerAdapterVBF.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; anything
     * that is not a ReflowItem, including an unknown Item class and an out-of-range position, ends
     * up as VIEWTYPE_FIXED.
     */
    private static final int VIEWTYPE_FIXED  = 1;
    private static final int VIEWTYPE_REFLOW = 2;

    /**
     * Static, so one monitor is shared by every instance of this adapter; it is held around
     * element reads, the size read in getItemCount and the row removal in the delete listener.
     */
    private static final Object LOCK = new Object();
    private LayoutInflater mLayoutInflater = null;
    /**
     * The caller's list, held by reference: the delete button removes rows from this same object,
     * so the caller sees the removal too.
     */
    private ArrayList<Item> mDataList;


    public RecyclerAdapterVBF(Context context, ArrayList<Item> dataList, OnRecyclerListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mDataList = dataList;
    }

    // 生成と同時に ViewHolder を生成するための関数
    @Override
    public RecyclerAdapterVBF.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerAdapterVBF.ViewHolder holder;
        // VIEWTYPE_FIXED and the default branch both build a CustomViewHolderFixed on the fixed
        // layout, so an unexpected viewType still gets a usable holder.
        switch (viewType) {
            case VIEWTYPE_FIXED:
                // 固定ページ用の ViewHolder を生成する
                // まずは ViewHolder のインスタンス化をしてから
                holder = new CustomViewHolderFixed(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_fixed_bookmark, parent, false));
                break;
            case VIEWTYPE_REFLOW:
                // リフローページ用の ViewHolder を生成する
                // まずは ViewHolder のインスタンス化をしてから
                holder = new CustomViewHolderReflow(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_reflow_bookmark, parent, false));
                break;
            default:
                // 初期状態用の ViewHolder を生成する
                // まずは ViewHolder のインスタンス化をしてから
                holder = new CustomViewHolderFixed(mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_fixed_bookmark, parent, false));
                break;
        }
        // 各カードがタップされた時の挙動を実装
        // インスタンス化された ViewHolder の実評細道は変わらないので, 完成した ViewHolder に
        // イベントをつけることが可能
        holder.itemView.setOnClickListener(v -> {
            // 押されたカードが現在のリストに存在するかを確かめる
            // 項目がタップされた場合,  イベントの取り出し
            final int position = holder.getBindingAdapterPosition();
            // The position is read at tap time, not captured at creation, because a holder is
            // reused for different rows and rows shift after a delete; an unbound holder reports
            // RecyclerView.NO_POSITION (-1), and the check against mDataList keeps such a tap from
            // reaching onItemClick.
            if (CollectionUtility.checkPosition(mDataList, position)) {
                onItemClick(holder, position);
            }
        });
        return holder;
    }

    /**
     * The pos argument is not used; the holder's own binding position is read and checked against
     * mDataList, and nothing is bound when it falls outside the list.
     */
    @Override
    public void onBindViewHolder(RecyclerAdapterVBF.ViewHolder holder, int pos) {
        // 現在の index に対応する配列の要素を取得
        final int position = holder.getBindingAdapterPosition();
        if (CollectionUtility.checkPosition(mDataList, position)) {
            synchronized (LOCK) {
                final Item item = mDataList.get(position);
                // Holder に貼られたイベントを, 連結するデータに挿入
                try {
                    // CustomViewHolderFixed casts to FixedItem, so a plain Item, which
                    // getItemViewType also maps to VIEWTYPE_FIXED, throws here; the exception is
                    // logged instead of ending the layout pass, and because the base setItemData
                    // already stored the item, taps on that row still reach its listener.
                    holder.setItemData(item);
                } catch (ClassCastException e) {
                    Timber.e("Failed to cast %s", item);
                }
            }
        }
    }

    // ヘッダとコンテンツを含めた総要素数返す
    @Override
    public int getItemCount() {
        synchronized (LOCK) {
            return mDataList.size();
        }
    }

    /**
     * Returns the Item at position, or null with a debug log when position is outside mDataList,
     * for example -1 or a value equal to size().
     */
    public RecyclerAdapterVBF.Item getItem(int position) {
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            Timber.d("getItem failed. (position=%d, mDataList.size=%d", position, mDataList.size());
            return null;
        }
        synchronized (LOCK) {
            return mDataList.get(position);
        }
    }

    /**
     * FixedItem gives VIEWTYPE_FIXED and ReflowItem gives VIEWTYPE_REFLOW; any other Item, or a
     * position outside the list, also gives VIEWTYPE_FIXED, so the fixed holder's cast decides
     * whether such a row binds.
     */
    @Override
    public int getItemViewType(int position) {
        // position の値によって, 適切な ViewHolder を返す
        if (!CollectionUtility.checkPosition(mDataList, position)) {
            Timber.w("not exist element of position");
            return VIEWTYPE_FIXED;
        }
        synchronized (LOCK) {
            final Item item = mDataList.get(position);
            if (item instanceof FixedItem) {
                return VIEWTYPE_FIXED;
            } else if (item instanceof ReflowItem) {
                return VIEWTYPE_REFLOW;
            } else {
                return VIEWTYPE_FIXED;
            }
        }
    }

    /**
     * Called from the row tap listener after the position check; position is not used here, and
     * the holder forwards the tap to the Item stored by its last bind.
     */
    public void onItemClick(final ViewHolder holder, final int position) {
        holder.onClicked(holder.itemView);
        Timber.d("onItemClick");
    }

    // ***************************************************************
    //
    // ViewHolderクラス
    //
    // ***************************************************************
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The Item from the last bind; null until setItemData runs, and onClicked does nothing
         * while it is null.
         */
        protected Item _item;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The int arguments are not stored; this overload and the three-argument one build the
         * same holder as the one-argument constructor.
         */
        public ViewHolder(View itemView, int param1) {
            super(itemView);
        }

        public ViewHolder(View itemView, int param1, int param2) {
            super(itemView);
        }

        public void setItemData(Item item) {
            _item = item;
        }

        public void onClicked(View itemView) {
            if (_item != null) {
                _item.onClicked(itemView);
                Timber.d("_item.onClicked");
            }
        }
    } // class ViewHolder

    // ***************************************************************
    //
    // ViewHolderクラス 固定タイプ
    //
    // ***************************************************************
    class CustomViewHolderFixed extends ViewHolder {
        private TextView _bookmarkNameText;
        private ImageButton _deleteBookmark;

        /**
         * Looks up the name text and delete button once; setItemData rewrites both on every bind
         * because the holder is recycled.
         */
        private CustomViewHolderFixed(View itemView) {
            super(itemView);
            _bookmarkNameText = itemView.findViewById(R.id.text_holder_viewer_bookmark_name);
            _deleteBookmark = itemView.findViewById(R.id.bookmark_delete_image);
        }

        @Override
        public void setItemData(Item item) {
            super.setItemData(item);

            // Any Item that is not a FixedItem throws ClassCastException here, which
            // onBindViewHolder catches and logs.
            FixedItem fixedItem = (FixedItem) item;
            String bookmarkInfo = fixedItem._bookmarkInfo.getBookmarkInfo();
            _bookmarkNameText.setText("");
            _deleteBookmark.setOnClickListener(null);
            // Returns with the text and the delete listener cleared, so the row keeps nothing of a
            // previously bound item.
            if (TextUtils.isEmpty(bookmarkInfo)) {
                Timber.e("bookmarkInfo is null or empty.");
                return;
            }
            // ページ数とページ名は、カンマ区切りで表されている
            String[] bookmarkPageNumberAndName = bookmarkInfo.split(",");
            // Index 0 is the page number and index 1 the name. split drops trailing empty strings,
            // so "12," yields one element and is rejected here, while "12,Intro,Part 2" passes
            // with name "Intro" and nothing after the second comma is shown.
            if (bookmarkPageNumberAndName.length < 2) {
                Timber.e("bookmarkPageNumberAndName is length less than 2.");
                return;
            }

            // Each resource string is formatted with Locale.JAPAN and one piece of the split
            // string; both page formats are built, and _isReflow picks which one is appended after
            // the name.
            String bookmarkNameFormat = String.format(Locale.JAPAN, ContextUtility.getContext().getString(jp.ixrivo.app.R.string.bookmark_name), bookmarkPageNumberAndName[1]);
            String reflowPageNumberFormat = String.format(Locale.JAPAN, ContextUtility.getContext().getString(jp.ixrivo.app.R.string.bookmark_reflow), bookmarkPageNumberAndName[0]);
            String fixedPageNumberFormat = String.format(Locale.JAPAN, ContextUtility.getContext().getString(jp.ixrivo.app.R.string.bookmark_fixed), bookmarkPageNumberAndName[0]);
            Timber.d("CustomViewHolderFixed setItemData bookmarkNameFormat=%s, reflowPageNumberFormat=%s, fixedPageNumberFormat=%s",
                    bookmarkNameFormat, reflowPageNumberFormat, fixedPageNumberFormat);
            // For "12,Intro" the text becomes the bookmark_name format of "Intro" followed by the
            // bookmark_reflow format of "12" for a reflow bookmark, or the bookmark_fixed format
            // of "12" otherwise.
            if (fixedItem._isReflow) {//リフロー画面から来た場合
                bookmarkNameFormat = bookmarkNameFormat + reflowPageNumberFormat;
                _bookmarkNameText.setText(bookmarkNameFormat);
            } else {
                bookmarkNameFormat = bookmarkNameFormat + fixedPageNumberFormat;
                _bookmarkNameText.setText(bookmarkNameFormat);
            }


            final String keyString = fixedItem._keyString;

            // Replaces the listener cleared above, so each bind leaves one delete action tied to
            // this FixedItem's product ID, segment number and page order.
            _deleteBookmark.setOnClickListener(new View.OnClickListener() {    //ﾍﾟｰｼﾞ(固定)   //ＤｅｌｅｔｅＢＵｔｔｏｎＬｉｓｔｅｎｅｒ
                @Override
                public void onClick(View v) {
                    if (deleteBookmark(fixedItem._bookmarkInfo.mProductId, fixedItem._bookmarkInfo.getSegmentNo(), fixedItem._bookmarkInfo.getPageOrder())) {//productID,segmentNumber,pageOrder
                        Timber.d("CustomViewHolderFixed deleteInfo");

                        // Re-read at click time because earlier deletions may have shifted this
                        // row; if the position is no longer in the list, the method returns with
                        // the list untouched even though the bookmark was already deleted.
                        int position = getBindingAdapterPosition(); // 今取得したいアイテムが RecyclerView に乗っている場合
                        // 現在のリストに項目が存在するかを確認する
                        if (!CollectionUtility.checkPosition(mDataList, position)) {
                            return;
                        }

                        // notifyItemRemoved runs right after the removal and inside the same lock,
                        // so RecyclerView is told of the change before anything else can read the
                        // shortened list under LOCK.
                        synchronized (LOCK) {
                            //コンテントから削除
                            mDataList.remove(position);//削除
                            notifyItemRemoved(position);
                        }
                    } else {
                        // ダイアログメッセージ表示(しおり削除に失敗しました。【No 3205】)
                        CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity()).setTitle("")
                                .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.message_bookmark_delete_failure_dialog, ErrorNo.NO_3205))
                                .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, null)
                                .setCancelable(false)
                                .show();
                    }
                }
            });
        }
    } // class CustomViewHolderFixed

    // ***************************************************************
    //
    // ViewHolderクラス リフロータイプ
    //
    // ***************************************************************
    @Deprecated
    class CustomViewHolderReflow extends ViewHolder {
        private TextView _bookmarkNameText;
        private ImageButton _deleteBookmark;

        /**
         * Uses the same view ids as the fixed holder; its setItemData only stores the Item, so a
         * reflow row binds no text or delete action, but a tap on it still reaches the Item's
         * listener.
         */
        private CustomViewHolderReflow(View itemView) {
            super(itemView);
            _bookmarkNameText = itemView.findViewById(R.id.text_holder_viewer_bookmark_name);
            _deleteBookmark = itemView.findViewById(R.id.bookmark_delete_image);
        }

        @Override
        public void setItemData(Item item) {
            super.setItemData(item);
        }

    } // class CustomViewHolderReflow

    // ***************************************************************
    //
    // 固定ページタイプのアイテムクラス
    //
    // ***************************************************************
    public static class FixedItem extends Item {
        public FixedItem(BookmarkInfo bookmarkInfo, String pageNumber, String bookmarkName, Date saveDate, String keyString, boolean isReflow, OnItemClickListener listener) {
            super(bookmarkInfo, pageNumber, bookmarkName, saveDate, keyString, isReflow, listener);
            _listener = listener;
        }
        // そのあとに setItemData が呼ばれて実データと連結されます
    }

    // ***************************************************************
    //
    // リフローページタイプのアイテムクラス
    //
    // ***************************************************************
    public static class ReflowItem extends Item {
        public ReflowItem(BookmarkInfo bookmarkInfo, String pageNumber, String bookmarkName, Date saveDate, String keyString, boolean isReflow, OnItemClickListener listener) {
            super(bookmarkInfo, pageNumber, bookmarkName, saveDate, keyString, isReflow, listener);
            _listener = listener;
        }
        // そのあとに setItemData が呼ばれて実データと連結されます
    }

    // ***************************************************************
    //
    // クリックイベントリスナーインターフェース
    //
    // ***************************************************************
    public interface OnItemClickListener {
        void onItemClicked(View itemView);
    }

    // ***************************************************************
    //
    // リスト非同期用Itemクラス
    //
    // ***************************************************************
    public static class Item {
        /**
         * Its getBookmarkInfo() string is parsed by CustomViewHolderFixed as "pageNumber,name",
         * and its product ID, segment number and page order select what deleteBookmark removes.
         */
        public BookmarkInfo _bookmarkInfo;
        public String _allPageNumber;
        public String _locationDetail;
        public Date _lastSaveDate;
        public String _keyString;
        /**
         * Chooses between the reflow and the fixed page-number format in the row text.
         */
        public boolean _isReflow;//リフローフラグ

        protected OnItemClickListener _listener; //ＯｎＩｔｅｍＣｌｉｃｋＬｉｓｔｅｎｅｒ

        public Item(BookmarkInfo bookmarkInfo, String pageNumber, String locationDetail, Date saveDate, String keyString, boolean IsReflow, OnItemClickListener listener) {
            _bookmarkInfo = bookmarkInfo;
            _locationDetail = locationDetail;
            _allPageNumber = pageNumber;
            _lastSaveDate = saveDate;
            _keyString = keyString;
            _isReflow = IsReflow; //リフローから来た場合はtrue
            _listener = listener;
        }

        /**
         * Reached through ViewHolder.onClicked on a row tap; a null listener makes the tap a
         * no-op.
         */
        public void onClicked(View itemView) {
            if (_listener != null) {
                _listener.onItemClicked(itemView);
                Timber.d("_listener.onItemClicked");
            }
        }
    } // class Item

    public interface OnButtonItemClickListener extends OnItemClickListener {
        void onButtonClicked(View itemView);
    }

    /**
     * Returns true only when BookmarkManager.deleteInfo succeeds for every bookmark listed for
     * productID, segmentNumber and pageOrder, and also when that list is empty, in which case the
     * row is removed with no deletion. It stops at the first failure, and bookmarks deleted before
     * it stay deleted.
     */
    public boolean deleteBookmark(String productID, String segmentNumber, String pageOrder) {
        // 対象のしおりの一覧を取得
        List<BookmarkInfo> bookmarkList = BookmarkManager.getBookmarkList(productID, segmentNumber, pageOrder);
        for (BookmarkInfo info : bookmarkList) {

            // しおり削除対象の情報を削除中しおりに追加
            String bookmarks = (String) Configuration.get(ConfigurationKey.DELETING_BOOKMARK);

            // DELETING_BOOKMARK is read again on each pass so entries written for earlier
            // bookmarks in this loop are kept; it holds a JSON map keyed by each bookmark's key
            // string.
            Map<String, BookmarkInfo> map;
            // If parseJsonMap throws IOException, the loop starts from an empty map, so the value
            // written back then holds only this bookmark and any earlier entries are dropped.
            try {//JsonをBookmarkInfoに変換。失敗時は空のマップを使う
                map = JsonUtility.parseJsonMap(bookmarks, BookmarkInfo.class);
            } catch (IOException e) {
                map = new HashMap<>();
            }
            // The bookmark is recorded as being deleted before deleteInfo runs, so a failed
            // deletion leaves its entry in DELETING_BOOKMARK; putting the same key again replaces
            // that entry rather than adding a second one.
            map.put(info.getKeyString(), info);
            Configuration.put(ConfigurationKey.DELETING_BOOKMARK, JsonUtility.serializeJson(map));

            // 画面用しおりリストから対象のしおりを削除
            if (BookmarkManager.deleteInfo(info.getKeyString()) != BookmarkManager.ProcessResult.SUCCESS) {
                return false;
            }
        }
        return true;
    }


}
