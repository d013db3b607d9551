/*
 * Shows a list of service entries in a RecyclerView, each with an optional title, optional detail
 * text and optional separator line. The adapter reads Item objects from the list it was given, and
 * onBindViewHolder copies each one into a ViewHolder. A tap on the title container is forwarded to
 * that Item's OnItemClickListener. The list is held by reference, so getItemCount and binding read
 * the caller's own list.
 */
package com.ixvano.dmagazine.startup;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvano.dmagazine.R;

import java.util.ArrayList;

/**
 * RecyclerAdapterServiceItems
 */
public class RecyclerAdapterServiceItems extends RecyclerView.Adapter<RecyclerAdapterServiceItems.ServiceItemsViewHolder> {

  public interface OnItemClickListener {
    /**
     * When item was clicked
     * @param v : Tap view
     */
    void onItemClicked(View v);
  }

  /**
   * Plain holder whose fields setItemData reads directly; the listener may be null, in which case
   * clicks are ignored.
   */
  public static class Item {

    public String _itemTitle;
    public String _detail;
    public boolean _isLine;
    protected OnItemClickListener mClickListener = null;

    public Item(String title, String detail, boolean isLine, OnItemClickListener listener) {
      super();
      _itemTitle = title;
      _detail = detail;
      _isLine = isLine;
      mClickListener = listener;
    }

    public void onClicked(View v) {
      if (mClickListener != null) {
        mClickListener.onItemClicked(v);
      }
    }
  }

  /**
   * A non-static inner class, so every holder keeps a reference to its adapter.
   */
  public class ServiceItemsViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.detail) TextView mDetail;
    @BindView(R.id.title_linearLayout) LinearLayout mLinearLayout;
    @BindView(R.id.line) View mLine;
    Item mItem;

    /**
     * ServiceItemsViewHolder Constructor
     * @param view : Item view
     */
    public ServiceItemsViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    /**
     * Relies on setItemData having run, because mItem is assigned only there.
     */
    @OnClick(R.id.title_linearLayout) void onClickTitle(View v) {
      mItem.onClicked(v);
    }

    /**
     * Display service item
     * @param itemData : Item data
     */
    public void setItemData(Item itemData) {
      // A null or empty title hides the view entirely; a recycled holder shows it again once a
      // later item has a title.
      if (TextUtils.isEmpty(itemData._itemTitle)) {
        mTitle.setVisibility(View.GONE);
      } else {
        mTitle.setText(itemData._itemTitle);
        mTitle.setVisibility(View.VISIBLE);
      }

      if (TextUtils.isEmpty(itemData._detail)) {
        mDetail.setVisibility(View.GONE);
      } else {
        mDetail.setText(itemData._detail);
        mDetail.setVisibility(View.VISIBLE);
      }

      if (!itemData._isLine) {
        mLine.setVisibility(View.GONE);
      } else {
        mLine.setVisibility(View.VISIBLE);
      }
      // Stored last, so a click forwards to the item this recycled holder currently displays.
      mItem = itemData;
    }
  }

  private ArrayList<Item> mDataList;

  /**
   * RecyclerAdapterServiceItems Constructor
   * @param dataList : Data list
   */
  public RecyclerAdapterServiceItems(ArrayList<Item> dataList) {
    mDataList = dataList;
  }

  @Override
  public ServiceItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_mode, parent, false);

    return new ServiceItemsViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerAdapterServiceItems.ServiceItemsViewHolder holder, int position) {
    holder.setItemData(mDataList.get(position));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  @Override
  public int getItemCount() {
    return mDataList.size();
  }
}
