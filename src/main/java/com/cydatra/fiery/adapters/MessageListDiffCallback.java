package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.MessageItem;

import java.util.List;

/**
 * Items and contents are both compared by getId, like ChatListDiffCallback.
 */
public class MessageListDiffCallback extends DiffUtil.Callback {
    private final List<MessageItem> oldItemList;
    private final List<MessageItem> newItemList;

    public MessageListDiffCallback(List<MessageItem> oldItemList, List<MessageItem> newItemList) {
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
        final MessageItem oldItem = oldItemList.get(oldItemPosition);
        final MessageItem newItem = newItemList.get(newItemPosition);

        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
