/*
 * Lets DiffUtil compare two DeleteReasonItem lists, matching items by their inherited getId and
 * treating matching ids as unchanged.
 */
package com.cydatra.fiery.adapters;

import com.cydatra.fiery.models.DeleteReasonItem;

import java.util.List;

public class DeleteReasonListDiffCallback extends ModelListDiffCallback<DeleteReasonItem> {

    public DeleteReasonListDiffCallback(List<DeleteReasonItem> oldItemList, List<DeleteReasonItem> newItemList) {
        super(oldItemList, newItemList);
    }
}
