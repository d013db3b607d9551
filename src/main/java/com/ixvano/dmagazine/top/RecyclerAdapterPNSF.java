/*
 * Shows a list of labelled switch rows and reports switch changes to each item's listener. The
 * adapter keeps a shallow copy of the caller's list, and every row uses the same switch layout in
 * a CustomViewHolder. A tap anywhere on the row goes through onItemClick to
 * CustomViewHolder.onClicked, which flips the switch; that change, like a direct touch on the
 * switch, arrives at onCheckedChanged and then SwitchItem.onChecked, which calls onSwitchChecked.
 * Binding sets the switch state with the change listener detached, so only user actions reach the
 * listener.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.databinding.RecyclerviewHolderPushNotificationSettingSwitchBinding;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

/**
 * Push通知設定画面リサイクラービューの設定内容をpojoで管理するadapterです。
 */
public class RecyclerAdapterPNSF extends RecyclerView.Adapter<RecyclerAdapterPNSF.ViewHolder> {
  // Inflater
  private final LayoutInflater mLayoutInflater;
  // Data
  private final ArrayList<Item> mDataList;
  // データ操作用オブジェクト
  private static final Object LOCK = new Object();

  /**
   * POJOクラスitemです。
   */
  public static class Item {
    /**
     * Shown as the row's label when the item is a SwitchItem.
     */
    public String mItemName;
    protected OnItemClickListener mListener;

    /**
     * コンストラクタです。
     *
     * @param name     item名
     * @param listener クリックリスナー
     */
    public Item(String name, OnItemClickListener listener) {
      mItemName = name;
      mListener = listener;
    }

    /**
     * クリック通知を受け取ります。
     *
     * @param view 受け取るview
     */
    public void onClicked(View view) {
      if (mListener == null) return;
      mListener.onItemClicked(view);
    }
  }

  /**
   * アイテムクリックリスナーです。
   */
  public interface OnItemClickListener {
    /**
     * アイテムクリックイベントを通知します。
     *
     * @param view 通知を送ったview
     */
    void onItemClicked(View view);
  }

  /**
   * switch付き POJOクラスです。
   */
  public static class SwitchItem extends Item {
    /**
     * Read only at bind time; toggling the switch does not write the new state back here, so a
     * later bind shows this value unless the caller updates it.
     */
    public boolean mIsSwitch;
    private final OnSwitchItemClickListener mSwitchListener;

    /**
     * コンストラクタです。
     *
     * @param itemName       item名
     * @param isSwitch       スイッチチェック状態
     * @param switchListener スイッチチェッククリックリスナー
     */
    public SwitchItem(String itemName, boolean isSwitch, OnSwitchItemClickListener switchListener) {
      // The switch listener also serves as the base click listener, since
      // OnSwitchItemClickListener extends OnItemClickListener.
      super(itemName, switchListener);
      mIsSwitch = isSwitch;
      mSwitchListener = switchListener;
    }

    /**
     * スイッチのチェック状態の変化をリスナーに通知します。
     *
     * @param view      スイッチview
     * @param isChecked スイッチのチェック状態
     */
    public void onChecked(View view, boolean isChecked) {
      Timber.d("start onChecked: isChecked=%b", isChecked);
      // With no listener the change is logged and then dropped.
      if (mSwitchListener == null) return;

      mSwitchListener.onSwitchChecked(view, isChecked);
    }
  }

  /**
   * スイッチアイテムクリックリスナーです。
   */
  public interface OnSwitchItemClickListener extends OnItemClickListener {
    /**
     * SWITCHクリックイベントを通知します。
     *
     * @param view      通知を送ったview
     * @param isChecked スイッチチェック状態
     */
    void onSwitchChecked(View view, boolean isChecked);
  }

  /**
   * コンストラクタです。
   *
   * @param context  コンテキスト
   * @param dataList データリスト
   */
  public RecyclerAdapterPNSF(Context context, ArrayList<Item> dataList, OnRecyclerListener listener) {
    mLayoutInflater = LayoutInflater.from(context);
    // ArrayList.clone copies only the list, so adding to or removing from the caller's list later
    // does not change this adapter, while the item objects themselves are shared.
    mDataList = (ArrayList<Item>) dataList.clone();
  }

