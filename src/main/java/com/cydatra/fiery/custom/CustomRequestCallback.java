/*
 * Generic one-method listener that receives a response of type T.
 */
package com.cydatra.fiery.custom;

public interface CustomRequestCallback<T> {

    void onResponse(T response);

}
