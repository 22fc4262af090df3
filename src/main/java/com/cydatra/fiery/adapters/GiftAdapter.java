/*
 * Shows gift choices in a RecyclerView, drawing each GiftItem's image and coin price and
 * forwarding taps to an optional OnClickListener. Row divider lines are shown or hidden purely
 * from the position and the item count. updateList replaces the list, calls the change listener
 * and dispatches a DiffUtil result, so a change listener must be set first. getHalfNumber gives
 * half the item count.
 */
package com.cydatra.fiery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.activities.CallActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.GiftItem;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.MyViewHolder> {

    private List<GiftItem> itemList = new ArrayList<>();
    private CallActivity.GiftListChangeListener changeListener;
    RecyclerView.OnScrollListener onScrollListener;
    private OnClickListener listener;

    public interface OnClickListener {
        void onClick(GiftItem giftItem);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public LinearLayout lineRight;
        public LinearLayout lineBottom;
        public TextView giftCoin;
        public ImageView giftImage;

        public MyViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            giftImage = view.findViewById(R.id.giftImage);
            giftCoin = view.findViewById(R.id.giftCoin);
            lineRight = view.findViewById(R.id.lineRight);
            lineBottom = view.findViewById(R.id.lineBottom);
        }
    }

    public GiftAdapter(List<GiftItem> itemList) {
        // Stores the given list itself; rows bound by an adapter built with this constructor get
        // no click handler.
        this.itemList = itemList;

    }

    public GiftAdapter(List<GiftItem> itemList, final OnClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_gift, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final GiftItem giftItem = itemList.get(position);

        // The right line is hidden on the last two positions and shown elsewhere, e.g. with 6
        // items it is hidden on positions 4 and 5; with one item, position 0 is the last and hides
        // it.
        int line_right_visibility = (position == getItemCount() - 1 || position == getItemCount() - 2) ? LinearLayout.GONE : LinearLayout.VISIBLE;
        // The bottom line shows on even positions 0, 2, 4 and so on, and is gone on odd ones.
        int line_bottom_visibility = ((position % 2) == 0) ? LinearLayout.VISIBLE : LinearLayout.GONE;

        holder.lineRight.setVisibility(line_right_visibility);
        holder.lineBottom.setVisibility(line_bottom_visibility);

        holder.giftImage.setImageResource(giftItem.getResourceId());
        // Concatenating with an empty string turns the coin count into text; passing the int
        // straight to setText would make it be read as a string resource id.
        holder.giftCoin.setText(giftItem.getCoins() + "");

        if(listener != null) {
            holder.root.setOnClickListener(v -> listener.onClick(giftItem));
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    public int getHalfNumber() {
        // The division is integer, so the result is already rounded down before Math.round sees
        // it: 7 items give 3, 8 give 4.
        return Math.round(getItemCount() / 2);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void updateList(List<GiftItem> recordList) {
        updateList(recordList, true);
    }

    public void setOnChangeListener(CallActivity.GiftListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void updateList(List<GiftItem> recordList, Boolean keepList) {
        // Diffed against the current list before the field is reassigned, so the callback sees
        // both the old and the new contents.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new GiftListDiffCallback(this.itemList, recordList));

        if(!keepList) {
            this.itemList = new ArrayList<>();
        }

        this.itemList = recordList;
        // Invoked with no null check, before the RecyclerView receives the updates.
        this.changeListener.Invoke();

        diffResult.dispatchUpdatesTo(this);
    }
}
