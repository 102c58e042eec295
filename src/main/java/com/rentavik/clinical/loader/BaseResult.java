/*
 * The base type for loader results; clear() is a no-op hook that subclasses override to release
 * what they hold.
 */
package com.rentavik.clinical.loader;

public abstract class BaseResult {
    protected void clear(){
    }
}
