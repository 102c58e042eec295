/*
 * A single-method contract that exposes a destroy call with no arguments and no result.
 */
package com.rentavik.clinical.interfaces;

public interface IDestroyer {
    void destroy();
}
