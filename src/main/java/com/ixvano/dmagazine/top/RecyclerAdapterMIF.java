/*
 * Feeds a RecyclerView from a caller-owned list of Item objects, choosing a cell layout and holder
 * class from each item's concrete class. getItemViewType maps the item class to a view-type code,
 * and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder hands the item
 * to the holder's setItemData, which fills the views. Clicks travel from holder to item to the
 * listener each item carries. Cover images load asynchronously per cell and are applied on the
 * main thread only if the holder still sits at the position it was bound for.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.database.DownloadInfos;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

/**
 * カスタムRecyclerAdapter
 * この Custom Adapter は
 * 1. LayoutInflater を使用してレイアウトxmlのイメージからinflate
 * 2. ViewHolderを作成して inflate したライフサイクルコールバックをそれに飛ばす
 * 3. リストアイテムの追加削除機能：getDataList -> ArrayList で、データリストを管理 (自分自身)
 */
public class RecyclerAdapterMIF extends RecyclerView.Adapter<RecyclerAdapterMIF.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    /**
     * Besides inflating, the context is used by detail cells to read their open and close label
     * strings.
     */
    private Context mContext;
    private String packageName;

    private OnRecyclerListener mListener;
    /**
     * The caller's list is stored by reference, not copied, so changes made through getDataList
     * are what the adapter draws once the RecyclerView is notified.
     */
    private ArrayList<Item> mDataList;

    public RecyclerAdapterMIF(Context context, ArrayList<Item> dataList, OnRecyclerListener listener){
        packageName = context.getPackageName();
        mLayoutInflater = LayoutInflater.from(context);
        mListener = listener;
        mContext = context;
        mDataList = dataList;
    }

    // リストアイテムの追加削除を可能に
    public ArrayList<Item> getDataList() {
        // Returns the live list; adding or removing here changes what getItemCount and
        // getItemViewType report.
        return mDataList;
    }

    // 作成
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder holder;
        // viewType is the code returned by getItemViewType, so each code produced there needs a
        // case here. An unknown code falls back to a header cell.
        switch (viewType) {
            case VIEWTYPE_FOOTER:
                v = mLayoutInflater.inflate(R.layout.list_item_footer, parent, false);
                holder = new FooterViewHolder(v);
                break;
            case VIEWTYPE_HEADER:
                v = mLayoutInflater.inflate(R.layout.list_item_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case VIEWTYPE_CELL_INTRODUCTION_1:
                // Each case pairs one layout with the holder that expects its view ids.
                // ButterKnife-bound holders throw during construction if given a layout without
                // those ids.
                v = mLayoutInflater.inflate(R.layout.recyclerview_holder_magazine_introduction1, parent, false);
                holder = new CustomIntroductionViewHolder(v);
                break;
            case VIEWTYPE_CELL_VIEWER_INTRODUCTION_1:
                v = mLayoutInflater.inflate(R.layout.recyclerview_holder_viewer_magazine_introduction1, parent, false);
                holder = new CustomViewerIntroductionViewHolder(v);
                break;
            case VIEWTYPE_CELL_DETAIL:
                v = mLayoutInflater.inflate(R.layout.recyclerview_holder_magazine_introduction1_detail_cell, parent, false);
                holder = new CustomDetailViewHolder(v);
                break;
            case VIEWTYPE_CELL_BACK_NUMBER_MAGAZINE:
                v = mLayoutInflater.inflate(R.layout.recyclerview_holder_magazine_introduction1_magazine_cell, parent, false);
                holder = new CustomBackNumberMagazineViewHolder(v);
                break;
            default:
                v = mLayoutInflater.inflate(R.layout.list_item_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
        }
        return holder;
    }

    // データをBind pass item data to CustomHolder
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The call to setItemData goes through the raw holder type and is unchecked. It works
        // because getItemViewType chose this holder's class from this same item's class; a
        // mismatch would raise a ClassCastException inside the subclass's setItemData.
        Item item = mDataList.get(position);
        holder.setItemData(item);
        // A fresh row listener is set on every bind, replacing the one left by the previous item
        // bound to this recycled view. It forwards the position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder, position);
            }
        });
    }

    // ViewHolderのAttach
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Forwarded so holders with attach-time work, such as the detail cell's layout listener,
        // can start it; the other holders do nothing.
        holder.onViewAttachedToWindow();
    }

    // ViewHolderのDetach
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        // Paired with the attach call so listeners registered on attach are removed when the cell
        // leaves the window.
        holder.onViewDetachedFromWindow();
    }

    public int getItemCount() {
        return mDataList.size();
    }

    public int getItemViewType(int position) {
        // Starts as the header code, so an Item of any class not listed below, including a plain
        // Item, is drawn as a header cell. For example, a DetailItem at position 2 yields 4, and
        // onCreateViewHolder then inflates the detail layout. No listed class extends another, so
        // the order of the checks does not change the result.
        int ret = VIEWTYPE_HEADER;
        Item item = mDataList.get(position);
        if (item instanceof HeaderItem) {
            ret = VIEWTYPE_HEADER;
        } else if (item instanceof FooterItem) {
            ret = VIEWTYPE_FOOTER;
        } else if (item instanceof IntroductionItem) {
            ret = VIEWTYPE_CELL_INTRODUCTION_1;
        } else if (item instanceof DetailItem) {
            ret = VIEWTYPE_CELL_DETAIL;
        } else if (item instanceof BackNumberMagazineItem) {
            ret = VIEWTYPE_CELL_BACK_NUMBER_MAGAZINE;
        } else if (item instanceof ViewerIntroductionItem) {
            ret = VIEWTYPE_CELL_VIEWER_INTRODUCTION_1;
        }
        return ret;
    }

    // クリックイベント実装
    public void onItemClick(ViewHolder holder, int position) {
        // ハイライトの切り替えはholder内で実装
        holder.onClicked(holder.itemView);
    }

    // ViewType
    private static final int VIEWTYPE_HEADER = 1;
    /**
     * The codes only need to be distinct. They link getItemViewType to onCreateViewHolder and have
     * no other use.
     */
    private static final int VIEWTYPE_FOOTER = 2;
    private static final int VIEWTYPE_CELL_INTRODUCTION_1 = 3;
    private static final int VIEWTYPE_CELL_DETAIL = 4;
    private static final int VIEWTYPE_CELL_BACK_NUMBER_MAGAZINE = 5;
    private static final int VIEWTYPE_CELL_VIEWER_INTRODUCTION_1 = 6;

    // Custom Holder を作成 create a ViewHolder by item and event definitions
    // Templateパターンを利用して
    // 種類の違う内容を種類のを動的に結び付けて使いまわす（もとのリスト上ではすべて同じで取れるが、それぞれにデータを設定して呼びだすコールバックで種類わけ）
    class ViewHolder<U extends Item> extends RecyclerView.ViewHolder {
        /**
         * The item most recently bound. It stays null until setItemData runs for the first time.
         */
        protected U _item;
        public ViewHolder(View view) {super(view);}
        // アイテムを受け渡す、これはデータソース側
        public void setItemData(U item) {
            _item = item;
        }
        // クリックはイベントでその種類ようの処理を行う
        public void onClicked(View view) {
            // A holder tapped before any bind does nothing instead of failing. Otherwise the row
            // tap goes to the item's generic listener.
            if (_item != null) {
                _item.onClicked(view);
            }
        }
        /**
         * Empty by default. The adapter calls these for every holder, and only subclasses with
         * window-dependent work override them.
         */
        public void onViewAttachedToWindow(){ }
        public void onViewDetachedFromWindow(){ }
    }

    // 種類が違うアイテムのViewHolderには専用のHolderを作成（し、そちらに受け渡す＝bind）

    // Header item holder
    class HeaderViewHolder extends ViewHolder<HeaderItem> {
        private TextView _text;
        public HeaderViewHolder(View view) {
            super(view);
            // Header and footer holders find their one text view directly instead of through
            // ButterKnife.
            _text = (TextView)view.findViewById(R.id.list_item_header_text01);
        }

        @Override
        public void setItemData(HeaderItem item) {
            super.setItemData(item);
            // Only header and footer cells display _itemName; the content items all pass an empty
            // name and show their own fields instead.
            _text.setText(item._itemName);
        }
    }

    // Footer item holder
    class FooterViewHolder extends ViewHolder<FooterItem> {
        private TextView _text;
        public FooterViewHolder(View view) {
            super(view);
            _text = (TextView)view.findViewById(R.id.list_item_footer_text01);
        }

        @Override
        public void setItemData(FooterItem item) {
            super.setItemData(item);
            _text.setText(item._itemName);
        }
    }

    // 大判号イントロダクション・タイプ１
    // Magazine introduction large cell item 1 holder
    class CustomIntroductionViewHolder
            extends ViewHolder<IntroductionItem> {
        /**
         * These annotated fields are filled by the matching binding class when ButterKnife.bind
         * runs in the constructor.
         */
        @BindView(R.id.magazine_introduction_cover)
        ImageView _coverImage;

        @BindView(R.id.magazine_introduction_title)
        TextView _titleText;

        @BindView(R.id.magazine_introduction_file_size)
        TextView _fileSizeText;

        @BindView(R.id.magazine_introduction_delivery_start)
        TextView _deliveryStartText;

        @BindView(R.id.magazine_introduction_delivery_end)
        TextView _deliveryEndText;

        @BindView(R.id.magazine_introduction_read_now)
        Button _readNowButton;

        @BindView(R.id.magazine_introduction_read_later)
        Button _readLaterButton;

        public CustomIntroductionViewHolder(View view) {
            super(view);
            // bind has to run here, before any setItemData, because setItemData writes to these
            // fields immediately.
            ButterKnife.bind(this, view);
        }

        @Override
        public void setItemData(IntroductionItem item) {
            super.setItemData(item);
            // The placeholder goes up first so a recycled cell never keeps the previous item's
            // cover while the new one loads.
            _coverImage.setImageBitmap(BitmapUtility.getLoadingImage());

            // コンテントバインドした現在のポジションをロケール変数で保管 （後分のために、リストが動く可能性を排除）
            final int lastPosition =  getAdapterPosition();

            // The callback may arrive after this holder has been rebound to another row. Comparing
            // getAdapterPosition with the position saved just above drops covers meant for an
            // earlier bind. For example, a holder bound at 3 and then reused for 9 sees 9 != 3
            // when row 3's cover arrives, and ignores it.
            ContentUtility.getCoverImage(
                    item._contentId,
                    new ContentUtility.CacheDataCallback() {
                        @Override
                        public void onGetData(byte[] data, boolean result) {
                            // On failure the placeholder stays, and only a debug log is written.
                            if (result) {
                                if (getAdapterPosition() == lastPosition) {
                                    // The bytes are decoded before posting, so the main thread
                                    // only assigns a finished bitmap; decodeByteArray returns null
                                    // for data it cannot decode.
                                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    // View updates must run on the main thread, hence the post.
                                    // The position is checked again inside because the holder can
                                    // be rebound between posting and running.
                                    MainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getAdapterPosition() == lastPosition) {
                                                // An undecodable cover leaves the loading
                                                // placeholder in place.
                                                if (bitmap == null) {
                                                    _coverImage.setImageBitmap(BitmapUtility.getLoadingImage());
                                                } else {
                                                    _coverImage.setImageBitmap(bitmap);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                Timber.d("thumbnail load error.");
                            }
                        }
                    });


            // The text fields are set synchronously, so they appear before the cover does.
            _titleText.setText(item._title);
            _fileSizeText.setText(item._fileSize);
            _deliveryStartText.setText(item._start);
            _deliveryEndText.setText(item._end);

            // In preview mode the read-later button is hidden. Otherwise it is disabled when
            // ContentUtility reports a download status for the content, or when a download record
            // exists with a status other than UNKNOWN. It is enabled only when neither is true.
            if (ServiceManager.getInstance().getServiceType() != ServiceType.PREVIEW) {
                // The EPUB type is resolved first because both status checks take the content id
                // together with that type.
                ServiceManager.EpubType contentType = DownloadUtility.getAvailableEpubType(item._contentId);
                DownloadInfos.DownloadStatus dlStatus = DownloadUtility.getStatusWithContentID(item._contentId, contentType);
                if (ContentUtility.getDlStatus(item._contentId, contentType) ||
                        dlStatus != DownloadInfos.DownloadStatus.UNKNOWN) {
                    _readLaterButton.setEnabled(false);
                } else {
                    _readLaterButton.setEnabled(true);
                }
            } else {
                _readLaterButton.setVisibility(View.GONE);
            }

        }

        /**
         * The three handlers below are called by the binding class's debounced listeners. Each
         * casts _item to IntroductionItem and forwards the tap to it, and the item passes it on to
         * its own listener.
         */
        @OnClick(R.id.magazine_introduction_cover)
        void onClickCover(View view) { ((IntroductionItem)_item).onClickedMagazine(view);  }

        @OnClick(R.id.magazine_introduction_read_now)
        void onClickRead(View view) { ((IntroductionItem)_item).onClickedButton(view); }

        @OnClick(R.id.magazine_introduction_read_later)
        void onClickReadLater(View view) {
            ((IntroductionItem)_item).onClickedDownload(view);
        }
    }

    // 大判号イントロダクションデータ 項目 クラス
    public static class IntroductionItem extends Item {
        /**
         * All values are strings that the caller has already formatted; the holder shows them
         * unchanged.
         */
        public String _contentId;
        public String _title;
        public String _fileSize;
        public String _start;
        public String _end;
        /**
         * Held as the narrower listener type so the magazine, button and download callbacks can be
         * reached. The same object also goes to Item as the generic row listener.
         */
        private OnIntroductionItemClickListener _itemListener;
        public IntroductionItem(String contentId, String title, String fileSize,
                                String start, String end,
                                OnIntroductionItemClickListener listener) {
            // An empty name is passed because introduction cells display _title, not _itemName.
            super("",listener);
            _contentId = contentId;
            _title = title;
            _fileSize = fileSize;
            _start = start;
            _end = end;
            _itemListener = listener;
        }

        /**
         * Each click method does nothing when no listener was supplied.
         */
        public void onClickedMagazine(View view) {
            if (_itemListener != null) {
                _itemListener.onMagazineClicked(view);
            }
        }

        public void onClickedButton(View view) {
            if (_itemListener != null) {
                _itemListener.onButtonClicked(view);
            }
        }

        /**
         * Reports to onDownloadClicked, the same callback the viewer cell's whole-download button
         * uses.
         */
        public void onClickedDownload(View view) {
            if (_itemListener != null) {
                _itemListener.onDownloadClicked(view);
            }
        }

    }

    // 配信済みバックナンバーマガジン
    class CustomBackNumberMagazineViewHolder
            extends ViewHolder<BackNumberMagazineItem> {
        @BindView(R.id.magazine_introduction_back_number_cover)
        ImageView _coverImage;

        @BindView(R.id.magazine_introduction_back_number_title)
        TextView _titleText;

        @BindView(R.id.magazine_introduction_back_number_delivery)
        TextView _deliveryText;

        public CustomBackNumberMagazineViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void setItemData(BackNumberMagazineItem item) {
            super.setItemData(item);
            // Follows the same sequence as the introduction cell: a placeholder, then an
            // asynchronous cover fetch guarded by the saved position, then the text fields.
            _coverImage.setImageBitmap(BitmapUtility.getLoadingImage());

            // コンテントバインドした現在のポジションをロケール変数で保管 （後分のために、リストが動く可能性を排除）
            final int lastPosition =  getAdapterPosition();

            ContentUtility.getCoverImage(
                    item._contentId,
                    new ContentUtility.CacheDataCallback() {
                        @Override
                        public void onGetData(byte[] data, boolean result) {
                            if (result) {
                                if (getAdapterPosition() == lastPosition) {
                                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    MainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getAdapterPosition() == lastPosition) {
                                                if (bitmap == null) {
                                                    _coverImage.setImageBitmap(BitmapUtility.getLoadingImage());
                                                } else {
                                                    _coverImage.setImageBitmap(bitmap);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                Timber.d("thumbnail load error.");
                            }
                        }
                    });

            _titleText.setText(item._title);
            // Back-number cells have no buttons, so binding ends with the text fields.
            _deliveryText.setText(item._delivery);
        }
    }

    public static class BackNumberMagazineItem extends Item {
        public String _contentId;
        public String _title;
        public String _delivery;
        /**
         * Takes only the generic listener, so a tap on this cell reaches onItemClicked through the
         * row listener set in onBindViewHolder.
         */
        public BackNumberMagazineItem(String contentId,  String title, String  delivery, OnItemClickListener listener) {
            super("",listener);
            _contentId = contentId;
            _title = title;
            _delivery = delivery;
        }
    }

    // 詳細テキストセル
    class CustomDetailViewHolder extends ViewHolder<DetailItem> {

        @BindView(R.id.magazine_introduction_detail)
        TextView _detailText;

        @BindView(R.id.magazine_introduction_detail_read)
        TextView _readNowText;

        /**
         * The open state belongs to the holder, not the item. It starts closed when the holder is
         * created and is applied to whatever detail item the holder is bound to.
         */
        boolean isDetailOpen = false;

        public CustomDetailViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // -1 never equals a real line count, so the first layout pass after attaching always
            // calls onLineCountChanged.
            mLineCount = -1;
        }

        @Override
        public void setItemData(DetailItem item) {
            super.setItemData(item);
            _detailText.setText(item._detailText);
            // Reapplies the holder's current state on each bind, setting the max lines and the
            // link text to match isDetailOpen.
            setDetailCell(isDetailOpen);
        }

        /**
         * Runs on every layout pass while registered, but calls onLineCountChanged only when the
         * count differs from the last one seen. For example, a count going from -1 to 3 shows the
         * link, and later passes that still report 3 do nothing.
         */
        private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mLineCount != _detailText.getLineCount()) {
                    mLineCount = _detailText.getLineCount();
                    onLineCountChanged();
                }
            }
        };

        @Override
        public void onViewAttachedToWindow() {
            Timber.v("onViewAttachedToWindow()");
            // Registered on attach and removed on detach, so the listener lives only while the
            // cell is in the window. The isAlive check avoids calling into an observer that is no
            // longer valid.
            ViewTreeObserver viewTreeObserver = _detailText.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }

        @Override
        public void onViewDetachedFromWindow() {
            Timber.v("onViewDetachedFromWindow()");
            ViewTreeObserver viewTreeObserver = _detailText.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Removal needs the exact instance that was added, which is why the listener is
                // kept in a final field.
                viewTreeObserver.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
            }
        }


        /*******************************************************************************************
         * Detail cell view status change
         ******************************************************************************************/
        private void setDetailCell(boolean isOpen) {
            // Open shows every line with the close label on the right. Closed limits the text to
            // one line and shows the read label, parsed as HTML, on the left.
            if (isOpen) {
                // open all
                _detailText.setMaxLines(Integer.MAX_VALUE);
                _readNowText.setText(mContext.getString(R.string.layout_magazine_introduction_detaile_close));
                _readNowText.setGravity(Gravity.RIGHT);
            } else {
                // reduction
                _detailText.setMaxLines(1);
                _readNowText.setText(Html.fromHtml(mContext.getString(R.string.layout_magazine_introduction_detaile_read)));
                _readNowText.setGravity(Gravity.LEFT);
            }
        }
        private void onLineCountChanged() {
            Timber.v("onLineCountChanged(%d)", mLineCount);
            // With 0 or 1 lines there is nothing to expand, so the link is hidden; with 2 or more
            // it is shown.
            if (mLineCount <= 1) {
                _readNowText.setVisibility(View.GONE);
            } else {
                _readNowText.setVisibility(View.VISIBLE);
            }
        }
        /**
         * The last line count seen by the layout listener.
         */
        private int mLineCount;

        @OnClick(R.id.magazine_introduction_detail_read)
        void onClick(View view) {
            // The state is toggled first, then the views are updated, then the new state is
            // reported. The listener therefore gets true right after opening and false right after
            // closing.
            this.isDetailOpen = !isDetailOpen;
            setDetailCell(this.isDetailOpen);
            DetailItem item = ((DetailItem)_item);
            // _itemListener is private to DetailItem; the holder can read it because both classes
            // are nested in this adapter.
            if (item._itemListener != null) {
                item._itemListener.onDetailClicked(view, this.isDetailOpen);
            }
        }
    }

    public static class DetailItem extends Item {
        public String _contentId;
        public String _detailText;
        /**
         * The same object is passed to Item as its generic listener, so a row tap still reaches
         * onItemClicked.
         */
        private OnDetailItemClickListener _itemListener;
        public DetailItem(String contentId, String detailText, OnDetailItemClickListener listener) {
            super("", listener);
            _contentId = contentId;
            _detailText = detailText;
            _itemListener = listener;
        }
    }

    // viewerタイプのマガジントップビュー　クラス
    class CustomViewerIntroductionViewHolder
            extends ViewHolder<ViewerIntroductionItem> {
        @BindView(R.id.viewer_magazine_introduction_cover)
        ImageView _coverImage;
        @BindView(R.id.viewer_magazine_introduction_title)
        TextView _titleText;
        @BindView(R.id.viewer_magazine_introduction_file_size)
        TextView _fileSizeText;
        @BindView(R.id.viewer_magazine_introduction_delivery_start)
        TextView _deliveryStartText;
        @BindView(R.id.viewer_magazine_introduction_delivery_end)
        TextView _deliveryEndText;
        @BindView(R.id.viewer_magazine_introduction_download_whole)
        Button _downloadWholeButton;

        public CustomViewerIntroductionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void setItemData(ViewerIntroductionItem item) {
            super.setItemData(item);
            // Uses the same placeholder and position-guarded cover loading as the introduction
            // cell.
            _coverImage.setImageBitmap(BitmapUtility.getLoadingImage());

            // コンテントバインドした現在のポジションをロケール変数で保管 （後分のために、リストが動く可能性を排除）
            final int lastPosition =  getAdapterPosition();

            ContentUtility.getCoverImage(
                    item._contentId,
                    new ContentUtility.CacheDataCallback() {
                        @Override
                        public void onGetData(byte[] data, boolean result) {
                            if (result) {
                                if (getAdapterPosition() == lastPosition) {
                                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    MainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getAdapterPosition() == lastPosition) {
                                                if (bitmap == null) {
                                                    _coverImage.setImageBitmap(BitmapUtility.getLoadingImage());
                                                } else {
                                                    _coverImage.setImageBitmap(bitmap);
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                Timber.d("thumbnail load error.");
                            }
                        }
                    });


            _titleText.setText(item._title);
            _fileSizeText.setText(item._fileSize);
            _deliveryStartText.setText(item._start);
            _deliveryEndText.setText(item._end);
            // Applies the same download-state rule as the introduction cell, this time to the
            // whole-download button.
            if (ServiceManager.getInstance().getServiceType() != ServiceType.PREVIEW) {
                ServiceManager.EpubType contentType = DownloadUtility.getAvailableEpubType(item._contentId);
                DownloadInfos.DownloadStatus dlStatus = DownloadUtility.getStatusWithContentID(item._contentId, contentType);
                if (ContentUtility.getDlStatus(item._contentId, contentType) ||
                        dlStatus != DownloadInfos.DownloadStatus.UNKNOWN) {
                    _downloadWholeButton.setEnabled(false);
                } else {
                    _downloadWholeButton.setEnabled(true);
                }
            } else {
                _downloadWholeButton.setVisibility(View.GONE);
            }
        }
        /**
         * Both handlers cast _item to ViewerIntroductionItem and forward the tap to it.
         */
        @OnClick(R.id.viewer_magazine_introduction_cover)
        void onClickCover(View view) { ((ViewerIntroductionItem)_item).onClickedMagazine(view); }
        @OnClick(R.id.viewer_magazine_introduction_download_whole)
        void onClickDownloadWhole(View view) {
            ((ViewerIntroductionItem)_item).onClickedDownloadWhole(view);
        }
    }

    // viewerマガジンイントロダクションデータクラス
    public static class ViewerIntroductionItem extends Item {
        public String _contentId;
        public String _title;
        public String _fileSize;
        public String _start;
        public String _end;
        private OnIntroductionItemClickListener _itemListener;
        public ViewerIntroductionItem(String contentId, String title, String fileSize,
                                String start, String end,
                                OnIntroductionItemClickListener listener) {
            super("",listener);
            _contentId = contentId;
            _title = title;
            _fileSize = fileSize;
            _start = start;
            _end = end;
            _itemListener = listener;
        }
        public void onClickedMagazine(View view) {
            if (_itemListener != null) {
                _itemListener.onMagazineClicked(view);
            }
        }
        /**
         * The whole-download tap is reported through onDownloadClicked; onButtonClicked is never
         * reached from viewer cells.
         */
        public void onClickedDownloadWhole(View view) {
            if (_itemListener != null) {
                _itemListener.onDownloadClicked(view);
            }
        }
    }

    // 各アイテムデータの基底クラス
    public static class Item {
        /**
         * Header and footer cells display _itemName; every other item passes an empty string.
         */
        public String _itemName;
        /**
         * Protected so subclasses can reach it; the detail and introduction items also keep their
         * own narrower copy of the same listener.
         */
        protected OnItemClickListener _listener;
        public Item(String name, OnItemClickListener listener) {
            _itemName = name;
            _listener = listener;
        }
        /**
         * Handles a tap on the whole row, reached from onItemClick through the holder. It does
         * nothing when the listener is null.
         */
        public void onClicked(View view) {
            if (_listener != null) {
                _listener.onItemClicked(view);
            }
        }
    }

    // Header item
    public static class HeaderItem extends Item {
        public HeaderItem(String name, OnItemClickListener listener)
        {
            super(name, listener);
        }
    }

    public static class FooterItem extends Item {
        public FooterItem(String name, OnItemClickListener listener)
        {
            super(name, listener);
        }
    }

    // アイテムイベント　基本
    public interface OnItemClickListener{
        /**
         * Receives row taps for every item kind.
         */
        void onItemClicked(View view);
    }
    // アイテムイベント 詳細欄で使用
    public interface OnDetailItemClickListener extends OnItemClickListener{
        /**
         * open is the state after the toggle.
         */
        void onDetailClicked(View view, boolean open);
    }
    /**
     * Both introduction cell kinds use this listener; viewer cells call only onMagazineClicked and
     * onDownloadClicked.
     */
    public interface OnIntroductionItemClickListener extends OnItemClickListener {
        void onMagazineClicked(View view);
        void onButtonClicked(View view);
        void onDownloadClicked(View view);
    }
}
