/*
 * A single-method contract that switches an implementer on or off with a boolean.
 */
package com.rentavik.clinical.interfaces;

public interface IEnabler {
    void setEnabled(boolean enabled);
}
