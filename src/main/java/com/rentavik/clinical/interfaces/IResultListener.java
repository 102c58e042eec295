/*
 * A generic callback that receives one result of type T.
 */
package com.rentavik.clinical.interfaces;

public interface IResultListener<T> {
    void onResult(T result);
}