  // onCreateViewHolder() : ViewHolderオブジェクトを生成するために必要
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewHolder item;
    // viewType is not consulted; every row uses the switch layout.
    item = new CustomViewHolder(RecyclerviewHolderPushNotificationSettingSwitchBinding.inflate(mLayoutInflater, parent, false));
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
    // The holder's binding position replaces the parameter, and an out-of-range one leaves the
    // holder unchanged.
    position = holder.getBindingAdapterPosition();
    if (!CollectionUtility.checkPosition(mDataList, position)) {
      return;
    }
    synchronized (LOCK) {
      Item item = mDataList.get(position);
      try {
        // Only SwitchItem updates the views in CustomViewHolder, so any other Item bound here
        // keeps the label and switch state from the holder's previous row.
        holder.setItemData(item);
      } catch (ClassCastException e) {
        Timber.e("Failed to cast %s", item);
      }
    }
  }

  @Override
  public int getItemCount() {
    synchronized (LOCK) {
      return mDataList.size();
    }
  }

  /**
   * For CustomViewHolder this flips the switch, which then notifies through onCheckedChanged.
   */
  public void onItemClick(ViewHolder vh, int position) {
    vh.onClicked(vh.itemView);
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    // アイテム
    protected Item mItem;

    /**
     * コンストラクタです。
     *
     * @param itemView viewホルダー
     */
    ViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * データをセットします。
     *
     * @param item アイテム
     */
    public void setItemData(Item item) {
      mItem = item;
    }

    /**
     * クリックを通知します。
     *
     * @param view クリックされたview
     */
    public void onClicked(View view) {
      if (mItem == null) return;
      mItem.onClicked(view);
    }

    /**
     * 処理はありません。<br>
     *
     * @param position 位置
     */
    public void setOnClickListener(int position) {
    }
  }

  class CustomViewHolder extends ViewHolder implements CompoundButton.OnCheckedChangeListener {

    RecyclerviewHolderPushNotificationSettingSwitchBinding mBinding;

    /**
     * コンストラクタです。
     *
     * @param binding bindingビュー
     */
    CustomViewHolder(RecyclerviewHolderPushNotificationSettingSwitchBinding binding) {
      super(binding.getRoot());
      mBinding = binding;
      // The root is made clickable so a tap anywhere on the row reaches the click listener set in
      // onCreateViewHolder.
      mBinding.getRoot().setClickable(true);
    }

    /**
     * データをセットします。
     *
     * @param item アイテム
     */
    @Override
    public void setItemData(Item item) {
      super.setItemData(item);
      if (item instanceof SwitchItem) {
        SwitchItem switchItem = (SwitchItem) item;
        mBinding.recyclerViewPushNotificationSettingText.setText(switchItem.mItemName);
        mBinding.recyclerViewPushNotificationSettingSwitch.setOnCheckedChangeListener(null);
        mBinding.recyclerViewPushNotificationSettingSwitch.setChecked(switchItem.mIsSwitch);
        // The listener is detached before setChecked and attached after it, so no bind raises a
        // change event.
        mBinding.recyclerViewPushNotificationSettingSwitch.setOnCheckedChangeListener(this);
      }
    }

    /**
     * スイッチのチェック状態を反転します。
     *
     * @param view クリックされたview
     */
    @Override
    public void onClicked(View view) {
      // Because the change listener is attached after each bind, this programmatic toggle fires
      // onCheckedChanged, so a row tap and a touch on the switch both end in onSwitchChecked.
      boolean isBefore = mBinding.recyclerViewPushNotificationSettingSwitch.isChecked();
      mBinding.recyclerViewPushNotificationSettingSwitch.setChecked(!isBefore);
    }

    /**
     * スイッチのチェック状態の変化を通知します。
     *
     * @param view      通知を送ったview
     * @param isChecked スイッチのチェック状態
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
      Timber.d("start onCheckedChanged: isChecked=%b", isChecked);
      // The change listener is attached only in the SwitchItem branch of setItemData, which the
      // cast relies on; the null check covers a holder with no item bound.
      SwitchItem switchItem = (SwitchItem) mItem;
      if (switchItem == null) return;
      switchItem.onChecked(view, isChecked);
    }
  }
}
