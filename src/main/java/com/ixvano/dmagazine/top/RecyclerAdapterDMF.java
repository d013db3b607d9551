/*
 * Displays a list of header, footer and download-entry rows and lets the user open finished
 * downloads, start or stop downloads, and tick rows in edit mode. getItemViewType maps each item's
 * class to a view type, onCreateViewHolder builds the matching holder and wires a row click
 * through onItemClick to the holder's onClicked, and onBindViewHolder hands the item to the
 * holder's setItemData. Download rows fill in their cover, content name, database flag and storage
 * mark later: the work runs in callbacks or on two single-thread executors, and view changes are
 * posted through MainHandler behind position or identity checks. The shared mIsEdit flag switches
 * rows between checkbox mode and action-button mode, and the static LOCK guards reads of
 * mDataList.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.RecyclerviewHolderDownloadManagement1Binding;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

import timber.log.Timber;

public class RecyclerAdapterDMF<T extends RecyclerAdapterDMF.Item> extends RecyclerView.Adapter<RecyclerAdapterDMF.ViewHolder> {
  /**
   * Any item class not matched in getItemViewType, and any out-of-range position, falls back to
   * VIEWTYPE_HEADER.
   */
  private static final int VIEWTYPE_CELL_DOWNLOADING_MAGAZINE = 3;
  private static final int VIEWTYPE_FOOTER = 2;
  private static final int VIEWTYPE_HEADER = 1;

  /**
   * Read by updateButton at bind time and by DownloadingMagazineViewHolder.onClicked at click
   * time; setEdit only stores it, so rows already on screen show the new mode after they are bound
   * again.
   */
  private boolean mIsEdit = false;

  public interface OnItemClickListener {
    void onItemClicked(View view);
  }

  /**
   * The two-argument onItemClicked is reached from DownloadingMagazineItem.onItemClicked for DONE
   * rows outside edit mode; the inherited one-argument onItemClicked is reached through
   * Item.onClicked in edit mode.
   */
  public interface DownloadManagementListener extends OnItemClickListener {
    void onItemClicked(DownloadingMagazineItem item, View view);

    void onCheckChanged(DownloadingMagazineItem item, View view, boolean isChecked);
  }

  // ExecutorService
  private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
  // ExecutorService
  private ExecutorService mStorageTypeExecutorService = Executors.newSingleThreadExecutor();
  // Context
  private Context mContext;
  // Data
  private ArrayList<T> mDataList;
  // Inflater
  private LayoutInflater mLayoutInflater;
  // パッケージ名
  private String packageName;
  // データ操作用オブジェクト
  private static final Object LOCK = new Object();



  /**
   * Base row data: _itemName is the header or footer text, and for download rows it receives the
   * content name looked up during bind.
   */
  public static class Item {
    public String _itemName;
    protected OnItemClickListener _listener;

    public Item(String itemName, OnItemClickListener listener) {
      _itemName = itemName;
      _listener = listener;
    }

    public void onClicked(View view) {
      if (_listener == null) return;
      _listener.onItemClicked(view);
    }
  }

  public static class HeaderItem extends Item {
    public HeaderItem(String itemName, OnItemClickListener listener) {
      super(itemName, listener);
    }
  }

  public static class FooterItem extends Item {
    public FooterItem(String itemName, OnItemClickListener listener) {
      super(itemName, listener);
    }
  }

  /**
   * The listener is also passed to Item, so edit-mode taps reach onItemClicked(View) through
   * Item.onClicked while normal taps use onItemClicked(item, view); mHasDb decides whether the
   * action button is enabled.
   */
  public static class DownloadingMagazineItem extends Item {
    public String title;
    public int progress;
    public DownloadInfosV2.DownloadStatus status;
    public boolean _isChecked;
    public Product mProduct;
    private DownloadManagementListener _downloadlistener;
    public boolean mHasDb;

    public DownloadingMagazineItem(Product product, String title, int progress, DownloadInfosV2.DownloadStatus status, boolean isChecked, boolean hasDb, DownloadManagementListener listener) {
      super("", listener);
      mProduct = product;
      this.title = title;
      this.progress = progress;
      this.status = status;
      this._isChecked = isChecked;
      this._downloadlistener = listener;
      this.mHasDb = hasDb;
    }

    public void onItemClicked(View view) {
      if (_downloadlistener == null) return;
      _downloadlistener.onItemClicked(this, view);
    }


    @Override
    public String toString() {
      return "DownloadingMagazineItem{" + "product='" + mProduct + '\'' + ", title='" + title + '\'' + ", progress=" + progress + ", status=" + status + ", isChecked=" + _isChecked + '}';
    }
  }

  public ArrayList<T> getDataList() {
    return mDataList;
  }

  public void setEdit(boolean isEdit) {
    mIsEdit = isEdit;
  }


  /**
   * コンストラクタです。<br>
   *
   * @param context  コンテキストです。
   * @param dataList リストに表示するデータを設定します。（nullは設定不可）
   */
  public RecyclerAdapterDMF(Context context, ArrayList<T> dataList) {
    packageName = context.getPackageName();
    mLayoutInflater = LayoutInflater.from(context);
    mContext = context;
    mDataList = dataList;
  }

  // onCreateViewHolder() : ViewHolderオブジェクトを生成するために必要
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder item;
    switch (viewType) {
      case VIEWTYPE_FOOTER:
        item = new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_footer, parent, false));
        break;
      case VIEWTYPE_CELL_DOWNLOADING_MAGAZINE:
        item = new DownloadingMagazineViewHolder(RecyclerviewHolderDownloadManagement1Binding.inflate(mLayoutInflater, parent, false));
        break;
      case VIEWTYPE_HEADER:
      default:
        item = new HeaderViewHolder(mLayoutInflater.inflate(R.layout.list_item_header, parent, false));
        break;
    }
    ViewHolder finalItem = item;
    item.itemView.setOnClickListener((v) -> {
      int position = finalItem.getBindingAdapterPosition();
      if (CollectionUtility.checkPosition(mDataList, position)) {
        onItemClick(finalItem, position);
      }
    });
    return item;
  }

  // onBindViewHolder() : 生成されたViewHolderオブジェクトとviewのデータの関連付け
  public void onBindViewHolder(ViewHolder holder, int position) {
    // The holder's binding position replaces the parameter; if it fails the range check the holder
    // keeps whatever it showed before.
    position = holder.getBindingAdapterPosition();
    if (!CollectionUtility.checkPosition(mDataList, position)) {
      return;
    }
    // setItemData runs while LOCK is held, so the async lookups a download row starts are queued
    // under the lock, though their callbacks run without it.
    synchronized (LOCK) {
      T item = mDataList.get(position);
      try {
        // Through the raw holder type, an item that does not match the holder's item type, such as
        // a HeaderItem given to a download holder, throws here; the error is logged and the row is
        // left as it was.
        holder.setItemData(item);
      } catch (ClassCastException e) {
        Timber.e("Failed to cast %s", item);
      }
    }
  }

  @Override
  public void onViewRecycled(ViewHolder holder) {
    super.onViewRecycled(holder);
  }

  // getItemCount() : リストのアイテム数を取得するために必要
  public int getItemCount() {
    synchronized (LOCK) {
      return mDataList.size();
    }
  }

  /**
   * 要素の種類を取得します。<br>
   *
   * @param position 位置
   * @return 要素の種類を返します。<br>
   */
  public int getItemViewType(int position) {
    if (!CollectionUtility.checkPosition(mDataList, position)) {
      Timber.w("not exist element of position");
      return VIEWTYPE_HEADER;
    }

    synchronized (LOCK) {
      // Example: a FooterItem gives 2 and a DownloadingMagazineItem gives 3, while a plain Item
      // gives 1 and is shown by a header holder.
      Item itemData = mDataList.get(position);
      if (itemData instanceof HeaderItem) {
        return VIEWTYPE_HEADER;
      } else if (itemData instanceof FooterItem) {
        return VIEWTYPE_FOOTER;
      } else if (itemData instanceof DownloadingMagazineItem) {
        return VIEWTYPE_CELL_DOWNLOADING_MAGAZINE;
      } else {
        return VIEWTYPE_HEADER;
      }
    }
  }

  /**
   * _item is set on each bind and is what a row click is forwarded to.
   */
  class ViewHolder<U extends Item> extends RecyclerView.ViewHolder {
    protected U _item;

    public ViewHolder(View itemView) {
      super(itemView);
    }

    public void setItemData(U item) {
      _item = item;
    }

    public void onClicked(View view) {
      if (_item == null) return;
      _item.onClicked(view);
    }
  }

  class HeaderViewHolder extends ViewHolder<HeaderItem> {
    private TextView _text;

    public HeaderViewHolder(View itemView) {
      super(itemView);
      _text = itemView.findViewById(R.id.list_item_header_text01);
    }

    public void setItemData(HeaderItem item) {
      super.setItemData(item);
      _text.setText(item._itemName);
    }
  }

  class FooterViewHolder extends ViewHolder<FooterItem> {
    private TextView _text;

    public FooterViewHolder(View itemView) {
      super(itemView);
      _text = itemView.findViewById(R.id.list_item_footer_text01);
    }

    public void setItemData(FooterItem item) {
      super.setItemData(item);
      _text.setText(item._itemName);
    }
  }

  public class DownloadingMagazineViewHolder extends ViewHolder<DownloadingMagazineItem> {
    RecyclerviewHolderDownloadManagement1Binding mBinding;

    DownloadingMagazineViewHolder(RecyclerviewHolderDownloadManagement1Binding binding) {
      super(binding.getRoot());
      mBinding = binding;
      // Set once per holder; onActionButtonClick reads _item when tapped, so it acts on whatever
      // row the holder is bound to at that moment.
      mBinding.holderActionButton.setOnClickListener((v) -> {
        onActionButtonClick();
      });
    }

    @Override
    public void onClicked(View view) {
      // In edit mode a tap flips the checkbox and _isChecked together and then notifies through
      // Item.onClicked; outside edit mode only DONE rows forward the tap, and other statuses
      // ignore it.
      if (mIsEdit) {
        boolean nextState = !mBinding.holderCheckbox.isChecked();
        mBinding.holderCheckbox.setChecked(nextState);

        _item._isChecked = nextState;

        _item.onClicked(view);
      } else {

        switch (_item.status) {
          case DONE:
            _item.onItemClicked(view);
            break;
          default:
            break;
        }
      }
    }

    @Override
    public void setItemData(DownloadingMagazineItem item) {
      super.setItemData(item);
      // The button state and the placeholder cover are set first so a reused holder does not keep
      // showing the previous row's cover while the new one loads.
      updateButton(item);
      mBinding.holderMagazineCover.setImageBitmap(BitmapUtility.getLoadingImage());

      // If the position is out of range, binding stops here, leaving the title and progress views
      // unchanged.
      int position = getBindingAdapterPosition();
      if (!CollectionUtility.checkPosition(mDataList, position)) {
        return;
      }

      Product product = item.mProduct;
      // The async calls work on a clone of the product, and lastPosition records where this bind
      // happened so the callbacks can tell whether the holder still shows the same row.
      Product cloneProduct = product.clone();
      int lastPosition = position;

      // サムネイル取得
      ContentUtility.getCoverImage(cloneProduct, (byte[] thumbnailArr, boolean isSuccess) -> {
        if (isSuccess) {
          // サムネイル取得成功
          // リストの範囲チェックを行う
          if (!CollectionUtility.checkPosition(mDataList, getBindingAdapterPosition(), lastPosition)) {
            return;
          }
          // 取得したサムネイル画像のデータをビットマップに変換する
          Bitmap bmp = BitmapUtility.decodeSampledBitmapFromByteArray(thumbnailArr, mBinding.holderMagazineCover.getLayoutParams().width, mBinding.holderMagazineCover.getLayoutParams().height);

          // 変換したビットマップをサムネイルとして表示
          MainHandler.post(() -> {
            if (mBinding == null) {
              Timber.w("mBinding is null.");
              return;
            }
            if (CollectionUtility.checkPosition(mDataList, getBindingAdapterPosition(), lastPosition)) {
              // A failed decode shows the loading image again instead of leaving the previous
              // cover.
              if (bmp == null) {
                mBinding.holderMagazineCover.setImageBitmap(BitmapUtility.getLoadingImage());
              } else {
                mBinding.holderMagazineCover.setImageBitmap(bmp);
              }
            }
          });
        } else {
          // サムネイル取得失敗
          Timber.d("thumbnail load error.");
        }
      });

      // コンテントコード取得の確認
      ProductsManager.getInstance().updateContentCode(cloneProduct, DownloadRequest.Priority.MIDDLE, false, () -> {
        Timber.v("getBindingAdapterPosition() = %d, lastPosition = %d. cloneProduct = %s.", getBindingAdapterPosition(), lastPosition, cloneProduct);
        // リストの範囲チェックを行う
        if (!CollectionUtility.checkPosition(mDataList, getBindingAdapterPosition(), lastPosition)) {
          return;
        }

        // タイトルをItemに保持する
        item._itemName = ProductsManager.getInstance().getContentName(cloneProduct);

        MainHandler.post(() -> {
          if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
          }
          if (CollectionUtility.checkPosition(mDataList, getBindingAdapterPosition(), lastPosition)) {
            mBinding.holderMagazineTitle.setText(item._itemName);
          }
        });
      });

      // データベースの確認
      if (!item.mHasDb) {
        // データベースの情報を更新
        mStorageTypeExecutorService.execute(() -> {
          if (DownloadUtility.hasDownloadInfosDb(item.mProduct)) {
            item.mHasDb = true;
            MainHandler.post(() -> {
              // Compared by identity rather than position, so the button is refreshed only if this
              // holder still shows the same item object.
              if (_item == item) {
                updateButton(item);
              }
            });
          }
        });
      }

      // コンテンツのストレージ確認
      mStorageTypeExecutorService.execute(() -> {
        // ストレージタイプ取得
        StorageType type = ContentUtility.getStorageTypeFromDb(item.mProduct);

        MainHandler.post(() -> {
          if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
          }
          // 表示設定
          if (type == StorageType.REMOVABLE) {
            // SDカードの場合のみマーク表示
            mBinding.sdCardImage.setVisibility(View.VISIBLE);
          } else {
            // SDカード以外はマーク非表示
            mBinding.sdCardImage.setVisibility(View.GONE);
          }
        });
      });

      // The item's own title shows until the content-name callback, if it passes its checks,
      // replaces it.
      mBinding.holderMagazineTitle.setText(item.title);

      // Called after updateButton, so clickable and focusable end up as set in
      // notifyProgressChanged, while enabled and alpha come from updateButton.
      notifyProgressChanged(item);
    }

    /**
     * Edit mode takes precedence: the checkbox shows and the button is disabled at half opacity
     * whatever mHasDb is; outside edit mode a row without a download database also gets a disabled
     * button, and only rows with one get an enabled, opaque button.
     */
    public void updateButton(DownloadingMagazineItem item) {
      if (mBinding == null) {
        Timber.w("mBinding is null.");
        return;
      }

      if (mIsEdit) {
        mBinding.holderCheckbox.setVisibility(View.VISIBLE);
        mBinding.holderCheckbox.setChecked(item._isChecked);
        mBinding.holderActionButton.setEnabled(false);
        mBinding.holderActionButton.setClickable(false);
        mBinding.holderActionButton.setFocusable(false);
        mBinding.holderActionButton.setAlpha(0.5f);
      } else if (!item.mHasDb) {
        mBinding.holderCheckbox.setVisibility(View.GONE);
        mBinding.holderActionButton.setEnabled(false);
        mBinding.holderActionButton.setClickable(false);
        mBinding.holderActionButton.setFocusable(false);
        mBinding.holderActionButton.setAlpha(0.5f);
      } else {
        mBinding.holderCheckbox.setVisibility(View.GONE);
        mBinding.holderActionButton.setEnabled(true);
        mBinding.holderActionButton.setClickable(true);
        mBinding.holderActionButton.setFocusable(true);
        mBinding.holderActionButton.setAlpha(1.0f);
      }
    }

    /**
     * Sets the bar from item.progress, then chooses the status label, button icon and clickability
     * by status: DONE shows the done icon and is not clickable, WAIT and QUEUED share the wait
     * label, DOWNLOADING and EXTRACTING share the download label, PAUSED and UNKNOWN share the
     * paused label, and any other status gets an empty, invisible label with the start icon.
     */
    public void notifyProgressChanged(DownloadingMagazineItem item) {
      if (mBinding == null) {
        Timber.w("mBinding is null.");
        return;
      }

      mBinding.holderDownloadingProgress.setProgress(item.progress);

      switch (item.status) {
        case DONE:
          mBinding.holderDownloadingStatus.setText(mContext.getText(R.string.layout_holder_downloading_status_done));
          mBinding.holderDownloadingStatus.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_done);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(false);
          mBinding.holderActionButton.setFocusable(false);
          break;
        case ERROR:
          mBinding.holderDownloadingStatus.setText(mContext.getText(R.string.layout_holder_downloading_status_error));
          mBinding.holderDownloadingStatus.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_start);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(true);
          mBinding.holderActionButton.setFocusable(true);
          break;
        case WAIT:
        case QUEUED:
          mBinding.holderDownloadingStatus.setText(mContext.getText(R.string.layout_holder_downloading_status_wait));
          mBinding.holderDownloadingStatus.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_pause);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(true);
          mBinding.holderActionButton.setFocusable(true);
          break;
        case DOWNLOADING:
        case EXTRACTING:
          mBinding.holderDownloadingStatus.setText(mContext.getText(R.string.layout_holder_downloading_status_download));
          mBinding.holderDownloadingStatus.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_pause);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(true);
          mBinding.holderActionButton.setFocusable(true);
          break;
        case PAUSED:
        case UNKNOWN:
          mBinding.holderDownloadingStatus.setText(mContext.getText(R.string.layout_holder_downloading_status_paused));
          mBinding.holderDownloadingStatus.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_start);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(true);
          mBinding.holderActionButton.setFocusable(true);
          break;
        case STOP:
          mBinding.holderDownloadingStatus.setText(mContext.getText(R.string.layout_holder_downloading_status_stop));
          mBinding.holderDownloadingStatus.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_start);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(true);
          mBinding.holderActionButton.setFocusable(true);
          break;
        default:
          // 上記以外のステータスの場合
          mBinding.holderDownloadingStatus.setText("");
          mBinding.holderDownloadingStatus.setVisibility(View.INVISIBLE);
          mBinding.holderActionButton.setBackgroundResource(R.drawable.app_material_dl_start);
          mBinding.holderActionButton.setVisibility(View.VISIBLE);
          mBinding.holderActionButton.setClickable(true);
          mBinding.holderActionButton.setFocusable(true);

          break;
      }
    }

    /**
     * _item is captured on the main thread before the task runs, and the status is read again from
     * the download store on the executor instead of using item.status, so the action follows the
     * current state: DOWNLOADING or QUEUED stops the download, WAIT, PAUSED, ERROR, STOP or
     * UNKNOWN starts it, and DONE does nothing.
     */
    private void onActionButtonClick() {
      DownloadingMagazineItem magazine = _item;
      mExecutorService.execute(() -> {
        Product product = magazine.mProduct;
        DownloadInfosV2.DownloadStatus downloadStatus = DownloadUtility.getStatusWithProductId(product);
        switch (downloadStatus) {
          case DONE:
            break;
          case DOWNLOADING:
          case QUEUED:
            DownloadUtility.stopDownloadsWithProduct(product);
            break;
          case WAIT:
          case PAUSED:
          case ERROR:
          case STOP:
          case UNKNOWN:
            DownloadUtility.startDownloadWithProduct(product);
            break;
          default:
            break;
        }
      });
    }

    /**
     * Changes only the checkbox view; _isChecked on the item is left as it is.
     */
    public void setCheckBox(boolean isChecked) {
      mBinding.holderCheckbox.setChecked(isChecked);
    }
  }

  /**
   * The holder's own onClicked decides what a tap does; position has already been range-checked by
   * the caller.
   */
  public void onItemClick(ViewHolder vh, int position) {
    vh.onClicked(vh.itemView);
  }

}
