/*
 * Shows a list of delete reasons in a RecyclerView, one row per DeleteReasonItem, and tracks the
 * chosen reason by its id in selectedOne. A row tap records that item's id and forwards the item
 * to the OnClickListener. A row draws a checked box only when its id matches selectedOne.
 * updateList swaps in a new list, calls the change listener and then dispatches a DiffUtil result,
 * so setOnChangeListener must be called before any updateList.
 */
package com.cydatra.fiery.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.fiery.activities.BaseActivity;
import com.cydatra.fiery.activities.DeleteAccountActivity;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.DeleteReasonItem;

import java.util.ArrayList;
import java.util.List;

public class DeleteReasonAdapter extends RecyclerView.Adapter<DeleteReasonAdapter.MyViewHolder> {

    private List<DeleteReasonItem> itemList = new ArrayList<>();
    private DeleteAccountActivity.DeleteReasonListChangeListener changeListener;
    /**
     * Holds the id of the chosen reason; only one id is kept, so tapping another row replaces the
     * choice.
     */
    private String selectedOne = "";
    RecyclerView.OnScrollListener onScrollListener;
    private OnClickListener listener;

    public interface OnClickListener {
        void onClick(DeleteReasonItem deleteReasonItem);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout root;
        public RelativeLayout reasonItem;
        public TextView reasonText;
        public View containerBg;
        public ImageView checkbox;

        public MyViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.root);
            reasonItem = view.findViewById(R.id.reasonItem);
            checkbox = view.findViewById(R.id.checkbox);
            reasonText = view.findViewById(R.id.reasonText);
        }
    }

    public DeleteReasonAdapter(List<DeleteReasonItem> itemList) {
        // Keeps the caller's list object itself, not a copy; with this constructor no click
        // listener is set, so rows don't react to taps.
        this.itemList = itemList;
    }

    public DeleteReasonAdapter(List<DeleteReasonItem> itemList, final OnClickListener listener) {
        this.itemList = itemList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_delete_reason, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DeleteReasonItem deleteReasonItem = itemList.get(position);

        if(listener != null) {
            // The tap only records the id and calls the listener; nothing here calls a notify
            // method, so checkbox images change only when rows are bound again.
            holder.root.setOnClickListener(v -> {
                selectedOne = deleteReasonItem.getId();
                listener.onClick(deleteReasonItem);
            });
        }

        // Even positions get veryLightPinkNine and odd ones white, e.g. rows 0 and 2 tinted and
        // row 1 white; the color is resolved with the BaseActivity instance as context.
        holder.root.setBackgroundColor(ContextCompat.getColor(BaseActivity.getInstance(), (position % 2 == 0) ? R.color.veryLightPinkNine : R.color.white));

        int checkedDrawable = R.drawable.ic_icon_bordered_checkbox_unchecked;

        // Item ids must be non-null here; two items sharing the chosen id would both show checked.
        if(deleteReasonItem.getId().equals(selectedOne)) {
            checkedDrawable = R.drawable.ic_icon_bordered_checkbox_checked;
        }

        holder.reasonText.setText(deleteReasonItem.getTitle());
        holder.checkbox.setImageResource(checkedDrawable);
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void updateList(List<DeleteReasonItem> recordList) {
        updateList(recordList, true);
    }

    public void setOnChangeListener(DeleteAccountActivity.DeleteReasonListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void updateList(List<DeleteReasonItem> recordList, Boolean keepList) {
        // The diff is computed from the current list before the field is reassigned, since the
        // callback needs both the old and the new contents.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DeleteReasonListDiffCallback(this.itemList, recordList));

        if(!keepList) {
            this.itemList = new ArrayList<>();
        }

        this.itemList = recordList;
        // Called with no null check, before the RecyclerView is told of the changes.
        this.changeListener.Invoke();

        diffResult.dispatchUpdatesTo(this);
    }
}
