package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.PurchaseItem;

import java.util.List;

/**
 * Items and contents are both compared by getId, like ChatListDiffCallback.
 */
public class PurchaseListDiffCallback extends DiffUtil.Callback {
    private final List<PurchaseItem> oldItemList;
    private final List<PurchaseItem> newItemList;

    public PurchaseListDiffCallback(List<PurchaseItem> oldItemList, List<PurchaseItem> newItemList) {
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
        final PurchaseItem oldItem = oldItemList.get(oldItemPosition);
        final PurchaseItem newItem = newItemList.get(newItemPosition);

        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
