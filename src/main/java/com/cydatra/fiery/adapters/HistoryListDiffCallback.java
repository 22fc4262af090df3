package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.HistoryItem;

import java.util.List;

/**
 * Items and contents are both compared by getId, like ChatListDiffCallback.
 */
public class HistoryListDiffCallback extends DiffUtil.Callback {
    private final List<HistoryItem> oldItemList;
    private final List<HistoryItem> newItemList;

    public HistoryListDiffCallback(List<HistoryItem> oldItemList, List<HistoryItem> newItemList) {
        this.oldItemList = oldItemList;
        this.newItemList = newItemList;
    }

    @Override
    public int getOldListSize() {
        return oldItemList.size();
    }

    @Override
    public int getNewListSize() {
        return newItemList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItemList != null && newItemList != null &&
                oldItemList.get(oldItemPosition).getId().equals(newItemList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final HistoryItem oldItem = oldItemList.get(oldItemPosition);
        final HistoryItem newItem = newItemList.get(newItemPosition);

        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
