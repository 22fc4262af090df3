package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.UserItem;

import java.util.List;

/**
 * Items are matched by the inherited getId, which setId fills; the field UserItem.id that
 * shadows it is not compared. Contents are compared by id alone, like ChatListDiffCallback.
 */
public class UserListDiffCallback extends DiffUtil.Callback {
    private final List<UserItem> oldItemList;
    private final List<UserItem> newItemList;

    public UserListDiffCallback(List<UserItem> oldItemList, List<UserItem> newItemList) {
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
        final UserItem oldItem = oldItemList.get(oldItemPosition);
        final UserItem newItem = newItemList.get(newItemPosition);

        return oldItem.getId().equals(newItem.getId());
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
