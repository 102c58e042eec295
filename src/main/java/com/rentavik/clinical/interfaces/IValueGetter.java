/*
 * A generic contract that returns a value of type D when asked.
 */
package com.rentavik.clinical.interfaces;

public interface IValueGetter<D> {
    D getValue();
}
