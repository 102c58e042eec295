/*
 * A single-method contract that exposes a moveToTop call with no arguments.
 */
package com.rentavik.clinical.interfaces;

public interface IMovable {
    void moveToTop();
}
