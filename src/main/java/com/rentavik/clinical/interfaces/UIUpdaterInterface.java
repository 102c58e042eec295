/*
 * A single-method contract that asks an implementer to refresh its UI.
 */
package com.rentavik.clinical.interfaces;

public interface UIUpdaterInterface {
    void updateUI();
}
