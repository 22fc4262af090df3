package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.GiftItem;

import java.util.List;

/**
 * Items and contents are both compared by getId, like ChatListDiffCallback.
 */
public class GiftListDiffCallback extends DiffUtil.Callback {
    private final List<GiftItem> oldItemList;
    private final List<GiftItem> newItemList;

    public GiftListDiffCallback(List<GiftItem> oldItemList, List<GiftItem> newItemList) {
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
        final GiftItem oldItem = oldItemList.get(oldItemPosition);
        final GiftItem newItem = newItemList.get(newItemPosition);

        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
