package com.cydatra.fiery.adapters;

import androidx.recyclerview.widget.DiffUtil;

import com.cydatra.fiery.models.ModelAbstract;

import java.util.List;

/**
 * Items are matched by the getId of ModelAbstract, which setId fills. Contents are compared by id
 * alone, like ChatListDiffCallback. The list callbacks of the adapters extend this.
 */
public class ModelListDiffCallback<T extends ModelAbstract> extends DiffUtil.Callback {
    protected final List<T> oldItemList;
    protected final List<T> newItemList;

    public ModelListDiffCallback(List<T> oldItemList, List<T> newItemList) {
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
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
