package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.UserItem;

import java.util.List;

/**
 * Matched by the inherited getId, not the field UserItem.id that shadows it.
 */
public class UserListDiffCallback extends ModelListDiffCallback<UserItem> {

    public UserListDiffCallback(List<UserItem> oldItemList, List<UserItem> newItemList) {
        super(oldItemList, newItemList);
    }
}
