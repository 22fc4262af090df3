/*
 * Base for the models: holds a string id, fills it with a random UUID string when getId finds it
 * null, and offers checkId to replace empty or null-like input.
 */
package com.cydatra.fiery.models;

import java.util.UUID;

public class ModelAbstract {
    public String id = "";

    public String getId() {
        if (this.id == null) {
            this.id = generateId();
        }
        return this.id;
    }

    protected String checkId(String id) {
        return (id == null || id.equals("") || id.equals("null"))
                ? generateId()
                : id;
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    public ModelAbstract setId(String id) {
        this.id = id;
        return this;
    }
}
