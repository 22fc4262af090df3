/*
 * Tells DiffUtil how two ChatItem lists relate: items are matched by id, and content equality is
 * also decided by id, so a matched item is never reported as changed. Both lists are held by
 * reference and read while DiffUtil.calculateDiff runs.
 */
package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.ChatItem;

import java.util.List;

public class ChatListDiffCallback extends DiffUtil.Callback {
    private final List<ChatItem> oldItemList;
    private final List<ChatItem> newItemList;

    public ChatListDiffCallback(List<ChatItem> oldItemList, List<ChatItem> newItemList) {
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
        // Returns false when either list is null, instead of reading from it.
        return oldItemList != null && newItemList != null &&
                oldItemList.get(oldItemPosition).getId().equals(newItemList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final ChatItem oldItem = oldItemList.get(oldItemPosition);
        final ChatItem newItem = newItemList.get(newItemPosition);

        // Same id means same contents: an item whose text changed but whose id stayed the same is
        // not rebound.
        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // Defers to DiffUtil's default, so no partial payload is sent.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
