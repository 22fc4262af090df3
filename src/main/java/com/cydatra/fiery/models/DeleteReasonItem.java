/*
 * Holds one deletion reason's title; setId is overridden only to return DeleteReasonItem, so
 * chained setters keep the type.
 */
package com.cydatra.fiery.models;

public class DeleteReasonItem extends ModelAbstract {
    public String title = "";

    public String getTitle() {
        return title;
    }

    public DeleteReasonItem setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DeleteReasonItem setId(String id) {
        return (DeleteReasonItem) super.setId(id);
    }
}
